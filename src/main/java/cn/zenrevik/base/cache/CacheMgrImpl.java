package cn.zenrevik.base.cache;

import cn.zenrevik.base.crypt.MD5;
import cn.zenrevik.base.util.DirUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Disk cache: one folder a category under the cache dir. An entry's file is named by the MD5 of its
 * category and name, with "_" and the MD5 of the extension added when it has one, so the files of
 * one name share a prefix. (Files named by the MD5 of the name alone are an older cache's, which
 * KwImage drops on Wi-Fi.) The time each file goes out of date is kept in the folder's ".expire" file.
 * The priority of an entry is not used.
 */
class CacheMgrImpl {
    private static final Charset UTF8 = Charset.forName("utf-8");
    private final Map<String, Properties> expires = new HashMap<String, Properties>();

    private File dir(String category) {
        return new File(DirUtils.getDirectory(DirUtils.KWDIR_CACHE) + "CacheMgr/" + category);
    }

    private File file(String category, String name, String extension) {
        String fileName = prefix(category, name) + (extension == null ? "" : "_" + MD5.getMD5(extension));
        return new File(dir(category), fileName);
    }

    /** The start of the names of an entry's files. */
    private static String prefix(String category, String name) {
        return MD5.getMD5(category + "/" + name);
    }

    private Properties expireTimes(String category) {
        Properties p = expires.get(category);
        if (p == null) {
            p = new Properties();
            try {
                InputStream in = new FileInputStream(new File(dir(category), ".expire"));
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no entries recorded yet
            }
            expires.put(category, p);
        }
        return p;
    }

    private void setExpireTime(String category, String fileName, Long time) {
        Properties p = expireTimes(category);
        if (time == null) {
            p.remove(fileName);
        } else {
            p.setProperty(fileName, time.toString());
        }
        try {
            OutputStream out = new FileOutputStream(new File(dir(category), ".expire"));
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // the entry then counts as out of date
        }
    }

    public String saveData(String category, int expireSeconds, int priority, String name, String extension,
            byte[] data) {
        File f = file(category, name, extension);
        f.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(f);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            f.delete();
            return null;
        }
        setExpireTime(category, f.getName(), System.currentTimeMillis() + expireSeconds * 1000L);
        return f.getAbsolutePath();
    }

    public void putBytes(String category, int expireSeconds, int priority, String name, byte[] value) {
        saveData(category, expireSeconds, priority, name, null, value);
    }

    public void put(String category, int expireSeconds, int priority, String name, String value) {
        putBytes(category, expireSeconds, priority, name, value.getBytes(UTF8));
    }

    /** Copies the file in as the entry named by the file's name; it does not go out of date. */
    public boolean putFile(String category, File file) {
        byte[] data = read(file);
        return data != null && saveData(category, Integer.MAX_VALUE, 0, file.getName(), null, data) != null;
    }

    /** The file of the entry, or null when there is none. */
    public File getCacheFile(String category, String name, String extension) {
        File f = file(category, name, extension);
        return f.exists() ? f : null;
    }

    /** Path of the entry's file, or null when there is none. */
    public String getText(String category, String name) {
        File f = getCacheFile(category, name, null);
        return f == null ? null : f.getAbsolutePath();
    }

    public byte[] getBytes(String category, String name) {
        File f = getCacheFile(category, name, null);
        return f == null ? null : read(f);
    }

    public String getString(String category, String name) {
        byte[] data = getBytes(category, name);
        return data == null ? null : new String(data, UTF8);
    }

    /**
     * True when the entry should be fetched again: it is missing or out of date. (The callers read
     * it that way: they refresh, drop or mark stale what this reports.)
     */
    public boolean exists(String category, String name) {
        File f = getCacheFile(category, name, null);
        return f == null || isOutOfTime(category, f);
    }

    /** True when the file's time is up, or no time is recorded for it. */
    public boolean isOutOfTime(String category, File file) {
        String time = expireTimes(category).getProperty(file.getName());
        return time == null || Long.parseLong(time) < System.currentTimeMillis();
    }

    /** The files of the name (with or without extensions); only file names unless isFullPath. */
    public File[] listFiles(String category, String name, boolean isFullPath) {
        String prefix = prefix(category, name);
        ArrayList<File> list = new ArrayList<File>();
        File[] files = dir(category).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    list.add(isFullPath ? f : new File(f.getName()));
                }
            }
        }
        return list.toArray(new File[list.size()]);
    }

    public void remove(String category, String name) {
        for (File f : listFiles(category, name, true)) {
            f.delete();
            setExpireTime(category, f.getName(), null);
        }
    }

    public void clearCategory(String category) {
        File[] files = dir(category).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        expires.remove(category);
    }

    private static byte[] read(File f) {
        try {
            InputStream in = new FileInputStream(f);
            try {
                byte[] data = new byte[(int) f.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
