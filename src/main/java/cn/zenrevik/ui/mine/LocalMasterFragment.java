/*
 * Builds the master panel of a local music page: a tag image, a title and a radio group whose
 * buttons depend on the parent fragment's current tag. onCreate reads the arguments and asks the
 * parent LocalBaseFragment for its tag. onCreateView inflates the layout, records the orientation
 * and calls initViews to fill the group. Checked buttons are forwarded to the parent's
 * onMasterEvent. Buttons sit at even child indices with spacer views between them, and
 * onConfigurationChanged and updatCount rely on that order when they restyle buttons, hide spacers
 * or rewrite counts by index.
 */
package cn.zenrevik.ui.mine;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.GraphicsUtils;

import cn.zenrevik.kwmusichd.R;

import java.util.HashMap;

public class LocalMasterFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Argument keys: the title shown in the tag text, an image path used for artist lists, and a
	 * radio id that must be something other than NO_ID before checks are forwarded.
	 */
	public static final String MASTER_TAGKEY = "master_tagkey";
	public static final String MASTER_PIC_PATH = "master_pic_path";
	public static final String MASTER_CUR_RADIOID = "master_cur_radioid";

	// radio button ids
	public static final int NO_ID = 0;
	/**
	 * These values are used directly as view ids of the created RadioButtons, so they must stay
	 * distinct and non-zero; NO_ID (0) means no button has been chosen yet.
	 */
	public static final int LOCAL_ID = 3;
	public static final int ARTIST_ID = 4;
	public static final int SOURCE_ID = 5;

	public static final int FINISHED_ID = 6;
	public static final int DOWNLOADING_ID = 7;

	public static final int MV_LIST_ID = 8;
	public static final int MV_DOWNLOAD_ID = 9;

	/**
	 * Container behind the tag image; its layout size is copied to the image for artist pictures,
	 * and its width is copied to the radio group in landscape.
	 */
	private RelativeLayout mTagImageBg;

	private String mTag = null;
	/**
	 * Tag of the parent LocalBaseFragment; it selects which buttons and image initViews builds and
	 * which labels updatCount rewrites.
	 */
	private String mParentTag;
	private String mPicPath;

	/**
	 * Fragment arguments; besides the MASTER_ keys they may carry per-list counts, keyed by list
	 * type name or, for MV lists, by the label text, and read with a default of 0.
	 */
	private Bundle mBundle = null;

	protected LinearLayout mMaterPanel = null;
	private RadioGroup mRadioGroup = null;
	private ImageView mTagImageView = null;
	private TextView mTagText = null;

	/**
	 * Overwritten in onCreateView before initViews, so createSubView and createEmptyView size
	 * their views for the orientation at creation time.
	 */
	protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
	/**
	 * Set from the MASTER_CUR_RADIOID argument (0 if absent) and then by onCheckedChanged;
	 * comparing it with the checked id makes repeated checks of the same button do nothing.
	 */
	private int mCurrentRadioId = NO_ID;

	/**
	 * Fills the radio group for the parent tag. The all-local tag adds three buttons with two
	 * spacers, so bundle counts of 120, 8 and 3 give labels ending in (120), (8) and (3). The
	 * download and MV tags add two buttons with one spacer. Without a bundle the labels carry no
	 * count, and other tags only pick an image.
	 */
	private void initViews() {
		// Needs onCreateView to have looked up the group and image views first.
		if (mRadioGroup == null) {
			return;
		}
		if (!TextUtils.isEmpty(mParentTag)) {
			if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getTypeName())) {
				mTagImageView.setImageResource(R.drawable.mine_local);
				if (mBundle != null) {
					int song_count = mBundle.getInt(
							ListType.LIST_LOCAL_ALL.getTypeName(), 0);
					mRadioGroup.addView(createSubView(
							LOCAL_ID,
							R.drawable.btn_radio_selector, "全部歌曲(" + song_count
									+ ")"));
				} else {
					mRadioGroup.addView(createSubView(LOCAL_ID,
							R.drawable.btn_radio_selector, "全部歌曲"));
				}

				mRadioGroup.addView(createEmptyView());
				if (mBundle != null) {
					int artist_count = mBundle.getInt(
							ListType.LIST_LOCAL_ARTIST.getTypeName(), 0);
					mRadioGroup.addView(createSubView(
							ARTIST_ID,
							R.drawable.btn_radio_selector, "歌手("
									+ artist_count + ")"));
				} else {
					mRadioGroup.addView(createSubView(ARTIST_ID,
							R.drawable.btn_radio_selector, "歌手"));
				}

				mRadioGroup.addView(createEmptyView());
				if (mBundle != null) {
					int path_count = mBundle.getInt(
							ListType.LIST_LOCAL_PATH.getTypeName(), 0);
					mRadioGroup.addView(createSubView(
							SOURCE_ID,
							R.drawable.btn_radio_selector, "来源(" + path_count
									+ ")"));
				} else {
					mRadioGroup.addView(createSubView(SOURCE_ID,
							R.drawable.btn_radio_selector, "来源"));
				}

				// Because the listener was set in onCreateView before this call, checking here
				// fires onCheckedChanged, and the id reaches the parent if mCurrentRadioId holds a
				// different id other than NO_ID.
				mRadioGroup.check(LOCAL_ID);
			} else if (mParentTag.equals(ListType.LIST_DOWNLOAD_FINISHED.getTypeName())) {
				mTagImageView.setImageResource(R.drawable.mine_download);

				if (mBundle != null) {
					int finished_count = mBundle.getInt(
							ListType.LIST_DOWNLOAD_FINISHED.getTypeName(), 0);

					mRadioGroup.addView(createSubView(
							FINISHED_ID,
							R.drawable.btn_radio_selector, "已下载("
							+ finished_count + ")"));

				} else {
					mRadioGroup.addView(createSubView(FINISHED_ID,
							R.drawable.btn_radio_selector, "已下载"));
				}

				mRadioGroup.addView(createEmptyView());

				if (mBundle != null) {

					int unfinished_count = mBundle.getInt(
							ListType.LIST_DOWNLOAD_UNFINISHED.getTypeName(), 0);

					mRadioGroup.addView(createSubView(
							DOWNLOADING_ID,
							R.drawable.btn_radio_selector, "下载中("
							+ unfinished_count + ")"));

				} else {
					mRadioGroup.addView(createSubView(DOWNLOADING_ID,
							R.drawable.btn_radio_selector, "下载中"));
				}

				mRadioGroup.check(FINISHED_ID);
			} else if (mParentTag.equals(ListType.LIST_DOWNLOAD_MV.getTypeName())) {
				mTagImageView.setImageResource(R.drawable.mine_mv);
				if (mBundle != null) {

					// MV counts are keyed by the label text itself rather than a list type name;
					// updatCount reads the same keys.
					int finished_count = mBundle.getInt("已下载", 0);

					mRadioGroup.addView(createSubView(
							MV_LIST_ID,
							R.drawable.btn_radio_selector, "已下载("
							+ finished_count + ")"));

				} else {
					mRadioGroup.addView(createSubView(MV_LIST_ID,
							R.drawable.btn_radio_selector, "已下载"));
				}

				mRadioGroup.addView(createEmptyView());

				if (mBundle != null) {

					int unfinished_count = mBundle.getInt("下载中", 0);

					mRadioGroup.addView(createSubView(
							MV_DOWNLOAD_ID,
							R.drawable.btn_radio_selector, "下载中("
							+ unfinished_count + ")"));

				} else {
					mRadioGroup.addView(createSubView(MV_DOWNLOAD_ID,
							R.drawable.btn_radio_selector, "下载中"));
				}

				mRadioGroup.check(MV_LIST_ID);
			} else { // for diff pic
				// These tags add no buttons, so the child-count check below turns this INVISIBLE
				// into GONE.
				mRadioGroup.setVisibility(View.INVISIBLE);
				if (mParentTag.equals(ListType.LIST_MY_FAVORITE.getTypeName())) {
					mTagImageView.setImageResource(R.drawable.mine_favor);
				} else if (mParentTag.equals(ListType.LIST_DEFAULT.getTypeName())) {
					mTagImageView.setImageResource(R.drawable.mine_default);
				} else if (mParentTag.equals(ListType.LIST_PC_DEFAULT.getTypeName())) {
					mTagImageView.setImageResource(R.drawable.mine_pc);
				} else if (mParentTag.equals(ListType.LIST_RECENTLY_PLAY.getTypeName())) {
					mTagImageView.setImageResource(R.drawable.mine_recent);
				} else if (mParentTag.equals(ListType.LIST_RADIO.getTypeName())) {
					mTagImageView.setImageResource(R.drawable.mine_radio);
				} else if (mParentTag.equals(ListType.LIST_USER_CREATE.getTypeName())) {
					mTagImageView.setImageResource(R.drawable.mine_newlist);
				} else if (mParentTag.equals(ListType.LIST_LOCAL_ARTIST.getTypeName())) {
					Bitmap bitmap = null;
					if (!TextUtils.isEmpty(mPicPath)) {
						// On low-end devices a sample size of 2 decodes every second pixel in each
						// dimension, which quarters the bitmap's memory.
						int sampleSize = (DeviceUtils.LOWER_DEVICE) ? 2 : 1;
						bitmap = GraphicsUtils.getBitmap(mPicPath, sampleSize);
					}
					if (bitmap != null) {
						ViewGroup.LayoutParams bglayoutParams = mTagImageBg
								.getLayoutParams();
						ViewGroup.LayoutParams ailayoutParams = mTagImageView
								.getLayoutParams();
						// The artist picture is stretched to the background's size; if either
						// params object is missing, the image keeps its own size.
						if (bglayoutParams != null && ailayoutParams != null) {
							ailayoutParams.width = bglayoutParams.width;
							ailayoutParams.height = bglayoutParams.height;
							mTagImageView
									.setLayoutParams(ailayoutParams);
						}
						mTagImageView.setImageBitmap(bitmap);
					} else {
						mTagImageView.setImageResource(R.drawable.mine_artist);
					}
				} else if (mParentTag.equals(ListType.LIST_LOCAL_PATH.getTypeName())) {
					// A path list titled with this particular directory name shows the download
					// icon; every other path shows the scan icon.
					if (!TextUtils.isEmpty(mTag)
							&& mTag.equals("示例下载目录"))
						mTagImageView.setImageResource(R.drawable.mine_download);
					else
						mTagImageView.setImageResource(R.drawable.mine_scan);
				}
			}
		}
		// Tags that added no buttons hide the group entirely so it takes no space.
		if (mRadioGroup.getChildCount() == 0) {
			mRadioGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Spacer placed between buttons: a full-width 24 px gap that is shown in landscape and GONE in
	 * portrait, where the buttons sit side by side.
	 */
	private View createEmptyView() {
		View emptyView = new View(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				24);
		emptyView.setLayoutParams(params);
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			emptyView.setVisibility(View.VISIBLE);
		} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			emptyView.setVisibility(View.GONE);
		}
		return emptyView;
	}

	/**
	 * Builds one tab-like RadioButton whose view id is the radio id, so RadioGroup.check and
	 * onCheckedChanged use the same ids. Landscape buttons fill the width and may wrap, while
	 * portrait buttons share the row with weight 1 and stay on one line.
	 */
	private View createSubView(int id, int res, String text) {
		final RadioButton button = new RadioButton(getActivity());

		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(params);
			button.setSingleLine(false);
		} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
			button.setLayoutParams(params);
			button.setSingleLine(true);
		}
		button.setId(id);
		// An empty bitmap drawable replaces the radio circle, leaving the background selector as
		// the only sign of the checked state.
		BitmapDrawable bd = new BitmapDrawable((Bitmap) null);
		button.setButtonDrawable(bd);
		button.setBackgroundResource(res);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(getActivity().getResources().getInteger(R.integer.local_main_textsize));
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setPadding(0, 10, 0, 10);
		return button;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if (mCurrentRadioId == NO_ID) {
			LogMgr.e("LocalMasterFragment",
					"the default radioid is " + NO_ID + "!");
		} else if (mCurrentRadioId != id) {
			mCurrentRadioId = id;
			LogMgr.log("local", "LocalMasterFragment onCheckedChanged id:" + id);
			switch (id) {
				case NO_ID :
					break;
				case LOCAL_ID :
				case ARTIST_ID :
				case SOURCE_ID :
				case FINISHED_ID :
				case DOWNLOADING_ID :
				case MV_LIST_ID :
				case MV_DOWNLOAD_ID :
					// The parent must be a LocalBaseFragment, or this cast throws.
					LocalBaseFragment p = (LocalBaseFragment) getParentFragment();
					p.onMasterEvent(id);
					break;
				default :
					break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mMaterPanel != null) {
				mMaterPanel.setOrientation(LinearLayout.VERTICAL);
				mMaterPanel.setVisibility(View.VISIBLE);
			}
			if (mRadioGroup != null) {
				mRadioGroup.setOrientation(LinearLayout.VERTICAL);
				// In landscape the vertical group takes the tag image background's width, and the
				// spacers become visible again.
				mRadioGroup.getLayoutParams().width = mTagImageBg.getLayoutParams().width;
				int childcount = mRadioGroup.getChildCount();
				if (childcount > 0) {
					for (int i = 0; i < childcount; i++) {
						if (i % 2 == 0) {
							mRadioGroup
									.getChildAt(i)
									.setLayoutParams(
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.FILL_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
							((RadioButton) mRadioGroup.getChildAt(i)).setSingleLine(false);
						} else {
							mRadioGroup.getChildAt(i).setVisibility(View.VISIBLE);
						}
					}
				}
			}

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mMaterPanel != null) {
				mMaterPanel.setOrientation(LinearLayout.HORIZONTAL);
				mMaterPanel.setVisibility(View.GONE);
			}
			if (mRadioGroup != null) {
				mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
				// In portrait the horizontal group spans the shorter screen side, for example 800
				// on a 1280×800 screen; the buttons share it by weight and the spacers are hidden.
				mRadioGroup.getLayoutParams().width = Math.min(DeviceUtils.WIDTH, DeviceUtils.HEIGHT);
				int childcount = mRadioGroup.getChildCount();
				if (childcount > 0) {
					for (int i = 0; i < childcount; i++) {
						if (i % 2 == 0) {
							mRadioGroup.getChildAt(i).setLayoutParams(
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
							((RadioButton) mRadioGroup.getChildAt(i)).setSingleLine(true);
						} else {
							mRadioGroup.getChildAt(i).setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = getArguments();
		if (mBundle != null) {
			mTag = mBundle.getString(MASTER_TAGKEY);
			mPicPath = mBundle.getString(MASTER_PIC_PATH);
			// Bundle.getInt returns 0, which is NO_ID, when the key is absent, and that keeps
			// onCheckedChanged from forwarding.
			mCurrentRadioId = mBundle.getInt(MASTER_CUR_RADIOID);
		} else {
			mTag = null;
		}
		mParentTag = ((LocalBaseFragment)getParentFragment()).getCurentTag();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout params are not resolved against
		// container.
		View view = inflater.inflate(R.layout.local_master_fragment, null);
		mOrientation = getResources().getConfiguration().orientation;
		mMaterPanel = (LinearLayout) view.findViewById(R.id.master_panel);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.master_group);
		mTagImageBg = (RelativeLayout) view.findViewById(R.id.tag_image_bg);
		mTagImageView = (ImageView) view.findViewById(R.id.tag_image);
		mTagText = (TextView) view.findViewById(R.id.tag_text);
		// mTag is null when there are no arguments, and the TextView then shows empty text.
		mTagText.setText(mTag);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.master_group);
		mRadioGroup.setOnCheckedChangeListener(this);
		initViews();

		// Portrait adjustments after initViews: set the group width and hide the spacers; the
		// buttons already got single-line mode in createSubView.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mRadioGroup.getLayoutParams().width = Math.min(DeviceUtils.WIDTH, DeviceUtils.HEIGHT);
			int childcount = mRadioGroup.getChildCount();
			if (childcount > 0) {
				for (int i = 0; i < childcount; i++) {
					if (i % 2 == 0) {
						mRadioGroup.getChildAt(i).setLayoutParams(
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
					} else {
						mRadioGroup.getChildAt(i).setVisibility(
								View.GONE);
					}
				}
			}
		}

		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	/**
	 * Rewrites the button labels from a count map at child indices 0, 2 and 4, skipping the
	 * spacers at odd indices. The keys match those read from the bundle in initViews, so a map of
	 * the all-songs type name to 120 makes the first label end in (120), and a missing key prints
	 * null in its label. Nothing happens before onCreateView or for tags that have no buttons.
	 */
	public void updatCount(HashMap param) {
		if (param != null && mRadioGroup != null) {

			if (TextUtils.isEmpty(mParentTag)) {
				return;
			}

			if (mParentTag.equals(ListType.LIST_LOCAL_ALL.getTypeName())) {

				((RadioButton)mRadioGroup.getChildAt(0)).setText(
						"全部歌曲(" + param.get(ListType.LIST_LOCAL_ALL.getTypeName()) + ")");
				((RadioButton)mRadioGroup.getChildAt(2)).setText(
						"歌手(" + param.get(ListType.LIST_LOCAL_ARTIST.getTypeName()) + ")");
				((RadioButton)mRadioGroup.getChildAt(4)).setText(
						"来源(" + param.get(ListType.LIST_LOCAL_PATH.getTypeName()) + ")");
			} else if (mParentTag.equals(ListType.LIST_DOWNLOAD_FINISHED.getTypeName())) {
				((RadioButton)mRadioGroup.getChildAt(0)).setText(
						"已下载(" + param.get(ListType.LIST_DOWNLOAD_FINISHED.getTypeName()) + ")");
				((RadioButton)mRadioGroup.getChildAt(2)).setText(
						"下载中(" + param.get(ListType.LIST_DOWNLOAD_UNFINISHED.getTypeName()) + ")");
			} else if (mParentTag.equals(ListType.LIST_DOWNLOAD_MV.getTypeName())) {
				((RadioButton)mRadioGroup.getChildAt(0)).setText("已下载("
						+ param.get("已下载") + ")");
				((RadioButton)mRadioGroup.getChildAt(2)).setText("下载中("
						+ param.get("下载中") + ")");
			}

		}
	}
}
