package cn.zenrevik.base.bean;

/**
 * Body of a radio byte request and whether it holds bytes.
 */
public class BytesResult {
    public enum ResultType {
        none, bytes
    }

    public byte[] data;
    public ResultType type = ResultType.none;
}
