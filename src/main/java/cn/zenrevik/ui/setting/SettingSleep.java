/*
 * Lets the user pick a sleep-timer length on a settings dialog page, and starts or cancels the
 * shared AutoSleep timer. The toggle gates everything: setEnabled mirrors its state onto the
 * commit buttons and radio buttons, and turning the toggle off stops AutoSleep and resets the
 * stored minutes. On commit, the checked radio id is mapped to minutes (10, 30, 60, 90 or the
 * custom value) and passed to AutoSleep, with a flag chosen by which button was pressed. The
 * custom radio opens a number dialog whose result is kept in selfdefineSleepTime, and show
 * restores the earlier choice while a timer is still running.
 */
package cn.zenrevik.ui.setting;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment.OnClickListener;
import cn.zenrevik.ui.fragment.dialog.FragmentItem;

import cn.zenrevik.kwmusichd.R;

public class SettingSleep extends FragmentItem implements View.OnClickListener {

	/**
	 * Minutes of the last committed timer, shared across instances; -1 means no timer is set.
	 */
	public static int setTime = -1;
	/**
	 * Holds the minutes mapped from the checked radio only during a commit; it is reset to -1
	 * afterwards, or when the toggle turns off.
	 */
	static int middleTime = -1;
	
	private Button btnCommit, btnCommitAndExit;
	private RadioButton rb_ninetymin_sleep;
	private RadioButton rb_sixtymin_sleep;
	private RadioButton rb_thirtymin_sleep;
	private RadioButton rb_tenmin_sleep;
	ToggleButton sb_sleep_splitbutton;

