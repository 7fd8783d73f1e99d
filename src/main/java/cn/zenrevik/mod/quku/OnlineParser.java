package cn.zenrevik.mod.quku;

import android.content.Context;
import android.text.TextUtils;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineBanner;
import cn.zenrevik.base.bean.online.OnlineList;
import cn.zenrevik.base.bean.online.OnlineMusic;
import cn.zenrevik.base.bean.online.OnlineMv;
import cn.zenrevik.base.bean.online.OnlineMvSquare;
import cn.zenrevik.base.bean.online.OnlinePanBanner;
import cn.zenrevik.base.bean.online.OnlinePanSquare;
import cn.zenrevik.base.bean.online.OnlinePanTagSquare;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.online.OnlineSectionType;
import cn.zenrevik.base.bean.online.OnlineSquare;
import cn.zenrevik.base.bean.quku.AdHsyInfo;
import cn.zenrevik.base.bean.quku.AdInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.AutoTagInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.bean.quku.TabInfo;
import cn.zenrevik.base.bean.quku.TemplateAreaInfo;
import cn.zenrevik.base.log.LogMgr;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a library page into an OnlineRootInfo. The page is UTF-8 JSON:
 * {"sections":[{"type":..., "desc":..., "count":..., "order":..., ..., "items":[{"type":..., "id":..., "name":..., ...}]}]}.
 * A section's type picks its class through the Config; an item's type is the type its bean fixes ("music",
 * "Billboard", ...). Every other key names a bean property and is set through its setter; keys without a setter
 * are skipped. An item's own "items" are its children (a billboard's tabs).
 */
public class OnlineParser {
    private static final String TAG = "OnlineParser";

    private static final HashMap<String, Class<? extends BaseQukuItem>> ITEMS = new HashMap<String, Class<? extends BaseQukuItem>>();

    static {
        Class[] beans = { MusicInfo.class, MvInfo.class, AlbumInfo.class, ArtistInfo.class, BillboardInfo.class,
                TabInfo.class, SongListInfo.class, BaseQukuItemList.class, MvPlInfo.class, RadioInfo.class,
                AutoTagInfo.class, TemplateAreaInfo.class, AdInfo.class, AdHsyInfo.class };
        for (Class bean : beans) {
            try {
                ITEMS.put(((BaseQukuItem) bean.newInstance()).getType(), bean);
            } catch (Exception e) {
                LogMgr.logException(TAG, e);
            }
        }
    }

    /**
     * Returns null for an empty or malformed page. A null config is the default one.
     */
    public static OnlineRootInfo parse(Context context, String body, Config config) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        if (config == null) {
            config = Config.getDefault();
        }
        try {
            JSONArray sections = new JSONObject(body).getJSONArray("sections");
            OnlineRootInfo root = new OnlineRootInfo();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject s = sections.getJSONObject(i);
                BaseOnlineSection section = newSection(config.kindOf(s.optString("type")));
                section.setType(s.optString("type"));
                fill(section, s);
                section.setIndex(i);
                JSONArray items = s.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    BaseQukuItem item = parseItem(items.getJSONObject(j));
                    if (item != null) {
                        section.add(item);
                    }
                }
                root.add(section);
            }
            return root;
        } catch (JSONException e) {
            LogMgr.logException(TAG, e);
            return null;
        }
    }

    private static BaseOnlineSection newSection(OnlineSectionType kind) {
        switch (kind) {
        case BANNER:
            return new OnlineBanner();
        case SQUARE:
            return new OnlineSquare();
        case MV_SQUARE:
            return new OnlineMvSquare();
        case PAN_BANNER:
            return new OnlinePanBanner();
        case PAN_SQUARE:
            return new OnlinePanSquare();
        case PAN_TAG_SQUARE:
            return new OnlinePanTagSquare();
        case MUSIC:
            return new OnlineMusic();
        case MV:
            return new OnlineMv();
        default:
            return new OnlineList();
        }
    }

    /**
     * Returns null for an item type no bean has.
     */
    private static BaseQukuItem parseItem(JSONObject o) throws JSONException {
        Class<? extends BaseQukuItem> bean = ITEMS.get(o.optString("type"));
        if (bean == null) {
            return null;
        }
        BaseQukuItem item;
        try {
            item = bean.newInstance();
        } catch (Exception e) {
            return null;
        }
        fill(item, o);
        JSONArray children = o.optJSONArray("items");
        for (int i = 0; children != null && i < children.length() && item instanceof BaseQukuItemList; i++) {
            ((BaseQukuItemList) item).addItem(parseItem(children.getJSONObject(i)));
        }
        return item;
    }

    /**
     * Calls setXxx(value) for each key xxx, taking the String setter where there is one, else an int, long or
     * boolean one. A value the setter can't take leaves the property as it was.
     */
    private static void fill(Object bean, JSONObject o) {
        Iterator keys = o.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.length() == 0 || key.equals("type") || key.equals("items")) {
                continue;
            }
            String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            Method setter = null;
            for (Method m : bean.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1
                        && (setter == null || m.getParameterTypes()[0] == String.class)) {
                    setter = m;
                }
            }
            if (setter == null) {
                continue;
            }
            String value = o.optString(key);
            Class<?> type = setter.getParameterTypes()[0];
            try {
                setter.invoke(bean, type == String.class ? value
                        : type == int.class ? (Object) Integer.valueOf(value)
                        : type == long.class ? (Object) Long.valueOf(value)
                        : type == boolean.class ? (Object) Boolean.valueOf(value) : null);
            } catch (Exception e) {
                LogMgr.d(TAG, "skip " + key + "=" + value);
            }
        }
    }

    /**
     * Which section class each section type of a page gives. It travels with a page's bundle, so it is
     * Serializable.
     */
    public static class Config implements Serializable {
        private static Config defaultConfig = null;

        private final HashMap<String, OnlineSectionType> kinds = new HashMap<String, OnlineSectionType>();

        /**
         * Each section type is the lower-case name of its kind ("banner", "mv_square", ...); others give a list.
         */
        public static Config createDefault() {
            Config config = new Config();
            for (OnlineSectionType kind : OnlineSectionType.values()) {
                config.kinds.put(kind.name().toLowerCase(), kind);
            }
            return config;
        }

        /**
         * Template areas show their banners and squares in the pattern form.
         */
        public static Config createTemplate() {
            Config config = createDefault();
            config.kinds.put("banner", OnlineSectionType.PAN_BANNER);
            config.kinds.put("square", OnlineSectionType.PAN_SQUARE);
            return config;
        }

        public static synchronized Config getDefault() {
            if (defaultConfig == null) {
                defaultConfig = createDefault();
            }
            return defaultConfig;
        }

        OnlineSectionType kindOf(String type) {
            OnlineSectionType kind = kinds.get(type);
            return kind != null ? kind : OnlineSectionType.LIST;
        }
    }
}
