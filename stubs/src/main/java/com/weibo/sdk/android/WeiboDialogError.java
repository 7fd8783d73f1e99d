// Stand-in for the Sina Weibo SDK: an error of the Weibo sign-in page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
