/*
 * Reads a line-based config into an ordered map of lower-cased group names to items, writes it
 * back in first-seen order, and answers lookups with a default. Each load call adds to the same
 * map, so loading twice merges the files, and a later value of the same item replaces the earlier
 * one.
 */
package cn.zenrevik.base.config.basic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Config file of groups and items in UTF-8: "[group]" lines open a group, "item=value" lines set
 * an item, and items before the first group belong to the group "". Lines starting with ';' or '#'
 * are comments. Group and item names are matched without regard to case.
 */
public class FileConfig {
    private final Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();

    public boolean load(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String group = "";
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                // A line starting with '=' has eq 0 and is skipped, since its item name would be
                // empty.
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    // The header check comes first, so "[a=b]" opens the group "a=b"; "[ Net ]"
                    // becomes "net".
                    group = line.substring(1, line.length() - 1).trim().toLowerCase();
                } else if (eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
                    Map<String, String> items = groups.get(group);
                    if (items == null) {
                        items = new LinkedHashMap<String, String>();
                        groups.put(group, items);
                    }
                    // The split is at the first '=', so "a=b=c" sets item "a" to "b=c"; only names
                    // are lower-cased, and values keep their case.
                    items.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean save(OutputStream out) {
        try {
            // The writer is flushed but not closed, leaving the caller's stream open.
            Writer writer = new OutputStreamWriter(out, "utf-8");
            for (Map.Entry<String, Map<String, String>> group : groups.entrySet()) {
                if (group.getKey().length() > 0) {
                    writer.write("[" + group.getKey() + "]\n");
                }
                for (Map.Entry<String, String> item : group.getValue().entrySet()) {
                    writer.write(item.getKey() + "=" + item.getValue() + "\n");
                }
            }
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getValue(String group, String item, String defValue) {
        // A null group means the unnamed group of items that come before any header.
        Map<String, String> items = groups.get(group == null ? "" : group.toLowerCase());
        String value = items == null || item == null ? null : items.get(item.toLowerCase());
        return value == null ? defValue : value;
    }

    public int getGroupCount() {
        // Counts only groups holding at least one item, because load creates a group's map when
        // its first item is read.
        return groups.size();
    }
}
