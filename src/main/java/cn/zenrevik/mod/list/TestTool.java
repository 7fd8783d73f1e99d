/*
 * Logs an error, without throwing, whenever a tested condition is false.
 */
package cn.zenrevik.mod.list;

import android.util.Log;

public class TestTool {
	
	static void assertTrue(boolean condition){
		if(!condition){
			Log.e("Test Case Error", "\u51fa\u73b0\u9519\u8bef\u4e86");
		}
	}

}
