package cn.zenrevik.base.natives;

/**
 * Callbacks of NativeScannerManager, made on its scanning thread.
 */
public interface NativeScannerInterface {
    void OnScanStart();

    void OnScanProgress(float progress, String progressFileName);

    void OnScanComplete();

    void onScanFileFound(String filePath);
}
