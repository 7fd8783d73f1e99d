package cn.zenrevik.base.crypt;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 as the server protocols use it. The text forms take a charset and an optional key: the
 * text's bytes are XORed with the key bytes in turn before encoding (and after decoding); a null
 * or empty key leaves them as they are.
 */
public class Base64Coder {

    public static char[] encode(byte[] in, int len) {
        return Base64.getEncoder().encodeToString(Arrays.copyOf(in, len)).toCharArray();
    }

    /** Encoded in lines of 76 characters. */
    public static String encodeLines(byte[] in) {
        return Base64.getMimeEncoder().encodeToString(in);
    }

    /** Characters outside the Base64 alphabet, such as line breaks, are skipped. */
    public static byte[] decode(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    public static String encode(String text, String charset, String key) {
        byte[] data = xor(text.getBytes(Charset.forName(charset)), key);
        return Base64.getEncoder().encodeToString(data);
    }

    public static String decode(String text, String charset, String key) {
        return new String(xor(decode(text), key), Charset.forName(charset));
    }

    private static byte[] xor(byte[] data, String key) {
        if (key != null && key.length() > 0) {
            byte[] k = key.getBytes(Charset.forName("utf-8"));
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k[i % k.length];
            }
        }
        return data;
    }
}
