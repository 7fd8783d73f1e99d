/*
 * Decides whether a newer app version exists and drives prompting, downloading and installing it.
 * start registers for config notifications and initialises ConfMgr. The first
 * IConfigMgrObserver_UpdateFinish loads the stored record from section NewestSoft-prompt into
 * localInfo and the server record from NewestSoft into serverInfo, adopts the server record when
 * it is newer, and may then show an update dialog. manualCheckUpdate and hasNewerVersionSilently
 * answer from localInfo at any time. The dialog's update button hands the URL to DownloadReceiver,
 * which enqueues a DownloadManager request, waits for its completion broadcast and opens the
 * package installer on the saved file.
 */
package cn.zenrevik.mod.upgrade;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class UpgradeManagerImpl implements IConfigMgrObserver {

    private AppUpgradeInfo serverInfo = new AppUpgradeInfo();// 服务器新版本信息
    /**
     * parseNewestInfo replaces this whole reference, so code that kept the old object will not see
     * the new record.
     */
    AppUpgradeInfo localInfo = new AppUpgradeInfo();// 本地保存的最新版本信息

    private volatile boolean checkStarted = false;// 已经开始了检查更新，不再处理
    private volatile boolean updateFinished = false;// 配置更新回调已经处理过

    /**
     * Result of isShouldPrompt on the stored record, taken before server data is merged;
     * checkPrompt needs this and a fresh check to both be true.
     */
    private boolean shouldPrompt = false;

    /**
     * One receiver instance serves all downloads and tracks only the most recently enqueued id.
     */
    DownloadReceiver downloadReceiver = new DownloadReceiver();

    /**
     * 比较版本号
     * 
     * @param serverVersion 遍历服务器返回的版本号
     * @param localVersion 本地版本号
     * @return 返回值>0， serverVersion大于 localVersion==0， 两个版本相等 <0， serverVersion小于
     *         localVersion
     */
    public static int compareVersion(String serverVersion, String localVersion) {
        // Any case that is not strictly greater, or equal in both values and segment count,
        // returns -1, including an empty argument.
        int iRet = -1;

        if (TextUtils.isEmpty(localVersion)) {
            return iRet;
        }

        if (TextUtils.isEmpty(serverVersion)) {
            return iRet;
        }

        // Both sides drop the same prefix, so "kwplayerhd_ar_2.1" compares as "2.1".
        serverVersion = serverVersion.replace("kwplayerhd_ar_", "");
        localVersion = localVersion.replace("kwplayerhd_ar_", "");
        String[] server = serverVersion.split("\\.");
        String[] local = localVersion.split("\\.");
        int serverLen = server.length;
        int localLen = local.length;
        int count = Math.max(serverLen, localLen);

        int serverTmp = 0;
        int localTmp = 0;
        // Compares segment by segment, padding the shorter list with 0 and treating a non-numeric
        // segment as 0. Example: "2.1" against "2.0.9" ties at 2, then 1 > 0 returns 1; "2.0"
        // against "2.1" returns -1 at the second segment.
        for (int i = 0; i < count; i++) {
            serverTmp = 0;
            localTmp = 0;

            try {
                serverTmp = i < serverLen ? Integer.parseInt(server[i]) : 0;
            } catch (NumberFormatException e) {
                serverTmp = 0;
            }

            try {
                localTmp = i < localLen ? Integer.parseInt(local[i]) : 0;
            } catch (NumberFormatException e) {
                localTmp = 0;
            }

            if (serverTmp < localTmp) {
                return iRet;
            } else if (serverTmp > localTmp) {
                return 1;
            }
        }

        // Reached only when every segment tied. "1.2" against "1.2.0" ties on all three, but the
        // lengths differ, so it returns -1, which callers read as not newer.
        if (serverLen == localLen) {
            return 0;
        }

        return iRet;
    }

    /**
     * Stops a second upgrade or latest-version dialog from opening while one is pending or shown.
     */
    Boolean dialogShowing = false;

    // 对话框取消时解除锁定
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            unlockDialog();
        }
    };

    /**
     * @param autoPrompt true 启动提示时的询问（取消后，需要保存取消次数） false 手动更新检查（取消后不需要保存取消次数）
     */
    private void showUpdateDialog(final String apkName, final boolean autoPrompt) {
        // The flag is set before the delayed post, so a second call within the one-second delay is
        // ignored.
        synchronized (dialogShowing) {
            if (dialogShowing) {
                return;
            }
            dialogShowing = true;
        }

        // The dialog is built one second later on the MessageManager and reads localInfo at that
        // time, not at the time of the call.
        MessageManager.getInstance().runDelayed(1000, new MessageManager.Runner() {

            @Override
            public void call() {
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.setTitle("发现新版本");
                dialog.setMessage(localInfo.mHint);
                dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {

                    @Override
                    public void onDismiss(BaseDialogFragment dialog) {
                        unlockDialog();
                    }
                });

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "更新", new BaseDialogFragment.OnClickListener() {

                    @Override
                    public void onClick(BaseDialogFragment dialog, int which) {
                        LogMgr.d("UpgradeManagerImpl", "[checkPrompt] user select update");
                        // apkName was fixed when the dialog was requested, while the URL is read
                        // from localInfo at click time.
                        downloadReceiver.startDownload(localInfo.mUrl, apkName);
                        dialog.dismiss();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消");

                dialog.setCancelable(false);
                dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {

                    @Override
                    public void onDismiss(BaseDialogFragment dialog) {
                        // Only automatic prompts count toward the limit of three checked in
                        // isShouldPrompt, and the new count is passed to saveToConf for the stored
                        // section.
                        if (autoPrompt) {
                            localInfo.mPromptedTimes++;
                            localInfo.saveToConf("NewestSoft-prompt");
                        }

                        dialogShowing = false;
                    }
                });

                dialog.show(MainActivity.getInstance().getSupportFragmentManager(), "TAG_UPDATE");
            }
        });
    }

    /**
     * Clears the flag so the next dialog can open; called from the dismiss and button handlers.
     */
    final void unlockDialog() {
        synchronized (dialogShowing) {
            dialogShowing = false;
        }
    }

    /**
     * 用户手动检查更新后调用 表示当前使用的是最新版本
     */
    private void showLatestVersionDialog() {
        synchronized (dialogShowing) {
            if (dialogShowing) {
                return;
            }
            dialogShowing = true;
        }

        FragmentActivity activity = MainActivity.getInstance();
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle("检查更新");
        dialog.setMessage("你当前使用的是最新版本");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new BaseDialogFragment.OnClickListener() {

            @Override
            public void onClick(BaseDialogFragment dialog, int arg1) {
                dialog.dismiss();
                unlockDialog();
            }
        });
        dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                unlockDialog();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "TAG_CHECK_UP");
    }

    /**
     * @return 是否需要更新提醒
     */
    private boolean isShouldPrompt() {
        boolean bRet = false;

        if (!localInfo.isValid()) {
            LogMgr.d("UpgradeManagerImpl", "[isShouldPrompt] invalid");
            return bRet;
        }

        // A stored version equal to or older than the installed VERSION_CODE is not prompted, and
        // neither is one that ties but has a different segment count.
        if (compareVersion(localInfo.mVersion, DeviceUtils.VERSION_CODE) <= 0) {
            LogMgr.d("UpgradeManagerImpl", "[isShouldPrompt] version is less than current version");
            return bRet;
        }

        // Each automatic dialog dismissal adds one, so one version is offered at most three times;
        // parseNewestInfo resets the count only for a strictly newer version.
        if (localInfo.mPromptedTimes >= 3) {
            LogMgr.d("UpgradeManagerImpl", "[isShouldPrompt] prompted times >= 3");
            return bRet;
        }

        if (false == NetworkStateUtil.isAvaliable()) {
            LogMgr.d("UpgradeManagerImpl", "[isShouldPrompt] network is not avaliable");
            return bRet;
        }

        bRet = true;
        return bRet;
    }

    // ////////////////////配置管理服务回调 begin ////////////////////////////////////////////////////

    @Override
    public void IConfigMgrObserver_ItemChanged(String module, String key) {
        // 不需要这个回调
    }

    /**
     * 注意：此回调可能发生多次,需要判断 updateFinished
     */
    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean bSuccess) {
        LogMgr.d("UpgradeManagerImpl", "[IConfigMgrObserver_UpdateFinish] bSuccess = " + bSuccess);

        // Only the first notification is acted on, whether or not it reports success.
        if (updateFinished) {
            LogMgr.d("UpgradeManagerImpl", "[IConfigMgrObserver_UpdateFinish] already notified. ingore.");
            return;
        }
        updateFinished = true;

        // The stored record is read first so isShouldPrompt judges what earlier runs saved.
        // Together with the re-check in checkPrompt, this means a version first learned in this
        // run is not prompted now unless an earlier stored version already qualified.
        boolean bRet = localInfo.loadFromConf("NewestSoft-prompt");
        if (!bRet) {
            LogMgr.d("UpgradeManagerImpl", "[IConfigMgrObserver_UpdateFinish] load local conf failed");
        }

        LogMgr.d("UpgradeManagerImpl", "[IConfigMgrObserver_UpdateFinish] local conf: " + localInfo.toString());

        // 判断是否需要提示，必须放到parseNewestInfo()之前
        shouldPrompt = isShouldPrompt();

        // 根据服务器读到的配置，判断是否需要修改localInfo的值
        parseNewestInfo();

        // If parseNewestInfo adopted the server record, serverInfo and localInfo are now the same
        // object.
        LogMgr.d("UpgradeManagerImpl", "[IConfigMgrObserver_UpdateFinish] server conf: " + serverInfo.toString());

        // 根据localInfo决定是否提示更新用户
        checkPrompt();
    }

    // ////////////////////配置管理服务回调 end ////////////////////////////////////////////////////

    // 启动网络检测
    public synchronized void start() {
        // 不要去重复检测
        if (checkStarted) {
            return;
        }
        // Set under the method lock so concurrent callers get only one start.
        checkStarted = true;

        // 获取最新版本信息
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CONF, this);

        // Registration comes first so that this object is already an observer when ConfMgr begins
        // its update.
        ConfMgr.init();
    }

    /**
     * manual 手动检查更新后，调用此函数
     * 
     * @return 是否有新版本
     */
    public synchronized boolean manualCheckUpdate() {

        boolean bNeedUpdate = false;

        // Same test as hasNewerVersionSilently; the result does not depend on network state.
        if (!localInfo.isValid()) {
            LogMgr.d("UpgradeManagerImpl", "[manualCheckUpdate] invalid");
            bNeedUpdate = false;
        } else {
            if (compareVersion(localInfo.mVersion, DeviceUtils.VERSION_CODE) <= 0) {
                LogMgr.d("UpgradeManagerImpl", "[manualCheckUpdate] version is less than current version");
                bNeedUpdate = false;
            } else {
                bNeedUpdate = true;
            }
        }

        // With no network, a toast is shown and no dialog, but the return value still reports
        // whether localInfo is newer.
        boolean bConnected = NetworkStateUtil.isAvaliable();

        if (!bConnected) {
            Toast.makeText(App.getInstance(), "目前没有网络可用", Toast.LENGTH_LONG).show();
        } else if (bNeedUpdate) {// 有新的版本可以升级
            // autoPrompt is false, so a manual check does not add to the prompt count.
            showUpdateDialog(localInfo.getApkName(), false);
        } else {
            showLatestVersionDialog();
        }
        return bNeedUpdate;
    }

    /**
     * 检查是否需要更新 用户不知道
     * 
     * @return 是否有新版本
     */
    public synchronized boolean hasNewerVersionSilently() {
        // Reads only the in-memory localInfo, which stays invalid, and so the answer false, until
        // the first config update has loaded it.
        boolean bNeedUpdate = false;

        if (!localInfo.isValid()) {
            LogMgr.d("UpgradeManagerImpl", "[manualCheckUpdate] invalid");
            bNeedUpdate = false;
        } else {
            if (compareVersion(localInfo.mVersion, DeviceUtils.VERSION_CODE) <= 0) {
                LogMgr.d("UpgradeManagerImpl", "[manualCheckUpdate] version is less than current version");
                bNeedUpdate = false;
            } else {
                bNeedUpdate = true;
            }
        }

        return bNeedUpdate;
    }

    /**
     * 比较最新版本 在IConfigMgrObserver_UpdateFinish中调用
     * 
     * @return 服务器配置是否读取成功且有效
     */
    protected boolean parseNewestInfo() {
        boolean bRet = true;

        // loadFromConf returns false only for an empty section name, so the validity check below
        // is the real gate.
        bRet = serverInfo.loadFromConf("NewestSoft");
        if (!bRet) {
            LogMgr.d("UpgradeManagerImpl", "[parseNewestInfo] load server conf failed");
            return bRet;
        }

        if (!serverInfo.isValid()) {
            LogMgr.d("UpgradeManagerImpl", "[parseNewestInfo] server conf is invalid");
            return false;
        }

        // 服务器数据有效，并且比当前版本要新，保存到本地持久化参数
        if (serverInfo.isValid() && compareVersion(serverInfo.mVersion, DeviceUtils.VERSION_CODE) > 0) {
            // 如果新版本的版本比之前的还要新，就把次数重置
            if (!localInfo.isValid() || (compareVersion(serverInfo.mVersion, localInfo.mVersion) > 0)) {
                // localInfo takes the serverInfo reference itself, so both fields then point to
                // one object. The count is reset and the record is written to the stored section.
                // Example: installed 2.0, stored 2.1 with count 3, server 2.2 gives count 0, so a
                // later run can prompt again.
                localInfo = serverInfo;
                localInfo.mPromptedTimes = 0;

                if (!localInfo.saveToConf("NewestSoft-prompt")) {
                    LogMgr.d("UpgradeManagerImpl", "[parseNewestInfo] save new upgrade conf failed");
                }
            }
        }

        return bRet;
    }

    /**
     * 在IConfigMgrObserver_UpdateFinish中调用
     * 
     * @return 是否弹出了更新提示
     */
    protected boolean checkPrompt() {
        boolean bRet = false;

        // First gate: the value taken from the stored record before parseNewestInfo ran.
        if (!shouldPrompt) {
            LogMgr.d("UpgradeManagerImpl", "[checkPrompt] no prompt 0");
            return bRet;
        }

        // Re-evaluated on localInfo after a possible server update, so both the old state and the
        // new one must qualify.
        shouldPrompt = isShouldPrompt();
        if (!shouldPrompt) {
            LogMgr.d("UpgradeManagerImpl", "[checkPrompt] no prompt 1");
            return bRet;
        }

        showUpdateDialog(localInfo.getApkName(), true);

        bRet = true;
        return bRet;
    }

    /**
     * Registered for completion broadcasts when a download is enqueued, and unregistered when its
     * own download finishes.
     */
    static class DownloadReceiver extends BroadcastReceiver {

        /**
         * Id of the last enqueue, 0 until one succeeds; a broadcast is handled only when its id
         * matches.
         */
        protected long downloadId = 0;

        private boolean installApk(String url) {
            boolean bRet = false;

            if (!TextUtils.isEmpty(url)) {
                LogMgr.d("UpgradeManagerImpl", "[DownloadReceiver.installApk] url = " + url);

                // 安装apk文件
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A file: URI from DownloadManager is used as is; any other string is treated as a
                // filesystem path.
                if (url.startsWith("file:")) {
                    intent.setDataAndType(Uri.parse(url.toString()), "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(url)), "application/vnd.android.package-archive");
                }
                App.getInstance().startActivity(intent);

                LogMgr.d("UpgradeManagerImpl", "[DownloadReceiver.installApk] run apk finished");
                bRet = true;
            } else {
                LogMgr.d("UpgradeManagerImpl", "[DownloadReceiver.installApk] bad params");
            }

            return bRet;
        }

        /**
         * 下载更新，通过系统DownloadManager下载，并显示Notification
         * 
         * @return 参数有效时返回true
         */
        public boolean startDownload(String url, String apkName) {
            boolean bRet = false;
            // Returns true whenever both strings are non-empty, even if the request below throws
            // and nothing is enqueued.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(apkName)) {
                // download apk
                try {
                    final DownloadManager downloadManager = (DownloadManager) App.getInstance()
                            .getSystemService(Context.DOWNLOAD_SERVICE);

                    Uri srcUri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(srcUri);
                    request.setTitle("示例播放器新版");
                    int networkMobile = 1 << 0;
                    // Allows both mobile and Wi-Fi transfers, roaming included.
                    request.setAllowedNetworkTypes(networkMobile | DownloadManager.Request.NETWORK_WIFI);
                    request.setAllowedOverRoaming(true);

                    String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
                    request.setMimeType(mimeString);

                    request.setVisibleInDownloadsUi(true);
                    request.setShowRunningNotification(true);

                    // Saved under the public /download/ directory with the name from getApkName,
                    // so one version always maps to one file name.
                    request.setDestinationInExternalPublicDir("/download/", apkName);

                    // reg the receiver
                    IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    // The receiver is registered before enqueue, so it is already listening when
                    // the completion broadcast arrives.
                    App.getInstance().registerReceiver(this, intentFilter);

                    downloadId = downloadManager.enqueue(request);
                } catch (Exception e) {
                    LogMgr.e("UpgradeManagerImpl", e);
                }

                LogMgr.d("UpgradeManagerImpl", "[DownloadReceiver.download] request id = " + downloadId);
                bRet = true;
            } else {
                LogMgr.d("UpgradeManagerImpl", "[DownloadReceiver.download] bad params");
            }

            return bRet;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Completions of other downloads are ignored and leave the receiver registered.
                if (completeDownloadId == downloadId) {
                    App.getInstance().unregisterReceiver(this);

                    LogMgr.d("UpgradeManagerImpl", "[DownloadReceiver.onReceive] download complete");

                    String uri = null;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(completeDownloadId);
                    DownloadManager manager = (DownloadManager) App.getInstance()
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = manager.query(query);
                    int columnCount = c.getColumnCount();
                    // Scans every column of the matching row, logging each one and keeping
                    // COLUMN_LOCAL_URI. With no row, uri stays null and installApk only logs.
                    while (c.moveToNext()) {
                        for (int j = 0; j < columnCount; ++j) {
                            String columnName = c.getColumnName(j);
                            String value = c.getString(j);
                            LogMgr.d("UpgradeManagerImpl", "[DownloadReceiver.onReceive] columnName: " + columnName
                                    + ", value: " + (value == null ? "null" : value));
                            if (columnName.equals(DownloadManager.COLUMN_LOCAL_URI)) {
                                uri = value;
                            }
                        }
                    }
                    c.close();

                    installApk(uri);
                }
            }
        }
    }
}
