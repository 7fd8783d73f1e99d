package cn.zenrevik.service;

/**
 * Playback events of one controller, delivered on the main thread (BasePlayCtrl posts them).
 */
public interface PlayDelegate {
    enum ErrorCode {
        SUCCESS, UNKNOWN, NETWORK_ERROR, NO_NETWORK, IO_ERROR, NO_SDCARD, ONLYWIFI, NO_SPACE, DECODE_FAILE, NO_DECODER,
        DOWNWHENPLAY
    }

    void onPlayStart(long realStartTime);

    void onPlayPause();

    void onPlayResume();

    void onPlayBuffering();

    void onPlayBufferingFinish();

    void onPlayProgress(int totalTime, int currentTime, int bufferTime);

    /**
     * end is true when the track played to its end.
     */
    void onPlayStop(boolean end, String savePath);

    void onPlayError(ErrorCode errorCode);

    void onSaveFile(String path);
}
