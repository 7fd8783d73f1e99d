/*
 * Factory returning a new strategy for each download type.
 */
package cn.zenrevik.service.downloader.strategies;

import cn.zenrevik.service.DownloadProxy.DownType;

/**
 * 获取Strategy的Factory类
 */
public class StrategyCreator {

    public static final IStrategy createStrategy(DownType type) {
        // A new instance per call matters because PlayMusicStrategy keeps per-task state in
        // fields. RADIO and PREFETCH both get the base music strategy. Any other type returns
        // null, and a null type throws NullPointerException at the switch.
        switch (type) {
            case PLAY:
                return new PlayMusicStrategy();
            case SONG:
                return new DownloadMusicStrategy();
            case RADIO:
                return new MusicStrategyBase();
            case DOWNMV:
                return new DownMVStrategy();
            case PREFETCH:
                return new MusicStrategyBase();
            case FILE:
                return new FileStrategyBase();
        }
        return null;
    }
}
