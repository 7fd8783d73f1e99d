/*
 * Builds a dialog fragment with an optional header and title, a message, a custom content view and
 * up to three buttons, all drawn from one layout resource. Setters store their values in fields,
 * and where the widget already exists they also push the value into it. onCreateView inflates
 * layoutId, and init then copies the stored state into the views, so most settings may be made
 * before the dialog is shown. Button texts, text resource ids and listeners sit in SparseArrays
 * keyed by the which constants. One shared View.OnClickListener maps view ids back to those keys
 * and handles dismissal.
 */
package cn.zenrevik.ui.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.kwmusichd.R;

import java.lang.reflect.Field;

public class BaseDialogFragment extends KwDialogFragment {

    public static final String TAG_BASE = "BASE DIALOG";

    /**
     * These share the values of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
     * BUTTON_NEUTRAL, and they are the keys of every button SparseArray below.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;
    public static final int BUTTON_NETRUAL = -3;
    public static final int BUTTON_1 = BUTTON_POSITIVE;
    public static final int BUTTON_2 = BUTTON_NEGATIVE;
    public static final int BUTTON_3 = BUTTON_NETRUAL;

    private String mStrTitle;
    private String mStrMessage;
    /**
     * Read only once, in onCreateView, so subclasses must change it through setLayoutId before the
     * view is created.
     */
    private int layoutId = R.layout.dialog_fragment_base;
    private TextView mTitleTextView;
    private View mHeaderView;
    private TextView mMassageTextView;
    private LinearLayout mContentView;
    private View mAddedContentView;
    private boolean mIsShowBack = true;
    private CheckBox notShowAgainTip;

    private View buttonGroup = null;
    /**
     * Negative means no content layout; init inflates it only when it is greater than zero.
     */
    private int mContentLayoutId = -1;
    private boolean mIsShowHeader = true;
    private boolean isShowNotShowAgainTip = false;
    /**
     * Keyed by which (-1, -2 or -3); a null entry makes a click dismiss the dialog instead of
     * calling back.
     */
    SparseArray mOnclickListeners = new SparseArray();
    private SparseArray mButtonTexts = new SparseArray();
    private SparseArray mButtons = new SparseArray();
    private SparseArray mButtonTextIds = new SparseArray();
    protected onBackClickListener onBackClickListener;
    /**
     * When true, every button click dismisses the dialog after its listener has run.
     */
    boolean mDefualtDismiss = true;
    private OnDismissListener onDismissListener;

    private View mNegativeSeparators = null;
    private View mNeutralSeparators = null;
    private View mBack;
    private OnDialogViewCreateListener mOnDialogViewCreateListener;

    /**
     * Order matters here: mContentView and mBack are looked up before setContentView and
     * setShowBack run, so a content view or back setting stored earlier is applied now. The
     * separators are looked up before initButton, which may make them visible.
     */
    private void init(View view) {

        notShowAgainTip = (CheckBox) view.findViewById(R.id.cb_not_show);
        if (notShowAgainTip != null)
            if (isShowNotShowAgainTip) {
                notShowAgainTip.setVisibility(View.VISIBLE);
            } else {
                notShowAgainTip.setVisibility(View.GONE);
            }

        mContentView = (LinearLayout) view.findViewById(R.id.dialog_content);
        if (mContentLayoutId > 0) {
            mAddedContentView = LayoutInflater.from(getActivity()).inflate(mContentLayoutId, null);
        }
        mBack = view.findViewById(R.id.dialog_header_exit);
        if (mBack != null) {
            mBack.setOnClickListener(mButtonClickLister);
        }
        setShowBack(mIsShowBack);
        setContentView(mAddedContentView);
        mHeaderView = view.findViewById(R.id.dialog_header);
        if (mHeaderView != null) {
            if (mIsShowHeader) {
                mHeaderView.setVisibility(View.VISIBLE);
            } else {
                mHeaderView.setVisibility(View.GONE);
            }
            mTitleTextView = (TextView) view.findViewById(R.id.dialog_header_title);
            if (mTitleTextView != null) {
                mTitleTextView.setText(mStrTitle);
            }
        }
        mMassageTextView = (TextView) view.findViewById(R.id.dialog_message);
        if (mMassageTextView != null) {
            mMassageTextView.setText(mStrMessage);

        }
        buttonGroup = view.findViewById(R.id.button_group);
        // The layout must contain button_group. It starts hidden, and initButton shows it only
        // when at least one button has text.
        buttonGroup.setVisibility(View.GONE);
        mNegativeSeparators = view.findViewById(R.id.negative_separators);
        mNeutralSeparators = view.findViewById(R.id.neutral_separators);
        initButton(view, R.id.button_positive, BUTTON_POSITIVE);
        initButton(view, R.id.button_negative, BUTTON_NEGATIVE);
        initButton(view, R.id.button_neutral, BUTTON_NETRUAL);


    }

