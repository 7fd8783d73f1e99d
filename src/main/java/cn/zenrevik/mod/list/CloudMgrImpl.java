/*
 * Keeps the signed-in user's song lists in step with a playlist server over HTTP, through one
 * shared instance returned by getInstance. When the list manager reports its lists loaded, a
 * device check runs once per user name (remembered in config) and decides whether lists read from
 * the local database are merged into the user's lists. After that, synchronize2 posts a request
 * built from each list's sync flag and cloud id, and startTimer arms a five-minute timer whose
 * tick starts another sync. The compressed reply is parsed on a worker thread into one record per
 * list, and the main thread applies those records in three passes through processList2 and its
 * per-operation handlers. The sync flag on each list is the shared state: 0 means unchanged, 1
 * means sent in the pending request, and higher means edited while a request was open, so reply
 * handlers leave such lists for the next round.
 */
package cn.zenrevik.mod.list;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.http.IHttpNotify;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ICloudObserver;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.kwmusichd.App;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.zip.InflaterInputStream;

public class CloudMgrImpl implements IHttpNotify, KwTimer.Listener, ICloudMgr {
    /**
     * Created once in the static initializer at the end of the class; the private constructor
     * keeps other code from making a second one.
     */
    private static final CloudMgrImpl instance;
    /**
     * Five minutes in milliseconds, the same period that startTimer arms and that parseResponse
     * divides a server waittime by.
     */
    private final int syncInterval = 300000;
    // 有可能服务器太忙
    int waitCount;
    /**
     * Current sync timer; startTimer replaces it, and onTimer ignores ticks from any other timer.
     */
    KwTimer timer;
    /**
     * Non-null while an upload request is in flight or its reply is still being parsed;
     * synchronize2 will not start another while it is set, and getCloudStatus reads it.
     */
    HttpSession syncSession;
    /**
     * Pending device check sent after lists load; while it is set synchronize2 refuses to run, so
     * merging is decided before the first sync.
     */
    HttpSession querySession;
    /**
     * Pending device registration sent at the end of mergeLists; its reply is only logged.
     */
    HttpSession addDevSession;
    /**
     * Base address for all three request kinds; init2 replaces this default with the config value
     * cloudserver when that value is non-empty.
     */
    String serverUrl;
    private CloudMgrImpl.ListenListObserver listListObserver;
    private CloudMgrImpl.ListenUserObserver userObserver;
    /**
     * True only while the main thread applies a parsed sync reply; markModified and getCloudStatus
     * read it to tell reply processing apart from user edits.
     */
    boolean syncing;
    /**
     * Consecutive failed sync requests; any successful sync reply resets it to zero.
     */
    private int failCount;

    private CloudMgrImpl() {
        this.serverUrl = "https://playlist-server.example/pl.svc";
    }

    public static CloudMgrImpl getInstance() {
        return instance;
    }

    /**
     * Reads the device-check reply as key-value text and merges local lists in every case except
     * one: result is ok, exist is present and not no, and enrolled is present and not no. A reply
     * whose result is missing or not ok therefore also leads to a merge. In every case the
     * per-user merger flag is set afterwards, so the check is not repeated on the next load.
     */
    private void processQuery2(String response) {
        LogMgr.d("CloudMgrImpl", "processQuery(start):" + response);
        KeyValue keyValue = new KeyValue(response);
        String result = keyValue.getValue("result");
        if (result != null && result.equals("ok")) {
            String exist = keyValue.getValue("exist");
            if (exist != null && !exist.equals("no")) {
                String enrolled = keyValue.getValue("enrolled");
                if (enrolled == null || enrolled.equals("no")) {
                    this.mergeLists();
                }
            } else {
                this.mergeLists();
            }
        } else {
            LogMgr.e("CloudMgrImpl", "processQuery:" + (result == null ? "" : result));
            this.mergeLists();
        }

        // The key is the user name followed by merger; IListObserver_loadComplete reads it to
        // choose between a device check and a direct sync.
        ConfMgr.setBoolean("list", ModMgr.getUserInfoMgr().getUserInfo().getUserName() + "merger", true, false);
        LogMgr.d("CloudMgrImpl", "processQuery(ok):" + response);
    }

    /**
     * Stops any running timer before arming a new one, so repeated calls from query replies or
     * load events leave a single timer whose ticks onTimer accepts.
     */
    final void startTimer() {
        if (this.timer != null) {
            this.timer.stop();
        }

        this.timer = new KwTimer(this);
        this.timer.start(300000);
    }

    /**
     * Registers this device with the server under the current uid and session id, cancelling an
     * earlier registration that has not answered yet. It also sets the merger flag, so the merge
     * is recorded as done even on the failed-query path, where processQuery2 never runs.
     */
    private void addDevice() {
        StringBuilder url = new StringBuilder();
        url.append(this.serverUrl);
        url.append("?op=adddev");
        url.append("&uid=");
        url.append(ModMgr.getUserInfoMgr().getUid()).append("&sid=");
        url.append(ModMgr.getUserInfoMgr().getUserInfo().getSessionId()).append("&devkey=");
        url.append(DeviceUtils.DEVICE_ID);
        if (this.addDevSession != null) {
            LogMgr.e("CloudMgrImpl", "addDevOk:null != httpAddDev");
            this.addDevSession.cancel();
        }

        this.addDevSession = new HttpSession();
        this.addDevSession.setUseCache(false);
        this.addDevSession.asyncGet(url.toString(), this);
        ConfMgr.setBoolean("list", ModMgr.getUserInfoMgr().getUserInfo().getUserName() + "merger", true, false);
        // the session id is kept out of the log
        LogMgr.d("CloudMgrImpl", "addDevOk(ok):" + url.toString().replaceAll("sid=[^&]*", "sid=*"));
    }

