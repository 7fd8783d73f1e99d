/*
 * Builds the header panel of a second-level music-library screen: a tag image, a title, a
 * description and a row of radio tabs whose set depends on the tab type passed in the arguments.
 * onCreate reads the arguments, onCreateView builds the views, loadTagImage picks or fetches the
 * image, and initRadioGroup adds tab buttons alternating with spacer views. Tab changes go to the
 * parent QukuBaseFragment through onMasterEvent. onConfigurationChanged rearranges the same views
 * between a vertical landscape layout and a horizontal portrait layout, relying on buttons sitting
 * at even child indices and spacers at odd ones.
 */
package cn.zenrevik.ui.quku;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.image.ImageDisplayOptions;
import cn.zenrevik.base.image.SimpleImageLoader;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageManager;

import cn.zenrevik.kwmusichd.R;

/**
 * 曲库，二级界面
 */
public class QukuChildMasterFragment extends BaseQukuMasterFragment implements OnCheckedChangeListener  {

	/**
	 * Tab ids: these are used as RadioButton view ids and sent to the parent in onMasterEvent;
	 * QukuGridDetailFragment also passes ARTIST_ID, ALBUM_ID and MV_ID to updateMaster. NO_ID
	 * means no tab set is active and switches off onCheckedChanged.
	 */
	public static final int EMPTY_ID = 0;
	public static final int SINGLE_ID = 1;
	public static final int SONGLIST_ID = 2;
	public static final int ALBUM_ID = 3;
	public static final int MV_ID = 4;
	public static final int ARTIST_ID = 5;
	public static final int PROGRAM_ID = 6;
	public static final int MORE_PROGRAM_ID = 7;
	public static final int NO_ID = -1;

	public static final String ALBUM_COUNT = "album_count";
	public static final String MV_COUNT = "mv_count";
	public static final String ARTIST_COUNT = "artist_count";
	public static final String SINGLE_COUNT = "single_count";

	/**
	 * Search key from the "key" argument; loadTagImage may shorten it before putting it into the
	 * title.
	 */
	protected String mKey = null;
	/**
	 * Shown title; loadTagImage replaces it on the search tab, so it must run before the title
	 * view is filled.
	 */
	protected String mTitile = null;
	protected String mPicUrl = null;
	/**
	 * Description, cleared in onCreate when it equals the title so the placeholder text shows
	 * instead.
	 */
	protected String mDesc = null;

	// 主面板视图控件
	protected ImageView mTagImageView = null;
	protected LinearLayout mMaterPanel = null;

	protected RelativeLayout mTextPanel = null;

	protected RadioGroup mRadioGroup = null;

	/**
	 * Arguments kept so initRadioGroup and loadTagImage can read extra keys after onCreate.
	 */
	protected Bundle mBundle = null;

	protected TextView mDescView = null;

	// 当前点击
	protected String mCurrentTab = NO_TAB;
	/**
	 * Id of the tab the fragment treats as current; onCheckedChanged compares against it to ignore
	 * the checks it makes itself.
	 */
	protected int mCurrentRadioId = NO_ID;

	/**
	 * Captured once in onCreateView and read by createSubView and createEmptyView;
	 * onConfigurationChanged does not update it.
	 */
	protected int mOrientation  = Configuration.ORIENTATION_LANDSCAPE;

	/**
	 * Tab types read from QUKU_MASTER_TABTYPE; each one selects a different set of buttons in
	 * initRadioGroup and a different image source in loadTagImage.
	 */
	public static final String NO_TAB = "no_tab";

	public static final String SEARCH_TAB = "search_tab";

	public static final String ARTISTINFO_TAB = "artistinfo_tab";

	public static final String SONGLIST_TAB = "songlist_tab";

	public static final String PROGRAMINFO_TAB = "programinfo_tab";

	public static final String MOREPROGRAM_TAB = "moreprogram_tab";

	/**
	 * Artist name placed before "专栏" on the single button of MOREPROGRAM_TAB.
	 */
	public static final String MORE_PROGRAM_ARTIST = "more_program_artist";

	public static final String MORE_PROGRAM_ARTISTID = "more_program_artistid";

	/**
	 * Argument keys read in onCreate; QUKU_FROMITEM_TYPE is read later by loadTagImage.
	 */
	public static final String QUKU_MASTER_TITLE = "quku_master_title";
	public static final String QUKU_MASTER_PICURL = "quku_master_picurl";
	public static final String QUKU_MASTER_DESC = "quku_master_desc";

	public static final String QUKU_FROMITEM_TYPE = "quku_fromitem_type";