    /**
     * Text comes from mButtonTexts first, then from a stored string resource id (the default -1
     * means none). For example, setButton(BUTTON_NEGATIVE, resId) called before attach stores only
     * the id; here it resolves to text, which shows the negative separator, the button and the
     * group. A button with no text keeps its layout visibility.
     */
    private void initButton(View contentView, int buttonId, int which) {
        Button button = (Button) contentView.findViewById(buttonId);
        if (button == null)
            return;
        mButtons.append(which, button);
        button.setOnClickListener(mButtonClickLister);
        String text = (String) mButtonTexts.get(which);
        if (text == null) {
            int tid = (Integer) mButtonTextIds.get(which, -1);
            if (tid > 0)
                text = getActivity().getString(tid);
        }
        if (text != null) {
            if (buttonId == R.id.button_negative && mNegativeSeparators != null)
                mNegativeSeparators.setVisibility(View.VISIBLE);
            else if (buttonId == R.id.button_neutral && mNeutralSeparators != null)
                mNeutralSeparators.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            buttonGroup.setVisibility(View.VISIBLE);
        }
    }


    public void dismiss() {
        try {
            // dismissAllowingStateLoss is used, and any exception is caught and ignored, so
            // dismiss can be called at any point in the lifecycle without propagating errors.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    public boolean isChecked() {
        // False unless the tip was enabled before init, exists in the layout, and is checked.
        return isShowNotShowAgainTip && notShowAgainTip != null ? notShowAgainTip.isChecked() : false;
    }

    public boolean isDefualtDismiss() {
        return mDefualtDismiss;
    }

    public boolean isShowBack() {
        return mIsShowBack;
    }

    /**
     * The base dialog has no inner view to report, so the listener gets null; the dialog is then
     * dismissed whether or not a listener is set.
     */
    protected void onBackClick() {
        if (onBackClickListener != null)
            onBackClickListener.onBackClick(null);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform dialog title so the layout's own header is the only title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is ignored and the layout is inflated without a parent. init runs before
        // the create listener, so that listener sees views already filled in.
        View v = inflater.inflate(layoutId, null);
        init(v);
        if (mOnDialogViewCreateListener != null)
            mOnDialogViewCreateListener.onCreate(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflectively sets the support Fragment's private mChildFragmentManager field to null
            // after detach; if the field is absent or inaccessible this throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    /**
     * No super call, so nothing is written to the saved state for this fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void setButton(int which, int resId) {
        setButton(which, resId, null);
    }

    /**
     * Only ids greater than zero are accepted. The id and listener are recorded so that initButton
     * can resolve the text later. If an activity is already attached, the text is resolved now and
     * passed to the String overload, which records the listener again along with the text.
     */
    public void setButton(int which, int resId, OnClickListener dialogClickListener) {

        if (resId > 0) {
            mButtonTextIds.append(which, resId);
            mOnclickListeners.append(which, dialogClickListener);
            Activity activity = getActivity();
            if (activity != null) {
                String text = activity.getString(resId);
                setButton(which, text, dialogClickListener);
            }
        }
    }

    public void setButton(int which, String text) {
        setButton(which, text, null);
    }

    public void setButton(int which, String text, OnClickListener dialogClickListener) {
        mOnclickListeners.append(which, dialogClickListener);
        mButtonTexts.append(which, text);
        // Only a button already created by initButton is updated here; before view creation the
        // stored text is picked up by initButton.
        Button button = (Button) mButtons.get(which);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
        }
    }

    /**
     * The id is stored before inflating. If inflation fails here, for example before an activity
     * is attached, the throwable is ignored and init inflates the id later.
     */
    public void setContentView(int contentLayoutId) {
        this.mContentLayoutId = contentLayoutId;
        try {
            LayoutInflater inflater;
            // 取不到时退回 Activity 的 LayoutInflater
            try {
                inflater = LayoutInflater.from(getActivity());
            } catch (AssertionError t) {
                inflater = null;
            }
            if (inflater == null)
                inflater = getActivity().getLayoutInflater();
            View contentView = inflater.inflate(contentLayoutId, null);
            setContentView(contentView);
        } catch (Throwable t) {
        }
    }


    /**
     * The view is always stored. It is attached only once the content container exists, replacing
     * whatever was there; a null view leaves the container unchanged.
     */
    public void setContentView(View contentView) {
        this.mAddedContentView = contentView;
        if (mContentView == null || contentView == null)
            return;
        mContentView.removeAllViews();
        mContentView.addView(this.mAddedContentView);
    }

    public void setDefualtDismiss(boolean defaultDismiss) {
        this.mDefualtDismiss = defaultDismiss;
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setMessage(String message) {
        mStrMessage = message;
        if (mMassageTextView != null) {
            mMassageTextView.setText(message);
        }
    }

    public void setOnBackClickListener(onBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnDialogViewCreateListener(OnDialogViewCreateListener l) {
        mOnDialogViewCreateListener = l;
    }

    public void setOnDismissListener(OnDismissListener l) {
        this.onDismissListener = l;
    }

    public void setShowBack(boolean isShowBack) {
        this.mIsShowBack = isShowBack;
        if (mBack != null)
            if (mIsShowBack) {
                mBack.setVisibility(View.VISIBLE);

            } else {
                // INVISIBLE rather than GONE, so the back control keeps its space in the header.
                mBack.setVisibility(View.INVISIBLE);

            }
    }

    public void setShowNotShowAgainTip(boolean show) {
        this.isShowNotShowAgainTip = show;
    }


    public void setTitle(String title) {
        mStrTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }

    }

    public void showHeader(boolean show) {
        mIsShowHeader = show;
        if (mHeaderView != null) {
            if (mIsShowHeader) {
                mHeaderView.setVisibility(View.VISIBLE);

            } else {
                mHeaderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * which is one of the BUTTON_ constants.
     */
    public static interface OnClickListener {
        void onClick(BaseDialogFragment dialog, int which);
    }

    public static interface OnDialogViewCreateListener {
        void onCreate(View view);
    }

    public static interface OnDismissListener {
        void onDismiss(BaseDialogFragment dialog);
    }

    /**
     * Receives null from this class; the multilevel subclass passes the current item's view.
     */
    public static interface onBackClickListener {
        void onBackClick(View contentView);
    }

    public View.OnClickListener mButtonClickLister = new View.OnClickListener() {

        // With no listener, a click always dismisses. With a listener, the dialog closes only when
        // mDefualtDismiss is true. For example, after setDefualtDismiss(false) and
        // setButton(BUTTON_POSITIVE, "OK", l), a click calls l and the dialog stays open.
        private void onlick(int which) {
            OnClickListener listener = (OnClickListener) mOnclickListeners.get(which);
            if (listener != null)
                listener.onClick(BaseDialogFragment.this, which);
            else
                dismiss();

            if (mDefualtDismiss) {
                dismiss();
            }
        }

        @Override
        public void onClick(View v) {
            // Ids other than the three buttons and the header exit are ignored.
            switch (v.getId()) {
                case R.id.button_positive:
                    onlick(BUTTON_POSITIVE);
                    break;
                case R.id.button_neutral:
                    onlick(BUTTON_NETRUAL);
                    break;
                case R.id.button_negative:
                    onlick(BUTTON_NEGATIVE);
                    break;
                case R.id.dialog_header_exit:
                    onBackClick();
                    break;
            }
        }
    };


}
