/*
 * Checks that ModMgr hands out one search module across calls and that the module keeps history.
 * Quitting the app must clear that module's history while ModMgr still returns a module.
 */
package cn.zenrevik.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.search.ISearchMgr;

@RunWith(RobolectricTestRunner.class)
public class ModMgrTest {
	@Test
	public void moduleIsCreatedOnceAndQuittingDestroysIt() {
		ModMgr.ensureModules();
		ISearchMgr search = ModMgr.getSearchMgr();
		assertSame(search, ModMgr.getSearchMgr());
		search.addHistory("青花瓷");
		assertTrue(search.getHistory().contains("青花瓷"));

		App.getInstance().exitApp();
		assertTrue(App.isExiting());
		// The kept reference now has null history, so quitting tore that instance down.
		assertNull(search.getHistory());
		assertNotNull(ModMgr.getSearchMgr());
	}
}
