package cn.zenrevik.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flat views of JSON text: every value, nested objects and arrays included, comes back as its
 * text, so a nested part is parsed again with these methods.
 */
public class JsonUtils {

    /** An empty map when the text is not a JSON object. */
    public static Map jsonToMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> it = obj.keys(); it.hasNext();) {
                String key = it.next();
                map.put(key, obj.isNull(key) ? null : obj.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /** An empty list when the text is not a JSON array. */
    public static ArrayList<String> jsonToList(String json) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
