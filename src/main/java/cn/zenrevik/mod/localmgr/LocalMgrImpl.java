/*
 * Manages the local music library: the managed "local.all" list plus per-artist and per-directory
 * lists derived from it. Directory scans run through DirectoryScanner, and their callbacks report
 * throttled progress and then merge new songs into the managed lists on the main thread. Finished
 * downloads, single files opened by Uri and manual adds also feed "local.all". Each change clears
 * artistsBuilt and pathsBuilt, so getArtists and getPaths rebuild their derived lists lazily from
 * the cached localList. init2 must run before download and list events are received, and destroy
 * undoes it.
 */
package cn.zenrevik.mod.localmgr;

import android.net.Uri;
import android.util.SparseArray;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.PinYinUtility;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.list.ListHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LocalMgrImpl implements IDownloadMgrObserver, DirectoryScanner.DirectoryScanListener,
        ILocalMgr {

    /**
     * One MusicListMem per artist, rebuilt from localList and sorted by nameComparator; getArtists
     * hands out this same instance.
     */
    private ArrayList artistLists;
    /**
     * Target list of the current scan, set only when a scan starts and read back in onFinish;
     * volatile makes a write from one thread visible to reads from another.
     */
    volatile MusicList scanList;
    private DirectoryScanner scanner;
    /**
     * Prevents overlapping scans: set in addMusicList, cleared by onFinish or rescan.
     */
    private volatile boolean scanning;
    /**
     * Artist lists keyed by the hashCode of the artist name, with an initial capacity of 500.
     */
    private SparseArray artistMap;
    /**
     * Time of the last progress message sent, compared against progressInterval (100 ms) in
     * onProgress.
     */
    private long lastProgressTime;
    private long progressInterval;

    /**
     * Cached "local.all" list; stays null until IListObserver_initComplete, a finished download or
     * a completed scan fills it.
     */
    MusicList localList;
    boolean listDirty;
    /**
     * False forces buildArtistLists on the next getArtists call; every change to "local.all"
     * clears it.
     */
    boolean artistsBuilt;
    /**
     * Per-directory lists; the download directory's list is inserted at index 0, the rest keep
     * insertion order.
     */
    private ArrayList pathLists;
    private SparseArray pathMap;
    /**
     * False forces buildPathLists on the next getPaths call.
     */
    boolean pathsBuilt;
    /**
     * Song opened by addFromUri before the list manager was ready; IListObserver_loadComplete
     * plays it and then clears it.
     */
    Music pendingMusic;
    /**
     * Orders MusicLists by title through PinYinUtility.defCompare; assigned in the static
     * initializer.
     */
    public static Comparator nameComparator;

    /**
     * Only allocates empty containers; observers are registered later in init2.
     */
    public LocalMgrImpl() {
        artistLists = new ArrayList();
        scanList = null;
        scanner = null;
        artistMap = new SparseArray(500);
        lastProgressTime = 0;
        progressInterval = 100;
        pathLists = new ArrayList();
        pathMap = new SparseArray(500);
    }

   /**
    * Copies a derived list into the managed list of the same name: clears it, adds every song,
    * then looks it up by type and copies the title (and the source for path lists). For example,
    * an artist list titled "X" refills "local.artist" and retitles it "X". Returns null when no
    * managed list of that type exists.
    */
   private MusicList syncLocalList(MusicList musiclist) {
        ModMgr.getListMgr().clearList(musiclist.getName());
        ModMgr.getListMgr().addMusics(musiclist.getName(), musiclist.toList());
        MusicList localList = ModMgr.getListMgr().getListByType(musiclist.getType());
        if (localList != null) {
            ModMgr.getListMgr().setListTitle(localList.getName(), musiclist.getTitle());
            if (localList.getType() == ListType.LIST_LOCAL_PATH) {
                localList.setSource(musiclist.getSource());
            }
        }
        return localList;
    }

    private MusicListMem createListMem(ListType listtype) {
        return new MusicListMem(listtype);
    }

    /**
     * Returns the last path segment ("/a/b" gives "b"), or the fixed label when the configured
     * directory from DirUtils.getDirectory(DirUtils.KWDIR_DOWNLOAD) ends with this non-empty path.
     * Without a slash the whole string is returned; null gives null.
     */
    private String getDirectoryName(String path) {
        if (path != null) {
            String downloadDir = DirUtils.getDirectory(DirUtils.KWDIR_DOWNLOAD);
            // Example: download dir "/sdcard/dl/" with path "/sdcard/dl" matches through path +
            // "/", so the fixed label is returned instead of "dl".
            if (downloadDir != null && !path.isEmpty() && (downloadDir.endsWith(path + "/") || downloadDir.endsWith(path))) {
                return "示例下载目录";
            }
            int i = path.lastIndexOf('/');
            if (i != -1) {
                return path.substring(i + 1, path.length());
            }
            return new String(path);
        }
        return null;
    }

    /**
     * Adds the song to the managed list of this type only if it fits the list's current content:
     * same artist as the title, same directory as the source, or always for "local.all", which is
     * then re-sorted.
     */
    private void addToList(ListType listtype, Music music) {
        MusicList localList = ModMgr.getListMgr().getListByType(listtype);
        if (localList == null) {
            return;
        }
        if (listtype == ListType.LIST_LOCAL_ARTIST && music.artist != null && music.artist.equals(localList.getTitle())) {
            ModMgr.getListMgr().addMusic(localList.getName(), music);
        } else if (listtype == ListType.LIST_LOCAL_PATH && music.filePath != null
                && getPath(music.filePath).equals(localList.getSource())) {
            ModMgr.getListMgr().addMusic(localList.getName(), music);
        } else if (listtype == ListType.LIST_LOCAL_ALL) {
            ModMgr.getListMgr().addMusic(localList.getName(), music);
            ModMgr.getListMgr().sortList(localList.getName(), getSortComparator());
        }
    }

    @Override
    public void addFromUri(Uri uri) {
        // A file that DirectoryScanner.scanMusic cannot read (null result) is silently ignored.
        String path = uri.getPath();
        Music music = DirectoryScanner.scanMusic(path);
        if (music != null) {
            if (ModMgr.getListMgr().isReady()) {
                ModMgr.getListMgr().addMusic("local.all", music);
                // Falls back to indexOfFirstEqual when indexOfFirst finds nothing; the index may
                // still be -1 when passed to play.
                int i = ModMgr.getListMgr().getListByName("local.all").indexOfFirst(music);
                if (i == -1) {
                    i = ModMgr.getListMgr().getListByName("local.all").indexOfFirstEqual(music);
                }
                listDirty = pathsBuilt = artistsBuilt = false;
                ModMgr.getPlayControl().play(ModMgr.getListMgr().getListByName("local.all"), i);
            } else {
                // list not loaded yet; played once loading completes
                pendingMusic = music;
            }
            return;
        }
    }

    /**
     * Same name plus the same title for artist lists or the same source for path lists; any other
     * type, "local.all" included, counts as different.
     */
    private boolean isSameList(MusicList l1, MusicList l2) {
        if (l1 == null || l2 == null || l1.getName() == null || !l1.getName().equals(l2.getName())) {
            return false;
        }
        if (l1.getType() == ListType.LIST_LOCAL_ARTIST) {
            return l1.getTitle().equals(l2.getTitle());
        } else if (l1.getType() == ListType.LIST_LOCAL_PATH) {
            return l1.getSource().equals(l2.getSource());
        }
        return false;
    }

    /**
     * File path of every song in the list, null entries kept; a null list gives null. Used as the
     * already-known set for a scan.
     */
    private List getPaths(MusicList musiclist) {
        List arraylist;
        if (musiclist == null)
            return null;
        arraylist = new ArrayList();
        Music music;
        for (Iterator iterator = musiclist.iterator(); iterator.hasNext(); arraylist.add(music.filePath))
            music = (Music) iterator.next();

        return arraylist;
    }

    /**
     * Needs a non-null artist, since its hashCode is the key; a song already in that artist's list
     * is not added twice.
     */
    private void addToArtistList(Music music) {
        MusicListMem musiclistmem = (MusicListMem) artistMap.get(music.artist.hashCode());
        if (musiclistmem != null) {
            if (-1 == musiclistmem.indexOfFirst(music)) {
                musiclistmem.add(music);
            }
            return;
        } else {
            musiclistmem = createListMem(ListType.LIST_LOCAL_ARTIST);
            musiclistmem.setName("local.artist");
            musiclistmem.setTitle(music.artist);
            musiclistmem.add(music);
            artistMap.put(music.artist.hashCode(), musiclistmem);
            artistLists.add(musiclistmem);
            return;
        }
    }

    private void addToPathList(Music music) {
        if (music == null)
            return;

        // Mutates the song so that getPath and hashCode below get a string; an empty path groups
        // the song under the "" directory.
        if (music.filePath == null) {
            music.filePath = "";
        }

        // Example: "/sdcard/music/a.mp3" gives key "/sdcard/music" and title "music".
        String path = getPath(music.filePath);
        MusicListMem musiclistmem = (MusicListMem) pathMap.get(path.hashCode());
        if (musiclistmem != null) {
            if (-1 == musiclistmem.indexOfFirst(music)) {
                musiclistmem.add(music);
            }
            return;

        } else {
            musiclistmem = createListMem(ListType.LIST_LOCAL_PATH);
            musiclistmem.setSource(path);
            musiclistmem.setName("local.path");
            musiclistmem.setTitle(getDirectoryName(path));
            musiclistmem.add(music);
            pathMap.put(path.hashCode(), musiclistmem);
            // the download directory is always listed first
            if (musiclistmem.getTitle().equals("示例下载目录")) {
                pathLists.add(0, musiclistmem);
            }
            else {
                pathLists.add(musiclistmem);
            }

            return;
        }
    }

    @Override
    public void addMusic(Music music) {
        // Marks the song as present on disk, then adds and re-sorts "local.all" by the configured
        // order.
        music.localFileState = Music.LocalFileState.EXIST;
        ModMgr.getListMgr().addMusic("local.all", music);
        ModMgr.getListMgr().sortList("local.all", getSortComparator());
        listDirty = pathsBuilt = artistsBuilt = false;
    }

    @Override
    public final void playMusicList(MusicList list, int index) {
        if (list != null) {
            if (!isSameList(list, ModMgr.getPlayControl().getPlayList())) {
                if (list.getType() == ListType.LIST_LOCAL_ARTIST ||
                        list.getType() == ListType.LIST_LOCAL_PATH) {
                    list = syncLocalList(list);
                }
            }
            // syncLocalList may have returned null, in which case nothing is played.
            if (list != null) {
                list = ModMgr.getListMgr().getListByName(list.getName());
                ModMgr.getPlayControl().play(list, index);
            }
        }
    }

    /**
     * A null path counts as missing, so removeMissingFiles drops such songs.
     */
    private boolean fileExists(Music m) {
        return m.filePath != null && (new File(m.filePath)).exists();
    }

    @Override
    public final void addMusicList(List musicpaths, boolean isAdd, MusicList scanList) {
        synchronized (this) {
            if (scanner == null) {
                scanner = new DirectoryScanner();
            }
            if (!scanning) {
                this.scanList = scanList;
                scanning = true;
                if ((this.scanList == null) || this.scanList.getType() == ListType.LIST_LOCAL_ALL) {
                    scanner.startScan2(musicpaths, isAdd, this, getAllPaths());
                } else {
                    scanner.startScan2(musicpaths, isAdd, this, getPaths(this.scanList));
                }
            }
        }
    }

    /**
     * Directory part of a path: "/a/b.mp3" gives "/a", "/x.mp3" gives "", and a string without a
     * slash is returned whole.
     */
    private String getPath(String path) {

        if (path != null) {
            int i = path.lastIndexOf('/');
            if (i != -1) {
                path = path.substring(0, i);
            } else {
                path = new String(path);
            }
            return path;
        }
        else {
            return null;
        }
    }

    @Override
    public final void IDownloadObserver_OnProgressChanged(DownloadTask task) {
    }

    @Override
    public final void IDownloadObserver_OnStateChanged(DownloadTask task) {
        if (task.state == DownloadState.Finished) {
            if (localList == null) {
                localList = ModMgr.getListMgr().getListByName("local.all");
            }
            if (localList != null) {
                if (-1 == localList.indexOfItem(task.music)) {
                    Music music = task.music;
                    music.localFileState = Music.LocalFileState.EXIST;
                    addToList(ListType.LIST_LOCAL_ALL, music);
                    addToList(ListType.LIST_LOCAL_ARTIST, music);
                    addToList(ListType.LIST_LOCAL_PATH, music);
                    addToArtistList(music);
                    addToPathList(music);
                }
            }
        }
    }

    @Override
    public void IDownloadObserver_OnListChanged(int i) {
    }

    @Override
    public void onProgress(int total, int scanedCnt, int newAddedCnt,
                           String filename) {
        LogMgr.debug("LocalMgrImpl", "[ScanListener_onScanProgress] total = " +
                total + ", scanedCnt = " + scanedCnt + ", file = " + filename);
        // throttle progress notifications, but always report the last one
        if ((System.currentTimeMillis() - lastProgressTime) > progressInterval ||
                (total == scanedCnt)) {
            MessageManager.getInstance().send(MessageID.OBSERVER_LOCAL,
                    new MessageManager.Caller() {

                        @Override
                        public void call() {
                            ((ILocalMgrObserver) ob)
                                    .ILocalMgrObserver_OnProgress(total, scanedCnt, newAddedCnt,
                                            filename);
                        }

                    });
            lastProgressTime = System.currentTimeMillis();
        }
    }

    /**
     * Does nothing while localList is null, leaving artistsBuilt false so the next getArtists
     * retries.
     */
    private void buildArtistLists() {
        if (localList != null) {
            artistLists.clear();
            artistMap.clear();
            Music music;
            for (Iterator it = localList.iterator(); it.hasNext(); addToArtistList(music)) {
                music = (Music) it.next();
            }
            Collections.sort(artistLists, nameComparator);
            artistsBuilt = true;
        }
    }

    /**
     * Unlike artist lists, these are not sorted; order follows localList plus the download
     * directory placed first.
     */
    private void buildPathLists() {
        if (localList != null) {
            pathLists.clear();
            pathMap.clear();
            Music music;
            for (Iterator it = localList.iterator(); it.hasNext(); addToPathList(music)) {
                music = (Music) it.next();
            }
            pathsBuilt = true;
        }
    }

    @Override
    public final void init2() {
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_DOWNLOAD, this);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LIST, listObserver);
        scanning = false;
    }

    @Override
    public void onFinish(final boolean cancelled, final int musicCount, final int failedCount,
            final ArrayList newMusics) {

        LogMgr.debug("LocalMgrImpl", "扫描结束，一共" + musicCount + "首，返回" + newMusics.size() + "首");
        // scanList is read before scanning is cleared, because once scanning is false a new
        // addMusicList may replace scanList before the main-thread runner executes.
        final MusicList target = scanList;
        scanning = false;
        // Merges on the main thread: new songs go to the target list (if it is not local.all) and
        // to "local.all", which is re-sorted; missing files are then pruned even when nothing new
        // was found.
        MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
            @Override
            public void call() {

                if (target != null && target.getType() != ListType.LIST_LOCAL_ALL) {
                    if (newMusics != null && newMusics.size() > 0) {
                        ModMgr.getListMgr().addMusics(target.getName(), newMusics);
                    }
                }
                if (newMusics != null && newMusics.size() > 0) {
                    ModMgr.getListMgr().addMusics("local.all", newMusics);
                    ModMgr.getListMgr().sortList("local.all", getSortComparator());
                    localList = ModMgr.getListMgr().getListByType(ListType.LIST_LOCAL_ALL);
                    ConfMgr.setBoolean("local_section", "local_has_scaned", true, false);
                    listDirty = pathsBuilt = artistsBuilt = false;
                }
                if (removeMissingFiles()) {
                    listDirty = pathsBuilt = artistsBuilt = false;
                }
            }
        });

        // Observers receive 0 for a cancelled scan and 1 for a completed one.
        MessageManager.getInstance().send(MessageID.OBSERVER_LOCAL, new MessageManager.Caller() {

            @Override
            public void call() {
                ((ILocalMgrObserver) ob).ILocalMgrObserver_OnFinished(
                        cancelled ? 0 : 1, musicCount, failedCount, newMusics);
            }

        });

        if (!cancelled) {
            ToastUtil.show("扫描完成，添加歌曲" + newMusics.size() + "首");
        } else {
            ToastUtil.show("取消扫描");
        }
    }

    @Override
    public boolean moveMusic(MusicList list, List musics, boolean notify) {
        if (list instanceof MusicListMem) {
            ((MusicListMem) list).removeAll(musics);
        }
        if (ListHelp.isLocalType(list.getType())) {
            if (notify) {
                ListHelp.notifyMusicsChanged(musics);
            } else {
                ListHelp.reportDeleteCounts(musics);
            }
        } else if (notify) {
            ListHelp.notifyMusicsChanged(musics);
        } else {
            ModMgr.getListMgr().removeMusics("download.finish", musics);
        }
        artistsBuilt = pathsBuilt = listDirty = false;
        return false;
    }

    /**
     * Returns true when at least one song whose file no longer exists was removed from
     * "local.all". Example: size 3 with index 1 missing visits 2, 1 (removed), 0.
     */
    final boolean removeMissingFiles() {
        boolean flag = false;
        if (localList != null) {
            int i = localList.size();
            if (i > 0) {
                // walk backwards so removals don't shift unvisited indexes
                for (i--; i >= 0; i--) {
                    Music m = localList.get(i);
                    if (!fileExists(m)) {
                        ModMgr.getListMgr().removeMusicAt("local.all", i);
                        flag = true;
                    }
                }

            }
        }
        return flag;
    }

    /**
     * Reacts to the list manager's lifecycle: initComplete caches localList, loadComplete plays a
     * pending song, and any update invalidates derived lists.
     */
    private ListObserver listObserver = new ListObserver() {

        @Override
        public void IListObserver_loadComplete() {
            if (pendingMusic != null) {
                ModMgr.getListMgr().addMusic("local.all", pendingMusic);
                listDirty = pathsBuilt = artistsBuilt = false;
                int i = ModMgr.getListMgr().getListByName("local.all").indexOfFirst(pendingMusic);
                if (i == -1) {
                    i = ModMgr.getListMgr().getListByName("local.all").indexOfFirstEqual(pendingMusic);
                }
                // Plays through localList, which IListObserver_initComplete is expected to have
                // set.
                ModMgr.getPlayControl().play(localList, i);
                pendingMusic = null;
            }
        }

        @Override
        public void IListObserver_initComplete() {
            localList = ModMgr.getListMgr().getListByType(ListType.LIST_LOCAL_ALL);
        }

        @Override
        public void IListObserver_updateMusic(String listName, List musics, List extras) {
            // Any list update, whatever its name, forces both derived views to be rebuilt.
            listDirty = pathsBuilt = artistsBuilt = false;
        }
    };

    @Override
    public final void destroy() {
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_DOWNLOAD, this);
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LIST, listObserver);
    }

    @Override
    public void onStart() {
    }

    @Override
    public final void rescan() {
        synchronized (this) {
            if ((scanner != null) && scanning) {
                LogMgr.debug("LocalMgrImpl", "usr cancel command");
                scanner.stop();
                scanning = false;
            }
        }
    }

    /**
     * Reads "local_sort_type" (default 1): 3 sorts by singer, 2 by time, 1 or any other value by
     * name.
     */
    final Comparator getSortComparator() {
        int sortMode = ConfMgr.getInt("local", "local_sort_type", 1);
        Comparator comparator;
        switch (sortMode) {
            case 3:
                comparator = Music.COMPARATOR_BY_SINGER;
                break;
            case 2:
                comparator = Music.COMPARATOR_BY_TIME;
                break;
            case 1:
                comparator = Music.COMPARATOR_BY_NAME;
                break;
            default:
                comparator = Music.COMPARATOR_BY_NAME;
                break;
        }
        return comparator;
    }

    /**
     * Same result as getPaths(localList): every file path in "local.all", or null before the list
     * is cached.
     */
    private List getAllPaths() {
        if (localList == null) {
            return null;
        } else {
            List arraylist = new ArrayList();
            final Iterator iterator = localList.iterator();
            while (iterator.hasNext()) {
                final Music music = (Music) iterator.next();
                arraylist.add(music.filePath);
            }
            return arraylist;
        }
    }

    @Override
    public final MusicList getCurrentList() {
        return localList;
    }

    @Override
    public final List getArtists() {
        if (!artistsBuilt) {
            buildArtistLists();
        }
        return artistLists;
    }

    @Override
    public final List getPaths() {
        if (!pathsBuilt) {
            buildPathLists();
        }
        return pathLists;
    }

    static {
        // Casts both arguments to MusicList, so it only works on lists of MusicList such as
        // artistLists.
        nameComparator = new Comparator() {

            public int compareTitles(MusicList lhs, MusicList rhs) {
                return PinYinUtility.defCompare(lhs.getTitle(), rhs
                        .getTitle());
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareTitles((MusicList) lhs, (MusicList) rhs);
            }

        };
    }

}
