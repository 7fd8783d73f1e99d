/*
 * Holds the QQ token, open id and lifetime as plain strings. Each starts as "", so a fresh
 * object's getters return "" until a setter supplies another value.
 */
package cn.zenrevik.mod.share;

/**
 * QQ登录授权：access token、open id和有效期（剩余秒数）。
 */
public class QzoneOAuthV2 {
	private String accessToken = "";
	private String openId = "";
	private String expiresIn = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
