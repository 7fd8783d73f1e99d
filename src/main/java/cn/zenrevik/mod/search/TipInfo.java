package cn.zenrevik.mod.search;

/**
 * One search tip: a word the server suggests for the keyword typed so far.
 */
public class TipInfo {
    public String text;

    public TipInfo(String text) {
        this.text = text;
    }
}
