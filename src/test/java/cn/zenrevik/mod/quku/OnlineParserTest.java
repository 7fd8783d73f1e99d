/*
 * Fetches pages from StubServer through HttpSession and feeds their bodies to the app's online,
 * search and search-tip parsers, checking section types, order, item fields and ids. fetch builds
 * each address with OnlineUrlUtils from an OnlineExtra and a page number; names turns parsed items
 * into their display names. The server is started once for the class, before any fetch.
 */
package cn.zenrevik.mod.quku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.StubServer;
import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlinePanBanner;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.online.OnlineSectionType;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.TabInfo;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.mod.search.SearchParse;
import cn.zenrevik.mod.search.SearchTipsRunner;
import cn.zenrevik.mod.search.TipInfo;

/** The app's parsers read the stand-in server's answers (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class OnlineParserTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static byte[] fetch(OnlineExtra extra, int pn) {
        // Returns the raw body bytes of a GET; the last argument of buildUrl is fixed for every
        // request.
        return new HttpSession().get(OnlineUrlUtils.buildUrl(extra, pn, 3)).data;
    }

    private static List<String> names(List items) {
        List<String> names = new ArrayList<String>();
        for (Object item : items) {
            names.add(((BaseQukuItem) item).getName());
        }
        return names;
    }

    @Test
    public void libraryPagesAndSections() {
        OnlineExtra chart = OnlineExtra.create(111, "2", OnlineType.LIBRARY_SUBLIST);
        // pn 1 is called page2 here, so pn 0 is taken as the first page.
        OnlineRootInfo page2 = OnlineParser.parse(null, new String(fetch(chart, 1)), OnlineParser.Config.getDefault());
        assertEquals(OnlineSectionType.MUSIC, page2.getFirstSection().getSectionType());
        assertEquals(4, page2.getFirstSection().getOrder());
        MusicInfo song = (MusicInfo) page2.getFirstSection().getItems().get(0);
        assertEquals("青石板", song.getName());
        assertEquals("青石乐队", song.getArtist());
        assertEquals(213, song.getDuration());

        OnlineRootInfo charts = OnlineParser.parse(null,
                new String(fetch(OnlineExtra.create(2, "5", OnlineType.LIBRARY_SUBLIST), 0)), null);
        // The first tab of the first billboard has id 111, the same chart id that was fetched
        // above.
        assertEquals(111, ((TabInfo) ((BillboardInfo) charts.getFirstSection().getItems().get(0)).getTabs().get(0)).getId());

        String home = new String(fetch(OnlineExtra.create(0, "", OnlineType.RECOMMEND), 0));
        // The same home text is parsed twice: createDefault gives a plain BANNER section first,
        // while createTemplate gives an OnlinePanBanner.
        OnlineRootInfo plain = OnlineParser.parse(null, home, OnlineParser.Config.createDefault());
        assertEquals(OnlineSectionType.BANNER, plain.getFirstSection().getSectionType());
        List<String> descs = new ArrayList<String>();
        for (Object section : plain.getSections()) {
            descs.add(((BaseOnlineSection) section).getDesc());
        }
        assertEquals("[焦点图, 今日精华, 更多歌单]", descs.toString());
        assertTrue(OnlineParser.parse(null, home, OnlineParser.Config.createTemplate()).getFirstSection() instanceof OnlinePanBanner);
    }

    @Test
    public void searchAndTips() {
        OnlineExtra search = OnlineExtra.create(0, null, OnlineType.SEARCH_ARTIST);
        // The search keyword is set on the extra after create, not passed as its second argument.
        search.setArtist("林");
        OnlineRootInfo found = SearchParse.parseBytes(fetch(search, 0), OnlineType.SEARCH_ARTIST);
        // Only one artist matches "林", so the list prints as a single name.
        assertEquals("[林晓雨]", names(found.getFirstSection().getItems()).toString());
        assertEquals(3, ((ArtistInfo) found.getFirstSection().getItems().get(0)).getAlbumCount());

        SearchTipsRunner tips = new SearchTipsRunner("晨");
        // run() is called on the test thread, so the tips are ready when it returns.
        tips.run();
        assertEquals("晨光", ((TipInfo) tips.getTips().get(0)).text);
    }
}
