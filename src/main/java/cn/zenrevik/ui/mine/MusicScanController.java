/*
 * Runs a local-music scan from a dialog and shows its progress. scanLocalMusic opens a
 * non-cancelable scan dialog through scan and openScanDialog. In the dialog's onScan callback, the
 * chosen list goes to the local manager and the count, percent and progress-bar views are cached.
 * The local manager's observer callbacks then update those views and close the dialog on finish.
 * Two flags, bScaning (a scan is under way) and isOpen (the dialog is showing), decide whether a
 * new dialog may open. The constructor registers this object as the OBSERVER_LOCAL observer, and
 * release must be called to unregister it.
 */
package cn.zenrevik.ui.mine;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.ui.mine.scan.ScanDialogFragment;

import cn.zenrevik.kwmusichd.R;

import java.util.Collection;
import java.util.List;

public class MusicScanController  implements ILocalMgrObserver {
	
	protected static final String TAG = "MusicScanController";
	
	FragmentActivity mainActivity = null;
	
	private static int lastCount = 0;
	Boolean isOpen =  false;
	private ScanDialogFragment mScanMusicDialog;
	View mView = null;
	
	boolean isStart = false;
	boolean bScaning = false;
	
	public MusicList musicList = null;
	
	public MusicScanController(FragmentActivity activity){
		mainActivity = activity;
		MessageManager.getInstance().registerObserver(MessageID.OBSERVER_LOCAL, this);
	}
	
	private void openScanDialog(FragmentActivity activity){
		isOpen = true;
		
		// Only one dialog per scan: while bScaning is set, a second call just marks the dialog
		// open.
		if (!bScaning) {
			bScaning = true;
			mScanMusicDialog = DialogFragmentUtils.showScanMusicDialog(activity);
			mScanMusicDialog.setCancelable(false);
			mScanMusicDialog
					.setOnScanListener(new ScanDialogFragment.OnScanListener() {

						@Override
						public void onBackgroundScan(ScanDialogFragment sdf) {
						}

						@Override
						public void onScan(List list,
								ScanDialogFragment sdf) {
							// isStart records that scanning really began, so a dismiss afterwards
							// keeps bScaning set until ILocalMgrObserver_OnFinished clears it.
							isStart = true;
							
							ModMgr.getLocalMgr().addMusicList(list, true, musicList);
							// The progress views exist only from here on; progress callbacks that
							// arrive earlier find mView null and change nothing.
							mView = sdf.getView();
							mTvCount = (TextView) mView.findViewById(R.id.tv_scan_count);  
							tv_percent = (TextView)mView.findViewById(R.id.tv_percent);
							progressBar=(ProgressBar)mView.findViewById(R.id.musicprogress);

						}

						@Override
						public void onScanCancel(ScanDialogFragment sdf) {
		    					 ModMgr.getLocalMgr().rescan();
						}
					});
			
			mScanMusicDialog
			.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
				
				@Override
				public void onDismiss(BaseDialogFragment dialog) {
					// Every way the dialog goes away ends here, so the flags and cached views are
					// reset no matter who dismissed it.
					closeScanDialog();
				}
			});
			
		}
		

		
	}
	
	
    final void scan(final FragmentActivity activity) {
    	openScanDialog(activity);
    }
	
	
	@Override
	public void ILocalMgrObserver_OnFinished(int completed, int musicCount, int failedCount, Collection newMusics) {
		// isStart is cleared before closeScanDialog so that method also releases bScaning.
		isStart = false;
		closeScanDialog();
		lastCount = 0;
		if(newMusics!=null){
			ToastUtil.show("扫描完毕，添加歌曲"+newMusics.size()+"首");
		}
		bScaning = false;
	}

	public void ILocalMgrObserver_OnListChanged(Collection arg0) {

	}

	ProgressBar progressBar;
	TextView tv_percent;
	
    TextView mTvCount;
	
	@Override
	public void ILocalMgrObserver_OnProgress(int total, int scanned, int added, String file) {
		if(mView!=null){
			if(mTvCount!=null){
				mTvCount.setText(""+added);
			}
			// The first added song of a run restarts the label animation from the left edge.
			if(added==1){
				lastCount = 0;
			}
			// A total of 0 is treated as the finished state. In the else branch total is
			// nonzero, so dividing by it is defined.
			if(total==0){
				lastCount = 0;
				tv_percent.setText("100%");
				progressBar.setProgress(100);

				ToastUtil.show("扫描完毕，添加歌曲"+added+"首");

			}else{
				// The label only animates forward: a count below the last shown one, or above
				// total, is skipped.
				if(lastCount<=added&&added<=total){
					if(lastCount<=added){
										
						// The label slides along the bar in proportion to added/total. For
						// example, a 400 px bar, a 40 px label and 50 of 100 give (400-20)*50/100
						// = 190 px.
						int X=(progressBar.getWidth()-tv_percent.getWidth()/2)*added/total;
						int lastX=(progressBar.getWidth()-tv_percent.getWidth()/2)*lastCount/total;
						
				        TranslateAnimation mimp = 
				            new TranslateAnimation(lastX, X, 0, 0);  
				        // Each step slides for one second from the previous position, and
				        // fill-after keeps the label where it stopped.
				        mimp.setDuration(1000);
				        mimp.setFillAfter(true);
				        tv_percent.startAnimation(mimp);  
						tv_percent.setVisibility(View.VISIBLE);
						tv_percent.setText((added*100)/total+"%");
						progressBar.setProgress((added*100)/total);

						lastCount = added;
					}
				}
			}
		}
	}
	
	public void closeScanDialog(){
		if(mScanMusicDialog!=null){
			mScanMusicDialog.dismiss();
			mScanMusicDialog = null;
		}
		if(!isStart){
			bScaning = false;
		}
		mTvCount = null;
		isOpen = false;

	}
	
	
	public void release(){
		MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_LOCAL, this);
	}
	
	public void scanLocalMusic(MusicList list){
		musicList = list;
		// Computed before the main-thread check so the wait toast is shown at most once for this
		// call.
		final boolean shownWait = bScaning&&!isOpen;
		if(!bScaning&&!isOpen){
			scan(mainActivity);
		}else if(shownWait){
			ToastUtil.show("正在扫描，请稍候");
		}
		
		// The same open-or-wait check runs again through runOnMain, against the flags as they
		// stand at that point.
		MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
				
			@Override
			public void call() {
				if(!bScaning&&!isOpen){
					scan(mainActivity);
				}else if(bScaning&&!isOpen&&!shownWait){
					ToastUtil.show("正在扫描，请稍候");
				}
			}
		});

	}

}
