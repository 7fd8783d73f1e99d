package cn.zenrevik.mod.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.service.DownloadProxy.Quality;

/**
 * Downloads a song of the stand-in server's catalogue through ModMgr.getDownloadMgr() into the
 * download folder, and adds it again while queued and when done.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private DownloadState state;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ModMgr.ensureModules();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("state " + state, condition.getAsBoolean());
    }

    @Test
    public void downloadsASongAndAnswersForOneAddedTwice() throws Exception {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_DOWNLOAD, new IDownloadMgrObserver() {
            public void IDownloadObserver_OnStateChanged(DownloadTask task) {
                state = task.state;
            }

            public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
            }

            public void IDownloadObserver_OnListChanged(int count) {
            }
        });
        Music song = new Music();
        song.rid = 1002;
        song.name = "微风";
        song.artist = "晴天";
        song.parseQualities("FLUENT,48,AAC,0;HIGHQUALITY,128,MP3,0");
        IDownloadMgr mgr = ModMgr.getDownloadMgr();

        assertEquals(0, mgr.addMusic(song, Quality.Q_HIGH, true));
        assertEquals(-1, mgr.addMusic(song, Quality.Q_HIGH, true));
        waitFor(() -> state == DownloadState.Finished);

        File file = new File(DirUtils.getDirectory(2) + "微风-晴天.mp3");
        assertTrue(file.getPath(), file.length() > 100000);
        assertEquals(-2, mgr.addMusic(song, Quality.Q_HIGH, true));
        assertEquals(0, mgr.getTaskCount());
    }
}
