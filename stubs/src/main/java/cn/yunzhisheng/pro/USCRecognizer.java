// Stand-in for the Yunzhisheng speech SDK: the speech recognizer. Its recognition service can't be
// reached here, so each start ends at once with onEnd(error): nothing heard, no network.
package cn.yunzhisheng.pro;

import android.content.Context;

import cn.yunzhisheng.common.USCError;

public class USCRecognizer {
	private USCRecognizerListener listener;

	public USCRecognizer(Context context, String appKey) {
	}

	public void setListener(USCRecognizerListener listener) {
		this.listener = listener;
	}

	public void setSampleRate(int rate) {
	}

	public void setEngine(String engine) {
	}

	public void start() {
		if (listener != null)
			listener.onEnd(new USCError(-1, "no network"));
	}

	public void stop() {
	}

	public void cancel() {
	}
}
