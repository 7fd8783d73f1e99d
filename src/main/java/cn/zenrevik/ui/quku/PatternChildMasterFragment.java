/*
 * Master header for pattern pages, made of a tag image, a description line and two program
 * buttons, one per orientation. onCreateView binds the views and fills them from inherited fields.
 * onConfigurationChanged re-lays the panel, stacking it vertically in landscape and horizontally
 * in portrait, and shows only the button that matches. Either button forwards MORE_PROGRAM_ID to
 * the parent fragment.
 */
package cn.zenrevik.ui.quku;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.kwmusichd.R;

public class PatternChildMasterFragment extends QukuChildMasterFragment implements View.OnClickListener{
	
	private TextView mLandprogram = null;
	private TextView mPortprogram = null;
	private RelativeLayout mPragramPanel = null;
	public PatternChildMasterFragment() {
		super();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mMaterPanel != null) {
				mMaterPanel.setOrientation(LinearLayout.VERTICAL);
				// In the vertical landscape stack the program panel takes the tag image's width;
				// portrait gives it the full row instead.
				mPragramPanel.getLayoutParams().width = mTagImageView.getLayoutParams().width;
			}
			if (mLandprogram != null) {
				mLandprogram.setVisibility(View.VISIBLE);
			}
			if (mPortprogram != null) {
				mPortprogram.setVisibility(View.GONE);
			}
		
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mMaterPanel != null) {
				mMaterPanel.setOrientation(LinearLayout.HORIZONTAL);
				mPragramPanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			if (mLandprogram != null) {
				mLandprogram.setVisibility(View.GONE);
			}
			if (mPortprogram != null) {
				mPortprogram.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.patternchild_master_fragment, null);
		mMaterPanel = (LinearLayout) view.findViewById(R.id.master_panel);
		mPragramPanel = (RelativeLayout) view.findViewById(R.id.program_panel);
		mTagImageView = (ImageView) view.findViewById(R.id.tag_image);
		mLandprogram = (TextView) view.findViewById(R.id.moreprogram_landbutton);
		mPortprogram = (TextView) view.findViewById(R.id.moreprogram_portbutton);
		mLandprogram.setOnClickListener(this);
		mPortprogram.setOnClickListener(this);
		// Starts empty, so without a bundle the button text is just the suffix.
		String masterName = "";
		if (mBundle != null) {
			masterName = mBundle.getString("more_program_artist");
		}
		mLandprogram.setText(masterName + "专栏");
		mPortprogram.setText(masterName + "专栏");
		loadTagImage();
		mDescView = (TextView) view.findViewById(R.id.master_desc);
		// The title is shown when it is non-empty; otherwise the description fills the line.
		if (TextUtils.isEmpty(mTitile)) {
			mDescView.setText(mDesc);
		} else {
			mDescView.setText(mTitile);
		}
		// Records the orientation at creation in the inherited field.
		mOrientation = getResources().getConfiguration().orientation;
		return view;
	}

	/**
	 * Both program buttons share this handler and send the same event.
	 * PatternAlbumMusicChildFragment, which names this class as its master, handles that event by
	 * opening the artist info page. The cast requires the parent to be a QukuBaseFragment.
	 */
	@Override
	public void onClick(View v) {
		((QukuBaseFragment) getParentFragment()).onMasterEvent(QukuChildMasterFragment.MORE_PROGRAM_ID);
		
	}
}
