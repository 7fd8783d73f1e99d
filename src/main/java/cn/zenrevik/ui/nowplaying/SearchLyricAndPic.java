/*
 * Builds two search dialogs for the now-playing screen: one asks for a singer to search background
 * pictures, the other asks for a song name and singer to search lyrics. Each show method creates
 * its dialog, turns off default dismissal so the shared click listeners decide when to close, and
 * fills the fields from the current music when the view is created. The EditText fields and mMusic
 * are assigned in those view-creation callbacks and read later by picListener and lrcListener. A
 * show method's view must therefore exist before its buttons are handled. Valid input goes to
 * ModMgr's lyrics manager, which runs the search.
 */
package cn.zenrevik.ui.nowplaying;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.KeyBoardUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnClickListener;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnDialogViewCreateListener;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.onBackClickListener;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;

import cn.zenrevik.kwmusichd.R;

public class SearchLyricAndPic {
  EditText et_search_singer;
  EditText et_search_songname;

  EditText et_searchpic_singer;
  ImageView iv_pic_songer_clear;

  /**
   * Snapshot of the current music, taken each time either dialog's view is created; when it is
   * null, both listeners only close the dialog and show a warning.
   */
  Music mMusic;
  BaseDialogFragment mSearchPicDialog;
  BaseDialogFragment mSearchLrcDialog;
  private OnClickListener picListener = new OnClickListener() {
    // Shared search step: shows a toast, hides the keyboard, then starts the picture search for
    // the given singer.
    void _searchpic(String singer) {
      ToastUtil.show("正在搜索图片");
      KeyBoardUtils.hideKeyboard(et_searchpic_singer);
      ModMgr.getLyricsMgr().searchBackgroundPic(singer);
    }

    @Override
    public void onClick(final BaseDialogFragment d, int which) {
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          final String singer = et_searchpic_singer.getText().toString();
          // Only an exactly empty string is rejected, so a value like " " still goes through; on
          // rejection the dialog stays open.
          if (singer.equals("")) {
            ToastUtil.show("请填写歌手名");
          } else {
            if (mMusic != null) {
              // The "kuwo_background" setting defaults to true when unset; if it is off, a tip
              // dialog asks first, and confirming writes true and then searches.
              if (ConfMgr.getBoolean("", "kuwo_background", true)) {
                _searchpic(singer);
              } else {
                DialogFragmentUtils.showTipDialog(mActivity, "提示",
                    "您已经关闭了写真，是否打开并搜索", "确定", "取消", new OnClickListener() {

                      @Override
                      public void onClick(BaseDialogFragment d, int which) {
                        ConfMgr.setBoolean("", "kuwo_background", true, true);
                        _searchpic(singer);
                        d.dismiss();
                      }
                    }, null);
              }
              // The picture dialog closes in this branch whether the search has started or the tip
              // dialog is still asking.
              mSearchPicDialog.dismiss();
            } else {
              KeyBoardUtils.hideKeyboard(et_searchpic_singer);
              d.dismiss();
              ToastUtil.show("当前没有播放的歌曲");
            }
          }
          break;
        case DialogInterface.BUTTON_NEGATIVE:
        // Any button code other than positive takes the cancel path: hide the keyboard and close.
        default:
          KeyBoardUtils.hideKeyboard(et_searchpic_singer);
          mSearchPicDialog.dismiss();
          break;
      }
    }
  };
  private OnClickListener lrcListener = new OnClickListener() {
    @Override
    public void onClick(BaseDialogFragment dialog, int which) {
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          String songName = et_search_songname.getText().toString();
          String singer = et_search_singer.getText().toString();
          // Checks run in order: empty song name, song name over 30 characters, singer over 30
          // characters; an empty singer is accepted. For example, a valid name with a 31-character
          // singer shows the singer-length toast and keeps the dialog open.
          if (songName.equals("")) {
            ToastUtil.show("请填写歌曲名");
          } else if (songName.length() > 30) {
            ToastUtil.show("歌曲名不能超过30个字符");
          } else if (singer.length() > 30) {
            ToastUtil.show("歌手名不能超过30个字符");
          } else {
            if (mMusic != null) {
              ModMgr.getLyricsMgr().searchLyricsList(songName, singer);
              KeyBoardUtils.hideKeyboard(et_search_songname);
              mSearchLrcDialog.dismiss();
            } else {
              KeyBoardUtils.hideKeyboard(et_search_songname);
              mSearchLrcDialog.dismiss();
              ToastUtil.show("当前没有播放的歌曲");
            }
          }
          break;
        case DialogInterface.BUTTON_NEGATIVE:
        default:
          KeyBoardUtils.hideKeyboard(et_search_songname);
          dialog.dismiss();
          break;
      }
    }

  };
  FragmentActivity mActivity;

  public SearchLyricAndPic(FragmentActivity mActivity) {
    this.mActivity = mActivity;
  }

  public void showSearchBackgroundPicDialog() {
    mSearchPicDialog = DialogFragmentUtils.showSearchPicDialog(mActivity);
    // With default dismissal off, a button press leaves the dialog open until the listener
    // dismisses it, which is what lets validation toasts keep it showing.
    mSearchPicDialog.setDefualtDismiss(false);
    // Back only hides the keyboard here; closing is left to the dialog.
    mSearchPicDialog.setOnBackClickListener(new onBackClickListener() {

      @Override
      public void onBackClick(View v) {
        KeyBoardUtils.hideKeyboard(et_searchpic_singer);
      }
    });
    mSearchPicDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.search_ok, picListener);
    mSearchPicDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.alert_cancel, picListener);
    mSearchPicDialog.setOnDialogViewCreateListener(new OnDialogViewCreateListener() {
      @Override
      public void onCreate(View v) {
        // Read here and not in the constructor, so the prefill matches the song playing when the
        // dialog opens.
        mMusic = ModMgr.getPlayControl().getCurrentMusic();
        et_searchpic_singer = (EditText) v.findViewById(R.id.et_searchpic_singer);
        if (mMusic != null) {
          et_searchpic_singer.setText(mMusic.artist);
          // Places the cursor after the prefilled artist so typing appends.
          et_searchpic_singer.setSelection(mMusic.artist.length());
        }
        iv_pic_songer_clear = (ImageView) v.findViewById(R.id.iv_pic_songer_clear);
        iv_pic_songer_clear.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            et_searchpic_singer.setText("");
          }
        });

      }
    });
  }

  public void showSearchLyricDialog() {
    mSearchLrcDialog = DialogFragmentUtils.showSearchLrcDialog(mActivity);
    mSearchLrcDialog.setDefualtDismiss(false);
    mSearchLrcDialog.setOnBackClickListener(new onBackClickListener() {

      @Override
      public void onBackClick(View v) {
        KeyBoardUtils.hideKeyboard(et_search_songname);

      }
    });
    mSearchLrcDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.search_ok, lrcListener);
    mSearchLrcDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.alert_cancel, lrcListener);
    mSearchLrcDialog.setOnDialogViewCreateListener(new OnDialogViewCreateListener() {

      @Override
      public void onCreate(View v) {
        et_search_songname = (EditText) v.findViewById(R.id.et_search_songname);
        ImageView iv_songname_clear = (ImageView) v.findViewById(R.id.iv_songname_clear);
        et_search_singer = (EditText) v.findViewById(R.id.et_search_singer);
        ImageView iv_singer_clear = (ImageView) v.findViewById(R.id.iv_singer_clear);
        // Same refresh as in the picture dialog; mMusic is shared, so whichever dialog was created
        // last decides which song the listeners see.
        mMusic = ModMgr.getPlayControl().getCurrentMusic();
        if (mMusic != null) {
          et_search_songname.setText(mMusic.name);
          et_search_songname.setSelection(mMusic.name.length());
          et_search_singer.setText(mMusic.artist);
          et_search_singer.setSelection(mMusic.artist.length());
        }


        // Each clear icon empties only its own field.
        iv_songname_clear.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            et_search_songname.setText("");
          }
        });
        iv_singer_clear.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            et_search_singer.setText("");
          }
        });

      }
    });

  }
}
