/*
 * Runs the push client on a Handler thread: timers post messages, and handleMessage dispatches
 * them to load cached messages, poll the push server and show notifications. A poll sends a
 * heartbeat packet over UDP or TCP, parses the JSON payload (which may be deflated), saves new
 * messages as .push files and caches them in pushMsgMap by message id. Cached messages are pruned
 * by sequence, overlap and expiry against the server clock. The message whose time window holds
 * serverTime becomes a notification, optionally after an image download on a worker thread. Logs
 * and stats go out on thread-pool jobs.
 */
package cn.zenrevik.mod.push;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.NotificationUtils;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler extends Handler {

	/**
	 * Builds one record shaped like 2<SRC:...|ACT:...|...|DES:...>. For click and subscribe_click,
	 * identity fields come from DeviceUtils and a stored uid note; for every other type they come
	 * from PushInit and the uid file. errCode 0 gives ACT PUSH, 2 gives SUBSCRIBE, and anything
	 * else gives ERROR_LOG; the raw code is also written as SUBERR.
	 */
	static String buildLogMessage(String logType, int errCode, long msgId, String desc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS Z");
        String currDate = sdf.format(new Date(System.currentTimeMillis()));

		String appVer, channel, imei, macAddr, versionName;
    	if (!logType.equals("click") && !logType.equals("subscribe_click")) {
    		// The chosen uid is written into the shared Config.textValue as a side effect, and it
    		// is later emitted as both U and PU.
    		Config.textValue = PushHandler.getUid();
    		appVer = PushInit.appVersion;
    		channel = PushInit.installSource;
    		imei = PushInit.deviceId;
    		macAddr = PushInit.macAddress;
    		versionName = PushInit.versionName;
    	} else {
    		Config.textValue = PushHandler.readNoteString("appconfig@kuwo@appuid");
    		appVer = DeviceUtils.VERSION_CODE;
    		channel = DeviceUtils.INSTALL_SOURCE;
    		imei = DeviceUtils.DEVICE_ID;
    		macAddr = DeviceUtils.MAC_ADDR;
    		versionName = DeviceUtils.VERSION_NAME;
    	}
        
        final String product = "kwplayerhd";
        String astrologerVersion = "2";
        StringBuilder sb = new StringBuilder(2 * 1024);
        sb.append(astrologerVersion + "<SRC:" + versionName);
        if (errCode == 0) {
            sb.append("|ACT:" + "PUSH");
        } else if (errCode == 2){
            sb.append("|ACT:" + "SUBSCRIBE");
        } else {
            sb.append("|ACT:" + "ERROR_LOG");
        }
        sb.append("|PROD:" + product);
        sb.append("|VER:" + appVer);
        sb.append("|PLAT:" + "ar");
        sb.append("|FROM:" + channel);
        sb.append("|{" + channel + "}");

        if (errCode == 0) {
            // 成功日志
            sb.append("|ERR:" + "PUSH");
        } else if (errCode == 2){
            // 订购日志
            sb.append("|ERR:" + "PUSH");
        } else {
            // 错误日志
            sb.append("|ERR:" + "PUSH");
        }

        sb.append("|SUBERR:" + errCode);
        sb.append("|UI:" + 999);

        sb.append("|UDID:" + "");
        sb.append("|DEVID:" + imei);
        sb.append("|U:" + Config.textValue);
        sb.append("|IMEI:" + imei);

        sb.append("|MACADDR:" + macAddr);
        sb.append("|UUID:" + "");

        sb.append("|DEV:" + android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL + " " + android.os.Build.DEVICE);
        sb.append("|OSV:" + android.os.Build.VERSION.RELEASE);

        String accessPoint = NetworkStateUtil.getAccessPoint();
        sb.append("|NE:" + accessPoint);

        String netType = NetworkStateUtil.getNetworkTypeName();
        sb.append("|NE_TYPE:" + netType);

        sb.append("|CT:" + currDate);
        sb.append("|PUSHID:" + msgId);
        sb.append("|LTYPE:" + logType);

        String ct = "1";
        sb.append("|BD:" + ct);
        sb.append("|PU:" + Config.textValue);
        sb.append("|PID:" + android.os.Process.myPid());

        // A null description becomes an empty field, and the closing '>' matches the '<' written
        // after the format version.
        sb.append("|DES:" + (desc == null ? "" : desc) + ">");
        LogMgr.e("Pushhandler", sb.toString());
        return sb.toString();
	}

	/**
	 * The log goes onto the network pool so that callers on the handler thread never wait on HTTP.
	 */
	public static void uploadPushLog(final String logType, final int errCode, final long msgId, final String desc) {
		KwThreadPool.runThread(JobType.NET, new LogUploadTask(logType, errCode, msgId, desc));
	}
	public static void reportStat(final String type, final long pushId) {
		reportStatDesc(type, pushId, "a");
	}
	/**
	 * A stat is sent only while pushEnabled is true and the current time is before a fixed cutoff
	 * date. Both dates are created lazily and kept in static fields; currentDate is refreshed on
	 * each call after the first.
	 */
	public static void reportStatDesc(final String type, final long pushId, final String desc) {
            try{
                if (!pushEnabled) {
                    return;
                }
		if(currentDate == null){
			currentDate = new KwDate();
		}else
			currentDate.setTime(System.currentTimeMillis());
		//统计截至时间
		if (cutoffDate == null)
			cutoffDate = new KwDate("2014-12-31");
		if (currentDate.before(cutoffDate))
			KwThreadPool.runThread(JobType.NET, new StatReportTask(type, pushId, desc));
            }catch(Throwable e){
                e.printStackTrace();
            }
	}

	/**
	 * Read and set only inside MSG_CANCEL_NOTIFY_TIMER, so the notify timer is scheduled once per
	 * handler.
	 */
	private volatile boolean notifyStarted = false;
	/**
	 * Selects UDP (true) or TCP (false) for the next poll.
	 */
	private boolean toggleFlag = true;

	// 计算推送消息崩溃数量
	private int errorCount = 0;
	/**
	 * Start of the current 24-hour window for refreshUid. It is static, so every handler instance
	 * shares it.
	 */
	private static long lastDailyCheck = System.currentTimeMillis();

	/**
	 * Turns an "HH:mm" string into today's date at that time. It formats now as "yyyy-MM-dd HH:mm"
	 * and replaces the first time part with the argument, so a formatted now ending "14:05", with
	 * "08:30" passed in, parses to today at 08:30. Empty input or a parse failure returns null.
	 */
	private Date parseTime(String date) {
		Date result = null;
		if (!TextUtils.isEmpty(date)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dateStr = sdf.format(new Date());
				dateStr = dateStr.replaceFirst("\\d{1,2}:\\d{1,2}", date);
				result = sdf.parse(dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private PushServiceUtils pushService = null;
	/**
	 * Cached message bodies keyed by boxed Long message id. Entries are added together with their
	 * <id>.push files and removed together with them.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap pushMsgMap = new HashMap();
	private Timer heartTimer = null;
	private Timer notifyTimer = null;
	private TimerTask heartTask = new HeartTimerTask(this);
	private TimerTask notifyTask = new NotifyTimerTask(this);
	private KwDate serverDate = new KwDate();
	private static boolean pushEnabled = false;
	private static KwDate cutoffDate = null;
	private static KwDate currentDate = null;
	PushHeaderData header = new PushHeaderData();
	/**
	 * Overwritten with the reply's reserved2 on every valid poll; its starting value is 60000 ms.
	 */
	public static long interval = 6 * 10 * 1000L;
	/**
	 * Server clock in milliseconds, taken from the last valid reply. Expiry and current-message
	 * checks compare against it instead of the device clock.
	 */
	public static long serverTime = System.currentTimeMillis();
	/**
	 * Set while MSG_RECEIVE is handled and read from the Timer thread by HeartTimerTask; that
	 * cross-thread read is why it is volatile.
	 */
	volatile boolean heartBeating = false;

	public PushHandler(Looper looper) {
		super(looper);
		this.pushService = PushManager.getServiceUtils();
	}

	/**
	 * When reserved4 is 1 the payload is inflated; otherwise its raw bytes are decoded with the
	 * platform charset. The JSON is then mapped to a body: types 1 to 4 take "url" as the code, -1
	 * takes "cancelId", and any other type becomes 5 with an empty code. "p" becomes the status
	 * used as the sequence number, and "t" and "e" are begin and end times in yyyyMMddHHmmss.
	 */
	private PushMsgBody parseMsgBody(PushResponseData data) throws ParseException, DataFormatException, JSONException {
		String text = "";
		if (data.getReserved4() == 1) {
			Inflater inflater = new Inflater();
			try {
				inflater.setInput(data.getPayload());
				// The output buffer is twelve times the compressed length and inflate runs once. A
				// 100-byte payload therefore yields at most 1200 bytes of text.
				byte[] result = new byte[data.getPayload().length * 12];
				int n = inflater.inflate(result);
				text = new String(result, 0, n);
			} finally {
				inflater.end();
			}
		} else {
			byte[] buf = data.getPayload();
			text = new String(buf, 0, buf.length);
		}
		PushLog.logInfo("Pushhandler", text);
		JSONObject jsonObject = new JSONObject(text);
		String url = "";
		long id = jsonObject.optLong("id");
		int type = jsonObject.optInt("type");
		String title = jsonObject.optString("title");
		String text2 = jsonObject.optString("text");
		String ntitle = jsonObject.has("ntitle") ? jsonObject.optString("ntitle") : "";
		String pic = jsonObject.has("pic") ? jsonObject.optString("pic") : "";
		switch(type) {
		case 1:
		case 2:
		case 3:
		case 4:
		{
			url = jsonObject.optString("url");
			break;
		}
		case -1:
		{
			url = jsonObject.optString("cancelId");
			break;
		}
		default:
		{
			type = 5;
			break;
		}
		}
		int p = jsonObject.optInt("p");
		String t = jsonObject.optString("t");
		String e = jsonObject.optString("e");
		PushMsgBody msgBody = new PushMsgBody();
		msgBody.setMsgId(id);
		msgBody.setMsgType(type);
		msgBody.setTitle(title);
		msgBody.setContent(text2);
		msgBody.setCode(url);
		msgBody.setStatus(p);
		msgBody.setLinkUrl(pic);
		msgBody.setNotifyTitle(ntitle);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		if (t.length() > 0) {
			msgBody.setBeginTime(sdf.parse(t));
		}
		if (e.length() > 0) {
			msgBody.setEndTime(sdf.parse(e));
		}
		return msgBody;
	}

	/**
	 * Returns the printed stack trace, or an empty string for null. The result is used in error
	 * logs and as the description of exception uploads.
	 */
	private String stackTraceOf(Throwable e) {
		String result = "";
		if (e != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			result = sw.toString();
		}
		return result;
	}

	/**
	 * An id that is not cached is harmless, because the file is deleted whether or not the map
	 * held the id.
	 */
	private void removeMsg(long id, boolean deleteFile) {
		if (this.pushMsgMap.containsKey(id)) {
			this.pushMsgMap.remove(id);
		}
		if (deleteFile) {
			File file = this.getMsgFile(id);
			file.delete();
		}
	}

	/**
	 * Shows the notification only inside the allowed window from shouldPushNow, and the intent
	 * carries the message fields to the welcome screen. Once shown, the message is logged and
	 * reported as "show" and removed from cache and disk, so it is not shown again. Outside the
	 * window it stays cached for a later check.
	 */
	private void sendNotification(PushMsgBody msg, Bitmap bitmap) {
		if (shouldPushNow(msg)) {
			LogMgr.debug("dbg." + getClass().getSimpleName(), "sendNotification");
			final Context context = PushManager.getInstance().getContext();
			Intent i = new Intent(context, WelcomeActivity.class);
			i.putExtra("cn.zenrevik.playerhd.PushHandler", true);
			i.putExtra("PushHandler.pushid", msg.getMsgId());
			i.putExtra("PushHandler.type", msg.getMsgType());
			i.putExtra("PushHandler.title", msg.getTitle());
			i.putExtra("PushHandler.text", msg.getContent());
			i.putExtra("PushHandler.content", msg.getCode());
			// With a fixed request code and FLAG_UPDATE_CURRENT, the system reuses one
			// PendingIntent, so each new notification replaces the extras of the previous one.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 67337, i, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationUtils.notifyPushMsg(context, contentIntent, msg, isQuietTime(context));
			uploadPushLog("show", 0, msg.getMsgId(), null);
			reportStat("show", msg.getMsgId());
			removeMsg(msg.getMsgId(), true);
		}
	}

	/**
	 * Quiet when the ringer is silent, or when the time is before 08:30 or after 22:30 today. A
	 * null context or a bound that cannot be parsed counts as not quiet.
	 */
	private boolean isQuietTime(Context context) {
		if (context == null) {
			return false;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			return true;
		}
		Date minDate = parseTime("08:30");
		Date maxDate = parseTime("22:30");
		Date currDate = new Date();
		if (minDate == null || maxDate == null || currDate == null) {
			return false;
		}
		return currDate.before(minDate) || currDate.after(maxDate);
	}

	private void saveResponse(PushResponseData data, String filename) throws IOException {
		data.saveToFile(filename);
	}

	/**
	 * Replaces a key's integer by deleting and then inserting, so one current row remains. If the
	 * insert throws, the value goes to <key>.text in the settings directory, and buildHeartRequest
	 * reads that file back for push_lastMsgId.
	 */
	private void saveNoteInt(String key, int value) {
		deleteNote(key);
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("intvalue", value);
		Context context = PushManager.getInstance().getContext();
		try {
			context.getContentResolver().insert(
					PushProviderMetaData.NoteTableMetaData.CONTENT_URI, values);
		}
		catch (Exception e) {
			PushLog.logError("PushHandler", e.toString());

			KwFileUtils.fileWrite(DirUtils.getDirectory(DirUtils.SETTING)
					+ File.separator + key + ".text", String.valueOf(value));
		}
		PushLog.logInfo("Pushhandler", "Save " + key + " value =" + value);
	};

	/**
	 * Returns the number of deleted rows, or 0 when the provider throws.
	 */
	private int deleteNote(String key) {
		int deleteRow = 0;
		Context context = PushManager.getInstance().getContext();
		ContentResolver resolver = context.getContentResolver();
		try {
			deleteRow = resolver.delete(
					PushProviderMetaData.NoteTableMetaData.CONTENT_URI,
					"key" + "= " + "'" + key + "'", null);
		}
		catch (Exception e) {
			PushLog.logError("PushHandler", e.toString());
		}
		return deleteRow;
	};

	/**
	 * 取某个键最新一条记录的整数值
	 */
	private int getNoteInt(String key) {
		// A missing key yields 0.
		int value = 0;
		Context context = PushManager.getInstance().getContext();
		Cursor cu;
		try {
			cu = context.getContentResolver().query(
				PushProviderMetaData.NoteTableMetaData.CONTENT_URI, null,
				null, null, null);
		} catch(Exception e) {
			PushLog.logError("PushHandler", e.toString());
			// A query failure is logged and rethrown so each caller picks its fallback:
			// shouldPushNow refuses to push and buildHeartRequest reads the file copy.
			throw e;
		}
		if (cu != null) {
			cu.moveToFirst();
			int temId = 0;
			// Scans every row and keeps the value of the highest _id with this key, so the newest
			// insert wins even if old rows remain.
			while (!cu.isAfterLast()) {
				String temKey = cu.getString(cu.getColumnIndex("key"));
				int temIntValue = cu.getInt(cu.getColumnIndex("intvalue"));
				int temIntegerId = cu.getInt(cu.getColumnIndex("_id"));
				if (temKey.equals(key) && temIntegerId > temId) {
					temId = temIntegerId;
					value = temIntValue;
				}
				cu.moveToNext();
			}
			cu.close();
		}
		return value;
	}

	private boolean containsMsg(long id) {
		return this.pushMsgMap.containsKey(id);
	}

	/**
	 * The first body cached for an id is kept, and later bodies with the same id are ignored.
	 */
	private void cacheMsg(PushMsgBody msg) {
		if (!this.pushMsgMap.containsKey(msg.getMsgId())) {
			this.pushMsgMap.put(msg.getMsgId(), msg);
		}
	}

	/**
	 * Allows a notification only when the need_push_msg note reads 0 and the device time lies
	 * within the stored start and end times, inclusive. Missing bounds default to 08:30 and 22:30,
	 * and a failed note read denies. Example: an end time of "22:30" checked at 22:31 gives false.
	 */
	private boolean shouldPushNow(PushMsgBody msg) {
		boolean result = false;
		int needPush;
		try {
			needPush = getNoteInt("need_push_msg");
		}
		catch (Exception e) {
			return result;
		}
		PushLog.logInfo("Pushhandler", "NeedPushMsg:" + needPush);
		if (needPush != 0) {
			return false;
		}
		String StartTime = getNoteString("push_msg_start_time");
		String EndTime = getNoteString("push_msg_end_time");
		PushLog.logInfo("Pushhandler", "StartTime:" + StartTime
				+ "& EndTime:" + EndTime);
		if (TextUtils.isEmpty(StartTime))
			StartTime = "08:30";
		if (TextUtils.isEmpty(EndTime))
			EndTime = "22:30";
		Date minDate = this.parseTime(StartTime);
		Date maxDate = this.parseTime(EndTime);
		Date currDate = new Date();
		if (minDate == null || maxDate == null || currDate == null) {
			return false;
		}
		return !currDate.before(minDate) && !currDate.after(maxDate);
	}

	/**
	 * 查询某个本地参数配置
	 * 
	 * @param key
	 *            要查询的标识
	 */
	public static String getNoteString(String key)  {
		// The newest row wins, as in getNoteInt. An empty result falls back to PrefsUtils. A
		// failed or null query returns "" without that fallback.
		String value = "";
		Context context = PushManager.getInstance().getContext();
		Cursor cu = null;
		try {
			cu = context.getContentResolver().query(
				PushProviderMetaData.NoteTableMetaData.CONTENT_URI, null,
				null, null, null);
		} catch(Exception e) {
			PushLog.logError("PushHandler", e.toString());
			return value;
		}
		int temId = 0;
		if (cu != null) {
			cu.moveToFirst();
			while (!cu.isAfterLast()) {
				String temKey = cu.getString(cu.getColumnIndex("key"));
				String temStringValue = cu.getString(cu
						.getColumnIndex("stringvalue"));
				int temIntegerId = cu.getInt(cu
						.getColumnIndex("_id"));
				if (temKey.equals(key)) {
					if (temIntegerId > temId) {
						temId = temIntegerId;
						value = temStringValue;
					}
				}
				cu.moveToNext();
			}
			cu.close();
			if (TextUtils.isEmpty(value)) {
				value = PrefsUtils.getString(context, key, "");
			}
			PushLog.logInfo("Pushhandler", "get" + key + "=" + value);
		}
		return value;
	}

	/**
	 * Same lookup as getNoteString but through the App's application context; buildLogMessage uses
	 * it for click logs.
	 */
	public static String readNoteString(String key) {
		String value = "";
		Context context = App.getInstance().getApplicationContext();
		Cursor cu = null;
		try {
			cu = context.getContentResolver().query(
				PushProviderMetaData.NoteTableMetaData.CONTENT_URI, null,
				null, null, null);
		} catch(Exception e) {
			PushLog.logError("PushHandler", e.toString());
			return value;
		}
		int temId = 0;
		if (cu != null) {
			cu.moveToFirst();
			while (!cu.isAfterLast()) {
				String temKey = cu.getString(cu.getColumnIndex("key"));
				String temStringValue = cu.getString(cu
						.getColumnIndex("stringvalue"));
				int temIntegerId = cu.getInt(cu
						.getColumnIndex("_id"));
				if (temKey.equals(key)) {
					if (temIntegerId > temId) {
						temId = temIntegerId;
						value = temStringValue;
					}
				}
				cu.moveToNext();
			}
			cu.close();
			if (TextUtils.isEmpty(value)) {
				value = PrefsUtils.getString(context, key, "");
			}
			PushLog.logInfo("Pushhandler", "get" + key + "=" + value);
		}
		return value;
	}

	/**
	 * Sends a stat as a GET request. Identity fields come from DeviceUtils when type is "click"
	 * and from PushInit otherwise, and desc is Base64-encoded and then URL-encoded. If the reply
	 * fails or its body does not start with "ok", the request is sent once more and that second
	 * result is ignored.
	 */
	static void sendLogToServer(String logType, String desc,String type) {
		try {
            final String src;
            final String user;
            final String ver;
            if (type.equals("click")) {// 前台的日志用前台参数
                src = DeviceUtils.INSTALL_SOURCE;
                user = DeviceUtils.DEVICE_ID;
                ver = DeviceUtils.VERSION_NAME;
            } else {// 后台的日志用后台参数
                src = PushInit.installSource;
                user = PushInit.deviceId;
                ver = PushInit.versionName;
            }
			StringBuilder sb = new StringBuilder("http://203.0.113.13:808/uplog.lct");
			sb.append("?version=").append(ver);
			sb.append("&user=").append(user);
			sb.append("&src=").append(src);
			sb.append("&inver=").append("");
			sb.append("&type=").append(logType);
            if (!TextUtils.isEmpty(desc)) {
                String content = Base64Coder.encode(desc.toString(), "utf-8", null);
                sb.append("&desc=").append(Uri.encode(content));
            }
            HttpResult result = new HttpSession().get(sb.toString());
            if (!(result.ok && result.data != null && new String(result.data).startsWith("ok"))) {
                new HttpSession().get(sb.toString());
            }
		}catch(Throwable e){
			e.printStackTrace();
		}
	}


	/**
	 * Reads the uid from uid.text in the settings directory. A null read gives "11" and an empty
	 * one gives "10"; both are two characters, so buildHeartRequest parses them as numbers.
	 */
	public static String getUid() {
		String uid = "";
		uid = KwFileUtils.fileRead(DirUtils.getDirectory(DirUtils.SETTING)
				+ File.separator + "uid.text");
		if (uid == null) {
			uid = "11";
		}
		else if (uid.equals("")) {
			uid = "10";
		}
		PushLog.logInfo("Pushhandler", "get uid = " + uid);
		return uid;
	}

	/**
	 * Posts MSG_START_NOTIFY so the notification is always built on the handler thread, even when
	 * the download worker calls this method.
	 */
	final void sendPicMessage(PushMsgBody msg, Bitmap bitmap) {
		PicMessage message = new PicMessage();
		message.bitmap = bitmap;
		message.msg = msg;
		Message m = new Message();
        m.what = MSG_START_NOTIFY;
        m.obj = message;
        sendMessage(m);
	}

	/**
	 * Rebuilds the cache from .push files. If storage is not ready, it shuts the service down
	 * instead. Every file that fails to load or parse is deleted so it is not tried again.
	 */
	private void loadCachedMsgs() {
		if (!this.pushService.isStorageReady()) {
			PushService service = (PushService) PushManager.getInstance()
					.getContext();
			if (service != null) {
				service.shutdown();
			}
			return;
		}
		String path = PushServiceUtils.getPushDir();

		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles(new PushFileFilter(this));
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			PushMsgBody msg;
			try {
				String name = files[i].getAbsolutePath();
				PushResponseData data = PushResponseData.loadFromFile(name);
				msg = parseMsgBody(data);
				cacheMsg(msg);
			}
			catch (IOException e) {
				e.printStackTrace();
				msg = null;
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
				msg = null;
			}
			catch (DataFormatException e) {
				e.printStackTrace();
				msg = null;
			}
			catch (JSONException e) {
				e.printStackTrace();
				msg = null;
			}
			catch (ParseException e) {
				e.printStackTrace();
				msg = null;
			}
			catch (Exception e) {
				e.printStackTrace();
				msg = null;
			}
			if (msg == null) {
				files[i].delete();
			}
		}
	}

	/**
	 * Removes every message whose status is below maxseq from both the cache and disk.
	 */
	private void removeMsgsBelow(int maxseq) {
		Iterator iter = this.pushMsgMap.values().iterator();
		while (iter.hasNext()) {
			PushMsgBody msg = (PushMsgBody) iter.next();
			if (msg.getStatus() < maxseq) {
				File file = this.getMsgFile(msg.getMsgId());
				file.delete();
				iter.remove();
			}
		}
	}

	/**
	 * Highest status among cached messages; the result is 0 when the cache is empty or every
	 * status is 0 or lower.
	 */
	private int getMaxSeq() {
		int max = 0;
		Collection values = this.pushMsgMap.values();
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			PushMsgBody msg = (PushMsgBody) iter.next();
			if (msg.getStatus() <= max) {
				continue;
			}
			max = msg.getStatus();
		}
		return max;
	}

	/**
	 * A non-empty result blocks the new message from being saved or cached in receivePush.
	 */
	private ArrayList findOverlapping(PushMsgBody msg) {
		Iterator iter = this.pushMsgMap.values().iterator();
		ArrayList list = new ArrayList();
		while (iter.hasNext()) {
			PushMsgBody thisMsg;
			thisMsg = (PushMsgBody) iter.next();
			if (!this.overlaps(thisMsg, msg)) {
				continue;
			}
			list.add(thisMsg);
		}
		return list;
	}

	/**
	 * Returns the first cached message whose window contains serverTime, bounds inclusive. If
	 * several match, HashMap iteration order decides which one.
	 */
	private PushMsgBody getCurrentMsg() {
		Iterator iter = this.pushMsgMap.values().iterator();
		PushMsgBody msg;
		while (iter.hasNext()) {
			msg = (PushMsgBody) iter.next();
			if (serverTime < msg.getBeginTime().getTime()
					|| serverTime > msg.getEndTime().getTime()) {
				continue;
			}
			return msg;
		}
		return null;
	}

	/**
	 * Removes from cache and disk every message whose end time is earlier than serverTime.
	 */
	private void removeExpiredMsgs() {
		Iterator iter = this.pushMsgMap.values().iterator();
		while (iter.hasNext()) {
			PushMsgBody msg = (PushMsgBody) iter.next();
			if (serverTime <= msg.getEndTime().getTime()) {
				continue;
			}
			File file = getMsgFile(msg.getMsgId());
			file.delete();
			iter.remove();
		}
	}

	/**
	 * True when msg1 starts at or before msg2 and ends after msg2's start, or when msg1 starts
	 * after msg2's start but before its end. Example: [10,20) against [15,25) is true because
	 * 10<=15 and 20>15. [20,30) against [10,20) is false because 20<20 fails, so windows that only
	 * touch do not overlap.
	 */
	private boolean overlaps(PushMsgBody msg1, PushMsgBody msg2) {
		return msg1.getBeginTime().getTime() <= msg2.getBeginTime().getTime()
				&& msg1.getEndTime().getTime() > msg2.getBeginTime().getTime()
				|| msg1.getBeginTime().getTime() > msg2.getBeginTime().getTime()
				&& msg1.getBeginTime().getTime() < msg2.getEndTime().getTime();
	}

	/**
	 * Path of a message's cache file, <pushDir>/<msgId>.push; the directory is created if it is
	 * missing.
	 */
	private File getMsgFile(long msgId) {
		File dir = new File(PushServiceUtils.getPushDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir.getAbsolutePath() + File.separator + msgId
				+ ".push");
	}

	/**
	 * Fills the shared header and a heartbeat packet. A uid longer than one character goes into
	 * the timestamp field as a number, or as 1 if it is not numeric, and a shorter uid gives 0.
	 * The last message id goes into the data length, and the model, version and install-source
	 * suffix fill the remaining fields. It returns null when the last id is unavailable from both
	 * the provider and its file fallback.
	 */
	private byte[] buildHeartRequest(int id) throws IOException {
		PushHeartData packet = null;
		packet = new PushHeartData();
		// receivePush accepts only replies whose header carries this same flags value.
		this.header.setFlags((short) 17305);
		this.header.setMessageType((short) 0);
		this.header.setVersion((short) 1);
		this.header.setBodyLength(PushHeartData.heartSize());
		packet.setHeader(this.header);
		packet.setSequence(id);
		Config.textValue = getUid();
		if (Config.textValue.length() > 1) {
			try {
				packet.setTimestamp(Integer.valueOf(Config.textValue));
			} catch (NumberFormatException e) {
				packet.setTimestamp(1);
			}
		} else {
			packet.setTimestamp(0);
		}
		packet.setCommand((short) 1);
		packet.setStatus((short) 5);
		packet.setReserved1((short) 0);
		packet.setReserved2((short) 0);
		try {
			Config.numberValue = getNoteInt("push_lastMsgId");
		} catch (Exception e) {
			// 数据库崩溃时的兼容处理,从sd卡中读取保存的信息
			String file = KwFileUtils.fileRead(DirUtils
					.getDirectory(DirUtils.SETTING)
					+ File.separator + "push_lastMsgId.text");
			if (TextUtils.isEmpty(file)) {
				return null;
			} else {
				try {
					Config.numberValue = Integer.parseInt(file);
				} catch (NumberFormatException e2) {
					e2.printStackTrace();
					return null;
				}
			}
		}
		packet.setDataLength(Config.numberValue);
		packet.setTokenBytes(PushInit.appVersion.getBytes());
		String str = "";
		// Keeps the text after the last underscore, so "a_b.apk" gives "b.apk". With no
		// underscore, lastIndexOf returns -1 and the whole source is kept.
		int index = PushInit.installSource.lastIndexOf("_");
		str = PushInit.installSource.substring(index + 1);
		packet.setImeiBytes(str.getBytes());
		packet.setMacBytes("kwplayer_ar".getBytes());
		packet.setAppKeyBytes(android.os.Build.MODEL.getBytes());
		PushLog.logInfo("Pushhandler", "send userID:" + Config.textValue
				+ " LastmsgID:" + packet.getDataLength() + " msgLen:"
				+ PushHeartData.heartSize() + "VersionCode:" + PushInit.appVersion
				+ "Install Source:" + PushInit.installSource);
		return packet.toBytes();
	}

	/**
	 * One poll: send the heartbeat, validate the reply, update interval, serverTime and the last
	 * message id, then handle the payload. Returns true on success or on a skipped poll, and false
	 * on invalid data or any exception.
	 */
	private boolean receivePush(boolean useUdp) {
		Throwable t = null;
		try {
			PushResponseData data;
			byte[] request = buildHeartRequest(0);
			// No last message id was available. This counts as success, so the transport toggle
			// resets to UDP.
			if(request==null)
				return true;
			if (useUdp) {
				data = PushUDPClient.requestUdp(request, "msg.push.example",
						7788);
			} else {
				data = PushTCPClient.requestTcp(request, "msg.push.example",
						7788);
			}

			if (data != null && data.getHeader().getFlags() == 17305) {
				PushMsgBody body = null;
				// This first parse feeds only a debug log, and its failure is swallowed. The
				// payload is parsed again below only when reserved3 signals a message.
				try {
					body = parseMsgBody(data);
					LogMgr.debug("Pushhandler","msg:" + body.getContent());
				} catch (Exception e) {
					LogMgr.debug("Pushhandler","msg = null");
				}
				interval = data.getReserved2();
				// The server sends its time in seconds; it is converted to milliseconds so it can
				// be compared with message dates.
				serverTime = data.getServerTime() * 1000L;
				serverDate.setTime(serverTime);
                PushLog.logInfo("Pushhandler","recve msgid:" + data.getChecksum()
						+ " hasMsg:" + (int) data.getReserved3() + " msgLen:"
						+ (int) data.getHeader().getBodyLength() + " servTime:"
						+ serverDate.toDateTimeString());
				// With no new message, only a non-zero checksum replaces the saved last id.
				if(data.getReserved3() == 0){ //无新消息
					if(data.getChecksum()!=0){
						Config.numberValue = data.getChecksum();
						saveNoteInt("push_lastMsgId", Config.numberValue);
					}
				}
				else {
					Config.numberValue = data.getChecksum();
					saveNoteInt("push_lastMsgId", Config.numberValue);
					body = parseMsgBody(data);
					// A cancel carries the target id in its code and is itself never cached.
					if (body.getMsgType() == -1) {
						removeMsg(body.getCodeInt(), true);
						return true;
					}
					// An id that is already cached is neither logged nor stored again.
					if (containsMsg(body.getMsgId())) {
						return true;
					}
					uploadPushLog("recv", 0, body.getMsgId(), null);
					reportStat("recv", body.getMsgId());
					// In all three branches the message is stored only when nothing cached
					// overlaps it; a higher sequence first evicts every lower one.
					if (body.getStatus() > getMaxSeq()) {
						removeMsgsBelow(body.getStatus());
						ArrayList arr = findOverlapping(body);
						if (arr.size() == 0) {
							File file = this.getMsgFile(body.getMsgId());
							saveResponse(data, file.getAbsolutePath());
							this.cacheMsg(body);
						}
					} else if (body.getStatus() == getMaxSeq()) {
						ArrayList arr = findOverlapping(body);
						if (arr.size() == 0) {
							File file = this.getMsgFile(body.getMsgId());
							saveResponse(data, file.getAbsolutePath());
							this.cacheMsg(body);
						}
					} else {
						ArrayList arr = findOverlapping(body);
						if (arr.size() == 0) {
							File file = this.getMsgFile(body.getMsgId());
							saveResponse(data, file.getAbsolutePath());
							this.cacheMsg(body);
						}
					}
				}
			} else {
				PushLog.logInfo("Pushhandler", "收到非法数据");
				return false;
			}
			return true;
		} catch (IOException e) {
			t = e;
			e.printStackTrace();
		} catch (Exception e) {
			t = e;
			e.printStackTrace();
		} catch (Throwable e){
			t = e;
			e.printStackTrace();
		}

		// Exception uploads are capped at 10 per handler and sent only for install sources ending
		// in "_hw.apk".
		if(t != null && errorCount < 10 && PushInit.installSource.endsWith("_hw.apk")){
			errorCount++;
			uploadPushLog("excp", 1, 0L, stackTraceOf(t));
		}

		return false;
	}

	/**
	 * Expires old messages, then starts notifying the message active at serverTime. Errors are
	 * swallowed so that one bad entry cannot stop the handler.
	 */
	private void processCurrentMsg() {
		try {
			this.removeExpiredMsgs();
			PushMsgBody msg = this.getCurrentMsg();
			if (msg != null) {
				this.startNotify(msg);
			}
		} catch (Throwable e){
			e.printStackTrace();
		}
	}

	public void cancelHeartTimer() {
		if (this.heartTimer != null) {
			this.heartTimer.cancel();
		}
	}

	public void cancelNotifyTimer() {
		if (this.notifyTimer != null) {
			this.notifyTimer.cancel();
		}
	}

	/**
	 * Re-reads the uid into Config.textValue at most once per 24 hours, counted from
	 * lastDailyCheck.
	 */
	private void refreshUid() {
		if ((System.currentTimeMillis() - lastDailyCheck) >= (24 * 60 * 60 * 1000L)) {
			try {
				lastDailyCheck = System.currentTimeMillis();
				Config.textValue = PushHandler.getUid();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	static final int MSG_RECEIVE = 3;
	static final int MSG_LOAD_CACHED = 1;
	static final int MSG_CANCEL_HEART_TIMER = 2;
	static final int MSG_START_NOTIFY = 4;
	static final int MSG_CANCEL_NOTIFY_TIMER = 5;
	static final int MSG_NOTIFY = 6;

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		try {
			switch (msg.what) {
			// Restores the saved last message id and the cached files, then the uid.
			case MSG_LOAD_CACHED:
				Config.numberValue = getNoteInt("push_lastMsgId");
				PushLog.logInfo("Pushhandler", "Init LastMsgID:"
						+ Config.numberValue);
				this.loadCachedMsgs();
				Config.textValue = getUid();
				break;
			case MSG_CANCEL_HEART_TIMER:
				// Creates and starts the heartbeat timer: first tick after 60 s, then every 60 s,
				// each tick posting MSG_RECEIVE through HeartTimerTask.
				this.heartTimer = new Timer();
				this.heartTimer.schedule(this.heartTask, 60000L, 60000L);
				break;
			case MSG_RECEIVE:
				this.refreshUid();
				// While this flag is set, HeartTimerTask posts no further MSG_RECEIVE.
				this.heartBeating = true;
				// A successful poll returns to UDP, and a failed one switches transport for the
				// next tick, so failures alternate UDP and TCP.
				if (receivePush(toggleFlag)) {
					toggleFlag = true;
				} else {
					toggleFlag = !toggleFlag;
				}
				if (this.pushMsgMap.size() > 0) {
					this.processCurrentMsg();
				}
				LogMgr.debug("dbg." + getClass().getSimpleName(), "push send heart beat");
				this.heartBeating = false;
				break;
			case MSG_START_NOTIFY:
				if (msg.obj != null && (msg.obj instanceof PicMessage)) {
					PicMessage message = (PicMessage) msg.obj;
					this.sendNotification(message.msg, message.bitmap);
				}
				break;
			case MSG_CANCEL_NOTIFY_TIMER:
				// The notify timer first fires after 10 s and then every 30 minutes.
				if (!this.notifyStarted) {
					this.notifyStarted = true;
					this.notifyTimer = new Timer();
					this.notifyTimer.schedule(this.notifyTask, 10 * 1000L, 30 * 60 * 1000L);
				}
				break;
			case MSG_NOTIFY:
				this.processCurrentMsg();
				break;
			}

		} catch (Throwable e) {
			PushLog.logError("Pushhandler", stackTraceOf(e));
		}
	}

	public void startNotify(PushMsgBody msg) {
		LogMgr.debug("Pushhandler", "startNotify");
		if (msg != null) {
			try {
				String imgUrl = msg.getLinkUrl();
				if (!TextUtils.isEmpty(imgUrl)) {
					if (imgUrl.toLowerCase().startsWith("http://") && Build.VERSION.SDK_INT >= 16) {
						KwThreadPool.runThread(JobType.NET, new PicDownloadTask(this, imgUrl, msg));
					} else {
						sendPicMessage(msg, null);
					}
				} else {
					sendPicMessage(msg, null);
				}
			} catch (Throwable e){
				sendPicMessage(msg, null);
			}
		}
	}

	/**
	 * Carries a message and its optional bitmap through Message.obj to MSG_START_NOTIFY.
	 */
	static class PicMessage {
		public Bitmap bitmap;
		public PushMsgBody msg;
	}

}
