package cn.zenrevik.base.bean;

/**
 * Audio tiers a song can be fetched in, lowest first. enabled: the tier is offered by the client;
 * alternate: the tier may stand in when a requested one is missing.
 */
public enum MusicQuality {
    FLUENT(true, true), HIGHQUALITY(true, true), PERFECT(true, false), LOSSLESS(true, false);

    private final boolean enabled;
    private final boolean alternate;

    MusicQuality(boolean enabled, boolean alternate) {
        this.enabled = enabled;
        this.alternate = alternate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAlternate() {
        return alternate;
    }
}
