// Stand-in for the Yunzhisheng speech SDK: the error a recognition ends with.
package cn.yunzhisheng.common;

public class USCError {
	public final int code;
	public final String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

}
