/*
 * Serves typed configuration values by reading a server-supplied FileConfig first and falling back
 * to SharedPreferences under a combined group/item key, while setters write only to
 * SharedPreferences. init must run before any getter, since the getters dereference serverConfig
 * without a null check. updateServerConfig starts an asynchronous HTTP GET held in updateSession.
 * The HTTP callbacks match that session, decode and parse the reply on the thread pool, swap in
 * the new serverConfig and store its serialized form in CacheMgr. Update completion and item
 * changes are broadcast to IConfigMgrObserver listeners through MessageManager.
 */
package cn.zenrevik.base.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.config.basic.FileConfig;
import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.kwmusichd.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 统一参数管理器，服务器配置保存到 cache，本地设置保存到SharedPreferences
 * 
 */
@SuppressLint("DefaultLocale")
public final class ConfMgrImpl implements IHttpNotify {

	private static final String TAG = "ConfigMgrImpl";

	/**
	 * 服务器的配置信息
	 */
	private volatile FileConfig serverConfig;

	/**
	 * 默认配置信息
	 */
	private FileConfig defaultConfig;

	/**
	 * The in-flight update request; while non-null, needsServerUpdate returns false. It is cleared
	 * on HTTP failure, after the pooled parse job finishes, or when asyncGet cannot start, and the
	 * callbacks compare sessions by identity against it.
	 */
	volatile HttpSession updateSession;