    /**
     * Copies each list read from the local database into the list manager. Default and favorite
     * songs are appended to the manager's lists of the same type, and each user-created list is
     * recreated under a name not yet taken before its songs are added. It ends by registering the
     * device, which also marks the merge as done.
     */
    private void mergeLists() {
        LogMgr.d("CloudMgrImpl", "merge(start)");
        ListSet listSet = new ListSet();
        listSet.loadFromDatabase(0L, false);
        MusicListInner defaultList = listSet.getListByType(ListType.LIST_DEFAULT);
        if (defaultList != null) {
            LogMgr.d("CloudMgrImpl", "merge(mid): defaultList size " + defaultList.size());
            if (defaultList.size() > 0) {
                ListMgrImpl.getInstance().addMusics(ListType.LIST_DEFAULT.getName(), defaultList.copySubList(0, defaultList.size()));
            }
        }

        MusicListInner favoriteList = listSet.getListByType(ListType.LIST_MY_FAVORITE);
        if (favoriteList != null) {
            LogMgr.d("CloudMgrImpl", "merge(mid): favoriteList size " + favoriteList.size());
            if (favoriteList.size() > 0) {
                ListMgrImpl.getInstance().addMusics(ListType.LIST_MY_FAVORITE.getName(), favoriteList.copySubList(0, favoriteList.size()));
            }
        }

        LogMgr.d("CloudMgrImpl", "merge favoriteList---------------->");
        Collection users = listSet.getListsOfType(ListType.LIST_USER_CREATE);
        if (users != null) {
            Iterator it = users.iterator();

            while (it.hasNext()) {
                MusicList list = (MusicList) it.next();
                String name = list.getName();

                int index;
                // Appends (1), (2) and so on to the original name until the list manager has no
                // list with that name; with Road and Road(1) both taken, the loop tries Road, then
                // Road(1), and settles on Road(2).
                for (index = 1; ListMgrImpl.getInstance().getListByName(name) != null; ++index) {
                    name = list.getName() + "(" + Integer.toString(index) + ")";
                }

                // The list is created before songs are added, so an empty source list still
                // appears after the merge.
                ListMgrImpl.getInstance().createList(list.getType(), name);
                if (list.size() > 0) {
                    ListMgrImpl.getInstance().addMusics(name, list.copySubList(0, list.size()));
                }

                LogMgr.d("CloudMgrImpl", "merge(mid):list name " + name + ", list size " + list.size());
            }
        }

        this.addDevice();
        LogMgr.d("CloudMgrImpl", "merge(ok)");
    }

    /**
     * Matches the failed session against the three request fields. A failed device check still
     * merges and starts syncing, the same as a check reply whose result is not ok. A failed sync
     * counts toward a five-failure report, moves pending deletions forward as a successful reply
     * does, and tells cloud observers the sync ended without success. A failed registration only
     * clears its field.
     */
    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
        LogMgr.e("CloudMgrImpl", "IHttpNotifyFailed(start):" + result.errorDescription);
        if (session == this.querySession) {
            LogMgr.d("CloudMgrImpl", "IHttpNotifyFailed(mid):httpQuery");
            this.mergeLists();
            this.querySession = null;
            this.synchronize2();
            this.startTimer();
        }

        if (session == this.syncSession) {
            LogMgr.d("CloudMgrImpl", "IHttpNotifyFailed(mid):httpSync");
            // After five failures in a row the count goes above 4, one CLOUD service log is sent
            // and counting starts again from zero.
            ++this.failCount;
            if (this.failCount > 4) {
                ServiceLevelLogger.sendLog(LogDef.LogType.CLOUD.name(), null, 1);
                this.failCount = 0;
            }

            // Lists in LIST_DELETE_CACHE2 are recreated as LIST_DELETE_CACHE1 lists with the same
            // name, cloud id and version; buildSyncCommand turns LIST_DELETE_CACHE1 lists into
            // delete requests, so these go out with the next sync.
            Collection e = ListMgrImpl.getInstance().getLists(ListType.LIST_DELETE_CACHE2);
            ListMgrImpl.getInstance().deleteLists(ListType.LIST_DELETE_CACHE2);
            if (e != null) {
                Iterator listInfo = e.iterator();

                while (listInfo.hasNext()) {
                    MusicList l = (MusicList) listInfo.next();
                    ListMgrImpl.getInstance().createList(ListType.LIST_DELETE_CACHE1, l.getName());
                    MusicListInner inner = (MusicListInner) ListMgrImpl.getInstance().getListByName(l.getName());
                    inner.setRadioId(((MusicListInner) l).getRadioId());
                    inner.setVersion(((MusicListInner) l).getVersion());
                }
            }

            MessageManager.getInstance().send(MessageID.OBSERVER_CLOUD, new MessageManager.Caller() {
                @Override
                public void call() {
                    ((ICloudObserver) ob).ICloudObserver_end(false);
                }
            });
            this.syncSession = null;
        }

