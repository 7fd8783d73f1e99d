/*
 * Shows an indeterminate spinner with a message. onCreateView inflates its own layout and never
 * calls the base init, so the parent's header, button and content setters have no visible effect.
 * The message and drawable are read only at view creation, so they must be set before the dialog
 * is shown.
 */
package cn.zenrevik.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.kwmusichd.R;

public class BaseProgressDialog extends BaseDialogFragment {

    private String message;
    /**
     * Used as the spinner's indeterminate drawable; setProgressDrawable replaces it.
     */
    private int rid = R.drawable.rotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.progress_dialog, null);
        ProgressBar pb = (ProgressBar) contentView.findViewById(R.id.progress);
        pb.setIndeterminateDrawable(getResources().getDrawable(rid));
        TextView textView = (TextView) contentView.findViewById(R.id.message);
        textView.setText(message);
        return contentView;
    }

    /**
     * Hides the parent's setMessage and only stores the text, so a call after the view exists does
     * not update it.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setProgressDrawable(int id) {
        this.rid = id;
    }
}
