package cn.zenrevik.base.util;

import java.util.Arrays;
import java.util.List;

public class KwMediaInfo {
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac", "mid");

    /** The audio extensions (lower case, no dot) taken as songs by scans and folder lists. */
    public static List<String> getAudioTypes() {
        return AUDIO_TYPES;
    }
}
