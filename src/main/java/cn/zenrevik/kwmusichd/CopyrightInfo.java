package cn.zenrevik.kwmusichd;

import android.text.TextUtils;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.UrlManagerUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class CopyrightInfo {
	
	public static String CLIENT_IP = "";
	public static String CLIENT_AREA = "";
	static boolean HAS_COPYRIGHT = true;
	private static boolean inited = false;
	
	// 检查版权信息
	private static void checkCopyight() {
		Runnable checkCopyright = new Runnable() {
			
			public void run() {
				String mUrl = UrlManagerUtils.getCheckCopyrightRequest();
				HttpSession http = new HttpSession();
				String info = http.getString(mUrl, "GBK");
				if (!TextUtils.isEmpty(info)) {
					// Splits on LF or CRLF; a reply with fewer than three lines is ignored,
					// leaving the defaults set by init.
					String[] arr = info.split("\\n|\\r\\n"); // 支持 windows 和 linux
					if (arr.length < 3)
						return;
					for (String line : arr) {
						if (line.startsWith("RESULT=")) {
							// Only a RESULT value starting with 0 clears HAS_COPYRIGHT; any other
							// RESULT stores true and leaves the in-memory flag at its init default
							// of true.
							if (line.startsWith("RESULT=0")) {
								HAS_COPYRIGHT = false;
								ConfMgr.setBoolean("appconfig",
										"ipdomian_has_copyright", false,
										false);
							} else {
								ConfMgr.setBoolean("appconfig",
										"ipdomian_has_copyright", true,
										false);
							}
						} else if (line.startsWith("IP=")) {
							CLIENT_IP = line.substring("IP=".length());
							ConfMgr.setString("appconfig",
									"ipdomian_client_ip", CLIENT_IP,
									false);
						} else if (line.startsWith("DOMAIN=")) {
							CLIENT_AREA = line.substring("DOMAIN=".length());
							ConfMgr.setString("appconfig",
									"ipdomian_client_area", CLIENT_AREA,
									false);
						}
					}
					LogMgr.log("版权", "checkCopyight   HAS_COPYRIGHT:"
							+ HAS_COPYRIGHT + " CLIENT_IP:" + CLIENT_IP
							+ " CLIENT_AREA" + CLIENT_AREA);
				}
			}
		};
		KwThreadPool.runThread(JobType.NET, checkCopyright);
	}
	
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or a SocketException occurs.
	 */
	public static String getLocalIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}
	
	public static void init() {
		if (!inited) {
			HAS_COPYRIGHT = true;
			CLIENT_IP = "";
			CLIENT_AREA = "";
			if (NetworkStateUtil.isAvaliable()) {
				String ip = getLocalIP();
				String oldip = ConfMgr.getString("appconfig",
						"ipdomain_last_ip", "");
				// ip can be null; oldip.equals(null) is false, so a missing local address always
				// triggers a fresh check and passes null to setString.
				if (!oldip.equals(ip) || TextUtils.isEmpty(oldip)) {
					checkCopyight();
					ConfMgr.setString("appconfig",
							"ipdomain_last_ip", ip, false);
				} else {
					HAS_COPYRIGHT = ConfMgr.getBoolean("appconfig",
							"ipdomian_has_copyright", true);
					CLIENT_IP = ConfMgr.getString("appconfig",
							"ipdomian_client_ip", "");

					CLIENT_AREA = ConfMgr.getString("appconfig",
							"ipdomian_client_area", "");
				}
			}
			// Set even when the network is unavailable, so a later call does not retry.
			inited = true;
		}
	}
	
	/**
	 * 
	 * @return 是否开启版权
	 */
	public static boolean isOpenCopyRight() {
		boolean copyRight = ConfMgr.getBoolean("appconfig",
				"copyright_on", true);
		LogMgr.log("版权", "isOpenCopyRight   copyRightOn:" + copyRight);
		if (!copyRight) { // 请求版权开关
			return HAS_COPYRIGHT;
		}
		return true;
	}

}
