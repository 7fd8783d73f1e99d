/*
 * Shows the current play list in a popup above the list button, where a tap plays, pauses or
 * resumes a song. showMyList builds the popup once through preShow, refills the adapter from the
 * play control module, and on first display setShow positions it, registers the play-control and
 * list observers and notifies the main layout. While the popup shows, those observers rebuild the
 * adapter after list changes, failed or real plays, and updates to the list with the current
 * list's name. Dismissal unregisters both observers and sends the notice again with false.
 */
package cn.zenrevik.ui.nowplaying;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMainLayoutObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.Status;

import cn.zenrevik.kwmusichd.R;

/**
 * 当前播放歌曲列表.
 */
public class SongList {
	private static String TAG = SongList.class.getSimpleName();
	ListView songList = null;
	private View songlistView;
	PopupWindow popWin;
	private TextView tv_mylist_title;
	private ImageView iv_showlistImageView = null;
	Activity mActivity = null;
	private MyMusiclistAdapter myMusiclistAdapter = null;
	
	/**
	 * Each callback rebuilds the adapter only while the popup is showing and songList exists, so
	 * events that arrive while it is hidden change nothing.
	 */
	PlayControlObserver playControlObserver = new PlayControlObserver() {
		@Override
		public void IPlayControlObserver_ChangeCurList() {
			if (popWin != null && popWin.isShowing() && songList != null) {
				setListAdapter();
			}
		}

		@Override
		public void IPlayControlObserver_PlayFailed(ErrorCode errorCode) {
			if (popWin != null && popWin.isShowing() && songList != null) {
				setListAdapter();
			}
		}

		@Override
		public void IPlayControlObserver_RealPlay(Music music) {
			if (popWin != null && popWin.isShowing() && songList != null) {
				setListAdapter();
			}
		}
	};

	protected ListObserver listObserver = new ListObserver() {
		@Override
		public void IListObserver_updateMusic(String dynalist_key, List arrayList,List arrayList2) {
			if (popWin != null && popWin.isShowing() && songList != null) {
				MusicList curPlayList = ModMgr.getPlayControl().getPlayList();
				if (curPlayList == null) {
					return;
				}

				// Only an update whose key equals the current play list's name triggers a rebuild,
				// so changes to other lists leave the popup untouched.
				if (curPlayList.getName().equals(dynalist_key)) {
					setListAdapter();
				}
			}
		}
	};

