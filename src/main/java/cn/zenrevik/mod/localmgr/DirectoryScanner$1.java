package cn.zenrevik.mod.localmgr;

import cn.zenrevik.base.natives.NativeScannerManager;

class DirectoryScanner$1 implements Runnable {
    final DirectoryScanner scanner;

    DirectoryScanner$1(DirectoryScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Stops the native scan on a pool thread, so stop() returns without waiting for it.
     */
    @Override
    public void run() {
        NativeScannerManager.getInstance().stopScan();
    }
}
