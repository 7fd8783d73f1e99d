/*
 * Drops the first line of a radio response and keeps the remainder as the result bytes.
 */
package cn.zenrevik.mod.radio;

import android.text.TextUtils;

import cn.zenrevik.base.bean.BytesResult;
import cn.zenrevik.base.util.IOUtils;

import java.io.UnsupportedEncodingException;

public class RadioBytesParser {

	/**
	 * Null until parse runs, and replaced by a new BytesResult on each parse call.
	 */
	BytesResult result = null;

	// 去掉首行，其余内容按 gbk 解码
	private byte[] extractBody(byte[] src) {
		if (src.length == 0) {
			return null;
		}
		byte[] position = { '\n' };
		int dataPos = IOUtils.indexOf(src, 0, position);
		// Fails with null when there is no newline or the first line is empty.
		if (dataPos == -1
				|| TextUtils.isEmpty(new String(src, 0, dataPos)) == true) {
			return null;
		}
		dataPos += position.length;
		String body;
		try {
			body = new String(src, dataPos, src.length - dataPos, "gbk");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		// The GBK-decoded text is re-encoded with the platform default charset, so the returned
		// bytes are not the raw GBK bytes.
		return body.getBytes();
	}

	public BytesResult getResult() {
		return result;
	}

	public void parse(byte[] src) {
		result = new BytesResult();

		result.data = extractBody(src);
		// The type is set to bytes only when the body is non-empty, otherwise data is null and the
		// type keeps the BytesResult default.
		if (result.data != null && result.data.length > 0) {
			result.type = BytesResult.ResultType.bytes;
		} else {
			result.data = null;
		}
	}
}
