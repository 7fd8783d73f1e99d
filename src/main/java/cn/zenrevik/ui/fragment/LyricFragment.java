package cn.zenrevik.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILyricActionObserver;
import cn.zenrevik.core.observers.IMainLayoutObserver;
import cn.zenrevik.kwmusichd.R;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;

/**
 * The lyric tab, drawn over the now-playing background: the playing song's lyrics with the
 * current line highlighted, either all lines around it (full screen) or the current and the next
 * line at the bottom (enjoy mode). Full-screen lyrics can be dragged to read ahead; a tap shows or
 * hides the play panels.
 */
public class LyricFragment extends Fragment implements ILyricActionObserver, KwTimer.Listener {
    private LyricView lyricView;
    private KwTimer timer;
    private boolean fullScreen = true;
    private volatile boolean dragging = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int textSize = getResources().getInteger(R.integer.lyric_textSize);
        // Lines are wrapped to the screen with the same size as they are drawn.
        ModMgr.getLyricsMgr().setDefaultLyricCount(textSize);
        lyricView = new LyricView(getActivity(), ScreenUtility.sp2px(textSize) + 2);
        fullScreen = ConfMgr.getBoolean("nowplay", "lyric_fullscreen", true);
        MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LYRICSACTION, this);
        // New lyrics, the position and the search state are all picked up by redrawing.
        timer = new KwTimer(this);
        timer.start(100);
        return lyricView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            timer.stop();
        } else {
            timer.start(100);
        }
    }

    @Override
    public void onDestroyView() {
        timer.stop();
        MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LYRICSACTION, this);
        super.onDestroyView();
    }

    @Override
    public void onTimer(KwTimer t) {
        lyricView.postInvalidate();
    }

    @Override
    public void ILyricActionObserver_LineNumSet(boolean full) {
        fullScreen = full;
        lyricView.postInvalidate();
    }

    @Override
    public boolean ILyricActionObserver_isDragging() {
        return dragging;
    }

    class LyricView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final LyricsDefine.LyricsPlayInfo playInfo = new LyricsDefine.LyricsPlayInfo();
        private final int grayColor;
        private float downY;
        private float dragOffset;

        LyricView(Context context, float textSize) {
            super(context);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            grayColor = context.getResources().getColor(R.color.lyric_gray);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The wrapped lyrics fit the screen; the unwrapped ones stand in until they arrive.
            ILyrics lyrics = ModMgr.getLyricsMgr().getSubLyrics();
            if (lyrics == null) lyrics = ModMgr.getLyricsMgr().getLyrics();
            List lines = lyrics == null ? null : lyrics.getLines();
            float x = getWidth() / 2f, lineHeight = paint.getTextSize() * 1.8f;
            boolean searching = ModMgr.getLyricsMgr().getSearchStatus() == LyricsDefine.LyricsSearchStatus.SEARCHING;
            if (searching || lines == null || lines.isEmpty()) {
                paint.setColor(Color.WHITE);
                canvas.drawText(searching ? "正在搜索歌词..." : "暂无歌词", x, getHeight() / 2f, paint);
                return;
            }
            // Before the first line nothing is highlighted and the first line waits in the middle.
            int current = lyrics.getPlayInfo(ModMgr.getPlayControl().getCurrentPos(), playInfo) ? playInfo.lineIndex : -1;
            int first = fullScreen ? 0 : Math.max(current, 0);
            int last = fullScreen ? lines.size() - 1 : Math.min(first + 1, lines.size() - 1);
            float top = fullScreen ? getHeight() / 2f - Math.max(current, 0) * lineHeight + dragOffset : getHeight() - 2.5f * lineHeight;
            for (int i = first; i <= last; i++) {
                float y = top + (i - first) * lineHeight;
                if (y < -lineHeight || y > getHeight() + lineHeight) continue;
                paint.setColor(i == current ? Color.WHITE : grayColor);
                canvas.drawText((String) lines.get(i), x, y, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (!fullScreen || Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop())) break;
                dragging = true;
                dragOffset = event.getY() - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a drag the lyrics go back to the playing line.
                if (!dragging && event.getAction() == MotionEvent.ACTION_UP) {
                    MessageManager.getInstance().send(MessageID.OBSERVER_MAINLAYOUT, new MessageManager.Caller<IMainLayoutObserver>() {
                        @Override
                        public void call() {
                            ob.IMainLayoutOb_ChangeFloatState(false);
                        }
                    });
                }
                dragging = false;
                dragOffset = 0;
                invalidate();
                break;
            }
            return true;
        }
    }
}
