package cn.zenrevik.base.crypt;

/**
 * Coding of the VIP sync fields: UTF-8 text in the keyed Base64 form of Base64Coder.
 */
public class SecurityCoder {

    public static String encrypt(String src, String key) {
        return Base64Coder.encode(src, "utf-8", key);
    }

    public static String decrypt(String src, String key) {
        return Base64Coder.decode(src, "utf-8", key);
    }
}
