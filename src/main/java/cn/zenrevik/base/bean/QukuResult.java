/*
 * Holds an id, a sig string and a result type that starts as none; id and sig have plain getters
 * and setters.
 */
package cn.zenrevik.base.bean;

public class QukuResult {
    private long id;
    private QukuResult$ResultType resultType = QukuResult$ResultType.none;
    private String sig;

    public long getId() {
        return this.id;
    }

    public String getSig() {
        return this.sig;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }
}
