/*
 * Decompresses a zlib byte range into a new array, and the output buffer grows as needed.
 */
package cn.zenrevik.base.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZipUtils {

    /** Inflates the zlib stream in data[off, off + len). */
    public static byte[] unzip(byte[] data, int off, int len) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data, off, len);
        // The starting capacity assumes a 4:1 ratio, so 1000 input bytes reserve 4000.
        ByteArrayOutputStream out = new ByteArrayOutputStream(len * 4);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Stops on truncated input or a preset dictionary instead of looping forever, and
                // returns the bytes inflated so far.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } finally {
            // Frees the native zlib memory even when inflate throws.
            inflater.end();
        }
        return out.toByteArray();
    }
}
