package cn.zenrevik.mod.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The "key=value" lines of a cloud response; the value is what follows the first '=', and lines
 * without one are skipped.
 */
public class KeyValue {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public KeyValue(String text) {
        this(new ArrayList<String>(Arrays.asList(text == null ? new String[0] : text.split("\r?\n"))));
    }

    public KeyValue(ArrayList<String> lines) {
        for (String line : lines) {
            int k = line.indexOf('=');
            if (k > 0) {
                values.put(line.substring(0, k).trim(), line.substring(k + 1).trim());
            }
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }
}
