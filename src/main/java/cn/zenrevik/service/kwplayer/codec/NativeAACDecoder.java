package cn.zenrevik.service.kwplayer.codec;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ADTS AAC stream helpers.
 */
public class NativeAACDecoder {
    /** Largest ADTS frame plus its header. */
    private static final int MAX_FRAME = 8200;

    /**
     * Byte offset of the first ADTS frame header that is followed by another one (or by the end of
     * the data so far), i.e. the length of the leading data that is no audio. 0 when none is found.
     */
    public static int getValidFramePosition(String file) {
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try {
                byte[] buf = new byte[65536];
                // Windows overlap by one frame, so a frame that starts in one is checked whole.
                for (long base = 0; ; base += buf.length - MAX_FRAME) {
                    f.seek(base);
                    int n = Math.max(f.read(buf), 0);
                    int end = n < buf.length ? n - 7 : buf.length - MAX_FRAME;
                    for (int i = 0; i < end; i++) {
                        if (isHeader(buf, i)) {
                            int next = i + (((buf[i + 3] & 3) << 11) | ((buf[i + 4] & 0xff) << 3) | ((buf[i + 5] & 0xff) >> 5));
                            if (next > i + 7 && (next + 1 >= n || isHeader(buf, next))) {
                                return (int) (base + i);
                            }
                        }
                    }
                    if (n < buf.length) {
                        return 0;
                    }
                }
            } finally {
                f.close();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Sync word 0xFFF and layer 0.
     */
    private static boolean isHeader(byte[] b, int i) {
        return (b[i] & 0xff) == 0xff && (b[i + 1] & 0xf6) == 0xf0;
    }
}
