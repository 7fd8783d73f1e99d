/*
 * Value object for one network resource choice: a quality, a bitrate, a format and an extra int.
 * equals compares all four fields, the two enums by identity, and hashCode adds the two ordinals
 * to bitrate and extra, so equal objects hash alike. copy and clone return a field-for-field
 * Object.clone.
 */
package cn.zenrevik.base.bean;

import java.io.Serializable;

public class NetResource implements Serializable, Cloneable {
    public int bitrate;
    public int extra;
    public MusicFormat format;
    public MusicQuality quality;

    public boolean isQualityEnabled() {
        return this.quality.isEnabled();
    }

    public boolean isQualityAlternate() {
        return this.quality.isAlternate();
    }

    public NetResource(MusicQuality quality, int bitrate, MusicFormat format, int extra) {
        this.quality = quality;
        this.bitrate = bitrate;
        this.format = format;
        this.extra = extra;
    }

    public NetResource copy() {
        try {
            return (NetResource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object clone() {
        return copy();
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        return obj != null && (obj instanceof NetResource) && ((NetResource) obj).quality == this.quality && ((NetResource) obj).bitrate == this.bitrate && ((NetResource) obj).format == this.format && ((NetResource) obj).extra == this.extra;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // A null quality or format throws NullPointerException here, as it does in
        // isQualityEnabled and isQualityAlternate.
        return this.quality.ordinal() + this.bitrate + this.format.ordinal() + this.extra;
    }
}
