package cn.zenrevik.base.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A setting written through the static ConfMgr setters is read back by a new ConfMgrImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfMgrTest {

    @Test
    public void valueKeptAcrossInstances() {
        ConfMgr.setString("test", "name", "默认列表", false);
        // the settings screen writes the download quality as an int, the download code reads a long
        ConfMgr.setInt("", "new_music_quality_when_download", 3, false);

        ConfMgrImpl fresh = new ConfMgrImpl();
        fresh.init();
        assertEquals("默认列表", fresh.getString("test", "name", null));
        assertEquals(3L, fresh.getLong("", "new_music_quality_when_download", 0L));
    }
}
