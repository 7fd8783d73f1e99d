package cn.zenrevik.base.crypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (CBC, PKCS5 padding) for the query of the music info service; key and iv are the ones that
 * service shares with the client.
 */
public class KuwoDES {
    public static final byte[] key = "musickey".getBytes();
    public static final byte[] iv = "musicsiv".getBytes();

    /** Encrypts the first len bytes of data. */
    public static byte[] encrypt(byte[] data, int len, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, 0, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
