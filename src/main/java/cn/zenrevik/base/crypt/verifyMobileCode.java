package cn.zenrevik.base.crypt;

/**
 * Reads the "tm" the account server sends with a mobile verification: Base64 text whose last five
 * characters are the code sent by SMS.
 */
public class verifyMobileCode {
	public String decode(String tm) {
		return tm == null ? "" : Base64Coder.decode(tm, "utf-8", "");
	}
}
