/*
 * Lock-screen clock view that fills two child text views, one with the time and one with month,
 * day and weekday. onFinishInflate must run before updateTime, because it creates the calendar,
 * picks the 12- or 24-hour pattern and finds the children. While the view is attached, a
 * TimeChangedReceiver registered on the context gets minute-tick, time-change and time-zone
 * broadcasts and calls updateTime through mHandler.
 */
package cn.zenrevik.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.kwmusichd.R;

import java.util.Calendar;
import java.util.TimeZone;

public class LockScreenClock extends RelativeLayout {
	
	
	private static final String M12 = "h:mm";
		private static final String M24 = "kk:mm";
		/**
		 * Package-visible so TimeChangedReceiver can post updates through it.
		 */
		final Handler mHandler = new Handler();
		/**
		 * Weekday labels indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0
		 * and Saturday (7) to index 6.
		 */
		private static final String [] WEEK ={"日","一","二","三","四","五","六"};
		private BroadcastReceiver mIntentReceiver;
		
        private Context mcontext = null;
		private Calendar mCalendar = null;
		private TextView mDay = null;
		private TextView mMinute = null;
		
		private String mFormat;
		
		public LockScreenClock(Context context, AttributeSet attrs) {
	     	super(context, attrs);
	     	mcontext = context;
	    }
		
		public LockScreenClock(Context context, AttributeSet attrs, int defStyle) {
	     	super(context, attrs, defStyle);
	     	mcontext = context;
	    }
		
		public LockScreenClock(Context context) {
		    super(context);
		    mcontext = context;
		}
		
		/**
		 * Re-reads the default time zone on each call so a zone change shows at once.
		 * Calendar.MONTH is zero-based, hence the +1: March 5, a Tuesday, gives month 2+1=3 and
		 * WEEK[3-1].
		 */
		final void updateTime() {
            mCalendar.setTimeZone(TimeZone.getDefault());
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            CharSequence newMinute = DateFormat.format(mFormat, mCalendar);           
            StringBuilder stringBuilder = new StringBuilder();
            String date = mCalendar.get(Calendar.MONTH) + 1 + "";
            date += "月";
            date += mCalendar.get(Calendar.DATE) + "";
            date += "日";
            date += " 周";
            date += WEEK[mCalendar.get(Calendar.DAY_OF_WEEK)-1];
            stringBuilder.append(date);            
            mDay.setText(stringBuilder.toString());
            mMinute.setText(newMinute);
		}
		
	    @Override
	    protected void onAttachedToWindow()
	    {
		    super.onAttachedToWindow();
		    // The null check stops a second attach from registering another receiver; detaching
		    // clears the field so the next attach registers again.
		    if (mIntentReceiver == null)
		    {
		    	mIntentReceiver = new TimeChangedReceiver(this,mcontext);

		    	IntentFilter filter = new IntentFilter();
		    	filter.addAction(Intent.ACTION_TIME_TICK);
		    	filter.addAction(Intent.ACTION_TIME_CHANGED);
		    	filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		    	mcontext.registerReceiver(mIntentReceiver, filter);
		    }
	    }

	    @Override
	    protected void onDetachedFromWindow()
	    {
		    super.onDetachedFromWindow();
		    if (mIntentReceiver != null)
		    {
		    	mcontext.unregisterReceiver(mIntentReceiver);
		    }
		    mIntentReceiver = null;
	    }
	    
        @Override
	    protected void onFinishInflate() {
    	    super.onFinishInflate();
    	    mCalendar = Calendar.getInstance();
		    // The pattern is chosen once here, so a later change to the system 24-hour setting
		    // shows only after the view is inflated again.
		    mFormat = DateFormat.is24HourFormat(getContext()) ?M24 : M12;
		    mDay = (TextView)findViewById(R.id.date_week);
		    mDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		    mMinute = (TextView)findViewById(R.id.hour_minute);
		    mMinute.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45f);
			updateTime();
	    } 
        
}
