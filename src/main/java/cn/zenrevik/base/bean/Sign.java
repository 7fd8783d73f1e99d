/*
 * Holds two final long halves, high and low, set once by the constructor. equals compares both
 * halves and hashCode adds them and truncates the sum to int, so equal signs hash alike; copy and
 * clone return a field-for-field Object.clone.
 */
package cn.zenrevik.base.bean;

public class Sign implements Cloneable {
    public final long high;
    public final long low;

    public Sign() {
        this.low = 0;
        this.high = 0;
    }

    public Sign copy() {
        try {
            return (Sign) super.clone();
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
        return obj != null && (obj instanceof Sign) && ((Sign) obj).high == this.high && ((Sign) obj).low == this.low;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return (int) (this.high + this.low);
    }
}
