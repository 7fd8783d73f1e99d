/*
 * Keeps an in-memory list of finished MV downloads that mirrors the finished rows in
 * MVCacheDBHelper. loadDownedMvList, which init2 calls, must run before the other methods, because
 * it sets dbHelper and musicList and fills the list newest first. addDownloadedMv writes a stamped
 * copy through addDownTask and puts it at the front of the list only when the insert succeeds.
 * deleteDownloadedMv removes the local file, the list entry and the database row, all matched by
 * rid plus quality.
 */
package cn.zenrevik.mod.mvcache.db;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwFileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MVCacheDownloadMgrImpl implements IMVCacheDownloadMgr {
    /**
     * Raw list of Music, newest first. Null until loadDownedMvList runs.
     */
    List musicList;
    MVCacheDBHelper dbHelper;

    @Override
    public void init2() {
        loadDownedMvList();
    }

    @Override
    public void destroy() {
        release();
    }

    @Override
    public void release() {
    }

    @Override
    public void loadDownedMvList() {
        dbHelper = MVCacheDBHelper.getInstance();
        musicList = new ArrayList();

        loadDownloadedFromDb();
        int count = musicList.size();
        LogMgr.d("MVCache", "loadDownedMvList -------count:-" + count + "----------");
    }

    private void loadDownloadedFromDb() {
        this.dbHelper.fillDownloadedMusics(musicList);
    }

    /**
     * Returns the first entry with this rid, whatever its quality.
     */
    private Music findMusicById(long rid) {
        if (musicList != null) {
            Iterator iterator = musicList.iterator();

            Music music = null;
            while (iterator.hasNext()) {
                music = (Music) iterator.next();
                if (music.rid == (rid)) {
                    return music;
                }
            }
        }
        return null;
    }

    /**
     * Matches rid and quality together. A null quality matches only entries whose mvQuality is
     * also null.
     */
    private Music findMusicById(long rid, String quality) {
        if (musicList != null) {
            for (Object o : musicList) {
                Music music = (Music) o;
                if (music.rid == rid && (quality == null ? music.mvQuality == null : quality.equals(music.mvQuality))) {
                    return music;
                }
            }
        }
        return null;
    }

    @Override
    public void deleteDownloadedMv(Music mv, String downQuality) {
        if (mv == null) {
            return;
        }
        // The in-memory lookup and the db delete both use rid plus downQuality.
        Music findByRid = findMusicById(mv.rid, downQuality);
        if (findByRid != null) {
            KwFileUtils.deleteFile(findByRid.filePath);// 删除本地MV文件
            musicList.remove(findByRid);
        }
        // The database delete runs even when no in-memory entry matched, so a stale row is still
        // removed.
        dbHelper.deleteDownTask(mv.rid, downQuality);
    }

    @Override
    public boolean addDownloadedMv(Music mv, String downQuality, String filepath) {
        if (mv == null) {
            return false;
        }
        // Path, quality and date are set on the result of mv.copy(), not on mv itself.
        Music cacheMusic = mv.copy();
        cacheMusic.filePath = (filepath);
        cacheMusic.mvQuality = (downQuality);
        cacheMusic.createDate = (new KwDate()); // 下载日期
        long ret = dbHelper.addDownTask(cacheMusic);
        // Only a positive row id counts as success: addDownTask returns 0 or -1 otherwise. A
        // failed insert therefore leaves the list unchanged. Adding at index 0 keeps the list
        // newest first, the same order fillDownloadedMusics loads.
        if (ret > 0) {

            musicList.add(0, cacheMusic);
        }
        LogMgr.d("MVCache", "addDownloadMVFile -------ret:-" + ret + "----------");
        return ret > 0 ? true : false;

    }
}