        if (session == this.addDevSession) {
            this.addDevSession = null;
            LogMgr.d("CloudMgrImpl", "IHttpNotifyFailed(mid):httpAddDev");
        }

    }

    /**
     * Routes a completed request by session. For a device-check reply it decides on merging, then
     * starts the first sync and arms the timer. A sync reply is parsed on a pool thread;
     * syncSession stays set until parsing returns, so no new sync can start meanwhile, and
     * observers then receive the parse result. A registration reply is only logged.
     */
    @Override
    public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
        LogMgr.d("CloudMgrImpl", "IHttpNotifyFinish(start)");
        if (session == this.querySession) {
            LogMgr.d("CloudMgrImpl", "IHttpNotifyFinish(mid):httpQuery");
            this.processQuery2(result.dataToString());
            this.querySession = null;
            this.synchronize2();
            this.startTimer();
        } else if (session == this.syncSession) {
            // Any answered sync request ends the run of failures, whatever the reply contains.
            this.failCount = 0;
            LogMgr.d("CloudMgrImpl", "IHttpNotifyFinish(mid):httpSync");
            // The bytes are kept in a final local because the job reads them later on a pool
            // thread.
            final byte[] bytes = result.data;
            KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
                @Override
                public void run() {
                    boolean rc = false;
                    // A reply with no body is reported to observers as a failed sync and nothing
                    // is parsed.
                    if (bytes != null) {
                        rc = CloudMgrImpl.this.parseResponse(bytes);
                    }

                    CloudMgrImpl.this.syncSession = null;
                    MessageManager manager = MessageManager.getInstance();
                    final boolean finalRc = rc;
                    manager.send(MessageID.OBSERVER_CLOUD, new MessageManager.Caller() {
                        @Override
                        public void call() {
                            ((ICloudObserver) ob).ICloudObserver_end(finalRc);
                        }
                    });
                }
            });
        } else if (session == this.addDevSession) {
            LogMgr.d("CloudMgrImpl", "IHttpNotifyFinish(mid):httpAddDev " + result.dataToString());
            this.addDevSession = null;
        }

    }

    @Override
    public void IHttpNotifyProgress(HttpSession session, int readed, int contentLength, byte[] buffer, int size) {
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int contentLength, HttpResult result) {
    }

    /**
     * Connects the manager to list and user events and picks the server address. Constructing
     * ListenListObserver calls its load-complete handler at once when the list manager is already
     * ready, so cloud work can start from inside this call.
     */
    @Override
    public void init2() {
        LogMgr.d("CloudMgrImpl", "init(start)");
        ListMgrImpl.getInstance();
        this.listListObserver = new CloudMgrImpl.ListenListObserver(this);
        this.userObserver = new CloudMgrImpl.ListenUserObserver(this);
        String server = ConfMgr.getString("list", "cloudserver", "");
        if (!TextUtils.isEmpty(server)) {
            this.serverUrl = server;
        }

        LogMgr.d("CloudMgrImpl", "init(ok):" + this.serverUrl);
    }

    /**
     * Raises the list's sync flag so that the next buildSyncCommand sends an update for it. The
     * raise is skipped only while a reply is being applied (syncSession set and syncing true), so
     * changes made by the reply handlers do not count as user edits. An edit made while a request
     * is in flight takes the flag from 1 to 2, which the reply handlers read as changed during
     * sync.
     */
    public void markModified(MusicListInner listInner) {
        if (this.syncSession == null || !this.syncing) {
            listInner.setSyncFlag(listInner.getSyncFlag() + 1);
        }

    }

    /**
     * Renames a list to the server's name and settles clashes with other local lists. If another
     * list already has the formatted name, a cloud-backed list (radioId above zero) takes the name
     * from a list whose radioId is zero, and that list is pushed aside; otherwise the next
     * candidate is tried: name[1], name[2] and so on. If the name that results differs from
     * listName as passed in, the flag is raised so the next sync uploads the local name.
     */
    void setListName2(MusicListInner listInner, String listName) {
        if (listInner != null && !TextUtils.isEmpty(listName)) {
            int index = 1;
            String newName = ListMgrImpl.formatListName(listName);

            // The loop checks the base name and then name[1] through name[18]; if all of them are
            // taken it ends with name[19], and renameList below decides the outcome, with a
            // failure only logged.
            while (index < 20) {
                MusicListInner findList = (MusicListInner) ListMgrImpl.getInstance().getListByName(newName);
                if (findList == null) {
                    break;
                }

                // a local list that is not yet on the cloud gives way to the cloud list
                if (listInner.getRadioId() > 0 && findList.getRadioId() == 0) {
                    // Example: a local-only list named Jazz becomes Jazz[1], or Jazz[1][1] if
                    // Jazz[1] is also taken, and the cloud list then takes Jazz.
                    String otherName = findList.getName() + "[1]";

                    while (ListMgrImpl.getInstance().getListByName(otherName) != null) {
                        otherName = otherName + "[1]";
                    }

                    ListMgrImpl.getInstance().renameList(findList.getName(), otherName);
                    break;
                }

                newName = ListMgrImpl.formatListName(listName + "[" + index + "]");
                ++index;
            }

            if (!ListMgrImpl.getInstance().renameList(listInner.getName(), newName)) {
                LogMgr.e("CloudMgrImpl", "setListName(error):" + listInner.getName() + "," + listName);
            } else {
                listInner.setPicture(newName);
                if (!newName.equals(listName)) {
                    listInner.setSyncFlag(listInner.getSyncFlag() + 1);
                }

            }
        }
    }

    /**
     * Makes the local list follow the server's song order in place, never removing the song now
     * playing or a local file. A cursor walks the local list alongside the server songs: a match
     * moves it on, a protected song is stepped over and kept, any other song is overwritten by the
     * server song, and server songs past the end are appended. Local songs left after the cursor
     * are then removed unless protected, and list observers get the removed and inserted songs.
     * Example: local A, L (local file), B, C and server A, D give A, L, D, with B and C removed
     * and D inserted.
     */
    void replaceMusic2(List originMusicList, final MusicListInner listInner) {
        final ArrayList remove = new ArrayList();
        final ArrayList insert = new ArrayList();
        int index1 = 0;

        int insertPos;
        for (int i = 0; i < originMusicList.size(); ++i) {
            Music ptr = (Music) originMusicList.get(i);

            // The inner loop repeats only when a protected local song is stepped over; every other
            // branch places the current server song and breaks out.
            while (ptr != null) {
                if (index1 >= listInner.size()) {
                    listInner.add(ptr);
                    insert.add(ptr);
                    ++index1;
                    break;
                }

                Music candidate = listInner.get(index1);
                if (candidate.isSameMusic(ptr)) {
                    ++index1;
                    break;
                }

                if (ModMgr.getPlayControl().getCurrentMusic() == candidate || candidate.isLocalFile()) {
                    LogMgr.d("CloudMgrImpl", "replaceMusic:本地歌曲和正在播放的歌曲不能被替换。比较下一首。" + index1);
                    ++index1;
                } else {
                    remove.add(candidate);
                    insert.add(ptr);
                    listInner.set(index1, ptr);
                    ++index1;
                    break;
                }
            }
        }

        if (index1 < listInner.size()) {
            insertPos = remove.size();

            // Walks the tail backwards so removeAt does not shift indices still to be visited;
            // inserting each removed song at the same position insertPos keeps them in list order
            // after the overwritten songs. For removable songs at 5 and 6, the song at 6 goes in
            // first and the song at 5 is then placed before it.
            for (int i = listInner.size() - 1; i >= index1 && i >= 0; --i) {
                Music music = listInner.get(i);
                if (ModMgr.getPlayControl().getCurrentMusic() != music && !music.isLocalFile()) {
                    listInner.removeAt(i);
                    remove.add(insertPos, music);
                }
            }
        }

        LogMgr.d("CloudMgrImpl", "replaceMusic(ok):delete " + remove.size() + ", insert ");
        MessageManager.getInstance().send(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
            @Override
            public void call() {
                ((IListObserver) ob).IListObserver_updateMusic(listInner.getName(), remove, insert);
            }
        });
    }

    /**
     * Applies the server's answer to an ADD request for a user-created list. It needs a status
     * that is not empty and not a failure, plus non-zero cloud id, local id and version and a
     * name; otherwise it returns false. The list is found by its local id and takes the cloud id
     * and version.
     */
    boolean processAdd2(CloudListData listData) {
        LogMgr.d("CloudMgrImpl", "processAdd(start):" + listData.name);
        if (!TextUtils.isEmpty(listData.status) && !listData.status.startsWith("FAIL") && listData.type == ListType.LIST_USER_CREATE) {
            if (listData.cloudId != 0L && 0L != listData.localId && listData.version != 0 && !TextUtils.isEmpty(listData.name)) {
                MusicListInner listInner = CloudHelp.findListById(ListType.LIST_USER_CREATE, listData.localId);
                if (listInner != null) {
                    listInner.setRadioId(listData.cloudId);
                    listInner.setVersion(listData.version);
                    // A flag of 1 means the list is unchanged since the request was built; 2 or
                    // more means it was edited meanwhile, so the server name is not applied and
                    // the flag stays raised for the next update.
                    if (listInner.getSyncFlag() <= 1) {
                        listInner.setSyncFlag(0);
                        if (!listData.name.equals(listInner.getName()) && listInner.getType() == ListType.LIST_USER_CREATE) {
                            this.setListName2(listInner, listData.name);
                        }
                    } else {
                        LogMgr.d("CloudMgrImpl", "processAdd(mid):同步过程中做过修改。忽略，等下次同步");
                    }
                } else {
                    LogMgr.d("CloudMgrImpl", "processAdd:服务端返回的过程中被用户删除了。下次提交删除操作");
                    // The list was deleted after the request was built; giving its delete-cache
                    // copy the cloud id means the id is carried over when the list moves to
                    // LIST_DELETE_CACHE1 and is sent for deletion.
                    MusicListInner deleteList = CloudHelp.findListById(ListType.LIST_DELETE_CACHE2, listData.localId);
                    if (deleteList == null) {
                        LogMgr.e("CloudMgrImpl", "processAdd(error):没有找到对应的列表");
                        return false;
                    }

                    deleteList.setRadioId(listData.cloudId);
                    deleteList.setVersion(listData.version);
                }

                LogMgr.d("CloudMgrImpl", "processAdd(ok)");
                return true;
            } else {
                LogMgr.e("CloudMgrImpl", "processAdd(error):这些必须条件，如果缺一个，说明服务器处理有问题。");
                return false;
            }
        } else {
            LogMgr.e("CloudMgrImpl", "processAdd(error):为什么失败，客户端认为绝不可能失败");
            return false;
        }
    }

    /**
     * Inflates the zlib-compressed reply, reads it as GBK text and splits it at blank lines into
     * blocks: the first block is a key-value header, and each later non-empty block becomes one
     * CloudListData filled line by line. It returns true only when the header's result is ok and
     * no read error hit the list blocks. On success the records are applied on the main thread in
     * three passes, and pending deletions then move forward as in the failure path.
     */
    boolean parseResponse(byte[] bytes) {
        boolean result = false;
        final ArrayList listDatas = new ArrayList();

        InflaterInputStream strInputStream;
        BufferedReader reader;
        try {
            strInputStream = new InflaterInputStream(new ByteArrayInputStream(bytes));
            // GBK is also the charset synchronize2 uses for the request body.
            reader = new BufferedReader(new InputStreamReader(strInputStream, "GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        long start = System.currentTimeMillis();
        int step = 0;

        // the first block is the response header, every further block is one list
        readLoop:
        while (true) {
            // Step 0 reads the header; once a header with at least one line is read, step becomes
            // 1, the continue returns to the outer loop, and each later pass reads one list block.
            if (step == 0) {
                ArrayList lines = new ArrayList();

                try {
                    while (true) {
                        String line = reader.readLine();
                        // readLine returns null at the end of the stream, and TextUtils.isEmpty
                        // treats null like an empty line, so the end of the data also closes a
                        // block.
                        if (TextUtils.isEmpty(line)) {
                            break;
                        }

                        lines.add(line);
                    }
                } catch (IOException | OutOfMemoryError e) {
                }

                // A read error inside the header keeps the lines read so far; a header with no
                // lines ends parsing with result still false.
                if (!lines.isEmpty()) {
                    step = 1;
                    KeyValue data = new KeyValue(lines);
                    if (data.hasKey("result")) {
                        result = data.getValue("result").equals("ok");
                    }

                    if (data.hasKey("waittime")) {
                        try {
                            // waittime is in seconds and becomes a number of five-minute ticks to
                            // skip: 900 gives 900 * 1000 / 300000 = 3, while any value below 300
                            // gives 0. A value that is not a number leaves waitCount as it was.
                            this.waitCount = Integer.valueOf(data.getValue("waittime")).intValue() * 1000 / 300000;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // A rejected request whose reason is USER_INVALID logs the user out, posted to
                    // the main thread because this runs on a pool thread.
                    if (!"ok".equals(data.getValue("result")) && "USER_INVALID".equals(data.getValue("reason"))) {
                        MessageManager.getInstance().postOnMain(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                ModMgr.getUserInfoMgr().logout(UserInfo.LEVEL_TWO);
                            }
                        });
                    }
                    continue;
                }
            } else {
                CloudListData listData = new CloudListData();
                int count = 0;

                try {
                    while (true) {
                        String line = reader.readLine();
                        // An empty line ends the block; a block with lines is kept and the next
                        // block is read, while an empty line straight after another, or the end of
                        // the data, stops reading.
                        if (TextUtils.isEmpty(line)) {
                            if (count > 0) {
                                listDatas.add(listData);
                                continue readLoop;
                            }
                            break;
                        }

                        ++count;
                        listData.parseLine(line);
                    }
                } catch (IOException | OutOfMemoryError e) {
                    // A read error makes the whole parse fail, so none of the blocks already
                    // parsed is applied.
                    result = false;
                }
            }
            break;
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }

        LogMgr.d("CloudMgrImpl", "parse music time " + (System.currentTimeMillis() - start));
        if (result) {
            MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
                @Override
                public void call() {
                    // Raising syncing makes markModified ignore the flag changes the handlers
                    // cause and makes getCloudStatus report reply processing.
                    CloudMgrImpl.this.syncing = true;
                    long processStart = System.currentTimeMillis();

                    // deletions first, then the other operations, then lists without an operation
                    for (Object item : listDatas) {
                        // First pass: records whose status or operation contains DEL, which are
                        // applied before all others.
                        CloudListData listData = (CloudListData) item;
                        if (!listData.status.contains("DEL") && !listData.operation.contains("DEL")) {
                            continue;
                        }

                        CloudMgrImpl.this.processList2(listData);
                    }

                    // Second pass: every record without DEL that has an operation, such as ADD,
                    // CHECK or UPDATE.
                    for (Object item : listDatas) {
                        CloudListData listData = (CloudListData) item;
                        if (!listData.status.contains("DEL") && !listData.operation.contains("DEL") && !TextUtils.isEmpty(listData.operation)) {
                            CloudMgrImpl.this.processList2(listData);
                        }
                    }

                    // Third pass: records with an empty operation and no DEL in the status,
                    // handled by processEmptyOperation2 after each requested list has been
                    // settled.
                    for (Object item : listDatas) {
                        CloudListData listData = (CloudListData) item;
                        if (TextUtils.isEmpty(listData.operation) && !listData.status.contains("DEL")) {
                            CloudMgrImpl.this.processList2(listData);
                        }
                    }

                    LogMgr.i("CloudMgrImpl", "processResponse time " + (System.currentTimeMillis() - processStart));
                    // The LIST_DELETE_CACHE1 lists went out as delete requests in this round and
                    // are dropped; the LIST_DELETE_CACHE2 lists are then moved into
                    // LIST_DELETE_CACHE1 with their cloud id and version for the next round.
                    ListMgrImpl.getInstance().deleteLists(ListType.LIST_DELETE_CACHE1);
                    Collection listInfo = ListMgrImpl.getInstance().getLists(ListType.LIST_DELETE_CACHE2);
                    ListMgrImpl.getInstance().deleteLists(ListType.LIST_DELETE_CACHE2);
                    if (listInfo != null) {
                        Iterator it = listInfo.iterator();

                        while (it.hasNext()) {
                            MusicList l = (MusicList) it.next();
                            ListMgrImpl.getInstance().createList(ListType.LIST_DELETE_CACHE1, l.getName());
                            MusicListInner inner = (MusicListInner) ListMgrImpl.getInstance().getListByName(l.getName());
                            if (inner != null) {
                                inner.setRadioId(((MusicListInner) l).getRadioId());
                                inner.setVersion(((MusicListInner) l).getVersion());
                            }
                        }
                    }

                    LogMgr.i("CloudMgrImpl", "processResponse all time " + (System.currentTimeMillis() - processStart));
                    CloudMgrImpl.this.syncing = false;
                }
            });
        }

        return result;
    }

    /**
     * Unregisters both observers, cancels every pending request and clears the wait count and the
     * syncing state.
     */
    @Override
    public void destroy() {
        if (this.listListObserver != null) {
            this.listListObserver.unregister();
            this.listListObserver = null;
        }

        if (this.userObserver != null) {
            this.userObserver.unregister();
            this.userObserver = null;
        }

        if (this.querySession != null) {
            this.querySession.cancel();
            this.querySession = null;
        }

        if (this.syncSession != null) {
            this.syncSession.cancel();
            this.syncSession = null;
        }

        if (this.addDevSession != null) {
            this.addDevSession.cancel();
            this.addDevSession = null;
        }

        this.syncing = false;
        this.waitCount = 0;
        LogMgr.d("CloudMgrImpl", "release(ok):" + this.serverUrl);
    }

    /**
     * Applies the answer to a CHECK request; OK means the list matches the server and nothing
     * changes. Built-in lists are found by type, and a missing PC default list is created; user
     * lists are found by cloud id, and a missing one counts as deleted meanwhile. A list edited
     * after the request was built (flag above 1) is left for the next sync. OK_MOD and OK_SIGDIFF
     * adopt the server's version, cloud id, name and songs; OK_DEL, in any letter case and only
     * for user lists, deletes the local list by name. Other non-failure statuses change nothing
     * and still return true.
     */
    boolean processCheck2(CloudListData listData) {
        LogMgr.d("CloudMgrImpl", "processCheck(start):" + listData.name);
        if (!TextUtils.isEmpty(listData.status) && !listData.status.startsWith("FAIL")) {
            if (listData.status.equals("OK")) {
                return true;
            }

            MusicListInner listById = null;
            if (listData.type == ListType.LIST_DEFAULT || listData.type == ListType.LIST_PC_DEFAULT || listData.type == ListType.LIST_MY_FAVORITE) {
                listById = (MusicListInner) ListMgrImpl.getInstance().getListByType(listData.type);
                if (listById == null && listData.type == ListType.LIST_PC_DEFAULT) {
                    LogMgr.d("CloudMgrImpl", "processCheck(mid):如果本地没有pc默认列表，而服务器返回pc默认列表，则创建他");
                    listById = (MusicListInner) ListMgrImpl.getInstance().createList(listData.type, listData.type.getName());
                }

                if (listById != null && listById.getSyncFlag() > 1) {
                    LogMgr.d("CloudMgrImpl", "processCheck(mid):同步的过程中又修改了");
                    return true;
                }
            } else if (listData.type == ListType.LIST_USER_CREATE) {
                listById = CloudHelp.findListByPid(ListType.LIST_USER_CREATE, listData.cloudId);
                if (listById == null) {
                    LogMgr.d("CloudMgrImpl", "processCheck(mid):提交的过程中可能被删除 " + listData.name);
                    return true;
                }

                if (listById.getSyncFlag() > 1) {
                    LogMgr.d("CloudMgrImpl", "processCheck(mid):同步的过程中又修改了 " + listById.getName());
                    return true;
                }
            } else {
                LogMgr.e("CloudMgrImpl", "processCheck(error):错误的类型 " + listData.type.getName());
                return false;
            }

            if (!listData.status.equals("OK_MOD") && !listData.status.equals("OK_SIGDIFF")) {
                if (StringUtils.equalsIgnoreCase(listData.status, "OK_DEL")) {
                    if (listData.type != ListType.LIST_USER_CREATE) {
                        LogMgr.e("CloudMgrImpl", "processCheck(error):OK_DEL type error" + listData.type.getName());
                        return false;
                    }

                    ListMgrImpl.getInstance().deleteList(listData.name);
                }
            } else {
                listById.setVersion(listData.version);
                listById.setSyncFlag(0);
                listById.setRadioId(listData.cloudId);
                if (listById.getType() == ListType.LIST_USER_CREATE && !listById.getName().equals(listData.name)) {
                    this.setListName2(listById, listData.name);
                }

                this.replaceMusic2(listData.musics, listById);
            }

            LogMgr.d("CloudMgrImpl", "processCheck(ok):" + listData.name);
            return true;
        } else {
            LogMgr.e("CloudMgrImpl", "processCheck(error):为什么失败，客户端认为绝不可能失败");
            return false;
        }
    }

    /**
     * Creates a user list from server data under a name the list manager reports as unique, with
     * the server's songs, cloud id and version and a cleared flag. When addList succeeds and that
     * name differs from the server's, setListName2 tries to take the server name, pushing aside a
     * local-only list that holds it.
     */
    void insertListFromResponse2(CloudListData listData) {
        if (listData != null && !TextUtils.isEmpty(listData.name)) {
            LogMgr.d("CloudMgrImpl", "insertListFromResponse(start):" + listData.name);
            MusicListInner listInner = new MusicListInner(ListType.LIST_USER_CREATE, ListMgrImpl.getInstance().getUniqueListName(listData.name));
            if (!listData.musics.isEmpty()) {
                listInner.addAllMusic(listData.musics);
            }

            listInner.setRadioId(listData.cloudId);
            listInner.setVersion(listData.version);
            listInner.setSyncFlag(0);
            if (ListMgrImpl.getInstance().addList(listInner) && !listData.name.equals(listInner.getName())) {
                this.setListName2(listInner, listData.name);
            }

        }
    }

    /**
     * Idle when no sync request exists, reply processing while a parsed reply is applied, and
     * otherwise waiting for the server.
     */
    @Override
    public ICloudMgr.CloudStatus getCloudStatus() {
        return this.syncSession != null ? (this.syncing ? ICloudMgr.CloudStatus.CLOUD_PROCESS_RESPONSE : ICloudMgr.CloudStatus.CLOUD_REQUEST)
                : ICloudMgr.CloudStatus.CLOUD_IDLE;
    }

    /**
     * Applies the answer to an UPDATE request. Built-in lists are found by type, and a missing PC
     * default list is created; user lists are found by cloud id, then by local id. A list edited
     * after the request was built returns false and waits for the next sync. A user list found
     * only in LIST_DELETE_CACHE2 just takes the new version. Otherwise the list takes the server
     * version, a cleared flag and, for user lists, the server name; songs are replaced only when
     * the status is OK_MERGEED. When no list is found at all, one is built from the reply.
     */
    boolean processUpdate2(CloudListData listData) {
        LogMgr.d("CloudMgrImpl", "processUpdate(start):" + listData.name);
        if (listData.status != null && !listData.status.startsWith("FAIL")) {
            MusicListInner listById = null;
            if (listData.type != ListType.LIST_DEFAULT && listData.type != ListType.LIST_PC_DEFAULT && listData.type != ListType.LIST_MY_FAVORITE) {
                if (listData.type == ListType.LIST_USER_CREATE) {
                    listById = CloudHelp.findListByPid(listData.type, listData.cloudId);
                    if (listById == null) {
                        listById = CloudHelp.findListById(listData.type, listData.localId);
                    }

                    if (listById != null) {
                        if (listById.getSyncFlag() > 1) {
                            LogMgr.d("CloudMgrImpl", "processUpdate(mid): 同步过程中修改,先不处理，下次同步一并处理 ");
                            return false;
                        }
                    } else {
                        listById = CloudHelp.findListByPid(ListType.LIST_DELETE_CACHE2, listData.cloudId);
                        if (listById != null) {
                            LogMgr.d("CloudMgrImpl", "processUpdate(mid): 提交的过程中被删除。最终目的还是要删除。");
                            listById.setVersion(listData.version);
                            return true;
                        }

                        LogMgr.e("CloudMgrImpl", "processUpdate(error): list nonexistend");
                    }
                } else {
                    LogMgr.e("CloudMgrImpl", "processUpdate(error): error type " + listData.type.getName());
                }
            } else {
                listById = (MusicListInner) ListMgrImpl.getInstance().getListByType(listData.type);
                if (listById == null && listData.type == ListType.LIST_PC_DEFAULT) {
                    LogMgr.e("CloudMgrImpl", "processUpdate(error): ListType.LIST_PC_DEFAULT nonexistend");
                    listById = (MusicListInner) ListMgrImpl.getInstance().createList(listData.type, listData.type.getName());
                }

                if (listById != null && listById.getSyncFlag() > 1) {
                    LogMgr.d("CloudMgrImpl", "processUpdate(mid): 同步过程中修改,先不处理，下次同步一并处理 ");
                    return false;
                }
            }

            if (listById != null) {
                listById.setVersion(listData.version);
                listById.setSyncFlag(0);
                if (listData.type == ListType.LIST_USER_CREATE && !listById.getName().equals(listData.name)) {
                    this.setListName2(listById, listData.name);
                }

                if (listData.status.equals("OK_MERGEED")) {
                    this.replaceMusic2(listData.musics, listById);
                }
            } else {
                LogMgr.e("CloudMgrImpl", "processUpdate(error):不应该找不到对应的列表 " + listData.name);
                this.insertListFromResponse2(listData);
            }

            return true;
        } else if (listData.status.equals("FAIL_SONG_OVERFLOW")) {
            LogMgr.d("CloudMgrImpl", "processUpdate(mid):FAIL_SONG_OVERFLOW " + listData.name);
            MusicListInner listById1 = CloudHelp.findListByPid(listData.type, listData.cloudId);
            if (listById1 != null) {
                listById1.setSyncFlag(0);
            } else {
                MusicListInner inner = CloudHelp.findListByPid(ListType.LIST_DELETE_CACHE1, listData.cloudId);
                if (inner == null) {
                    inner = CloudHelp.findListByPid(ListType.LIST_DELETE_CACHE2, listData.cloudId);
                }

                if (inner == null) {
                    LogMgr.e("CloudMgrImpl", "processUpdate(error):严重错误");
                    return false;
                }

                inner.setVersion(listData.version);
                inner.setRadioId(listData.cloudId);
                LogMgr.d("CloudMgrImpl", "processUpdate(mid):同步的过程中可能被删除了");
            }

            return true;
        } else {
            LogMgr.e("CloudMgrImpl", "processUpdate(error):" + listData.status);
            return false;
        }
    }

    /**
     * In debug builds asks the list manager to check the user-created lists before a command is
     * built; release builds do nothing here. It always returns true.
     */
    public boolean resetDebugLists() {
        if (App.IS_DEBUG) {
            ListMgrImpl.getInstance().getLists(ListType.LIST_USER_CREATE);
            ListMgrImpl.getInstance().checkLists(ListType.LIST_USER_CREATE);
        }

        return true;
    }

    /**
     * Applies the answer to a DEL request for a user list, which needs a non-failure status, a
     * cloud id, a version and a name. OK means the server deleted the list; any other accepted
     * status means the server still has it, so the list is rebuilt locally from the reply. Both
     * cases return true.
     */
    boolean processDelete2(CloudListData listData) {
        LogMgr.d("CloudMgrImpl", "processDelete(start):" + listData.name);
        if (listData.status != null && !listData.status.startsWith("FAIL")) {
            if (listData.cloudId != 0L && listData.version != 0 && !TextUtils.isEmpty(listData.name) && listData.type == ListType.LIST_USER_CREATE) {
                CloudHelp.findListByPid(ListType.LIST_DELETE_CACHE1, listData.cloudId);
                if (!listData.status.equals("OK")) {
                    LogMgr.e("CloudMgrImpl", "processDelete(error):删除没有成功,重新构建一个列表插入 " + listData.status);
                    this.insertListFromResponse2(listData);
                }

                return true;
            } else {
                LogMgr.e("CloudMgrImpl", "processDelete(error):这些必须条件，如果缺一个，说明服务器处理有问题");
                return false;
            }
        } else {
            LogMgr.e("CloudMgrImpl", "processDelete(error):" + (listData.status == null ? "" : listData.status));
            return false;
        }
    }

    /**
     * Adds one built-in list to the request: an update when its flag is above 0, which then sets
     * the flag to 1 to mark it as sent, and otherwise a check. Returns false when no list of that
     * type exists.
     */
    private boolean appendList(ListType listType, StringBuilder builder) {
        boolean rlt = false;
        MusicListInner inner = (MusicListInner) ListMgrImpl.getInstance().getListByType(listType);
        if (inner != null) {
            rlt = true;
            if (inner.getSyncFlag() > 0) {
                CloudHelp.appendUpdateRequest(builder, inner);
                inner.setSyncFlag(1);
            } else {
                CloudHelp.appendCheckRequest(builder, inner);
            }
        }

        return rlt;
    }

    /**
     * Builds the request body from the lists in a fixed order: default, PC default when it exists,
     * favorite, then user lists, then delete requests for LIST_DELETE_CACHE1 lists. User lists
     * without a cloud id are sent as ADD, those with a raised flag as UPDATE, and the rest as
     * CHECK. Each list sent as ADD or UPDATE has its flag set to 1, so an edit made before the
     * reply takes it to 2. An empty string means there is nothing to send.
     */
    public String buildSyncCommand() {
        this.resetDebugLists();
        StringBuilder builder = new StringBuilder();
        this.appendList(ListType.LIST_DEFAULT, builder);
        if (ListMgrImpl.getInstance().getListByType(ListType.LIST_PC_DEFAULT) != null) {
            this.appendList(ListType.LIST_PC_DEFAULT, builder);
        }

        this.appendList(ListType.LIST_MY_FAVORITE, builder);
        Iterator it = ListMgrImpl.getInstance().getListIterator();

        while (it.hasNext()) {
            MusicListInner inner = (MusicListInner) it.next();
            if (inner.getType() == ListType.LIST_USER_CREATE) {
                if (inner.getRadioId() == 0) {
                    // a list not yet on the cloud is offered at most three times
                    if (inner.index < 3) {
                        // The count is raised before the request is added, so lists with index 0,
                        // 1 and 2 are sent and a list with index 3 or more is left out.
                        ++inner.index;
                        CloudHelp.appendAddRequest(builder, inner);
                        inner.setSyncFlag(1);
                    }
                } else if (inner.getSyncFlag() > 0) {
                    CloudHelp.appendUpdateRequest(builder, inner);
                    inner.setSyncFlag(1);
                } else {
                    CloudHelp.appendCheckRequest(builder, inner);
                }
            }
        }

        if (App.IS_DEBUG) {
            Collection deleted = ListMgrImpl.getInstance().getLists(ListType.LIST_DELETE_CACHE2);
            if (deleted != null && !deleted.isEmpty()) {
            }
        }

        Collection deleteLists = ListMgrImpl.getInstance().getLists(ListType.LIST_DELETE_CACHE1);
        if (deleteLists != null) {
            Iterator deleteIt = deleteLists.iterator();

            while (deleteIt.hasNext()) {
                MusicList list = (MusicList) deleteIt.next();
                CloudHelp.appendDeleteRequest(builder, (MusicListInner) list);
            }
        }

        return builder.toString();
    }

    /**
     * Copies the server's cloud id and version onto the list of the record's type when one exists;
     * always returns true.
     */
    boolean updateListInfo(CloudListData listData) {
        MusicListInner listById = (MusicListInner) ListMgrImpl.getInstance().getListByType(listData.type);
        if (listById != null) {
            listById.setRadioId(listData.cloudId);
            listById.setVersion(listData.version);
        }

        return true;
    }

    /**
     * Starts one upload round. It refuses while a sync or device check is pending, when the user
     * mode is MODE_ZERO (which its log treats as signed out) or MODE_TWO, while lists are still
     * loading, while waitCount has skips left, or when there is nothing to send. The command is
     * posted GBK-encoded with compress=yes; on success cloud observers hear start, and the reply
     * arrives in IHttpNotifyFinish or IHttpNotifyFailed.
     */
    public boolean synchronize2() {
        boolean result = false;
        LogMgr.d("CloudMgrImpl", "synchronize(start)");
        if (this.syncSession == null && this.querySession == null) {
            if (ModMgr.getUserInfoMgr().getVipType() == UserInfo.MODE_ZERO) {
                LogMgr.e("CloudMgrImpl", "synchronize(error):非登陆状态下不能同步");
                return false;
            } else if (ModMgr.getUserInfoMgr().getVipType() == UserInfo.MODE_TWO) {
                return false;
            } else if (!ListMgrImpl.getInstance().isReady()) {
                LogMgr.e("CloudMgrImpl", "synchronize(error):列表正在加载，不能同步。");
                return false;
            } else if (this.waitCount > 0) {
                --this.waitCount;
                LogMgr.e("CloudMgrImpl", "synchronize(error):服务器忙。");
                return false;
            } else {
                // Building the command already sets the flags of the lists it sends to 1 and
                // counts ADD attempts, before the post below is made.
                String command = this.buildSyncCommand();
                if (TextUtils.isEmpty(command)) {
                    LogMgr.e("CloudMgrImpl", "synchronize(error):command empty");
                    return false;
                } else {
                    StringBuilder url = new StringBuilder();
                    url.append(this.serverUrl).append("?op=ucheck&fmt=mobile&client=android&compress=yes&uid=");
                    url.append(ModMgr.getUserInfoMgr().getUid()).append("&sid=");
                    url.append(ModMgr.getUserInfoMgr().getUserInfo().getSessionId());
                    if (App.IS_DEBUG) {
                        // Only debug builds log the request, with the session id masked.
                        LogMgr.d("CloudMgrImpl", url.toString().replaceAll("sid=[^&]*", "sid=*") + "\r\n" + command);
                    }

                    this.syncSession = new HttpSession();

                    byte[] bCommand;
                    try {
                        bCommand = command.getBytes("GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        this.syncSession = null;
                        return result;
                    }

                    // When asyncPost refuses the request the field is cleared so a later call can
                    // try again; observers are not told in that case.
                    if (!this.syncSession.asyncPost(url.toString(), this, bCommand)) {
                        LogMgr.e("CloudMgrImpl", "synchronize(error):httpSync.asyncPost error");
                        this.syncSession = null;
                    } else {
                        LogMgr.d("CloudMgrImpl", "synchronize(ok)");
                        MessageManager.getInstance().send(MessageID.OBSERVER_CLOUD, new MessageManager.Caller() {
                            @Override
                            public void call() {
                                ((ICloudObserver) ob).ICloudObserver_start();
                            }
                        });
                        result = true;
                    }

                    return result;
                }
            }
        } else {
            LogMgr.d("CloudMgrImpl", "synchronize(return):正在同步或者正在询问列表合并情况，不能发起新的同步请求");
            return false;
        }
    }

    /**
     * Handles a record with no recognised operation. Default and favorite lists only get their
     * cloud id and version copied, and the method then returns false for them. With a valid cloud
     * id and version, a PC default list is created if missing and the server songs are appended to
     * it, and a user list is built new from the reply; both of these return true.
     */
    boolean processEmptyOperation2(CloudListData listData) {
        boolean result = false;
        LogMgr.d("CloudMgrImpl", "processEmptyOperation(start):" + listData.name);
        if (listData.type == ListType.LIST_DEFAULT || listData.type == ListType.LIST_MY_FAVORITE) {
            LogMgr.e("CloudMgrImpl", "processEmptyOperation(error):" + listData.type.getName());
            this.updateListInfo(listData);
        }

        if (listData.cloudId > 0L && listData.version > 0) {
            if (listData.type == ListType.LIST_PC_DEFAULT) {
                MusicListInner listById = (MusicListInner) ListMgrImpl.getInstance().getListByType(listData.type);
                if (listById == null) {
                    LogMgr.d("CloudMgrImpl", "processEmptyOperation(mid): LIST_PC_DEFAULT nonexistend, insert");
                    listById = (MusicListInner) ListMgrImpl.getInstance().createList(listData.type, listData.type.getName());
                }

                listById.setRadioId(listData.cloudId);
                listById.setVersion(listData.version);
                if (listData.musics != null && !listData.musics.isEmpty()) {
                    listById.addAllMusic(listData.musics);
                }

                result = true;
            } else if (listData.type == ListType.LIST_USER_CREATE) {
                this.insertListFromResponse2(listData);
                result = true;
            } else {
                LogMgr.e("CloudMgrImpl", "processEmptyOperation(error): error type " + listData.type.getName());
            }
        } else {
            LogMgr.e("CloudMgrImpl", "processEmptyOperation(error): data error");
        }

        return result;
    }

    /**
     * Dispatches one record by its operation text. Records of other list types, and any with cloud
     * id 0, are skipped with false; an operation other than ADD, DEL, CHECK or UPDATE, including
     * an empty one, goes to processEmptyOperation2.
     */
    boolean processList2(CloudListData listData) {
        boolean result = false;
        if (listData.type == ListType.LIST_DEFAULT || listData.type == ListType.LIST_PC_DEFAULT || listData.type == ListType.LIST_USER_CREATE || listData.type == ListType.LIST_MY_FAVORITE) {
            if (listData.cloudId == 0L) {
                LogMgr.e("CloudMgrImpl", "processList(error):cloudid = " + listData.cloudId + ", name = " + StringUtils.getNotNullString(listData.name));
                return false;
            }

            if (listData.operation.equals("ADD")) {
                result = this.processAdd2(listData);
            } else if (listData.operation.equals("DEL")) {
                result = this.processDelete2(listData);
            } else if (listData.operation.equals("CHECK")) {
                result = this.processCheck2(listData);
            } else if (listData.operation.equals("UPDATE")) {
                result = this.processUpdate2(listData);
            } else {
                result = this.processEmptyOperation2(listData);
            }
        }

        return result;
    }

    /**
     * Ticks from a timer that startTimer has replaced are ignored; the current timer triggers a
     * sync, which may still decline.
     */
    @Override
    public void onTimer(KwTimer timer) {
        if (timer == this.timer) {
            this.synchronize2();
        }

    }

    static {
        // The one instance exists as soon as the class is loaded, before init2 is called on it.
        instance = new CloudMgrImpl();
    }

    /**
     * Listens for list events and starts cloud work only on load completion; calling the handler
     * from the constructor when lists are already ready covers loading that finished before
     * registration.
     */
    class ListenListObserver implements IListObserver {
        public ListenListObserver(CloudMgrImpl cloudMgr) {
            MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LIST, this);
            if (ListMgrImpl.getInstance().isReady()) {
                this.IListObserver_loadComplete();
            }

        }

        @Override
        public void IListObserver_startLoad() {
        }

        @Override
        public void IListObserver_initComplete() {
        }

        /**
         * For a user whose mode is not MODE_ZERO and whose uid is non-zero: without the per-user
         * merger flag, it sends the device check whose reply leads to merging and the first sync;
         * with the flag set, it syncs at once and arms the timer. A pending check is cancelled and
         * its field replaced, so only the newest reply matches querySession in IHttpNotifyFinish.
         */
        @Override
        public void IListObserver_loadComplete() {
            LogMgr.d("CloudMgrImpl", "IListObserver_loadComplete(start):" + ModMgr.getUserInfoMgr().getUid());
            if (ModMgr.getUserInfoMgr().getVipType() != UserInfo.MODE_ZERO && ModMgr.getUserInfoMgr().getUid() != 0) {
                boolean merge = ConfMgr
                        .getBoolean("list", ModMgr.getUserInfoMgr().getUserInfo().getUserName() + "merger", false);
                LogMgr.d("CloudMgrImpl", "IListObserver_loadComplete(mid):merger " + merge);
                if (!merge) {
                    if (CloudMgrImpl.this.querySession != null) {
                        CloudMgrImpl.this.querySession.cancel();
                    }

                    CloudMgrImpl.this.querySession = new HttpSession();
                    CloudMgrImpl.this.querySession.setUseCache(false);
                    StringBuilder url = new StringBuilder();
                    url.append(CloudMgrImpl.this.serverUrl).append("?op=chkdev&uid=");
                    url.append(ModMgr.getUserInfoMgr().getUid());
                    url.append("&sid=").append(ModMgr.getUserInfoMgr().getUserInfo().getSessionId());
                    url.append("&devkey=").append(DeviceUtils.DEVICE_ID);
                    LogMgr.d("CloudMgrImpl", "IListObserver_loadComplete(mid):url " + url.toString().replaceAll("sid=[^&]*", "sid=*"));
                    CloudMgrImpl.this.querySession.asyncGet(url.toString(), CloudMgrImpl.this);
                } else if (ModMgr.getUserInfoMgr().getUid() != 0) {
                    LogMgr.d("CloudMgrImpl", "IListObserver_loadComplete(ok): 不需要合并，直接同步。");
                    CloudMgrImpl.this.synchronize2();
                    CloudMgrImpl.this.startTimer();
                }

            }
        }

        @Override
        public void IListObserver_updateMusic(String listName, List deleteList, List addedList) {
        }

        @Override
        public void IListObserver_insertOverflow(String tip) {
        }

        @Override
        public void IListObserver_deleteList(String listName) {
        }

        @Override
        public void IListObserver_changeName(String oldName, String newName) {
        }

        @Override
        public void IListObserver_insertList(String listName) {
        }

        public void unregister() {
            MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LIST, this);
        }
    }

    /**
     * Listens for user events but acts only on logout.
     */
    class ListenUserObserver implements IUserInfoMgrObserver {
        public ListenUserObserver(CloudMgrImpl cloudMgr) {
            MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, this);
        }

        public void unregister() {
            MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, this);
        }

        @Override
        public void IUserInfoMgrObserver_OnUserStatusChange(boolean bNowLogin, String pass) {
        }

        @Override
        public void IUserInfoMgrObserver_OnReg(boolean bSuccess, String pass, String message) {
        }

        @Override
        public void IUserInfoMgrObserver_OnLogin(boolean bSuccess, String pass, String message) {
        }

        /**
         * After a successful logout it stops and drops the timer, cancels every pending request
         * and clears the wait count and syncing state, so no timer tick or reply keeps working for
         * the previous user; a failed logout changes nothing.
         */
        @Override
        public void IUserInfoMgrObserver_OnLogout(boolean bSuccess, String pass, int status) {
            if (bSuccess) {
                if (CloudMgrImpl.this.timer != null) {
                    CloudMgrImpl.this.timer.stop();
                    CloudMgrImpl.this.timer = null;
                }

                if (CloudMgrImpl.this.syncSession != null) {
                    CloudMgrImpl.this.syncSession.cancel();
                    CloudMgrImpl.this.syncSession = null;
                }

                if (CloudMgrImpl.this.querySession != null) {
                    CloudMgrImpl.this.querySession.cancel();
                    CloudMgrImpl.this.querySession = null;
                }

                if (CloudMgrImpl.this.addDevSession != null) {
                    CloudMgrImpl.this.addDevSession.cancel();
                    CloudMgrImpl.this.addDevSession = null;
                }

                CloudMgrImpl.this.syncing = false;
                CloudMgrImpl.this.waitCount = 0;
            }

        }

        @Override
        public void IUserInfoMgrObserver_OnSendRegSms(boolean success, String msisdn, String errorCode) {
        }
    }
}
