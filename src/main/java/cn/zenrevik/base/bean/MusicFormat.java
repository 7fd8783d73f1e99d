package cn.zenrevik.base.bean;

/**
 * Container format of a song resource. NONE means the format is unknown.
 */
public enum MusicFormat {
    NONE, MP3, AAC, WMA, APE, FLAC;

    /** Text shown to the user, e.g. "MP3"; empty for NONE. */
    public String getName() {
        return this == NONE ? "" : name();
    }
}