	public static final String QUKU_MASTER_TABTYPE = "quku_master_tabtype";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getArguments();
		if (mBundle != null) {
			mTitile = mBundle.getString(QUKU_MASTER_TITLE);
			mPicUrl = mBundle.getString(QUKU_MASTER_PICURL);
			mDesc = mBundle.getString(QUKU_MASTER_DESC);
			mKey = mBundle.getString("key");
			// When the description only repeats the title, it is dropped, e.g. title "X" with desc
			// "X" leaves mDesc null.
			if (!TextUtils.isEmpty(mTitile) && !TextUtils.isEmpty(mDesc)) {
				if (mTitile.equals(mDesc)) {
					mDesc = null;
				}
			}
			// May be null when the argument is absent; initRadioGroup and loadTagImage both guard
			// with isEmpty.
			mCurrentTab = mBundle.getString(QUKU_MASTER_TABTYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.qukuchild_master_fragment,
				null);

		mOrientation = this.getResources().getConfiguration().orientation;

		mMaterPanel = (LinearLayout) rootView.findViewById(R.id.master_panel);
		mTextPanel = (RelativeLayout) rootView.findViewById(R.id.text_panel);

		mTagImageView = (ImageView) rootView.findViewById(R.id.tag_image);
		// Must come before the title is set, because on the search tab loadTagImage rewrites
		// mTitile.
		loadTagImage();

		TextView textView = (TextView) rootView
				.findViewById(R.id.master_title);
		textView.setText(mTitile);
		mDescView = (TextView) rootView.findViewById(R.id.master_desc);
		mDescView.setText(mDesc);
		// With no description, portrait hides the whole master panel, while landscape still shows
		// the placeholder.
		if (TextUtils.isEmpty(mDesc)) {
			mDescView.setText("暂无简介");
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mMaterPanel.setVisibility(View.GONE);
			}
		}
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.master_group);
		mRadioGroup.setOnCheckedChangeListener(this);
		// The listener is attached first, so the check made inside initRadioGroup reaches
		// onCheckedChanged; it does nothing there because mCurrentRadioId already equals the
		// checked id.
		initRadioGroup();
		// Portrait: the group gets the smaller of the two device dimensions as its width, buttons
		// share it by weight 1, and the spacers are hidden.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mRadioGroup.getLayoutParams().width = Math
					.min(DeviceUtils.WIDTH, DeviceUtils.HEIGHT);
			int childCount = mRadioGroup.getChildCount();
			if (childCount > 0) {
				// 偶数位为按钮，奇数位为空白间隔
				for (int i = 0; i < childCount; i++) {
					if (i % 2 == 0) {
						mRadioGroup.getChildAt(i).setLayoutParams(
								new LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT, 1));
					} else {
						mRadioGroup.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}
		}
		return rootView;

	}

	/**
	 * Makes a tab button styled for the orientation captured at creation: full width and
	 * multi-line in landscape, weighted and single-line in portrait. Any other orientation leaves
	 * its layout params unset.
	 */
	private View createSubView(int id, int background, String title) {
		RadioButton subView = new RadioButton(getActivity());
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			subView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			subView.setSingleLine(false);
		} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			subView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			subView.setSingleLine(true);
		}
		subView.setId(id);
		// A drawable with a null bitmap draws nothing, which removes the radio circle so only the
		// background selector shows state.
		subView.setButtonDrawable(new BitmapDrawable((Bitmap) null));
		subView.setBackgroundResource(background);
		subView.setText(title);
		subView.setTextColor(Color.WHITE);
		subView.setTextSize(getActivity().getResources().getInteger(
				R.integer.local_main_textsize));
		subView.setGravity(Gravity.CENTER_HORIZONTAL);
		subView.setPadding(0, 10, 0, 10);
		return subView;
	}

	/**
	 * A 24-pixel-high gap between buttons, visible only in landscape.
	 */
	private View createEmptyView() {
		View v = new View(getActivity());
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 24));
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			v.setVisibility(View.VISIBLE);
		} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			v.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Adds the buttons for mCurrentTab and marks the default one current before checking it. The
	 * group is hidden when nothing was added, which includes a null or unknown tab.
	 */
	private void initRadioGroup() {

		if (mRadioGroup != null) {

			if (!TextUtils.isEmpty(mCurrentTab)) {
				if (mCurrentTab.equals(ARTISTINFO_TAB)) {
					mCurrentRadioId = SINGLE_ID;
					mRadioGroup.addView(createSubView(SINGLE_ID,
							R.drawable.btn_radio_selector, "单曲"));
					mRadioGroup.addView(createEmptyView());
					mRadioGroup.addView(createSubView(ALBUM_ID,
							R.drawable.btn_radio_selector, "专辑"));
					mRadioGroup.addView(createEmptyView());
					mRadioGroup.addView(createSubView(MV_ID,
							R.drawable.btn_radio_selector, "MV"));
				} else if (mCurrentTab.equals(PROGRAMINFO_TAB)) {
					mCurrentRadioId = PROGRAM_ID;
					mRadioGroup.addView(createSubView(PROGRAM_ID,
							R.drawable.btn_radio_selector, "节目"));
					mRadioGroup.addView(createEmptyView());
					mRadioGroup.addView(createSubView(ALBUM_ID,
							R.drawable.btn_radio_selector, "专辑"));
				} else if (mCurrentTab.equals(MOREPROGRAM_TAB)) {
					// The single column button is not the current id; EMPTY_ID matches no child,
					// so nothing appears selected and any tap counts as a change.
					mCurrentRadioId = EMPTY_ID;
					String  artistName = "";
					if (mBundle != null) {
						artistName = mBundle.getString(MORE_PROGRAM_ARTIST);
					}
					mRadioGroup.addView(createSubView(MORE_PROGRAM_ID,
							R.drawable.btn_radio_selector, artistName + "专栏"));
				} else if (mCurrentTab.equals(SEARCH_TAB)) {
					mCurrentRadioId = SINGLE_ID;
					mRadioGroup.addView(createSubView(SINGLE_ID,
							R.drawable.btn_radio_selector,  "单曲"));
					mRadioGroup.addView(createEmptyView());
					mRadioGroup.addView(createSubView(ARTIST_ID,
							R.drawable.btn_radio_selector, "歌手"));
					mRadioGroup.addView(createEmptyView());
					mRadioGroup.addView(createSubView(ALBUM_ID,
							R.drawable.btn_radio_selector, "专辑"));
					mRadioGroup.addView(createEmptyView());
					mRadioGroup.addView(createSubView(MV_ID,
							R.drawable.btn_radio_selector, "MV"));
				} else {
					// An unknown tab adds no buttons and sets NO_ID, which disables
					// onCheckedChanged.
					mCurrentRadioId = NO_ID;
				}
				// For NO_ID (-1) this clears the selection.
				mRadioGroup.check(mCurrentRadioId);
			}

			if (mRadioGroup.getChildCount() == 0) {
				mRadioGroup.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Chooses the header image by tab: a fixed search background, or for program info a default
	 * icon replaced by a fetched picture, or otherwise mPicUrl from the arguments. The search
	 * branch also builds the title from mKey.
	 */
	protected void loadTagImage() {
		boolean isMvpl = false;
		if (!TextUtils.isEmpty(mCurrentTab) && mCurrentTab.equals(SEARCH_TAB)) {
			mTagImageView.setImageResource(R.drawable.search_bg);
			if (TextUtils.isEmpty(mKey)) {
				mTitile = "搜索";
			} else {
				// Keys over 10 characters keep their first 9 plus "...": a 12-character key
				// becomes 9 characters followed by "...", while a 10-character key stays whole.
				if (mKey.length() > 10) {
					mKey = mKey.substring(0, 9) + "...";
				}
				mTitile = "\"" + mKey + "\"的搜索结果";
			}
		} else if (!TextUtils.isEmpty(mCurrentTab) && mCurrentTab.equals(PROGRAMINFO_TAB)) {
			mTagImageView.setImageResource(R.drawable.kwdefault_icon);
			// Without a network the default icon stays; otherwise the picture URL is fetched on a
			// worker thread.
			if (NetworkStateUtil.isAvaliable()) {
				 final String singerUrl =  UrlManagerUtils.getSongSmallPicUrl(0, "", mTitile, "");
			    KwThreadPool.runThread(JobType.IMMEDIATELY, new Runnable() {
				
				
				@Override
				public void run() {
					HttpSession httpSession = new HttpSession();
					HttpResult result = httpSession.get(singerUrl);
					// The response body is a picture URL; an empty body or "NO_PIC" leaves the
					// default icon.
					if (result != null && result.isOk()) {
						String picPath = result.dataToString();
						if (TextUtils.isEmpty(picPath) || "NO_PIC".equals(picPath)) {
						} else {
							final String picUrl = picPath;
							MessageManager.getInstance().postOnMain(new MessageManager.Runner() {
								
								@Override
								public void call() {
									// Runs later on the main thread, so it returns when the
									// fragment is detached or has no activity before the image
									// loader touches them.
									if (isDetached()) {
										return;
									}
									if (getActivity() == null) {
										return;
									}
									SimpleImageLoader.getInstance(getActivity()).display(picUrl, mTagImageView);
								}
							});
						}
					}
				}
				
			});
			}
		} else {
			// Items whose source type is "mvpl" (any case) get the default icon as fallback while
			// the image loads.
			if (mBundle != null) {
				String fromItemType = mBundle
						.getString(QUKU_FROMITEM_TYPE);
				if (!TextUtils.isEmpty(fromItemType)
						&& fromItemType.equalsIgnoreCase("mvpl")) {
					isMvpl = true;
				}
			}
			if (isMvpl) {
				SimpleImageLoader.getInstance(getActivity()).display(mPicUrl,
						mTagImageView, ImageDisplayOptions.withDefaultImage(
								R.drawable.kwdefault_icon));
			} else {
				SimpleImageLoader.getInstance(getActivity()).display(mPicUrl,
						mTagImageView);
			}
		}
	}

	@Override
	protected void updateMaster(int masterType, int total) {

	}

	/**
	 * Forwards a user tab change to the parent; re-checks of the current id and every change while
	 * the id is NO_ID are ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (mCurrentRadioId == NO_ID) {
			LogMgr.log("QukuChildMasterFragment", "the default radioid is 0!");
		} else {
			// The current id is updated before notifying, so the check made in the MORE_PROGRAM_ID
			// case comes back equal and is ignored.
			if (mCurrentRadioId != checkedId) {
				mCurrentRadioId = checkedId;
				switch (mCurrentRadioId) {
				case SINGLE_ID:
				case ALBUM_ID:
				case MV_ID:
				case ARTIST_ID:
				case PROGRAM_ID:
					((QukuBaseFragment) getParentFragment())
							.onMasterEvent(mCurrentRadioId);
					break;
				// The column button acts as a one-shot action: after notifying, the id is reset to
				// EMPTY_ID and checked, which unchecks the button so a later tap fires again.
				case MORE_PROGRAM_ID:
					((QukuBaseFragment) getParentFragment())
							.onMasterEvent(mCurrentRadioId);
					mCurrentRadioId = EMPTY_ID;
					mRadioGroup.check(mCurrentRadioId);
					break;
				}
			}
		}
	}

	/**
	 * Rearranges the views built in onCreateView for the current orientation, taken from the
	 * resources. Even children are cast to RadioButton, which holds only while buttons and spacers
	 * alternate as initRadioGroup adds them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration configuration = this.getResources().getConfiguration();// 获取宏观的系统设置
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mMaterPanel != null) {
				mMaterPanel.setOrientation(LinearLayout.VERTICAL);
				mMaterPanel.setVisibility(View.VISIBLE);
			}

			if (mRadioGroup != null) {
				mRadioGroup.setOrientation(LinearLayout.VERTICAL);
				// Landscape: the group and the text panel take the tag image's width, so the panel
				// forms a single column.
				mRadioGroup.getLayoutParams().width = mTagImageView
						.getLayoutParams().width;
				int childCount = mRadioGroup.getChildCount();
				if (childCount > 0) {
					for (int i = 0; i < childCount; i++) {
						if (i % 2 == 0) {
							mRadioGroup.getChildAt(i).setLayoutParams(
									new LinearLayout.LayoutParams(
											LayoutParams.FILL_PARENT,
											LayoutParams.WRAP_CONTENT));
							((RadioButton) mRadioGroup.getChildAt(i))
									.setSingleLine(false);
						} else {
							mRadioGroup.getChildAt(i).setVisibility(View.VISIBLE);
						}
					}
				}

			}
			if (mTextPanel != null) {
				mTextPanel.getLayoutParams().width = mTagImageView
						.getLayoutParams().width;
			}
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mMaterPanel != null) {
				mMaterPanel.setOrientation(LinearLayout.HORIZONTAL);
				// Mirrors onCreateView: with no description, portrait hides the panel; landscape
				// above makes it visible again.
				if (TextUtils.isEmpty(mDesc)) {
					mMaterPanel.setVisibility(View.GONE);
				}
			}

			if (mRadioGroup != null) {
				mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
				mRadioGroup.getLayoutParams().width = Math.min(
						DeviceUtils.WIDTH, DeviceUtils.HEIGHT);
				int childCount = mRadioGroup.getChildCount();
				if (childCount > 0) {
					// 偶数位为按钮，奇数位为空白间隔
					for (int i = 0; i < childCount; i++) {
						if (i % 2 == 0) {
							mRadioGroup
									.getChildAt(i)
									.setLayoutParams(
											new LinearLayout.LayoutParams(
													LayoutParams.FILL_PARENT,
													LayoutParams.WRAP_CONTENT,
													1));
							((RadioButton) mRadioGroup.getChildAt(i))
									.setSingleLine(true);
						} else {
							mRadioGroup.getChildAt(i).setVisibility(View.GONE);
						}
					}
				}
			}

			if (mTextPanel != null) {
				mTextPanel.getLayoutParams().width = LayoutParams.FILL_PARENT;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogMgr.log("QukuFragment", "QukuChildMasterFragment onDestroy");
	}

}
