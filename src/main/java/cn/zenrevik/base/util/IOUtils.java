package cn.zenrevik.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte helpers for the binary server replies.
 */
public class IOUtils {

    /** Position of the first match of pattern in src at or after from, or -1. */
    public static int indexOf(byte[] src, int from, byte[] pattern) {
        for (int i = Math.max(from, 0); i <= src.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && src[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /** The first four bytes as an int: big-endian when bigEndian, else little-endian (low byte first). */
    public static int parseInteger(byte[] b, boolean bigEndian) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v |= (b[bigEndian ? 3 - i : i] & 0xff) << (8 * i);
        }
        return v;
    }

    /** Everything left in the stream. */
    public static byte[] readLeftBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The next line with its "\n" (and "\r") kept; "" at the end of the stream. */
    public static String readLine(ByteArrayInputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            out.write(c);
            if (c == '\n') {
                break;
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (IOException e) {
            return out.toString();
        }
    }
}
