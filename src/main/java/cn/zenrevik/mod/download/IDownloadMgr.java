package cn.zenrevik.mod.download;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.modulemgr.IModuleBase;
import cn.zenrevik.service.DownloadProxy.Quality;

import java.util.List;

/**
 * 下载管理
 */
public interface IDownloadMgr extends IModuleBase {

    /**
     * 增加一首歌曲下载任务
     *
     * @param music   歌曲信息
     * @param sq      指定的音质
     * @param isOnce  为true时重置Vip提示标记,使Vip提示可再次弹出
     * @return 0 成功
     * -1 未完成列表中已有该歌曲,且音质不低于指定音质
     * -2 该首歌曲已经下载完成,且音质不低于指定音质
     * -3 music为null或不可下载
     */
    int addMusic(Music music, Quality sq, boolean isOnce);

    /**
     * 开始执行下载任务
     *
     * @param task   任务
     * @param isOnce 为true时重置Vip提示标记,使Vip提示可再次弹出
     */
    void startTask(DownloadTask task, boolean isOnce);

    /**
     * 删除一个下载任务
     *
     * @param task 任务
     */
    boolean deleteTask(DownloadTask task);

    /**
     * 增加一组下载任务
     *
     * @param musics 歌曲列表
     * @param sq     指定的音质
     * @return 是否成功设置, false表示全部没有设置成功
     */
    boolean addMusics(List musics, Quality sq);

    /**
     * 执行全部下载任务
     *
     * @param isOnce 为true时重置Vip提示标记,使Vip提示可再次弹出
     */
    boolean startAllTasks(boolean isOnce);

    /**
     * 暂停下载任务
     *
     * @param task
     */
    boolean pauseTask(DownloadTask task);

    /**
     * 删除全部任务
     */
    boolean deleteAllTasks();

    /**
     * 获得下载任务
     *
     * @return DownloadTask列表
     */
    List getTasks();

    /**
     * 获取任务数目
     */
    int getTaskCount();

    /**
     * 暂停全部下载任务
     */
    boolean pauseAllTasks();

}
