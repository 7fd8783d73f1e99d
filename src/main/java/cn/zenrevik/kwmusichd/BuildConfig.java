package cn.zenrevik.kwmusichd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.zenrevik.kwmusichd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "360";
  public static final int VERSION_CODE = 2650;
  public static final String VERSION_NAME = "2.6.5.0";
  public static final  boolean isWatch = false;
  public static final  int copyright_year = 2016;
  public static final String release_date = "2016-03-01";
}
