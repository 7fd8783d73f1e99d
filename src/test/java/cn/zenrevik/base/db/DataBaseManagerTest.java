/*
 * Initialises the database manager on the Robolectric application, then inserts one hand-built
 * Music into two tables and reads each row back with readFromCursor. Each read-back is compared
 * with the source for identity, text, duration, download quality, creation date, parsed quality
 * resources and MV flags.
 */
package cn.zenrevik.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.service.DownloadProxy;

/**
 * The tables exist and a music row reads back as it was written, in the list table and the MV table.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    @Test
    public void musicRowRoundTrips() {
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        // Opening and closing a cursor on the list table fails the test if the schema lacks that
        // table; nothing is read from it.
        db.query("kwhd_list", null, null, null, null, null, null).close();

        Music m = new Music();
        m.rid = 4711;
        m.name = "晴天";
        m.artist = "歌手";
        m.album = "专辑";
        m.duration = 269;
        m.hasMv = true;
        m.mvQuality = "MP4;MP4L";
        m.downQuality = DownloadProxy.Quality.Q_HIGH;
        m.fileSize = 4200000;
        // The HIGHQUALITY entry carries bitrate 320, which the read-back checks through
        // getResource.
        m.parseQualities("FLUENT,48,AAC,1600000;HIGHQUALITY,320,MP3,10700000");

        for (String table : new String[] {"kwhd_music", "mvdown"}) {
            // insert returns the new row id; the lookup uses it, and readFromCursor must restore
            // it as the storage id.
            long id = db.insert(table, null, m.toContentValues(7));
            Cursor c = db.query(table, null, "id = ?", new String[] {String.valueOf(id)}, null, null, null);
            assertTrue(c.moveToNext());
            Music r = new Music();
            r.readFromCursor(c);
            c.close();

            assertEquals(id, r.getStorageId());
            assertEquals(4711, r.rid);
            assertEquals("晴天", r.name);
            assertEquals("专辑", r.album);
            assertEquals(269, r.duration);
            assertEquals(DownloadProxy.Quality.Q_HIGH, r.downQuality);
            // Dates are compared as their date-time text, so equality is checked only to the
            // second.
            assertEquals(m.createDate.toDateTimeString(), r.createDate.toDateTimeString());
            assertEquals(320, r.getResource(MusicQuality.HIGHQUALITY).bitrate);
            assertTrue(r.hasMv() && r.hasMvQuality() && r.isSameMusic(m));
        }
    }
}