	public SongList(Activity activity) {
		mActivity = activity;
		// 我的列表
		songlistView = View.inflate(mActivity, R.layout.my_list, null);
		songList = (ListView) songlistView.findViewById(R.id.lv_mylist_list);
		tv_mylist_title = (TextView) songlistView.findViewById(R.id.tv_mylist_title);
		// Looked up in the activity's layout, not in the inflated popup view; setShow uses its
		// screen position to place the popup.
		iv_showlistImageView = (ImageView) mActivity.findViewById(R.id.showlist);

		songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicList list = ModMgr.getPlayControl().getPlayList();
				// 如果不是电台
				if (!list.getName().equals(ListType.LIST_RADIO.getTypeName())) {
					IPlayControl con = ModMgr.getPlayControl();
					// A tap on the row of the current song toggles it: PAUSE resumes, PLAYING
					// pauses, any other status does nothing. Any other row starts the list at that
					// position.
					if (position == con.getNowPlayMusicIndex()) {
						// 如果是当前正在播放的歌曲
						Status status = con.getStatus();
						if (status == Status.PAUSE)// 如果处于暂停状态，继续播放
						{
							con.continuePlay();
						} else if (status == Status.PLAYING) {// 如果处于播放状态，则暂停
							con.pause();
						}
					} else {
						con.play(list, position);
					}
				}
				// 是电台
				else {
					// For a radio list the tapped position is ignored and the radio is played by
					// the list's order and name.
					ModMgr.getRadioMgr().playRadio(list.getOrder(), list.getName(), "");
				}
				// The popup closes after every tap, whichever branch ran.
				closeMyList();
			}
		});
	}

	/**
	 * pre show pop.
	 */
	private void preShow() {
		// 根据横竖屏显示pop
		int w = 300, h = 480;
		// Example: on a 1920x1080 screen, landscape gives w = 1920/3 = 640 and h = 1080/2 = 540,
		// while portrait gives w = 540 and h = 960. Other orientations keep the 300x480 default.
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w = Math.max(DeviceUtils.WIDTH, DeviceUtils.HEIGHT) / 3;
			h = Math.min(DeviceUtils.WIDTH, DeviceUtils.HEIGHT) / 2;
		} else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			w = Math.min(DeviceUtils.WIDTH, DeviceUtils.HEIGHT) / 2;
			h = Math.max(DeviceUtils.WIDTH, DeviceUtils.HEIGHT) / 2;
		}
		popWin = new PopupWindow(songlistView, w, h);

		popWin.setFocusable(true);
		popWin.update();

		popWin.setOutsideTouchable(true);

		// 设置背景，点击外部时可关闭弹窗
		popWin.setBackgroundDrawable(new BitmapDrawable());

		// Every dismissal, whether by outside touch, closeMyList or the anchor's touch listener,
		// passes through here, which undoes the observer registration done in setShow and reports
		// the list as hidden.
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				MessageManager.getInstance().unregisterObserver(
						MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
				MessageManager.getInstance().unregisterObserver(
						MessageID.OBSERVER_LIST, listObserver);
				sendListShowNotice(false);
			}
		});
	}

	/**
	 * Forwards the flag to each main-layout observer through IMainLayoutOb_PopNowplayFloatView;
	 * setShow passes true and the dismiss listener passes false.
	 */
	final void sendListShowNotice(final boolean isHide) {
		MessageManager.getInstance().send(MessageID.OBSERVER_MAINLAYOUT,
				new MessageManager.Caller<IMainLayoutObserver>() {
					@Override
					public void call() {
						ob.IMainLayoutOb_PopNowplayFloatView(isHide);
					}
				});
	}

	/**
	 * 设定播放列表.
	 */
	final void setListAdapter() {
		// The adapter is created once and reused. Each call points it at the current play list,
		// reattaches it and scrolls to the playing index, so this serves as both first fill and
		// refresh.
		if (myMusiclistAdapter == null) {
			myMusiclistAdapter = new MyMusiclistAdapter();
		}
		myMusiclistAdapter.setCurMusicList(ModMgr.getPlayControl().getPlayList());
		songList.setAdapter(myMusiclistAdapter);
		int index = ModMgr.getPlayControl().getNowPlayMusicIndex();
		songList.setSelection(index);
		myMusiclistAdapter.notifyDataSetChanged();
	}

	/**
	 * 在列表按钮上方显示弹窗.
	 */
	private void setShow(View view) {
		if (popWin != null) {
			int[] location = new int[2];
			iv_showlistImageView.getLocationOnScreen(location);
			// Example: button at x = 1000 with width 80 and popup width 640 gives xPos = 1000 -
			// 640 + 80 = 440, lining up the popup's right edge with the button's. yPos puts the
			// popup's bottom 10 pixels below the button's top. Both values are clamped at 0.
			int xPos = Math.max(0, location[0] - popWin.getWidth() + iv_showlistImageView.getWidth());
			int yPos = Math.max(0, location[1] - popWin.getHeight() + 10);

			setTitle(tv_mylist_title);
			popWin.showAtLocation(view, Gravity.LEFT | Gravity.TOP, xPos, yPos);

			// Registration happens only when the popup is first shown, matching the single
			// unregistration in the dismiss listener.
			MessageManager.getInstance().registerObserver(
					MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
			MessageManager.getInstance().registerObserver(
					MessageID.OBSERVER_LIST, listObserver);
			// Replaces the anchor view's touch listener: any touch on it dismisses the popup, and
			// returning true consumes the event.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popWin != null && popWin.isShowing()) {
						popWin.dismiss();
						// Clearing popWin makes the next showMyList build a fresh popup through
						// preShow.
						popWin = null;
					}
					return true;
				}
			});
			sendListShowNotice(true);
		}
	}

	/**
	 * 设置标题.
	 */
	private void setTitle(TextView title) {
		MusicList list = ModMgr.getPlayControl().getPlayList();
		if (list == null) {
			return;
		}

		if (list.getName().equals(ListType.LIST_RADIO.getTypeName())) {
			// play list is radio, show a fixed title
			title.setText(" 正在播放：电台");
		} else {
			title.setText(" 正在播放：" + list.getTitle());
		}
	}

	public void closeMyList() {
		if (popWin != null) {
			popWin.dismiss();
			popWin = null;
		}
	}

	public void showMyList(View view) {
		MusicList list = ModMgr.getPlayControl().getPlayList();
		// Taken together the conditions reject a null list and any empty list, radio or not, and
		// show a toast instead of the popup.
		if (list == null || (!list.getName().equals(ListType.LIST_RADIO.getTypeName()) && list.size() == 0)
				|| (list.getName().equals(ListType.LIST_RADIO.getTypeName()) && list.size() == 0)) {
			ToastUtil.show("当前无歌曲播放，去搜歌看看吧");
			return;
		}

		if (popWin == null) {
			preShow();
		}
		setListAdapter();
		// When the popup is already showing, only the adapter refresh runs, so the observers are
		// not registered twice.
		if (!popWin.isShowing()) {
			setShow(view);
		}
	}

	class MyMusiclistAdapter extends BaseAdapter {
		MusicList curMusicList;

		public void setCurMusicList(MusicList curList) {
			curMusicList = curList;
		}

		@Override
		public int getCount() {
			if (curMusicList == null) {
				return 0;
			}

			// A radio list always counts as exactly one row whatever its size, and getItem returns
			// the list itself for it.
			if (curMusicList.getName().equals(ListType.LIST_RADIO.getTypeName())) {
				return 1;
			}

			return curMusicList.size();
		}

		@Override
		public Object getItem(int position) {
			if (curMusicList.getName().equals(ListType.LIST_RADIO.getTypeName())) {
				return curMusicList;
			}

			return curMusicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicListViewHolder holder;

			// A recycled row keeps its holder in the view tag, so the child lookups run only when
			// a new row is inflated.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.my_list_item, null);
				holder = new MusicListViewHolder();
				holder.songNameTV = (TextView) convertView.findViewById(R.id.tv_mylist_songname);
				holder.singerNameTV = (TextView) convertView.findViewById(R.id.tv_mylist_singername);
				convertView.setTag(holder);
			} else {
				holder = (MusicListViewHolder) convertView.getTag();
			}

			int index = ModMgr.getPlayControl().getNowPlayMusicIndex();
			boolean isKW32 = false;

			String songName, singerName;
			if (curMusicList.getName().equals(ListType.LIST_RADIO.getTypeName())) {
				songName = curMusicList.getTitle();
				singerName = "";
			} else {
				Music info = (Music) getItem(position);
				songName = info.name;
				singerName = info.artist;
				isKW32 = info.kw32;
			}

			holder.songNameTV.setText(songName);
			// Both colors are reset to white on every bind, so a recycled row that was highlighted
			// earlier does not keep the highlight.
			holder.songNameTV.setTextColor(Color.WHITE);
			holder.singerNameTV.setText(singerName);
			holder.singerNameTV.setTextColor(Color.WHITE);
			// Highlights the row of the song now playing.
			if (position == index) {
				holder.songNameTV.setTextColor(0xff00c4ff);
				holder.singerNameTV.setTextColor(0xff00c4ff);
			}
			
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the two text views of one row, stored as the row view's tag.
	 */
	static class MusicListViewHolder {
		TextView songNameTV;
		TextView singerNameTV;
	}
}
