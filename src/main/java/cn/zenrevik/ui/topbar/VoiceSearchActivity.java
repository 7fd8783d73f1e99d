/*
 * Runs a voice search screen. Each time the screen resumes, it shows the recording panel and
 * starts a speech recognizer, using the song domain at 16000 Hz by default. The recognizer's
 * callbacks then move the screen through the recording, loading and retry states. Recognized text
 * is appended to a shared buffer, and when recognition ends without error and the buffer holds
 * text, a runner on the network thread pool turns that text into a search result. The first
 * non-empty field of the result goes back to the calling activity with SR_RESULT_OK, or the code 0
 * is returned if every field is empty, and the screen closes.
 */
package cn.zenrevik.ui.topbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.search.VoiceSearchResult;
import cn.zenrevik.mod.search.VoiceSearchRunner;
import cn.zenrevik.service.PlayProxy;
import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.pro.USCRecognizer;
import cn.yunzhisheng.pro.USCRecognizerListener;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that owns the recognizer and handles clicks for its four buttons, telling them apart by
 * view id.
 */
public class VoiceSearchActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "VoiceSearchActivity";
	/**
	 * 语音识别服务的应用KEY
	 */
	private static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * 采样率
	 */
	private static String[] arraySampleStr = new String[] { "RATE_16K  ", "RATE_8K  " };

	/**
	 * 识别领域，目前支持5种语音识别场景：通用识别：general，地名搜索：poi，歌名搜索：song，影视名搜索：movietv，
	 * 医药领域识别：medical
	 */
	private static String[] arrayDomain = new String[] { "general", "poi", "song", "movietv", "medical" };

	/**
	 * 识别的领域对应的中文
	 */
	private static String[] arrayDomainChina = new String[] { "通用识别  ", "地名识别  ", "歌名识别  ", "影视名识别  ", "医药领域识别  " };

	/**
	 * 采样率
	 */
	private static int[] arraySample = new int[] { 16000, 8000 };

	/**
	 * 当前采样率下标
	 */
	private static int currentSample = 0;

	/**
	 * 语音识别领域有5种，此处“0”～“4”,默认“歌名识别”
	 */
	private static int currentDomain = 2;

	private LayoutInflater mInflater;

	private LinearLayout mainPanel;

	private LinearLayout listPanel;

	private LinearLayout errPanel;

	private LinearLayout noInitPanel;

	private LinearLayout titlePanel;

	private LinearLayout processPanel;

	private LinearLayout recordPanel;

	private LinearLayout retryPanel;

	private TextView mTitleText;

	private TextView mHelpText;

	private ImageView mRecordImage;

	private ImageView mProgressImage;

	private Button mCancelBtn;

	private Button mRetryBtn;

	private LinearLayout voiceInput;

	Button mFinishBtn;

	private Button mCancelOnlyBtn;

	private ArrayList srStrings;

	private AnimationDrawable animRecord;

	/**
	 * Result code sent when a usable text was found; every other outcome is reported as 0 with no
	 * extra.
	 */
	public static final int SR_RESULT_OK = 10001;

	/**
	 * Intent extra key under which the chosen text is returned; it is set only together with
	 * SR_RESULT_OK.
	 */
	public static final String FIRST_SR_RESULT = "firstSrResult";

	/**
	 * 录音开始时是否暂停了正在进行的播放
	 */
	boolean pauseForVoiceInput = false;
	/**
	 * Recognizer phase kept in statue: recording after onRecognizerStart, recognizing after
	 * onRecordingStop, and idle after onEnd, a cancel click or onPause.
	 */
	enum AsrStatus {
		idle, recording, recognizing
	};

	AsrStatus statue = AsrStatus.idle;

	private USCRecognizer mRecognizer = null;

	/**
	 * Buffer for recognized text. startRecord creates a new one so a retry starts empty, and an
	 * error sets it to null so later onResult calls are dropped.
	 */
	StringBuilder mResult = null;

	VoiceSearchRunner voiceSearchRunner = null;

	/**
	 * True only once the recognizer was constructed; the view switches, startRecord, stopRecord
	 * and onPause check it, so after a failed init only the error dialog acts.
	 */
	private boolean initSuccess = false;

	/**
	 * Any Throwable from construction shows a dialog that cannot be dismissed by back or outside
	 * touch and whose only button finishes the activity; in that case the listener is never
	 * installed.
	 */
	private void initRecognizer() {
		try {
			mRecognizer = new USCRecognizer(this, APP_KEY);
			initSuccess = true;
		} catch (Throwable e) {
			LogMgr.e("ajh.voice", "e: " + e);
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage("抱歉，语音搜索功能初始化错误").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return;
		}

		mRecognizer.setListener(new USCRecognizerListener() {

			@Override
			public void onEnd(USCError error) {
				log_v("onEnd");
				statue = AsrStatus.idle;
				// An error discards the partial text and offers a retry; an empty buffer also
				// leads to a retry rather than returning to the caller.
				if (error != null) {
					showRetryView();
					mResult = null;
				} else if (mResult != null && StringUtils.isNotEmpty(mResult.toString())) {
					// Text chosen in priority order: keywords, then song, then artist, then raw
					// text. For example, a result with empty keywords and the song "X" returns
					// "X".
					voiceSearchRunner = new VoiceSearchRunner(mResult.toString(), new VoiceSearchRunner.VoiceSearchResultCallback() {

						@Override
						public void onCallback(VoiceSearchResult result) {
							if (result == null) {
								sendResultBack(0, null);
							} else {

								if (StringUtils.isNotEmpty(result.getKeywords())) {
									sendResultBack(SR_RESULT_OK, result.getKeywords());
								} else if (StringUtils.isNotEmpty(result.getSong())) {
									sendResultBack(SR_RESULT_OK, result.getSong());
								} else if (StringUtils.isNotEmpty(result.getArtist())) {
									sendResultBack(SR_RESULT_OK, result.getArtist());
								} else if (StringUtils.isNotEmpty(result.getText())) {
									sendResultBack(SR_RESULT_OK, result.getText());
								} else {
									sendResultBack(0, null);
								}
							}
						}
					});
					// The search runs on the network pool, and its callback finishes the activity
					// through sendResultBack.
					KwThreadPool.runThread(KwThreadPool.JobType.NET, voiceSearchRunner);
				} else {
					showRetryView();
				}
			}

			@Override
			public void onRecordingStop(List arg0) {
				log_v("onRecordingStop");
				showLoadingView();
				statue = AsrStatus.recognizing;
			}

			@Override
			public void onSpeechStart() {
				log_v("onSpeakStart");
			}

			@Override
			public void onResult(String result, boolean arg1) {
				if (mResult != null) {
					mResult.append(result);
				}
			}

			@Override
			public void onRecognizerStart() {
				log_v("onRecognizerStart");
				// Playback is paused only when it is playing or buffering, and the pause is
				// recorded so onDestroy resumes only what this screen paused.
				if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING || ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
					pauseForVoiceInput = true;
					ModMgr.getPlayControl().pause();
				}
				// The finish button is enabled only once the recognizer has reported that it
				// started.
				mFinishBtn.setEnabled(true);
				statue = AsrStatus.recording;
			}

			@Override
			public void onUpdateVolume(int volume) {
			}

			@Override
			public void onUploadUserData(USCError arg0) {
				log_v("onUploadUserData");
			}

			@Override
			public void onVADTimeout() {
				// A voice-activity timeout is handled like pressing finish: recording stops so
				// recognition can proceed.
				log_v("onVADTimeout");
				stopRecord();
			}
		});
	}

	final void log_v(String msg) {
		Log.v("demo", msg);
	}

	/**
	 * Shows the loading panel with only the cancel-only button visible.
	 */
	final void showLoadingView() {
		if (initSuccess) {
			mTitleText.setText(R.string.voicesearch_loading);
			recordPanel.setVisibility(View.GONE);
			processPanel.setVisibility(View.VISIBLE);
			retryPanel.setVisibility(View.GONE);

			mCancelOnlyBtn.setVisibility(View.VISIBLE);
			mFinishBtn.setVisibility(View.GONE);
			mRetryBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.GONE);
			// The resource is cast to AnimationDrawable and started 200 ms later through
			// MessageManager, unless it is already running. An OutOfMemoryError while loading it
			// is swallowed, leaving the panel without animation.
			try {
				mProgressImage.setImageResource(R.drawable.voice_search_loading);
				final AnimationDrawable drawable = (AnimationDrawable) mProgressImage.getDrawable();
				mProgressImage.setImageDrawable(drawable);

				if (!drawable.isRunning()) {
					MessageManager.getInstance().runDelayed(200, new MessageManager.Runner() {

						@Override
						public void call() {
							drawable.start();
						}

					});

				}

			} catch (OutOfMemoryError e) {
			}
		}
	}

	/**
	 * Shows the recording panel with the finish and cancel buttons, using the same delayed
	 * animation start as the loading view.
	 */
	private void showRecordingView() {
		if (initSuccess) {

			mTitleText.setText(R.string.voicesearch_recording);
			recordPanel.setVisibility(View.VISIBLE);
			processPanel.setVisibility(View.GONE);
			retryPanel.setVisibility(View.GONE);

			mCancelOnlyBtn.setVisibility(View.GONE);
			mFinishBtn.setVisibility(View.VISIBLE);
			mRetryBtn.setVisibility(View.GONE);
			mCancelBtn.setVisibility(View.VISIBLE);
			mRecordImage.setImageResource(R.drawable.voice_search_recording);
			try {
				final AnimationDrawable drawable = (AnimationDrawable) mRecordImage.getDrawable();
				mRecordImage.setImageDrawable(drawable);

				if (!drawable.isRunning()) {
					MessageManager.getInstance().runDelayed(200, new MessageManager.Runner() {
						@Override
						public void call() {
							drawable.start();
						}

					});
				}

			} catch (OutOfMemoryError e) {
			}
		}
	}

	/**
	 * Shows the retry panel with the retry and cancel buttons and no animation.
	 */
	final void showRetryView() {
		if (initSuccess) {
			mTitleText.setText(R.string.voicesearch_retry);
			recordPanel.setVisibility(View.GONE);
			processPanel.setVisibility(View.GONE);
			retryPanel.setVisibility(View.VISIBLE);

			mCancelOnlyBtn.setVisibility(View.GONE);
			mFinishBtn.setVisibility(View.GONE);
			mRetryBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// cancel and cancel_only behave the same way: they mark the state idle, cancel the
		// recognizer and finish without setting a result.
		switch (v.getId()) {
		case R.id.record_finish:
			stopRecord();
			break;
		// The panel is reset before startRecord, which also gives the new attempt a fresh text
		// buffer.
		case R.id.retry_record:
			showRecordingView();
			startRecord();
			break;
		case R.id.cancel:

			statue = AsrStatus.idle;
			mRecognizer.cancel();
			finish();
			break;
		case R.id.cancel_only:
			statue = AsrStatus.idle;
			mRecognizer.cancel();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the views and registers the click handlers before initRecognizer, because the
	 * listener's callbacks use mFinishBtn and the show methods.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hivoivce);
		mainPanel = (LinearLayout) findViewById(R.id.hivoice_input_main_panel);

		retryPanel = (LinearLayout) findViewById(R.id.retry_panel);
		mTitleText = (TextView) findViewById(R.id.titleId);
		voiceInput = (LinearLayout) findViewById(R.id.voice_input);
		recordPanel = (LinearLayout) findViewById(R.id.record_panel);
		titlePanel = (LinearLayout) findViewById(R.id.hivoice_input_title_panel);
		processPanel = (LinearLayout) findViewById(R.id.process_panel);
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(this);
		mRetryBtn = (Button) findViewById(R.id.retry_record);
		mRetryBtn.setOnClickListener(this);
		mFinishBtn = (Button) findViewById(R.id.record_finish);
		mFinishBtn.setOnClickListener(this);
		mCancelOnlyBtn = (Button) findViewById(R.id.cancel_only);
		mCancelOnlyBtn.setOnClickListener(this);
		mRecordImage = (ImageView) findViewById(R.id.anim_image);
		mProgressImage = (ImageView) findViewById(R.id.progress_image);
		initRecognizer();
	}

	@Override
	protected void onDestroy() {
		// Resumes playback only if this screen paused it, then clears the flag.
		if (pauseForVoiceInput) {
			ModMgr.getPlayControl().continuePlay();
			pauseForVoiceInput = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (initSuccess) {
			statue = AsrStatus.idle;
			mRecognizer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRecordingView();
		startRecord();
	}

	/**
	 * Text is attached only for SR_RESULT_OK; for any other code the returned Intent carries no
	 * extra. The activity finishes right after setting the result.
	 */
	public void sendResultBack(int resultCode, String text) {
		Intent retData = new Intent();
		if (resultCode == SR_RESULT_OK) {
			retData.putExtra(FIRST_SR_RESULT, text);
		}
		setResult(resultCode, retData);
		finish();
	}

	/**
	 * Applies the sample rate and domain from the static indices on every start, 16000 and "song"
	 * by default. The buffer is replaced before start so appended results never mix with an
	 * earlier attempt.
	 */
	public void startRecord() {
		if (initSuccess) {
			mRecognizer.setSampleRate(arraySample[currentSample]);
			mRecognizer.setEngine(arrayDomain[currentDomain]);
			mResult = new StringBuilder();
			mRecognizer.start();
		}
	}

	/**
	 * Stops recording; does nothing when initialization failed.
	 */
	public void stopRecord() {
		if (initSuccess) {
			mRecognizer.stop();
		}
	}
}