	/**
	 * Shared by both commit buttons; the pressed button's id decides whether AutoSleep also exits
	 * the app after playback stops.
	 */
	private View.OnClickListener commitListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (rg_choiceminsleep.getCheckedRadioButtonId()) {
			case R.id.rb_tenmin_sleep:
				middleTime = 10;
				break;
			case R.id.rb_thirtymin_sleep:
				middleTime = 30;
				break;
			case R.id.rb_sixtymin_sleep:
				middleTime = 60;
				break;
			case R.id.rb_ninetymin_sleep:
				middleTime = 90;
				break;
			case R.id.rb_self_define_sleep:
				middleTime = selfdefineSleepTime;
				break;
			default:
				// With no radio checked the group reports id -1, which leaves -1 here, so the
				// guard below shows a prompt toast instead of starting.
				middleTime = -1;
				break;
			}
			// A custom value of 0 also fails this check, for example when the custom dialog was
			// never confirmed.
			if (sb_sleep_splitbutton.isChecked() && middleTime > 0) {
				setTime = middleTime;
				middleTime = -1;
				if (v.getId() == R.id.bt_yes_sleep_exit) {
					AutoSleep.getInstance().start(setTime, true);// 退出软件
					ToastUtil.show("已设置"+setTime+"分钟后停止播放并退出");
				} else {
					AutoSleep.getInstance().start(setTime, false);// 不退出软件
					ToastUtil.show("已设置"+setTime+"分钟后停止播放");
				}

			} else {
				ToastUtil.show("请选择定时睡眠时间！");
			}
		}
	};
	RadioGroup rg_choiceminsleep;
	/**
	 * Id of the last non-custom radio that was checked, or the custom one after a confirmed entry;
	 * it is 0 until then, and the cancel handler restores it only when it is positive.
	 */
	int lastSelected=0;
	RadioButton rb_self_define_sleep;

	public SettingSleep(SettingDialogFragment settingDialogFragment) {
		super(settingDialogFragment, R.layout.dialog_sleep);
		init(getView());
		setTitle("睡眠定时");
	}

	private void init(View view) {
		btnCommit = (Button) view.findViewById(R.id.bt_yes_sleep);
		btnCommitAndExit = (Button) view.findViewById(R.id.bt_yes_sleep_exit);
		
		view.findViewById(R.id.rl_stop_sleep).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle fires the checked-change listener below, which already calls setEnabled,
				// so the next line repeats that call with the same state.
				sb_sleep_splitbutton.toggle();
				setEnabled(sb_sleep_splitbutton.isChecked());
			}
		});
		btnCommit.setVisibility(View.VISIBLE);
		btnCommitAndExit.setOnClickListener(commitListener);
		btnCommit.setOnClickListener(commitListener);
		rb_tenmin_sleep = (RadioButton) view.findViewById(R.id.rb_tenmin_sleep);
		rb_thirtymin_sleep = (RadioButton) view.findViewById(R.id.rb_thirtymin_sleep);
		rb_sixtymin_sleep = (RadioButton) view.findViewById(R.id.rb_sixtymin_sleep);
		rb_ninetymin_sleep = (RadioButton) view.findViewById(R.id.rb_ninetymin_sleep);
		rg_choiceminsleep = (RadioGroup) view.findViewById(R.id.rg_choiceminsleep);
		rb_self_define_sleep=(RadioButton)view.findViewById(R.id.rb_self_define_sleep);
		rb_self_define_sleep.setOnClickListener(this);
		
		sb_sleep_splitbutton = (ToggleButton) view.findViewById(R.id.sb_sleep_splitbutton);
		sb_sleep_splitbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					// Clearing the group fires the group listener with id -1, so lastSelected
					// becomes -1 and a later cancel in the custom dialog unchecks the custom radio
					// instead of restoring a choice.
					rg_choiceminsleep.check(-1);
					AutoSleep.getInstance().stop();
					ToastUtil.show("已取消睡眠定时");
					rb_self_define_sleep.setText("自定义 ");
					setTime = -1;
					middleTime = -1;
				}
				setEnabled(isChecked);
			}
		});
		
		rg_choiceminsleep.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any non-custom selection resets the custom label, dropping a minute count shown
				// earlier.
				if(rb_self_define_sleep.getId() != checkedId) {
					rb_self_define_sleep.setText("自定义 ");
					lastSelected = checkedId;
				}
			}
		});
	}
	
	/**
	 * Applies one on/off state to every control. It also sets the toggle, which fires the toggle
	 * listener when the state actually changes, so disabling while the toggle is checked stops
	 * AutoSleep.
	 */
	final void setEnabled(boolean enabled) {
		if(enabled) {
			btnCommit.setEnabled(true);
			btnCommitAndExit.setEnabled(true);
			btnCommitAndExit.setTextColor(0xFF000000);
			btnCommit.setTextColor(0xFF000000);
		} else {
			rb_self_define_sleep.setText("自定义 ");
			btnCommit.setEnabled(false);
			btnCommitAndExit.setEnabled(false);
			btnCommitAndExit.setTextColor(Color.GRAY);
			btnCommit.setTextColor(Color.GRAY);
		}
		sb_sleep_splitbutton.setChecked(enabled);
		rg_choiceminsleep.setEnabled(enabled);
		rb_tenmin_sleep.setEnabled(enabled);
		rb_thirtymin_sleep.setEnabled(enabled);
		rb_sixtymin_sleep.setEnabled(enabled);
		rb_ninetymin_sleep.setEnabled(enabled);
		rb_self_define_sleep.setEnabled(enabled);
	}
	
	/**
	 * 设置上次的信息
	 */
	private void setLastInfo(){
		// The value is divided by 60, so 1800 gives 30. Results under 10 fall back to setTime.
		int setMininter = AutoSleep.getInstance().getSetTime()/60;
		if (setMininter < 10) {
			setMininter = setTime;
		}
		rb_self_define_sleep.setText("自定义 ");
		// Preset values check their own radio. Any other value is treated as custom: 45 checks the
		// custom radio, labels it with 45 minutes and stores 45 so that a commit reuses it.
		switch (setMininter) {
		case 10:
			rg_choiceminsleep.check(rb_tenmin_sleep.getId());
			break;
		case 30:
			rg_choiceminsleep.check(rb_thirtymin_sleep.getId());
			break;
		case 60:
			rg_choiceminsleep.check(rb_sixtymin_sleep.getId());
			break;
		case 90:
			rg_choiceminsleep.check(rb_ninetymin_sleep.getId());
			break;
		default:
			selfdefineSleepTime = setMininter;
			rg_choiceminsleep.check(rb_self_define_sleep.getId());
			rb_self_define_sleep.setText("自定义 "+setMininter+"分钟");
			break;
		}
	}

	@Override
	public boolean onBack() {
		// Only init makes this button visible, and init runs just once, in the constructor.
		btnCommit.setVisibility(View.GONE);
		return super.onBack();
	}
	
	
	/**
	 * Custom minutes from the number dialog; 0 until a valid entry is confirmed.
	 */
	int selfdefineSleepTime = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_self_define_sleep:
			if (sb_sleep_splitbutton.isChecked()) {
				// The old value is kept so cancel can restore it. It is zeroed so that an
				// unparsable entry fails the range check below instead of keeping the old value.
				final int previousSleepTime = selfdefineSleepTime;
				selfdefineSleepTime = 0;
				final BaseDialogFragment fragment = new BaseDialogFragment();
				fragment.setTitle("请输入等待时间");
				fragment.setContentView(R.layout.number_edit);
				// Keeps the dialog open after a button press so an invalid number can be
				// corrected; each handler dismisses the dialog itself.
				fragment.setDefualtDismiss(false);
				fragment.setButton(-1, "确定", new OnClickListener() {
					
					@Override
					public void onClick(
							BaseDialogFragment fragment, int which) {
						EditText text=(EditText)fragment.getView().findViewById(R.id.edit_number);
						try {
							selfdefineSleepTime=Integer.parseInt(text.getEditableText().toString());
						} catch (final Exception e) {
							
						}
						// Accepts 1 to 1440 minutes, one day at most; an entry such as "abc"
						// leaves 0 after the failed parse and shows the error toast.
						if (selfdefineSleepTime > 0 && selfdefineSleepTime <= 1440) {
							fragment.dismiss();
							rb_self_define_sleep.setText("自定义 "+selfdefineSleepTime+"分钟");
							rg_choiceminsleep.check(rb_self_define_sleep.getId());
							lastSelected=rb_self_define_sleep.getId();
						} else {
							ToastUtil.show("请输入正确的数字(0 - 1440)");
						}
					}
				});
				fragment.setButton(-2,"取消", new OnClickListener() {
					@Override
					public void onClick(BaseDialogFragment fragment,int which) {
						selfdefineSleepTime = previousSleepTime;
						// Returns to the previous selection, or unchecks the custom radio if there
						// was none.
						if(lastSelected>0){
							rg_choiceminsleep.check(lastSelected);
						} else {
							rb_self_define_sleep.setChecked(false);
						}
						fragment.dismiss();
					}
				});
				fragment.show(MainActivity.getInstance().getSupportFragmentManager(),
						"dialog_sleep");
			}
			break;
		}
	}
	
	@Override
	public void show(FragmentItem preDialog) {
		super.show(preDialog);
		// A positive remaining time means a timer is running, so the controls are enabled and the
		// last choice is restored; otherwise every control is disabled.
		if(AutoSleep.getInstance().remainSecond()>0){
			setEnabled(true);
			setLastInfo();
		}else{
			setEnabled(false);
		}
	}

}
