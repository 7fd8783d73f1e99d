package cn.zenrevik.kwmusichd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: shows the welcome screen while the program starts, then opens MainActivity with
 * the extras and data it was started with (widget action, push message, a file to open).
 */
public class WelcomeActivity extends Activity {
	public static volatile boolean initFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (initFinished) {
			goMain();
			return;
		}
		setContentView(R.layout.welcome);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				goMain();
			}
		}, 1000);
	}

	private void goMain() {
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(getIntent());
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
