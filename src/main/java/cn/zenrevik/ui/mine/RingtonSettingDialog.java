/*
 * Dialog that applies one Music as the call ringtone, notification sound and/or alarm, chosen with
 * three checkboxes. onCreate sets the layout and the two buttons, onViewCreated binds the
 * checkboxes, and onClick applies the choices. setMusic must be called before the positive button
 * is pressed.
 */
package cn.zenrevik.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.RingtoneUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;

import cn.zenrevik.kwmusichd.R;

/**
 * Description: 设置铃声对话框<br>
 */
public class RingtonSettingDialog extends BaseDialogFragment implements BaseDialogFragment.OnClickListener {

	private Music music;
	private CheckBox cbLiandian,cbTongzhi,cbNaoling;
	
	@Override
	public void onClick(BaseDialogFragment dialog, int which) {
		switch(which){
		case DialogInterface.BUTTON_POSITIVE:
			// -1 means no type was chosen. A RingtoneUtils result of 0 means success and -2 means
			// the format is unsupported; after a -2, the remaining types are skipped. Only the
			// last result picks the toast. For example, with all three boxes checked and the
			// ringtone call returning -2, the other two are skipped and the unsupported-format
			// toast shows.
			int result=-1;
			if(cbLiandian.isChecked()){
				result=RingtoneUtils.setRingtone(getActivity(), music);
			}
			if(cbTongzhi.isChecked()&&result!=-2){
				result=RingtoneUtils.setNotification(getActivity(), music);
			}
			if(cbNaoling.isChecked()&&result!=-2){
				result=RingtoneUtils.setAlarm(getActivity(), music);
			}
			if(result==-1){
				ToastUtil.show("请选择一种铃声类型");
			}
			if(result==0){
				ToastUtil.show("铃声设置成功");
			}
			if(result==-2){
				ToastUtil.show("格式不支持");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rington);
		setTitle("设置铃声");
		setButton(DialogInterface.BUTTON_POSITIVE, "设置", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		cbLiandian=(CheckBox)view.findViewById(R.id.cb_laidian);
		cbTongzhi=(CheckBox)view.findViewById(R.id.cb_tongzhi);
		cbNaoling=(CheckBox)view.findViewById(R.id.cb_naoling);
	}

	public void setMusic(Music music){
        this.music=music;
    }
}
