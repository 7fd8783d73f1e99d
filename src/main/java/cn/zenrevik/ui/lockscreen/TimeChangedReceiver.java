/*
 * Receiver that handles each time broadcast by posting updateTime for its LockScreenClock on the
 * clock's handler; the context passed in is not stored.
 */
package cn.zenrevik.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeChangedReceiver extends BroadcastReceiver {
 	LockScreenClock     clock=null;
    public TimeChangedReceiver(LockScreenClock lockScreenClock,Context context){
    	this.clock = lockScreenClock;
    }

 	public void onReceive(Context context, Intent intent){
 		clock.mHandler.post(new Runnable() {
 			public void run() { 
 				clock.updateTime();
 			} 
 		}); 
 	}        
}
