package cn.zenrevik.service;

/**
 * Receives the events of one download task, on the Handler given to addTask (the main thread
 * when none was given).
 */
public interface DownloadDelegate {

    enum ErrorCode {
        SUCCESS, ANTISTEALING_FAILED, NO_NET, OTHERS, NET_ERROR, IO_ERROR, NO_SDCARD, ONLYWIFI, NOSPACE
    }

    /** Where the data comes from: a complete file on the device, or the network. */
    enum DataSrc {
        LOCAL_FULL, NET
    }

    /** Details of the HTTP transfer, kept by the player for its log. */
    class HttpInfo {
    }

    /**
     * @param cacheFile     file the data is written to
     * @param bitrate       kbit/s of the file
     */
    void DownloadDelegate_Start(int taskId, String url, String cacheFile, int totalLen, int downloadedLen, int bitrate,
            DataSrc dataSrc, HttpInfo httpInfo);

    /** @param speed kb (1024 bytes) per second, as the download list shows it */
    void DownloadDelegate_Progress(int taskId, int totalLen, int downloadedLen, float speed);

    void DownloadDelegate_Finish(int taskId, ErrorCode errorCode, String savePath);
}
