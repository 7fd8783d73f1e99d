/*
 * Creates each feature module lazily on its first getter call and keeps it in a static field, so
 * later calls return the same object. Each creation goes through register, which runs init2 and
 * then appends the module to a list in the order modules were first requested. destroyAll calls
 * destroy on each listed module in that order and then discards the list, which ensureModules must
 * recreate before register can run again. Getters are synchronized on the class, so concurrent
 * first calls create one instance.
 */
package cn.zenrevik.core.modulemgr;

import cn.zenrevik.mod.download.DownloadMgrImpl;
import cn.zenrevik.mod.download.IDownloadMgr;
import cn.zenrevik.mod.list.CloudMgrImpl;
import cn.zenrevik.mod.list.ICloudMgr;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.list.ListMgrImpl;
import cn.zenrevik.mod.localmgr.ILocalMgr;
import cn.zenrevik.mod.localmgr.LocalMgrImpl;
import cn.zenrevik.mod.lyric.ILyricsMgr;
import cn.zenrevik.mod.lyric.LyricsMgrImpl;
import cn.zenrevik.mod.mvcache.IMVCacheMgr;
import cn.zenrevik.mod.mvcache.MVCacheMgrImpl;
import cn.zenrevik.mod.mvcache.db.IMVCacheDownloadMgr;
import cn.zenrevik.mod.mvcache.db.MVCacheDownloadMgrImpl;
import cn.zenrevik.mod.mvdown.IMVDownloadMgr;
import cn.zenrevik.mod.mvdown.MVDownloadMgrImpl;
import cn.zenrevik.mod.notification.INotificationMgr;
import cn.zenrevik.mod.notification.NotificationMgrImpl;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.playcontrol.PlayControlImpl;
import cn.zenrevik.mod.push.IPushMgr;
import cn.zenrevik.mod.push.PushMgrImpl;
import cn.zenrevik.mod.radio.IRadioMgr;
import cn.zenrevik.mod.radio.RadioMgrImpl;
import cn.zenrevik.mod.search.ISearchMgr;
import cn.zenrevik.mod.search.SearchMgrImpl;
import cn.zenrevik.mod.skinmgr.ISkinManager;
import cn.zenrevik.mod.skinmgr.SkinManagerImpl;
import cn.zenrevik.mod.userinfo.IUserInfoMgr;
import cn.zenrevik.mod.userinfo.UserInfoMgrImpl;
import cn.zenrevik.mod.vip.IVipMgr;
import cn.zenrevik.mod.vip.VipMgrImpl;

import java.util.Iterator;
import java.util.LinkedList;

/*
 * 
 * 模块管理器。
 * 
 */
public final class ModMgr {
    
	/**
	 * These two have package access, so code in this package can read them directly without lazy
	 * creation; they are null until their getter runs.
	 */
	static ISkinManager skinManager = null;
	static IPlayControl playControl = null;
	
	private static IRadioMgr radioMgr = null;
	private static ILyricsMgr lyricsMgr = null;
	private static ISearchMgr searchMgr = null;
	private static IDownloadMgr downloadMgr = null;
	private static ILocalMgr localMgr = null;
	private static INotificationMgr notifycationMgr = null;
	private static IPushMgr pushMgr = null;
	private static IUserInfoMgr userInfoMgr = null;
	private static IVipMgr vipMgr = null;
	private static IListMgr listMgr = null;
	private static ICloudMgr cloudMgr = null;
	private static IMVCacheMgr mvCacheMgr = null;
	private static IMVCacheDownloadMgr mvCacheDownloadMgr = null;
	private static IMVDownloadMgr mvDownloadMgr = null;

    /**
     * destroyAll sets this to null, so ensureModules has to run before another module is
     * registered.
     */
    private static LinkedList<IModuleBase> modules = new LinkedList<IModuleBase>();

	public static void ensureModules() {
        // Creates an empty list only when it is null; an existing list is left as it is.
        if (ModMgr.modules == null) {
            ModMgr.modules = new LinkedList<IModuleBase>();
        }
    }

	/**
	 * 初始化并注册模块。
	 * @param module
	 *            需要注册的模块
	 */
	private static void register(IModuleBase module) {
		// init2 runs before the module is listed, so destroyAll sees only modules whose init2
		// returned.
		module.init2();
		modules.add(module);
	}


    public synchronized static IRadioMgr getRadioMgr() {
        if (radioMgr == null) {
            radioMgr = new RadioMgrImpl();
            register(radioMgr);
        }

        return radioMgr;
    }

