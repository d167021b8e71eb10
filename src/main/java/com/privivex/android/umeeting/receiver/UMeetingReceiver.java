/*
 * Reacts to telephony broadcasts using settings reloaded from shared preferences into the
 * LogicData singleton on every broadcast. While the line is idle, an outgoing call may be
 * cancelled and its number handed to CallDialogActivity. While ringing, a one-shot auto-answer
 * flag accepts the call through TelecomManager. A static helper reaches the hidden ITelephony
 * binder by reflection.
 */
package com.privivex.android.umeeting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.privivex.android.umeeting.activity.CallDialogActivity;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.LogicData;

import java.lang.reflect.Method;

/**
 * 电话广播接收器
 */
public class UMeetingReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// isDirectCall is a one-shot skip: the first broadcast after it is set is ignored and the
		// flag is cleared, so only that one broadcast bypasses the logic below.
		if(LogicData.isDirectCall){
			LogicData.isDirectCall = false;
			return;
		}
		
		// For ACTION_NEW_OUTGOING_CALL the result data holds the dialled number; it is read here,
		// before setResultData(null) below clears it.
		String phone = this.getResultData(); //适用于往外拨打电话
		
		/* 从配置文件中读取设置 */
		readSavedData(context);
		
		LogicData logicData = LogicData.getInstance();
	    TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The state is read from TelephonyManager at receive time, not from the intent, so the
		// outgoing-call branch sits under CALL_STATE_IDLE.
		int state = mTelephonyMgr.getCallState();
		
		switch (state) {
			//挂断或闲置
			case TelephonyManager.CALL_STATE_IDLE:
				//处理去电
				if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
					// With a remembered choice of callType 1 the call goes through untouched and
					// no dialog is shown.
					if(logicData.isRemember && logicData.callType==1) {
						break;
					}
					
					if(logicData.isIntercept && logicData.isLogin) { //拦截去电, 暂时截住电话, 跳出窗口, 根据选择继续往外拨打或转为会议
						//禁止往外拨打呼叫
						setResultData(null);
						// Nulling the result data above cancels the outgoing call, and the saved
						// number reaches the dialog as extra "phone"; FLAG_ACTIVITY_NEW_TASK is
						// needed because a receiver's Context is not an Activity.
						Intent i = new Intent(context, CallDialogActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("phone", phone);
						context.startActivity(i);
					}
				}
				break;
			//接起或拨出
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			//来电
			case TelephonyManager.CALL_STATE_RINGING:
				//处理来电
				if(logicData.isAutoAnswer) { //来电自动接听
					// Any answer failure is swallowed, and the call keeps ringing.
					try {
						TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
						telecom.silenceRinger();
						telecom.acceptRingingCall();
					} catch (Exception e) {
						
					}
					// Both flags are cleared after the attempt, whether it worked or not, so
					// auto-answer applies to one ringing call only.
					logicData.isAutoAnswer = false;
					logicData.isRun = false;
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Missing keys fall back to defaults, with interception on by default. isLogin is only set
	 * true here, never cleared, and an exception stops loading with earlier fields already
	 * written.
	 */
	private void readSavedData(Context context) {
		try {
			SharedPreferences sp = context.getSharedPreferences(DataSaveUtil.NAME, Context.MODE_PRIVATE);
			LogicData logicData = LogicData.getInstance();
			logicData.user = sp.getString("user", "");
			if(logicData.user.length() > 0)
				logicData.isLogin = true;
			logicData.pwd = sp.getString("pwd", "");
			logicData.hostTel = sp.getString("hostTel", "");
			// An empty hostTel falls back to the user name.
			if(logicData.hostTel.length() == 0)
				logicData.hostTel = logicData.user;
			logicData.isIntercept = sp.getBoolean("intercept", true);
			logicData.isRemember = sp.getBoolean("isRemember", false);
			logicData.callType =sp.getInt("callType", 0);
		} catch (Exception e) {
			//NOOP
		}
	}

	// 通过反射来获取电话管理器
	public static ITelephony getITelephony(
			TelephonyManager telephonyManager) throws Exception {
		// Invokes the non-public getITelephony on the runtime class by reflection; a missing
		// method or access failure reaches the caller as an exception.
		Class c = telephonyManager.getClass();
		Method getITelephonyMethod = c.getDeclaredMethod("getITelephony", new Class[0]);
		getITelephonyMethod.setAccessible(true);
		return (ITelephony) getITelephonyMethod.invoke(telephonyManager,
				new Object[0]);
	}

}
