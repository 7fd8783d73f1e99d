/*
 * Rewrites URLs so a known host name is swapped for a registered replacement; addNameMap fills a
 * lazily created static map that resovleURL consults.
 */
package cn.zenrevik.base.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HostNameResolver {
    public final static String KUWO_DATA_SERVER = "dl.cdn.music.example";
    public final static String KUWO_AAC_DATA_SERVER = "aacdl.cdn.music.example";
    public final static String KUWO_MP3_DATA_SERVER = "mp3dl.cdn.music.example";
    public static final String KWTT_SERVER = "mobi.music.example";

    private static Map hostMap = null;

    /**
     * A later call for the same domain overwrites its earlier replacement.
     */
    public static void addNameMap(String domain, String dns) {
        if (hostMap == null) {
            hostMap = new HashMap();
        }
        hostMap.put(domain, dns);
    }

    public static String resovleURL(String url) {
        if ((hostMap == null) || (hostMap.size() == 0)) {
            return url;
        }
        try {
            URL u = new URL(url);
            String host = u.getHost();
            String dns = (String) hostMap.get(host);
            if (dns != null) {
                return url.replace(host, dns);
            }
        } catch (MalformedURLException e) {
        }
        return url;
    }
}
