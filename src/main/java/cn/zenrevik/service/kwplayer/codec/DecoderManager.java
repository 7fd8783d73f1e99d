package cn.zenrevik.service.kwplayer.codec;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The audio formats the players decode. Decoding goes through the device's MediaCodec, which has
 * decoders for these on every device.
 */
public class DecoderManager {
    private static final String[] FORMATS = {"mp3", "aac", "m4a", "flac", "wav"};

    /**
     * File extensions without the dot, in a new list each call.
     */
    public static ArrayList<String> getSupportFormats() {
        return new ArrayList<String>(Arrays.asList(FORMATS));
    }
}