	public static void destroyAll() {

		Iterator<IModuleBase> it = modules.iterator();
		int size = modules.size();
		// Iteration follows registration order, that is, the order in which getters were first
		// called.
		while (it.hasNext()) {
			IModuleBase module = it.next();
			// Each destroy is wrapped so one failing module still lets the rest be destroyed; the
			// Throwable is only printed.
			try {
				module.destroy();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		modules.clear();
		modules = null;
	}

	/**
	 * 获取皮肤管理器。
	 * 
	 * @return ISkinManager.
	 */
	public synchronized static ISkinManager getSkinManager() {
		// Example: the first call creates SkinManagerImpl, runs its init2 and lists it; a second
		// call finds the field set and returns the same object without another init2.
		if (skinManager == null) {
			skinManager = new SkinManagerImpl();
			register(skinManager);
		}

		return skinManager;
	}

	/**
	 * 获取歌词管理器。
	 * 
	 * @return ILyricsMgr.
	 */
	public synchronized static ILyricsMgr getLyricsMgr() {
		if (lyricsMgr == null) {
			lyricsMgr = new LyricsMgrImpl();
			register(lyricsMgr);
		}

		return lyricsMgr;
	}

	/**
	 * 获取播放控制器。
	 * 
	 * @return IPlayControl.
	 */
	public synchronized static IPlayControl getPlayControl() {
		// The field is assigned before register runs, and the class lock is reentrant, so a call
		// from inside the module's own init2 on the same thread gets this instance back instead of
		// creating a second one.
		if (playControl == null) {
			playControl = new PlayControlImpl();
			register(playControl);
		}

		return playControl;
	}

	public synchronized static ISearchMgr getSearchMgr() {
		if (searchMgr == null) {
			searchMgr = new SearchMgrImpl();
			register(searchMgr);
		}

		return searchMgr;
	}

	public synchronized static IDownloadMgr getDownloadMgr() {
		if (downloadMgr == null) {

			downloadMgr = new DownloadMgrImpl();
			register(downloadMgr);

		}
		return downloadMgr;
	}

	public synchronized static ILocalMgr getLocalMgr() {
		if (localMgr == null) {
			localMgr = new LocalMgrImpl();
			register(localMgr);
		}
		return localMgr;
	}

	public synchronized static INotificationMgr getNotificationMgr() {

		if (notifycationMgr == null) {
			notifycationMgr = new NotificationMgrImpl();
			register(notifycationMgr);
		}
		return notifycationMgr;
	}
	
	public synchronized static IPushMgr getPushMgr() {
		if (pushMgr == null) {
			pushMgr = new PushMgrImpl();
			register(pushMgr);
		}
		return pushMgr;
	}

	/**
	 * 获取用户信息管理类。
	 * 
	 * @return IUserInfoMgr.
	 */
	public synchronized static IUserInfoMgr getUserInfoMgr() {
		if (userInfoMgr == null) {
			userInfoMgr = new UserInfoMgrImpl();
			register(userInfoMgr);
		}
		return userInfoMgr;
	}

	/**
	 * 获取vip信息管理类。
	 * 
	 * @return IVipMgr.
	 */
	public synchronized static IVipMgr getVipMgr() {
		if (vipMgr == null) {
			vipMgr = new VipMgrImpl();
			register(vipMgr);
		}
		return vipMgr;
	}

	public synchronized static IListMgr getListMgr() {

		if (listMgr == null) {
			// Obtained from ListMgrImpl.g() instead of a constructor; the returned object is
			// registered once, on the first getListMgr call.
			listMgr = ListMgrImpl.g();
			register(listMgr);
		}
		return listMgr;
	}

	public synchronized static ICloudMgr getCloudMgr() {
		if (cloudMgr == null) {
			// Taken from CloudMgrImpl.getInstance() rather than constructed, and registered only
			// on the first getCloudMgr call.
			cloudMgr = CloudMgrImpl.getInstance();
			register(cloudMgr);
		}
		return cloudMgr;
	}
	
	public synchronized static IMVCacheMgr getMVCacheMgr() {
		if (mvCacheMgr == null) {
			mvCacheMgr = new MVCacheMgrImpl();
			register(mvCacheMgr);
		}
		return mvCacheMgr;
	}
	
	/*
	 * 缓存数据库的是单例的 
	 */
	public synchronized static IMVCacheDownloadMgr getMVCacheDownloadMgr() {
		if (mvCacheDownloadMgr == null) {
			// Built with a plain constructor; only this getter's null check keeps it to one
			// instance.
			mvCacheDownloadMgr= new MVCacheDownloadMgrImpl();
			register(mvCacheDownloadMgr);
		}
		return mvCacheDownloadMgr;
	}
	
	public synchronized static IMVDownloadMgr getMVDownloadMgr() {
		if (mvDownloadMgr == null) {
			mvDownloadMgr= new MVDownloadMgrImpl();
			register(mvDownloadMgr);
		}
		return mvDownloadMgr;
	}

	/**
	 * Private, so ModMgr is used only through its static members.
	 */
	private ModMgr() {

	}
}
