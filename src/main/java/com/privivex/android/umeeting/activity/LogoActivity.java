package com.privivex.android.umeeting.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.UpdateBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.model.ConcatsItem;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.util.Collections;
import java.util.Comparator;

/**
 * 启动界面: restores the saved login and options, checks for a new version (5) and then opens the
 * product intro on the first run, the main menu when auto login is on and a user is saved, else
 * the login screen.
 */
public class LogoActivity extends SuperActivity
{
	private UpdateBean updateBean;
	
	/**
	 * The reply arrives on the network thread; the next screen is opened here, on the main thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				showNext();
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		
		// 恢复保存的用户及设置; readOptions relies on readUser having run first
		DataSaveUtil.readUser(this);
		DataSaveUtil.readOptions(this);
		
		// 读取手机联系人到logic.concatsList, once, sorted by sort key for ContactAdapter's letter headers
		if(!logic.isReadConcats)
		{
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY}, null, null, null);
			while(cursor != null && cursor.moveToNext())
			{
				String name = cursor.getString(0);
				logic.concatsList.add(new ConcatsItem(name == null ? "" : name, cursor.getString(1), cursor.getString(2)));
			}
			if(cursor != null) cursor.close();
			Collections.sort(logic.concatsList, new Comparator<ConcatsItem>()
			{
				public int compare(ConcatsItem a, ConcatsItem b)
				{
					return String.valueOf(a.sortKey).compareToIgnoreCase(String.valueOf(b.sortKey));
				}
			});
			logic.isReadConcats = true;
		}
		
		// 检查新版本
		netThread = new HttpThread(RequestCommand.UPDATE, 
				RequestArgument.getUpdate(logic.agentId), this);
	}
	
	@Override
	public void doResponse(byte command, String response)
	{
		super.doResponse(command, response);
		switch(command)
		{
		case RequestCommand.UPDATE:
			try
			{
				updateBean = Response.parseUpdate(response);
				// LoginActivity and MainMenuActivity offer the update when isUpdate is set
				if(updateBean.isResult() && updateBean.url.length() > 0)
				{
					logic.isUpdate = true;
					logic.url = updateBean.url;
				}
			}
			catch(Exception e)
			{
			}
			handler.sendEmptyMessage(0);
			break;
		}
	}
	
	@Override
	public void doError(byte command, String info)
	{
		super.doError(command, info);
		// Without the update check the program still starts
		handler.sendEmptyMessage(0);
	}
	
	private void showNext()
	{
		if(SPUtils.readString(this, "isShowProductIntroV1.1").length() == 0)
		{
			changeActivity(UsualActivity.class);
		}
		else if("true".equals(SPUtils.readString(this, "autoLogin")) && logic.isLogin)
		{
			changeActivity(MainMenuActivity.class);
		}
		else
		{
			changeActivity(LoginActivity.class);
		}
		finish();
	}
}
