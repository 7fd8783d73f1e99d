package cn.zenrevik.mod.download;

/**
 * State of a song or MV download task.
 */
public enum DownloadState {
    Waiting, Preparing, Downloading, Paused, Failed, Finished
}
