/*
 * A string-keyed bag of untyped values, with public static constants naming the keys callers pass
 * to put. Entries live in a private HashMap, and copy builds a second holder by re-inserting every
 * entry, so the two holders have separate maps but share the same value objects. clone simply
 * delegates to copy.
 */
package cn.zenrevik.base.bean.quku;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ValueHolder {

    /**
     * Each key constant holds its own field name without the Key suffix; for example, titleKey is
     * "title" and isRingKey is "isRing".
     */
    public static String qukuTypeKey = "qukuType";

    public static String titleKey = "title";
    public static String imageUrlKey = "imageUrl";
    public static String imagePathKey = "imagePath";
    public static String descriptionKey = "description";
    public static String publishKey = "publish";
    public static String idKey = "id";
    public static String digestKey = "digest";

    public static String musicTabIdKey = "musicTabId";
    public static String musicTabDigestKey = "musicTabDigest";

    public static String artistKey = "artist";
    public static String artistCateKey = "artistCate";

    public static String albumKey = "album";

    public static String artistTypeKey = "artistType";

    public static String artistMusicCountKey = "artistMusicCount";
    public static String artistMvCountKey = "artistMvCount";
    public static String artistAlbumCountKey = "artistAlbumCount";

    public static String categoryTypeKey = "categoryType";
    public static String categoryMusicCountKey = "categoryMusicCount";
    public static String categorySonglistCountKey = "categorySonglistCount";

    public static String qukuLevelKey = "qukuLevel";

    public static String isTabKey = "isTab";
    public static String isTabNeedSaveHistoryKey = "isTabNeedSaveHistory";
    public static String urlKey = "url";

    public static String isLoadFailedKey = "isLoadFailed";
    public static String isRefreshKey = "isRefresh";
    public static String isForcedLoadCacheKey = "isForcedLoadCache";
    public static String isLoadingMoreKey = "isLoadingMore";
    public static String isPushKey = "isPush";
    public static String pageDepthKey = "pageDepth";
    public static String pagePsrcKey = "pagePsrc";
    public static String isRingKey = "isRing";
    public static String sectionIndexKey = "sectionIndex";

    /**
     * A raw map, so values of any type can be stored together. Only put inserts into it, and a put
     * with an existing key replaces the earlier value.
     */
    private Map values = new HashMap();

    /**
     * The copy is shallow: a mutable value such as a list is the same object in both holders, so
     * changing it through one holder shows in the other.
     */
    public ValueHolder copy() {
        ValueHolder copy = new ValueHolder();
        // The raw keySet is viewed as Set<String>; this holds because put only accepts String
        // keys.
        Set<String> keys = values.keySet();
        for (String key : keys) {
            copy.put(key, values.get(key));
        }
        return copy;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Does not call super.clone, so the class needs no Cloneable. The result is a ValueHolder
     * typed as Object.
     */
    @Override
    public Object clone() {
        return this.copy();
    }
}
