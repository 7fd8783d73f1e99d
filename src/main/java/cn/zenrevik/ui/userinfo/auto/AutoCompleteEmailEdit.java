/*
 * An email input field that suggests common mailbox suffixes once the user types an "@".
 * AutoCompleteTextView passes the typed text to SuggestAdapter's SuggestFilter, which builds the
 * full address suggestions. On each text change, the field's own TextWatcher counts how many
 * suffixes match the part from "@" onward and sizes and shows the dropdown to fit that count. It
 * then forwards the whole text to each registered OnTextChangeListener.
 */
package cn.zenrevik.ui.userinfo.auto;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import cn.zenrevik.base.util.ScreenUtility;

import java.util.ArrayList;

/**
 * 支持邮箱后缀一键添加的输入框控件
 */
public class AutoCompleteEmailEdit extends AutoCompleteTextView {

    private static final String TAG = "AutoCompleteEmailEdit";
    private Context mContext = null;
    SuggestAdapter mSuggestAdapter = null;
    /**
     * Raw list of OnTextChangeListener instances, filled only through addListener and cast back
     * when the watcher iterates it.
     */
    ArrayList mListener = new ArrayList();

    public AutoCompleteEmailEdit(Context context) {
        this(context, null);
    }

    public AutoCompleteEmailEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // The adapter supplies the filter that builds the suggestions, so it must be set before
        // any text arrives.
        mSuggestAdapter = new SuggestAdapter(mContext, android.R.layout.simple_dropdown_item_1line);
        setAdapter(mSuggestAdapter);
        // The filter only runs once at least two characters are typed, so a lone "@" gives no
        // suggestions.
        setThreshold(2);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSuggestAdapter.clear();
                String input = s.toString();
                int ix = input.indexOf("@");

                int ele_count = 0;
                // The dropdown is only sized and shown when "@" has at least one character before
                // it. An input such as "@q" skips this, although the filter still works on it.
                if (ix > 0) {
                    // Lower-casing matches the lower-case suffix table, so "Tom@QQ" compares "@qq"
                    // and matches "@qq.com".
                    String tem_input = input.substring(ix).toLowerCase();

                    for (String item : SuggestAdapter.emailSuffix) {
                        if (item.startsWith(tem_input)) {
                            ele_count++;
                        }
                    }
                    // For "tom@1", the prefix "@1" matches "@163.com", "@126.com" and "@139.com",
                    // so the count is 3 and the tallest height is used.
                    showSuggestDropDown(ele_count);
                }
                // Listeners get the full text on every change, whether or not it contains "@".
                for (OnTextChangeListener listener : (ArrayList<OnTextChangeListener>) mListener) {
                    listener.onTextChange(input);
                }

            }
        });
    }

    /**
     * Picks a dropdown height from the match count: 93 for three or more, 62 for two, 30 for one.
     * The value goes through ScreenUtility.dip2px and the result becomes the dropdown height. A
     * count of zero sets no height and shows nothing.
     */
    final void showSuggestDropDown(int ele_count) {
        if (ele_count >= 3) {
            int realH = ScreenUtility.dip2px(93);
            Log.d(TAG, "realH--" + realH);
            setDropDownHeight(realH);
            showDropDown();
        }
        if (ele_count == 2) {
            int realH = ScreenUtility.dip2px(62);
            Log.d(TAG, "realH--" + realH);
            setDropDownHeight(realH);
            showDropDown();
        }
        if (ele_count == 1) {
            int realH = ScreenUtility.dip2px(30);
            Log.d(TAG, "realH--" + realH);
            setDropDownHeight(realH);
            showDropDown();
        }
    }

    public void addListener(OnTextChangeListener listener) {
        try {
            // Null listeners and listeners already registered are ignored, so each one is notified
            // at most once per change.
            if (listener != null && mListener != null && !mListener.contains(listener)) {
                mListener.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(OnTextChangeListener listener) {
        try {
            mListener.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     *  文本输入改变的回调接口
     */
    public interface OnTextChangeListener {

        public void  onTextChange(String s);

    }

}
