/*
 * Lets the user pick which caches to wipe (search history, pictures, lyrics) with three check
 * boxes, then clears them when the commit button is pressed. The constructor inflates the layout
 * through FragmentItem, and init binds the views and routes every click to one shared listener.
 * Check-box clicks only decide whether the button can be used. The button click runs clearCache,
 * which posts the clearing work through MessageManager and then returns to the parent level.
 */
package cn.zenrevik.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

import java.io.File;

public class SettingClearCache extends FragmentItem {
    CheckBox cb_search_history_cache, cb_pic_cache, cb_lyric_cache;
    Button btnCommit;

    public SettingClearCache(SettingDialogFragment parent) {
        super(parent, R.layout.dialog_clearcache);
        init(getView());
        setTitle("清除缓存");
    }

    final void clearCache() {
        // Checked here as well because init enables the button before any box is ticked, so a
        // press with nothing selected only shows a prompt.
        if (!(cb_search_history_cache.isChecked() || cb_pic_cache.isChecked() || cb_lyric_cache.isChecked())) {
            ToastUtil.show("请选择要清除的内容");
        } else {
            ToastUtil.show("正在清除");
            // The check-box states are read when the runner executes, not at click time. After
            // clearing the selected items it reports completion and calls the parent's back
            // navigation to leave this page.
            MessageManager.getInstance().postOnMain(new Runner() {
                
                @Override
                public void call() {
                    if(cb_search_history_cache.isChecked()) {
                        ModMgr.getSearchMgr().clearHistory();
                    }
                    if(cb_pic_cache.isChecked()) {
                        // Picture cleanup covers three CacheMgr categories plus the files in the
                        // picture directory.
                        CacheMgr.getInstance().clearCategory("ARTISTPIC_CACHE");
                        CacheMgr.getInstance().clearCategory("SMALLPIC_CACHE");
                        CacheMgr.getInstance().clearCategory("MVPIC_CACHE");
                        clearPicCache();
                    }
                    if(cb_lyric_cache.isChecked()) {
                        CacheMgr.getInstance().clearCategory("LYRICS_CACHE");
                    }
                    ToastUtil.show("清除完成");
                    getParent().onBackClick();
                }
            });
            
        }
    }
    
    final void clearPicCache(){
        // listFiles returns null when the directory is missing or unreadable, so a null or empty
        // result ends the method without doing anything.
        File[] files = new File(DirUtils.getDirectory(DirUtils.PICTURE)).listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File f : files) {
            // Only direct entries are removed, and delete's result is ignored. A non-empty
            // subdirectory stays because delete fails on it.
            f.delete();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bt_yes_cache:
                clearCache();
                break;
            case R.id.cb_search_history_cache:
            case R.id.cb_lyric_cache:
            case R.id.cb_pic_cache:
                // Recomputed on every box click. With all three boxes unchecked the button is
                // disabled and grayed; otherwise it is enabled with the normal selector
                // background.
                if (!cb_search_history_cache.isChecked() && !cb_pic_cache.isChecked()
                        && !cb_lyric_cache.isChecked()) {
                    btnCommit.setEnabled(false);
                    btnCommit.setBackgroundResource(R.drawable.btn_kuwo_alert_dialog_gray);
                } else {
                    btnCommit.setEnabled(true);
                    btnCommit.setBackgroundResource(R.drawable.btn_kuwo_alert_dialog_selector);
                }
                break;
            default:
                break;
            }
        }
    };

    private void init(View v) {
        btnCommit = (Button) v.findViewById(R.id.bt_yes_cache);
        btnCommit.setVisibility(View.VISIBLE);
        btnCommit.setEnabled(true);
        btnCommit.setBackgroundResource(R.drawable.btn_kuwo_alert_dialog_selector);
        btnCommit.setText("一键清除");
        btnCommit.setOnClickListener(mOnClickListener);

        cb_search_history_cache = (CheckBox) v.findViewById(R.id.cb_search_history_cache);
        cb_pic_cache = (CheckBox) v.findViewById(R.id.cb_pic_cache);
        cb_lyric_cache = (CheckBox) v.findViewById(R.id.cb_lyric_cache);
        cb_search_history_cache.setOnClickListener(mOnClickListener);
        cb_pic_cache.setOnClickListener(mOnClickListener);
        cb_lyric_cache.setOnClickListener(mOnClickListener);

    }

}
