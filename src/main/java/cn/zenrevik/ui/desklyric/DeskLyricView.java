/*
 * A TextView subclass that paints two rows of lyrics for the current playback position. The
 * current line is highlighted in the front color up to the sung percentage, and the next line is
 * shown in the back color on the other row. Lines alternate rows by index parity. resume() starts
 * a KwTimer whose onTimer posts an invalidate, so onDraw repaints on a fixed interval until
 * pause() stops it. The constructors must run initData before initAllPaint, because the paints
 * read the size and color that initData chooses.
 */
package cn.zenrevik.ui.desklyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.lyric.ILyrics;
import cn.zenrevik.mod.lyric.LyricsDefine;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

/**
 * Karaoke LRC viewer: the current line is drawn with a color progress,
 * the following line is drawn on the other row.
 */

public class DeskLyricView extends TextView implements KwTimer.Listener {
	public static final String TAG = "DeskLyricView";

	/**
	 * Created in initData and shared by resume() and pause(); each tick only requests a repaint.
	 */
	private KwTimer timer;

	private Paint mMyPaint = null;
	private Paint mBackPaint = null;
	private Paint mShadowPaint = null;
	/**
	 * True only while drawLyrics runs; onDraw skips drawLyrics while it is set, and each return
	 * path of drawLyrics clears it.
	 */
	private boolean mIsDrawing = false;

	/**
	 * Reused on every frame; getPlayInfo fills in lineIndex and percent, which drawLyrics treats
	 * as 0 to 100.
	 */
	private LyricsDefine.LyricsPlayInfo lyricInfo = new LyricsDefine.LyricsPlayInfo();

	private int mFrontColor = 0xff34a0f0;
	private int mBackColor = 0xffffffff;
	private int mShadowColor = 0xff272727;

	private int[] arrFrontColor ;
	private int[] arrTsize ;

	private float mTextSizef = 0;
	private float mLrcY1 = 0; // 第一行歌词所在的高度
	private float mLrcY2 = 0; // 第二行歌词所在的高度
	/**
	 * Clip bounds for the two rows: row one clips from 0 down to mRectY1, row two from mRectY1
	 * down to mRectY2.
	 */
	private float mRectY1 = 0;
	private float mRectY2 = 0;
	private float mMsgY = 0;

	/**
	 * Scroll offsets, zero or negative, for a line wider than the view; each is reset to 0 when
	 * the other row becomes current.
	 */
	private float offSetX2 = 0;
	private float offSetX1 = 0;

	public DeskLyricView(Context ctx) {
		super(ctx);
		initData(ctx);
		initAllPaint();
	}

