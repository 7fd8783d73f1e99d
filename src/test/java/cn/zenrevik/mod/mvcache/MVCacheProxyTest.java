/*
 * Asks the MV cache manager for a play address, reads the whole body from that address, then
 * checks that the cache holds the same bytes in a file. The observer registered under
 * OBSERVER_MVCACHE stores the Uri given to onGetMVPlayerUrl in proxyUri. waitFor pumps the main
 * looper until that Uri arrives; the body is then read on the test thread, and a second wait gives
 * the cache time to finish before getCachedFilePath returns a path. StubServer is started before
 * the modules, so it is already answering when the request goes out.
 */
package cn.zenrevik.mod.mvcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMVCacheObserver;

/**
 * An MV of the stand-in server played through the cache's loopback proxy: the player gets the
 * whole file from the proxy, and the file stays in the cache for the next play.
 */
@RunWith(RobolectricTestRunner.class)
public class MVCacheProxyTest {
    /**
     * Written only by the observer callback and polled by waitFor; it stays null until the manager
     * answers.
     */
    private Uri proxyUri;

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 200 rounds, each moving the main looper's clock on 100 ms and sleeping 10 ms of
        // real time so that background threads can progress. The final assert fails if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void proxyServesTheMvAndKeepsItInTheCache() throws Exception {
        StubServer.start();
        ModMgr.ensureModules();
        // The interface needs every callback; only onGetMVPlayerUrl records anything, and the
        // failure callbacks are ignored, so a failure shows up as a waitFor timeout.
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_MVCACHE, new IMVCacheObserver() {
            public void onGetMVPlayerUrl(Uri source, String url) {
                proxyUri = source;
            }

            public void onGetMVPlayerUrlFailed(int errorCode) {
            }

            public void onGetMVPlayerCacheFile(Uri source, boolean isCache) {
            }

            public void onGetMVPlayerDownedFile(Uri source) {
            }

            public void onDownCacheFileStart() {
            }

            public void onDownCacheFileProcess(int iProcee) {
            }

            public void onDownCacheFileFailed(int errorCode) {
            }

            public void onDownCacheFileSuccess(String path) {
            }

            public void onWoProxyChanged(boolean woProxy) {
            }

            public void onOldCacheLoaded(long totalSize) {
            }
        });
        Music mv = new Music();
        mv.rid = 6001;
        mv.name = "晨光 MV";
        IMVCacheMgr cache = ModMgr.getMVCacheMgr();
        cache.requestMVPlayerUrl(mv, "MP4");
        waitFor(() -> proxyUri != null);
        // The address is on the loopback host, so the body is read from the local proxy and not
        // from the remote server.
        assertEquals("127.0.0.1", proxyUri.getHost());

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = new URL(proxyUri.toString()).openStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // 215 s × 800,000 bits/s ÷ 8 gives 21,500,000 bytes.
        assertEquals(21500000, body.size()); // 215 s at 800 kbps

        // The cached file is looked up again after the body has been read, because the path only
        // appears once the cache has finished writing it.
        waitFor(() -> cache.getCachedFilePath(mv, "MP4") != null);
        String path = cache.getCachedFilePath(mv, "MP4");
        // Compares byte for byte, so a truncated or reordered cache file fails.
        assertArrayEquals(body.toByteArray(), Files.readAllBytes(new File(path).toPath()));
    }
}
