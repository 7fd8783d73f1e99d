/*
 * Turns a fetched radio response into Music objects. parseMusics reads the bytes line by line,
 * records the offset from each three-field line through ConfMgr under "radio" plus fid, and passes
 * every line to parseMusicInfo. parseMusicInfo accepts only five tab-separated fields whose first
 * field is all digits. The result is null only for null or empty input and otherwise a list,
 * possibly empty.
 */
package cn.zenrevik.mod.radio;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedList;

public class RadioXmlParser {
	protected static Music parseMusicInfo(String strInfo) {
		Music ret = null;

		if (TextUtils.isEmpty(strInfo)) {
			LogMgr.d("RadioXmlParser", "[getMusicInfo] empty param");
			return ret;
		}

		LogMgr.info("RadioXmlParser", "[getMusicInfo] record = " + strInfo);

		// For example, "123\tA\tB\tx\ty" gives rid 123, artist "A" and name "B"; the last two
		// fields are not used.
		String[] params = strInfo.split("\t");
		if (params.length != 5) {
			LogMgr.d("RadioXmlParser", "[getMusicInfo] lenth = "
					+ params.length);
			return ret;
		}

		String strRegex = "^\\d+$";
		// Requires digits only, so ids with a sign, spaces or no characters are rejected before
		// parsing.
		if (params[0].matches(strRegex) == false) {
			LogMgr.d("RadioXmlParser", "[getMusicInfo] reg match failed");
			return ret;
		}

		Music scenterInfo = new Music();
		// parseLong can still throw for an all-digit id beyond the long range, such as one of 20
		// digits.
		try {
			scenterInfo.rid = Long.parseLong(params[0]);
		} catch (Exception e) {
			LogMgr.e("RadioXmlParser", "[getMusicInfo] rid invalid: "
					+ params[0]);
			return ret;
		}

		scenterInfo.artist = params[1];
		scenterInfo.name = params[2];
		ret = scenterInfo;
		return ret;
	}

	public static Collection <Music> parseMusics(byte[] musicData, int fid) {
		if (musicData == null || musicData.length == 0) {
			LogMgr.e("RadioXmlParser", "[parse] bad params");
			return null;
		}

		LinkedList <Music>ret = new LinkedList <Music>();

		ByteArrayInputStream stream = null;
		BufferedReader reader = null;
		InputStreamReader reader2 = null;

		try {
			stream = new ByteArrayInputStream(musicData);
			// No charset is given, so the platform default is used.
			reader2 = new InputStreamReader(stream);
			reader = new BufferedReader(reader2);

			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					String[] tmp = line.split("\t");

					// a three-field line carries the radio's play offset
					if (tmp.length == 3) {
						// A non-numeric offset throws and lands in the catch, which ends reading;
						// songs already collected are still returned.
						long offset = Long.parseLong(tmp[2]);
						ConfMgr.getBoolean("quku", "radio" + fid, offset,
								false);
						LogMgr.verbose("RadioOffset", "set fid = " + fid + "offset = "
								+ offset);
					}
				}

				// Three-field lines also reach here and fail the five-field check, so they add no
				// song; empty lines return null.
				Music music = parseMusicInfo(line);

				if (music != null) {
					ret.add(music);
				}
			}
		} catch (Exception e) {
			LogMgr.logException("RadioXmlParser", e);
		} finally {
			// Closed from the outermost wrapper inward, each in its own try, so one failing close
			// does not skip the others.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					// ignore error
				}
			}

			if (reader2 != null) {
				try {
					reader2.close();
				} catch (Exception e) {
					// ignore error
				}
			}

			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					// ignore error
				}
			}
		}

		return ret;
	}
}
