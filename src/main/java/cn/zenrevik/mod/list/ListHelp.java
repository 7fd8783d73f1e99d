/*
 * Static type checks and batch updates for the download-finished list and the three local lists.
 * The type checks classify a ListType. The notify and report methods pass a song or a batch to the
 * list manager under the fixed names of those lists, and do nothing unless the manager is ready.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.modulemgr.ModMgr;

import java.util.List;

/**
 * 该类有一些和列表模块相关的操作，如本地、下载列表的判断等等
 */
public class ListHelp {

    /**
     * 判断一个列表是不是本地列表或者下载列表
     */
    public static boolean isLocalOrDownloadList(MusicList list) {
        // list must not be null; only its type is checked.
        return isLocalOrDownloadType(list.getType());
    }
    
    /**
     * Same as isLocalOrDownloadType but without LIST_DOWNLOAD_FINISHED; null gives false.
     */
    public static boolean isLocalType(ListType type) {
        if(type == null) {
            return false;
        }
        return type == ListType.LIST_LOCAL_ALL
                || type == ListType.LIST_LOCAL_ARTIST
                || type == ListType.LIST_LOCAL_PATH;
    }

    /**
     * 判断一个列表类型是不是本地列表或者下载列表
     *
     */
    public static boolean isLocalOrDownloadType(ListType type) {
        // A null type gives false rather than an exception.
        if (type == null) {
            return false;
        }
        return type == ListType.LIST_DOWNLOAD_FINISHED
                || type == ListType.LIST_LOCAL_ALL
                || type == ListType.LIST_LOCAL_ARTIST
                || type == ListType.LIST_LOCAL_PATH;
    }

    /**
     * 对下载完成列表和三个本地列表处理一首歌，列表Mgr未Ready时返回false
     */
    public static boolean notifyMusicChanged(Music music) {
        // Returns true only for non-null music when the manager is ready. The song is taken out
        // of the four lists; the names are the manager's keys for the download and local lists.
        if(music == null){
            return false;
        }
        // The results of removeMusic are ignored, so true does not mean the song was in any of the
        // lists.
        if(ModMgr.getListMgr().isReady()){
            ModMgr.getListMgr().removeMusic("download.finish", music);
            ModMgr.getListMgr().removeMusic("local.all", music);
            ModMgr.getListMgr().removeMusic("local.artist", music);
            ModMgr.getListMgr().removeMusic("local.path", music);
        } else {
            return false;
        }
        return true;

    }

    /**
     * 对下载完成列表和三个本地列表处理一组歌，列表Mgr未Ready时返回false
     */
    public static boolean notifyMusicsChanged(List musics) {
        // Batch form: countMusics takes the songs out of the same four lists. The counts are
        // discarded.
        if(musics == null){
            return false;
        }
        if(ModMgr.getListMgr().isReady()){
            ModMgr.getListMgr().countMusics("download.finish", musics);
            ModMgr.getListMgr().countMusics("local.all", musics);
            ModMgr.getListMgr().countMusics("local.artist", musics);
            ModMgr.getListMgr().countMusics("local.path", musics);
        } else {
            return false;
        }
        return true;

    }

    /**
     * 对三个本地列表处理一组歌，并打印各列表删除的歌曲数
     */
    public static boolean reportDeleteCounts(List musics) {
        // Unlike notifyMusicsChanged, this leaves the download list alone and logs the result of
        // each countMusics call, in the order all, artist, path. Returns false for a null batch or
        // while the manager is not ready.
        if(musics == null){
            return false;
        }
        if(ModMgr.getListMgr().isReady()){
            LogMgr.log("ListHelp", "All删除了几首歌：" + ModMgr.getListMgr().countMusics("local.all", musics));
            LogMgr.log("ListHelp", "Artist删除了几首歌：" + ModMgr.getListMgr().countMusics("local.artist", musics));
            LogMgr.log("ListHelp", "Path删除了几首歌：" + ModMgr.getListMgr().countMusics("local.path", musics));
        } else {
            return false;
        }
        return true;

    }
    
}