	public DeskLyricView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initData(ctx);
		initAllPaint();
	}

	public DeskLyricView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		initData(ctx);
		initAllPaint();
	}

	/**
	 * Shows a message when there are no lyrics or no play info. Otherwise it draws the current
	 * line twice, once in the front color and once in the back color, clipped so the split falls
	 * at the sung length. Each text draw is preceded by a shadow copy shifted 1 px right and down.
	 */
	private void drawLyrics(Canvas canvas) {
		mIsDrawing = true;
		String lrc = null;
		float front = 0;
		ILyrics lyrics = ModMgr.getLyricsMgr().getLyrics();
		if (lyrics == null) {
			mIsDrawing = false;
			canvas.drawText("正在搜索歌词...", 1, mMsgY + 1, mShadowPaint);
			canvas.drawText("正在搜索歌词...", 0, mMsgY, mMyPaint);
			return;
		}
		List<String> list = lyrics.getLines();
		// A false return means the position cannot be mapped to a line yet, so a loading message
		// is shown instead.
		if (!lyrics.getPlayInfo(ModMgr.getPlayControl().getCurrentPos(), lyricInfo)) {
			mIsDrawing = false;
			String msg = "正在加载歌词...";
			canvas.drawText(msg, 1, mMsgY + 1, mShadowPaint);
			canvas.drawText(msg, 0, mMsgY, mMyPaint);
			return;
		}
		int frontline = lyricInfo.lineIndex;
		// lineIndex must be a valid index into the sentence list.
		lrc = list.get(frontline);

		float len = this.getSentenceLength(lrc);

		if ((frontline % 2) == 0) {
			this.offSetX2 = 0;
			// need draw in front line
			float front2lenth = (len * lyricInfo.percent) / 100;
			// Scrolling starts only once the line is wider than the view and more than 30 percent
			// has been sung.
			if (len > this.getWidth() && lyricInfo.percent > 30) {
				// recal horizontal offset
				if ((len - this.getWidth() + offSetX1) > 0) {
					// Shifts 7 px left per frame while the line still overflows. For len 500 and
					// width 400, the offset goes 0, -7, ..., -98, -105 and then stops, because 100
					// - 105 is no longer > 0.
					offSetX1 -= 7;
				}
				canvas.save();
				canvas.clipRect(0, 0, offSetX1 + front2lenth, mRectY1);
				canvas.drawText(lrc, offSetX1 + 1, mLrcY1 + 1, mShadowPaint);
				canvas.drawText(lrc, offSetX1, mLrcY1, mMyPaint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(front2lenth + offSetX1, 0, len, mRectY1);
				canvas.drawText(lrc, offSetX1 + 1, mLrcY1 + 1, mShadowPaint);
				canvas.drawText(lrc, offSetX1, mLrcY1, mBackPaint);
				canvas.restore();
			} else {
				canvas.save();
				canvas.clipRect(0, 0, front2lenth, mRectY1);
				canvas.drawText(lrc, 1, mLrcY1 + 1, mShadowPaint);
				canvas.drawText(lrc, 0, mLrcY1, mMyPaint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(front2lenth, 0, len, mRectY1);
				canvas.drawText(lrc, 1, mLrcY1 + 1, mShadowPaint);
				canvas.drawText(lrc, 0, mLrcY1, mBackPaint);
				canvas.restore();
			}
			// Previews the next line on row two, right-aligned; an empty line is shown as dots so
			// the row is not blank.
			if ((frontline + 1) < list.size()) {
				lrc = list.get(frontline + 1);
				if (lrc.equals("")) {
					lrc = "......";
				}
				float l = this.getPositionToLeft(lrc);
				canvas.drawText(lrc, l + 1, mLrcY2 + 1, mShadowPaint);
				canvas.drawText(lrc, l, mLrcY2, mBackPaint);
			}
		} else {
			// need draw in second line
			this.offSetX1 = 0;
			// position to left
			float left = this.getPositionToLeft(lrc);
			// Same percent-to-pixels step as for row one, measured from left rather than 0.
			front = (len * lyricInfo.percent) / 100;

			if (len > this.getWidth() && lyricInfo.percent > 30) {
				// recal horizontal offset
				if ((len - this.getWidth() + offSetX2) > 0) {
					offSetX2 -= 7;
				}
				canvas.save();
				canvas.clipRect(left, mRectY1, left + front + offSetX2, mRectY2);
				canvas.drawText(lrc, left + offSetX2 + 1, mLrcY2 + 1, mShadowPaint);
				canvas.drawText(lrc, left + offSetX2, mLrcY2, mMyPaint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(left + front + offSetX2, mRectY1, left + len, mRectY2);
				canvas.drawText(lrc, left + offSetX2 + 1, mLrcY2 + 1, mShadowPaint);
				canvas.drawText(lrc, left + offSetX2, mLrcY2, mBackPaint);
				canvas.restore();
			} else {
				canvas.save();
				canvas.clipRect(left, mRectY1, left + front, mRectY2);
				canvas.drawText(lrc, left + 1, mLrcY2 + 1, mShadowPaint);
				canvas.drawText(lrc, left, mLrcY2, mMyPaint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(left + front, mRectY1, left + len, mRectY2);
				canvas.drawText(lrc, left + 1, mLrcY2 + 1, mShadowPaint);
				canvas.drawText(lrc, left, mLrcY2, mBackPaint);
				canvas.restore();
			}

			// The following line is previewed on row one at x 0.
			if ((frontline + 1) < list.size()) {
				lrc = list.get(frontline + 1);
				if (lrc.equals("")) {
					lrc = "......";
				}
				canvas.drawText(lrc, 1, mLrcY1 + 1, mShadowPaint);
				canvas.drawText(lrc, 0, mLrcY1, mBackPaint);
			}
		}
		mIsDrawing = false;
	}

	/**
	 * Returns the x that right-aligns the trimmed text. For example, width 480 and text 300 px
	 * give 180; text at least as wide as the view gives 0.
	 */
	private float getPositionToLeft(String lrc) {
		float left = 0;
		float len = this.getSentenceLength(lrc.trim());
		if (len < this.getWidth()) {
			left = this.getWidth() - len;
		}
		return left;
	}

	/**
	 * Measured with the front paint only; all three paints share one text size, so the width holds
	 * for each of them.
	 */
	private float getSentenceLength(String sentence) {
		sentence = sentence.trim();
		return mMyPaint.measureText(sentence);
	}

	private void initAllPaint() {
		setFrontPaint();
		setBackPaint();
		setShadowPaint();
	}

	private void initData(Context ctx) {
		this.timer = new KwTimer(this);

		arrFrontColor = ctx.getResources().getIntArray(R.array.desk_lyric_front_color_value);

		arrTsize = ctx.getResources().getIntArray(R.array.desklyr_text_size_default_value);
		mMsgY = ScreenUtility.dip2px(this.getContext(), 80);

		mLrcY1 = ScreenUtility.dip2px(this.getContext(), 50);
		mLrcY2 = ScreenUtility.dip2px(this.getContext(), 110);
		mRectY1 = ScreenUtility.dip2px(this.getContext(), 60);
		mRectY2 = ScreenUtility.dip2px(this.getContext(), 120);

		// A missing setting reads as LRC_TEXT_SIZE_DEFAULT and falls back to the middle size.
		int sizid = (int) ConfMgr.getLong("", "desk_lrc_text_size", DeskLyricController.LRC_TEXT_SIZE_DEFAULT);
		try {
			if (sizid >= 0 && sizid <= 2) {
				mTextSizef = arrTsize[sizid];
			} else {
				mTextSizef = arrTsize[DeskLyricController.LRC_TEXT_SIZE_MID];
			}
		} catch (IndexOutOfBoundsException e) {
			arrTsize = ctx.getResources().getIntArray(R.array.desklyr_text_size_default_value);
			if (arrTsize.length == 3) {
				mTextSizef = arrTsize[DeskLyricController.LRC_TEXT_SIZE_MID];
			} else {
				mTextSizef = 25;
			}
		}

		// Same scheme for colors: ids 0 to 4 index a five-entry array, otherwise blue or the
		// built-in default is used.
		int colorid = (int) ConfMgr.getLong("", "desk_lrc_text_color", DeskLyricController.LRC_COLOR_DEFAULT);
		try {
			if (colorid >= 0 && colorid <= 4) {
				mFrontColor = arrFrontColor[colorid];
			} else {
				mFrontColor = arrFrontColor[DeskLyricController.LRC_COLOR_BLUE];
			}
		} catch (IndexOutOfBoundsException e) {
			arrFrontColor = ctx.getResources().getIntArray(R.array.desk_lyric_front_color_value);
			if (arrFrontColor.length == 5) {
				mFrontColor = arrFrontColor[DeskLyricController.LRC_COLOR_BLUE];
			} else {
				mFrontColor = 0xff34a0f0;
			}
		}

	}

	private void initPaint(Paint pt) {
		pt.setAntiAlias(true);
		pt.setTextSize(mTextSizef);
	}

	private void setBackPaint() {
		if (null == mBackPaint) {
			mBackPaint = new Paint();
		}
		initPaint(mBackPaint);
		mBackPaint.setColor(mBackColor);
	}

	private void setFrontPaint() {
		if (null == mMyPaint) {
			mMyPaint = new Paint();
		}
		initPaint(mMyPaint);
		mMyPaint.setColor(mFrontColor);
	}

	private void setShadowPaint() {
		if (null == mShadowPaint) {
			mShadowPaint = new Paint();
		}
		initPaint(mShadowPaint);
		mShadowPaint.setColor(mShadowColor);
	}

	private void updateLrcView() {
		// postInvalidate may be called off the UI thread, so timer callbacks can request a redraw
		// directly.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// SEARCHING shows a searching message, while INITIALIZATION, FAIL and CANCEL show a fixed
		// prompt. Any other status draws the lyrics.
		LyricsDefine.LyricsSearchStatus searchStatus = ModMgr.getLyricsMgr().getSearchStatus();
		if (searchStatus == LyricsDefine.LyricsSearchStatus.SEARCHING) {
			canvas.drawText("正在搜索歌词...", 1, mMsgY + 1, mShadowPaint);
			canvas.drawText("正在搜索歌词...", 0, mMsgY, mMyPaint);
		} else if (searchStatus == LyricsDefine.LyricsSearchStatus.INITIALIZATION || searchStatus == LyricsDefine.LyricsSearchStatus.FAIL || searchStatus == LyricsDefine.LyricsSearchStatus.CANCEL) {
			canvas.drawText("听音乐 用示例播放器", 1, mMsgY + 1, mShadowPaint);
			canvas.drawText("听音乐 用示例播放器", 0, mMsgY, mMyPaint);
		} else if (!mIsDrawing) {
			drawLyrics(canvas);
		}

	}

	@Override
	public void onTimer(KwTimer t) {
		updateLrcView();
	}

	void pause() {
		timer.stop();
	}

	void resume() {
		// Repaints every 50 timer units until pause() is called.
		timer.start(50);
	}

	public void setLrcColor(int index) {
		// The index selects an entry of arrFrontColor directly; only the front paint changes.
		this.mFrontColor = arrFrontColor[index];
		mMyPaint.setColor(mFrontColor);
		this.postInvalidate();
	}

	public void setTextSize(int fontid) {
		// All three paints get the new size so the measured widths and the clip bounds still match
		// the drawn text; requestLayout lets the view re-measure.
		this.mTextSizef = (float) arrTsize[fontid];
		mMyPaint.setTextSize(mTextSizef);
		mBackPaint.setTextSize(mTextSizef);
		mShadowPaint.setTextSize(mTextSizef);
		this.postInvalidate();
		requestLayout();
	}
}
