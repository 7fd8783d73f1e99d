/*
 * Builds radio service request URLs and fetches and parses the response into a BytesResult.
 * fetchRadioBytes is the public entry point. It builds a type 4 URL through buildRadioUrl,
 * buildRadioUrlSafe and buildRadioUrlInternal, then appends a per-fid offset read from ConfMgr.
 * requestRadio then performs the HTTP GET and hands the body to a fresh RadioBytesParser. Invalid
 * arguments, exceptions while building, a non-OK HTTP result and parse exceptions are each
 * reported as a null return.
 */
package cn.zenrevik.mod.radio;

import cn.zenrevik.base.bean.BytesResult;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusichd.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RadioAccessorImpl implements IRadioAccessor {

	/**
	 * Returns the fids comma-separated, so {3, 17, 42} becomes "3,17,42". A null array gives an
	 * empty string.
	 */
	private String joinFids(int[] fids) {
		if (fids == null) {
			return "";
		}
		StringBuilder fidsBuild = new StringBuilder();
		for (int i = 0; i < fids.length; ++i) {
			if (i != 0) {
				fidsBuild.append(",");
			}
			fidsBuild.append(fids[i]);
		}

		return fidsBuild.toString();
	}

	private StringBuilder buildRadioUrl(int requestType, int[] fids, int size) {
		return buildRadioUrlSafe(requestType, fids, size, 0, 0, null);
	}

	/**
	 * Any exception thrown while building is caught and printed here, so callers only need to
	 * check the result for null.
	 */
	private StringBuilder buildRadioUrlSafe(int requestType, int[] fids,
			int size, long mid, int mtaste, String cat) {

		StringBuilder url = null;
		try {
			url = buildRadioUrlInternal(requestType, fids, size, mid, mtaste,
					cat);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Validates and collects the parameters for the given request type first. It returns null on
	 * any invalid input before building the common prefix type, uid, login and ver, and then
	 * appends those collected parameters.
	 */
	private StringBuilder buildRadioUrlInternal(int requestType, int[] fids,
			int size, long mid, int mtaste, String cat) {
		StringBuilder parser = new StringBuilder();
		StringBuilder tmp = null;
		LogMgr.debug("IRadioAccessorImpl", "[__buildUrl] requestType = " + requestType);

		// 按请求类型拼接所需参数
		switch (requestType) {
		// Types 1 and 7 add no extra parameters.
		case 1:
		case 7:
			break;
		case 2:
			if (fids == null || fids.length < 1) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] fids is empty");
				return null;
			}
			parser.append("&fid=");
			parser.append(joinFids(fids));
			break;
		case 3:
			if (fids == null || fids.length < 1) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] fids is empty");
				return null;
			}
			parser.append("&fid=");
			parser.append(joinFids(fids));
			break;
		case 4:
			if (fids == null || fids.length < 1) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] fids is empty");
				return null;
			}
			if (size < 1) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] size less than 1");
				return null;
			}
			parser.append("&fid=");
			parser.append(joinFids(fids));
			parser.append("&size=");
			parser.append(size);

			// kid is appended only when the app uid is not an empty string.
			String kid = App.getAppUid();
			if (!kid.equalsIgnoreCase("")) {
				parser.append("&kid=");
				parser.append(kid);
			}
			break;

		case 5:
			// Unlike the other fid-based types, this checks only size, so null or empty fids
			// produce an empty "&fid=" value.
			if (size < 1) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] size less than 1");
				return null;
			}
			parser.append("&fid=");
			parser.append(joinFids(fids));
			break;
			
		case 6:
			// Needs exactly one fid, a positive mid and a nonzero mtaste.
			if (fids == null || fids.length != 1) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] fids is empty");
				return null;
			}

			if (mid <= 0) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] mid <= 0");
				return null;
			}

			if (mtaste == 0) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] mtaste == OptionType.UNSUPPORT_TYPE");
				return null;
			}

			parser.append("&fid=");
			parser.append(joinFids(fids));
			parser.append("&mid=");
			parser.append(mid);
			parser.append("&mtaste=");
			parser.append(mtaste);
			break;

		case 8:
			if (cat == null) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] cat is empty");
				return null;
			}
			parser.append("&cat=");
			try {
				// cat is percent-encoded using the GBK charset, not UTF-8.
				parser.append(URLEncoder.encode(cat, "gbk"));
			} catch (UnsupportedEncodingException e) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] nvalid char encoding");
				return null;
			}
			break;
		case 9:
			if (fids == null || fids.length < 1) {
				LogMgr.error("IRadioAccessorImpl", "[__buildUrl] fids is empty");
				return null;
			}
			parser.append("&fid=");
			parser.append(joinFids(fids));

			break;
		default:
			LogMgr.error("IRadioAccessorImpl", "_build url: invalid request type");
			return null;
		}

		String url = "http://radio.example/newradio.nr?";
		tmp = new StringBuilder(url);
		tmp.append("type=" + requestType);
		// getUid always returns 0, so every URL carries uid=0 and login=0.
		long uid = getUid();
		tmp.append("&uid=" + uid);
		if (uid > 0) {
			tmp.append("&login=1");
		} else {
			tmp.append("&login=0");
		}
		tmp.append("&ver=");
		tmp.append(DeviceUtils.INSTALL_SOURCE);
		// The type-specific part goes last. For example, type 4 with fids {5} and size 10 gives
		// "...newradio.nr?type=4&uid=0&login=0&ver=<source>&fid=5&size=10", plus &kid when set.
		tmp.append(parser);
		return tmp;
	}

	private long getUid() {
		return 0;
	}

	private BytesResult requestRadio(StringBuilder urlBuilder) {
		if (urlBuilder == null) {
			LogMgr.warn("IRadioAccessorImpl", "[requestRadioInterface] invalid url!");
			return null;
		}

		String url = urlBuilder.toString();
		LogMgr.debug("IRadioAccessorImpl", "[requestRadioInterface] url = " + url);
		HttpSession session = new HttpSession();
		HttpResult result = session.get(url);
		if (!result.isOk()) {
			LogMgr.error("IRadioAccessorImpl", "[requestRadioInterface] url = " + url
					+ ", err info: " + result.errorDescription);
			return null;
		} else {
			// A new parser is created for each request because the parser keeps its result in a
			// field.
			RadioBytesParser protocol = new RadioBytesParser();
			try {
				protocol.parse(result.data);
			} catch (Exception e) {
				LogMgr.logException("IRadioAccessorImpl", e);
				return null;
			}

			return protocol.getResult();
		}
	}

	@Override
	public BytesResult fetchRadioBytes(int[] fids, int size) {
		StringBuilder urlBuilder = buildRadioUrl(4,
				fids, size);
		// Only the first fid's offset is used, read from section "quku" under the key "radio" plus
		// that fid, so fid 5 reads "radio5", defaulting to 0.
		if (urlBuilder != null && fids.length > 0) {
			long offset = ConfMgr.getLong("quku",
					"radio" + fids[0], 0L);
			urlBuilder.append("&offset=");
			urlBuilder.append(offset);
			LogMgr.info("RadioOffset", "get fid = " + fids[0] + "offset = "
					+ offset);
		}
		return requestRadio(urlBuilder);
	}

}