	/**
	 * 通知更新完毕
	 * 
	 * @param succ
	 *            成功失败
	 */
	private void notifyUpdateFinish(final boolean succ) {
		// Broadcasts the outcome under OBSERVER_CONF; callers pass false for transport or parse
		// failures and true after a successful parse and save or when no update was needed.
		MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_CONF,
				new MessageManager.Caller<IConfigMgrObserver>() {
					@Override
					public void call() {
						this.ob
								.IConfigMgrObserver_UpdateFinish(succ);
					}
				});
	}

	/**
	 * 解析从服务器上获得的更新结果
	 * 
	 * @param result
	 *            更新数据
	 * @return 是否成功
	 */
	private boolean analyzeUpdateResult(String result) {
		// Stays false for empty input, an empty decode, a parse failure, a save failure or an
		// exception; serverConfig is replaced before the save step, so a false from a failed save
		// still leaves the new values live.
		boolean ret = false;
		if (TextUtils.isEmpty(result)) {
			LogMgr.e(TAG, "[analysisUpdateResult] emtpy param");
			return ret;
		}

		ByteArrayInputStream in = null;
		ByteArrayOutputStream out = null;

		// 按gbk解码
		try {
			// 解码
			String content = new String(Base64Coder.decode(result), "gbk");
			// The reply is Base64 text whose decoded bytes are read as GBK; an empty decoded
			// string is rejected before parsing.
			if (TextUtils.isEmpty(content)) {
				LogMgr.e(TAG, "[analysisUpdateResult] emtpy string after decode");
				return ret;
			}

			// 将解码后的数据转化为流并重新解析
			in = new ByteArrayInputStream(content.getBytes("utf-8"));
			// The text was re-encoded as UTF-8 for the stream, and it is parsed into a fresh
			// instance so that a failed load leaves the current serverConfig untouched.
			FileConfig newConfig = new FileConfig();
			if (!newConfig.load(in)) {
				LogMgr.e(TAG, "[analysisUpdateResult] load config failed");
				return ret;
			}

			// One volatile write publishes the fully loaded instance, so getters on other threads
			// see either the old config or the new one.
			serverConfig = newConfig;
			LogMgr.info(TAG,
					String.format(
							"[analysisUpdateResult] load config success, group num = %d",
							newConfig.getGroupCount()));

			// 存入缓存中
			out = new ByteArrayOutputStream();
			// The cached copy is the re-serialized config, turned into text by out.toString() with
			// the platform default charset; expiry and level come from CATEGORY_CONFIG_TYPE.
			ret = newConfig.save(out);
			if (ret) {
				CacheMgr.getInstance().put(
						"CONFIG_CACHE",
						CacheCategoryNames.CATEGORY_CONFIG_TYPE
								.getExpireSeconds(),
						CacheCategoryNames.CATEGORY_CONFIG_TYPE.getLevel(),
						"app_config_server", out.toString());
			}

			LogMgr.info(TAG, "[analysisUpdateResult] save config ret = " + ret);
		} catch (Exception e) {
			LogMgr.printStackTrace(TAG, e);
		} finally {
			// Close failures are swallowed so they cannot change the computed result.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}

	/**
	 * 通知项目改变
	 * 
	 * @param group
	 *            分组名
	 * @param item
	 *            项名
	 */
	private void notifyItemChanged(final String group, final String item) {
		MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_CONF,
				new MessageManager.Caller<IConfigMgrObserver>() {
					@Override
					public void call() {
						this.ob
								.IConfigMgrObserver_ItemChanged(group, item);
					}
				});
	}

	/**
	 * Start and progress events are ignored; the reply is handled only when it completes.
	 */
	@Override
	public void IHttpNotifyStart(HttpSession session, int totalSize,
			HttpResult result) {
	}

	@Override
	public void IHttpNotifyProgress(HttpSession session, int progress,
			int added, byte[] buffer, int length) {
	}

	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
		// Identity comparison filters out callbacks from any session other than the current update
		// request.
		if (session == updateSession) { // 更新请求失败
			LogMgr.e(TAG,
					String.format("[IHttpNotifyFailed] update failed:  %s",
							result.errorDescription));
			notifyUpdateFinish(false);
			updateSession = null;
		}
	}

	@Override
	public void IHttpNotifyFinish(HttpSession session, final HttpResult result) {
		// Parsing runs on a NORMAL pool thread, and updateSession stays set until that job ends,
		// so a concurrent updateServerConfig call reports that no update is needed instead of
		// starting a second request.
		if (session == updateSession) {

			// 在线程池中处理分析结果
			KwThreadPool.runThread(JobType.NORMAL, new Runnable() {
				@Override
				public void run() {
					// succ stays false for a non-OK HTTP result and is otherwise whatever
					// analyzeUpdateResult returns.
					boolean succ = false;
					if (result.isOk()) {
						succ = analyzeUpdateResult(result.dataToString());
					} else {
						LogMgr.e(TAG,
								String.format(
										"[IHttpNotifyFinish] update finish but failed:  %s",
										result.errorDescription));
					}
					notifyUpdateFinish(succ);
					updateSession = null;
				}
			});
		}
	}

	/**
	 * 拼装key与group
	 */
	@SuppressLint("DefaultLocale")
	protected String buildKey(String group, String key) {
		// 分组名与项名统一转为小写
		String ret = key;
		// Worked cases: an empty group returns key unchanged, not lowercased and possibly null; a
		// group with an empty key gives ""; group "Play" with key "Volume" gives "play", the fixed
		// separator, then "volume".
		if (!TextUtils.isEmpty(group)) {
			if (TextUtils.isEmpty(key)) {
				ret = "";
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(group.toLowerCase()).append("@kuwo@")
						.append(key.toLowerCase());
				ret = sb.toString();
			}
		}
		return ret;
	}

	/**
	 * A server value always takes precedence; if it is present but not an integer, such as "12a",
	 * defValue is returned without consulting preferences.
	 */
	public int getInt(String group, String item, int defValue) {
		String strVal = serverConfig.getValue(group, item, null);
		int val = defValue;
		if (strVal != null) {
			try {
				val = Integer.parseInt(strVal);
			} catch (Exception e) {
			}
		} else {
			// Only a missing server entry falls back to preferences under buildKey, with defValue
			// passed as the preference default.
			val = PrefsUtils.loadPref(
					App.getInstance().getApplicationContext(),
					buildKey(group, item), defValue);
		}

		return val;
	}

	/**
	 * Same precedence as getInt: server text is parsed with Long.parseLong, unparsable text yields
	 * defValue, and missing text defers to preferences.
	 */
	public long getLong(String group, String item, long defValue) {
		String strVal = serverConfig.getValue(group, item, null);
		long val = defValue;
		if (strVal != null) {
			try {
				val = Long.parseLong(strVal);
			} catch (Exception e) {
			}
		} else {
			val = PrefsUtils.loadPref(
					App.getInstance().getApplicationContext(),
					buildKey(group, item), defValue);
		}

		return val;
	}

	/**
	 * Server text is returned as is, including an empty string, because only null triggers the
	 * preference fallback.
	 */
	public String getString(String group, String item, String defValue) {
		String val = serverConfig.getValue(group, item, null);

		if (val == null) {// 没在服务器获取到，那么取本地
			val = PrefsUtils.loadPref(
					App.getInstance().getApplicationContext(),
					buildKey(group, item), defValue);
		}
		return val;
	}

	/**
	 * 初始化配置文件
	 */
	public void init() {

		// 创建新的文件容器
		serverConfig = new FileConfig();
		// Both containers exist before loading, so a failed load still leaves non-null configs for
		// the getters to query.
		defaultConfig = new FileConfig();

		// 加载服务器的配置信息
		if (!loadConfigFile(serverConfig, getCachedServerConfig())) {
			// Loads using the string returned by getCachedServerConfig; a failure is only logged.
			LogMgr.d(TAG, "[init] load server config failed");
		}
		LogMgr.info(TAG, String.format(
				"[init] server config group num = %d", serverConfig.getGroupCount()));

		// 加载默认的原始配置
		if (!loadConfigFile(defaultConfig, getDefaultConfigPath())) {
			LogMgr.d(TAG, "[init] load default config failed");
		}
		LogMgr.info(TAG, String.format(
				"[init] default config group num = %d", defaultConfig.getGroupCount()));
	}

	/**
	 * 从配置文件中加载配置内容
	 */
	protected boolean loadConfigFile(FileConfig config, String filePath) {
		// Returns false without touching config for an empty path or a missing file; otherwise it
		// returns config.load's result, and any exception while opening or reading is logged and
		// yields false.
		boolean isSuccess = false;
		// 检查参数有效性
		if (TextUtils.isEmpty(filePath)) {
			return isSuccess;
		}
		File configFile = new File(filePath);
		// 文件不存在，加载失败
		if (!configFile.exists()) {
			return isSuccess;
		}

		FileInputStream is = null;
		try {
			is = new FileInputStream(configFile);
			isSuccess = config.load(is);
		} catch (Exception e) {
			LogMgr.printStackTrace(e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Writes only to preferences; because getters check serverConfig first, a value set here stays
	 * hidden while the server config defines the same group and item. Always returns true.
	 */
	public boolean setInt(String group, String item,
			int value, boolean isNotify) {
		PrefsUtils.savePref(App.getInstance().getApplicationContext(),
				buildKey(group, item), value);
		if (isNotify) {
			notifyItemChanged(group, item);
		}
		return true;
	}

	/**
	 * Same write path, precedence and return value as setInt, for long values.
	 */
	public boolean setLong(String group, String item,
			long value, boolean isNotify) {
		PrefsUtils.savePref(App.getInstance().getApplicationContext(),
				buildKey(group, item), value);
		if (isNotify) {
			notifyItemChanged(group, item);
		}
		return true;
	}

	/**
	 * Same as setInt for strings; the item is notified only when isNotify is true.
	 */
	public boolean setString(String group, String item,
			String value, boolean isNotify) {
		PrefsUtils.savePref(App.getInstance().getApplicationContext(),
				buildKey(group, item), value);
		if (isNotify) {
			notifyItemChanged(group, item);
		}
		return true;
	}

	public boolean getBoolean(String group, String item, boolean defValue) {
		// 先取服务器的配置信息
		String strVal = serverConfig.getValue(group, item, null);
		boolean val = defValue;
		if (strVal != null) {
			// Matching is case-insensitive: "TRUE" or "1" gives true, while any other server text
			// such as "yes" gives false rather than defValue.
			strVal = strVal.toLowerCase();
			if (strVal.equals("true") || strVal.equals("1")) {
				val = true;
			} else {
				val = false;
			}
		} else {
			val = PrefsUtils.loadPref(
					App.getInstance().getApplicationContext(),
					buildKey(group, item), defValue);
		}
		return val;
	}

	/**
	 * Same as setInt for booleans; getBoolean still prefers any server entry for this item.
	 */
	public boolean setBoolean(String group, String item,
			boolean value, boolean isNotify) {
		PrefsUtils.savePref(App.getInstance().getApplicationContext(),
				buildKey(group, item), value);
		if (isNotify) {
			notifyItemChanged(group, item);
		}
		return true;
	}

	/**
	 * The method is synchronized so that two callers cannot interleave the check and assignment of
	 * updateSession.
	 */
	public synchronized void updateServerConfig() {
		// When no update is needed, including while a request is pending, observers immediately
		// receive success.
		if (!needsServerUpdate()) {
			LogMgr.info(TAG, "[updateServerConfig] not need update server config");
			notifyUpdateFinish(true);
		} else {
			// 生成申请更新的网络地址
			String requestUrl = UrlManagerUtils.getUpdateServerConfigRequest();
			LogMgr.info(TAG,
					String.format("[updateServerConfig] request url: %s",
							requestUrl));
			// The session is stored before asyncGet so that callbacks comparing against
			// updateSession recognize it.
			updateSession = new HttpSession();
			Log.e("ConfigMgrImpl","update url:"+requestUrl);
			boolean ret = updateSession.asyncGet(requestUrl, this);
			// If the request cannot start, the session is cleared and observers still get a finish
			// event, with failure.
			if (!ret) {
				LogMgr.e(TAG, "[updateServerConfig] call asyncGet failed");
				updateSession = null;
				notifyUpdateFinish(false);
			}
		}
	}

	/**
	 * 是否需要更新服务配置
	 */
	protected boolean needsServerUpdate() {
		// False while a request is pending; otherwise true exactly when CacheMgr reports an entry
		// for CONFIG_CACHE and app_config_server.
		return updateSession != null ? false : CacheMgr.getInstance().exists(
				"CONFIG_CACHE", "app_config_server");
	}

	/**
	 * 获取缓存中的配置文件
	 */
	protected String getCachedServerConfig() {
		// Reads the entry that analyzeUpdateResult writes under the same category and key.
		return CacheMgr.getInstance().getText("CONFIG_CACHE",
				"app_config_server");
	}

	/**
	 * Appends default.config directly to the SETTING directory string, with no separator inserted.
	 */
	protected String getDefaultConfigPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(DirUtils.getDirectory(DirUtils.SETTING)).append("default.config").toString();
		return sb.toString();
	}
}
