/*
 * Vertical index strip of A–Z plus "#". Each touch's y position is mapped to a section, which is
 * reported to a listener and to an optional overlay TextView and highlighted on the next draw.
 * onSizeChanged builds mIndexbarRect, which both touch handling and drawing read, so layout must
 * happen before either. setChoose lets outside code mark a letter as selected.
 */
package cn.zenrevik.ui.mine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.log.LogMgr;

/**
 * Description: 侧边索引栏<br>
 */
public class SideBar extends View {


    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // 25 dp converted to pixels with the screen density.
        mIndexbarWidth = 25 * mDensity;
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mDensity = context.getResources().getDisplayMetrics().density;
        mIndexbarWidth = 25 * mDensity;
    }

    public SideBar(Context context) {
        super(context);
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mDensity = context.getResources().getDisplayMetrics().density;
        mIndexbarWidth = 25 * mDensity;
    }

    /**
     * 侧边栏字符
     */
    public String[] mSections = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z", "#"};
    /**
     * 正在触摸的
     */
    private int mChoose = -1;
    /**
     * 画笔
     */
    private Paint paint = new Paint();

    /**
     * 提示文字控件
     */
    private TextView mTextDialog;

    private final float mDensity;
    private final float mIndexbarWidth;
    private final float mIndexbarMargin = 0;
    private int mViewWith;
    private int mViewHeight;
    private RectF mIndexbarRect;
    float mScaledDensity = 1.0f;
    private boolean mIsIndexing = false;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /**
     * Each section gets an equal slice of the strip's height. For example, a 540 px strip with 27
     * sections gives 20 px slices, so y = 45 maps to index 2 ("C"). Any y at or below the bottom
     * edge maps to the last section. A y far enough above the top gives a negative index, which
     * callers reject with their range checks.
     */
    private int getIndexByPoint(float y) {
        return y < mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin ?
                (int) ((y - mIndexbarRect.top - mIndexbarMargin) / ((mIndexbarRect.height() - mIndexbarMargin * 2) / mSections.length))
                : mSections.length - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean processed=false;
        // mChoose is updated on every event, even when no listener is set.
        mChoose=getIndexByPoint(event.getY());
        OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // With no listener nothing is handled and the method returns false.
        if (listener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogMgr.debug("SideBar", "ActionDown");
                    mIsIndexing = true;
                    if (mChoose >= 0 && mChoose < mSections.length) {
                        listener.onTouchingLetterChanged(mSections[mChoose]);
                    }
                    if (mTextDialog != null && mChoose >= 0 && mChoose < mSections.length) {
                        mTextDialog.setText(mSections[mChoose]);
                        mTextDialog.setVisibility(VISIBLE);
                    }
                    invalidate();
                    processed=true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogMgr.debug("SideBar", "ActionMove");
                    // Moves only count after a DOWN on this view started indexing.
                    if (mIsIndexing) {
                        if (mChoose >= 0 && mChoose < mSections.length) {
                            listener.onTouchingLetterChanged(mSections[mChoose]);
                        }
                        if (mTextDialog != null && mChoose >= 0 && mChoose < mSections.length) {
                            mTextDialog.setText(mSections[mChoose]);
                            mTextDialog.setVisibility(VISIBLE);
                        }
                        invalidate();
                        processed=true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    LogMgr.debug("SideBar", "ActionUP");
                    // Lifting the finger clears the selection and hides the overlay, then tells
                    // the listener the gesture ended.
                    if (mIsIndexing) {
                        processed=true;
                        mIsIndexing = false;
                        mChoose = -1;
                        invalidate();
                        if (mTextDialog != null) {
                            mTextDialog.setVisibility(INVISIBLE);
                        }
                        listener.onThouchFinish();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    LogMgr.debug("SideBar", "ActionCancel");
                    // A cancel always clears the selection and overlay, but reports the end of the
                    // gesture only if indexing was under way.
                    mChoose = -1;
                    invalidate();
                    if (mTextDialog != null) {
                        mTextDialog.setVisibility(INVISIBLE);
                    }
                    if (mIsIndexing) {
                        mIsIndexing = false;
                        listener.onThouchFinish();
                    }
                    break;

            }

        }
        return processed;
    }


    public TextView getTextView() {
        return mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This local Paint hides the field of the same name.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        if (mChoose >= 0) {
            // An alpha of 64 draws a translucent dark background only while a letter is touched.
            paint.setAlpha(64);
            canvas.drawRect(mIndexbarRect, paint);
        }
        paint.setAntiAlias(true);


        Paint paint3 = new Paint();
        paint3.setAlpha(255);
        paint3.setAntiAlias(true);
        paint3.setTextSize(15 * mScaledDensity);
        float textHeight = paint3.descent() - paint3.ascent();
        float itemHeight = (mIndexbarRect.height()) / mSections.length;
        // Offset that centers the text vertically in its slice. The baseline is the slice top plus
        // this offset minus the ascent, which is negative. For example, a 20 px slice and 18 px
        // text give a 1 px offset.
        float start = (itemHeight - textHeight) / 2;
        for (int i = 0; i < mSections.length; i++) {
            // While touching, the chosen letter is dark blue and the others grey. Otherwise all
            // letters are white.
            if (mChoose >= 0) {
                if (mChoose == i) {
                    paint3.setColor(0xFF004488);
                } else {
                    paint3.setColor(0xFF888888);
                }
            } else {
                paint3.setColor(0xFFFFFFFF);
            }
            canvas.drawText(mSections[i], (mIndexbarRect.width() / 2) - paint3.measureText(mSections[i]) / 2, mIndexbarRect.top + i
                    * itemHeight + start - paint3.ascent(), paint3);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWith = w;
        mViewHeight = h;
        mIndexbarRect = new RectF(0, 0, mViewWith - mIndexbarMargin, mViewHeight);

    }

    /**
     * 向外公开的方法
     *
     * @param onTouchingLetterChangedListener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 设置
     *
     * @param textDialog
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setChoose(char s){
        // char arithmetic is unsigned, so a character before 'A' wraps to a large value and fails
        // the bound check. For example, '#' gives 65506 and is ignored, so "#" cannot be chosen
        // this way.
        char c = (char) (s - 'A');
        if(c < mSections.length){
            mChoose = c;
        }
    }

    /**
     *	Description:		接口，索引栏触摸时的响应监听	<br>
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);

        public void onThouchFinish();
    }
}
