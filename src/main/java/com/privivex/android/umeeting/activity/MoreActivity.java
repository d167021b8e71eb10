/*
 * Serves the "more" tab: a list of eight icon rows whose click positions start account, payment,
 * address book, help, about, update check, feedback and account-switch actions. Network actions
 * use an HttpThread with this activity as listener. doResponse then handles UPDATE,
 * DOWNLOAD_ADDRESSBOOK and MEETING_LIST replies. A found update is stored in updateBean and handed
 * to the handler, which shows the update dialog with its url.
 */
package com.privivex.android.umeeting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privivex.android.net.HttpListener;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.MoreAdapter;
import com.privivex.android.umeeting.bean.AddressBookBean;
import com.privivex.android.umeeting.bean.UpdateBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.SystemUtils;

/**
 * 更多界面
 */
public class MoreActivity extends SuperActivity implements HttpListener, AdapterView.OnItemClickListener
{
	private ListView listMore;
	private UpdateBean updateBean;
	private AddressBookBean addressBookBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initUI();
	}
	
	private void sendUpdateRequest()
	{
		netThread = new HttpThread(RequestCommand.UPDATE, 
				RequestArgument.getUpdate(logic.agentId), this);
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initUI()
	{
		setTitleString(R.string.more);
		initList();
		initTitleAndBottom();
		setCurrIndex(4);
	}
	
	/**
	 * 初始化列表组件
	 */
	private void initList()
	{
		listMore = (ListView)findViewById(R.id.listMore);
		
		// Icons pair by index with the strings of R.array.moreArray, and the eight entries match
		// the eight positions handled in onItemClick.
		int[] icons = new int[]{R.drawable.moreicon0, R.drawable.moreicon2,
				R.drawable.moreicon3, R.drawable.moreicon4, R.drawable.moreicon5,
				R.drawable.moreicon6, R.drawable.moreicon7, R.drawable.moreicon8};
		MoreAdapter listAdapter = new MoreAdapter(this, icons, res.getStringArray(R.array.moreArray));
		
		listMore.setAdapter(listAdapter);
		listMore.setOnItemClickListener(this);
	}
	
	/**
	 * 显示账号转换确认对话框
	 */
	public void displayChangeAccountConfirm()
	{
		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.app_name))
		.setMessage(R.string.changeAccountInfo)
		.setIcon(R.drawable.icon)
		.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				changeAccount();
			}
		})
		.setNegativeButton(res.getString(R.string.cancel), null)
		.show();
	}
	
	/**
	 * 账号转换
	 * 清空当前用户名密码信息并返回登录界面
	 */
	private void changeAccount()
	{
		// The activity stack is cleared and login started first; then the saved user is
		// overwritten with an empty name and password and read back.
		clearActivityStack();
		changeActivity(LoginActivity.class);
		DataSaveUtil.saveUser(this, "", "");
		DataSaveUtil.readUser(this);
	}
	
	/**
	 * 响应服务器回复信息
	 */
	@Override
	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		// Replies to an abandoned request are ignored.
		if(netThread != null && netThread.isAbandonData)
		{
			//do nothing.
		}
		else
		{
			switch(command)
			{
			case RequestCommand.UPDATE:
				try
				{
					updateBean = Response.parseUpdate(response);
					if(updateBean.isResult())
					{
						// An empty url means no newer version, for example result true with url
						// "". That case and a false result show the same "already latest" message.
						if(updateBean.url.length() > 0)
						{
							handler.sendEmptyMessage(0);
						}
						else
						{
							showInfo("当前版本为最新版本，不需要更新!");
						}
					}
					else
					{
						showInfo("当前版本为最新版本，不需要更新!");
					}
				}
				catch(Exception e)
				{
					showInfo("数据错误");
				}
				break;
			case RequestCommand.DOWNLOAD_ADDRESSBOOK:
				try
				{
					addressBookBean = Response.parseDownloadAddressBook(response);
					if(addressBookBean != null)
					{
						// A failed result reports error 101 with the server's message, and a null
						// bean reports error 100.
						if (!addressBookBean.isResult())
	    				{
		    				Message msg = new Message();
		    				msg.what = 101;
		    				msg.obj = addressBookBean.getMsg();
		    				errorHandler.sendMessage(msg); 
	    				}
	    				else
	    				{
	    					showToast("操作成功");
	    					// On success the raw response text, not the parsed bean, is saved
	    					// under logic.user with the same 0 passed in the request.
	    					DataSaveUtil.saveAddressBook(this, logic.user, 0, response);
	    				}
					}
					else
					{
						errorHandler.sendEmptyMessage(100);
					}
				}
				catch(Exception e)
				{
					showInfo("数据错误");
				}
				break;
			case RequestCommand.MEETING_LIST:
				try
				{
					// Same shortcut as in MeetingManageActivity: exactly one meeting opens its
					// control or info screen by confstate; otherwise the list screen opens.
					meetingListBean = Response.parseMeetingList(response);
					if(meetingListBean != null)
					{
						if (!meetingListBean.isResult()
								|| meetingListBean.getList() == null) 
						{
							Message msg = new Message();
							msg.what = 101;
							msg.obj = meetingListBean.getMsg();
							errorHandler.sendMessage(msg);
						} 
						else 
						{
							//如果只有一个就直接跳转到会议内容
							if(meetingListBean.getList().size() == 1)
							{
								logic.currMeeting = meetingListBean.getList().get(0);
								if(logic.currMeeting.getConfstate() == 1)
								{
									changeActivity(MeetingControlActivity.class);
								}
								else
								{
									changeActivity(MeetingInfoActivity.class);
								}
							}
							else
							{
								changeActivity(MeetingListActivity.class);
							}
						}
					}
					else
					{
						errorHandler.sendEmptyMessage(100);
					}
				}
				catch(Exception e)
				{
					showInfo("数据错误");
				}
				break;
			}
		}
	}
	
	/**
	 * updateBean is assigned before message 0 is sent, so the url read here belongs to the latest
	 * update reply.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{		
			switch(msg.what)
			{
			case 0:
				displayUpdateConfirm(updateBean.url);
				break;
			}		
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() 
	{
		// Back clears the stack and opens the main menu instead of returning to the previous
		// screen.
		clearActivityStack();
		changeActivity(MainMenuActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		if(parent == listMore)
		{
			switch(position)
			{
			case 0:
				changeActivity(AccountManageActivity.class);
				break;
			case 1:
				changeActivity(PayMainActivity.class);
				break;
			case 2:
				// The request uses logic.pwd, which ModifyPwdActivity replaces after a successful
				// change.
				netThread = new HttpThread(RequestCommand.DOWNLOAD_ADDRESSBOOK, 
						RequestArgument.getDownloadAddressBook(new UserInfo(logic.user, logic.pwd), 0), this);
				break;
			case 3:
				showHelpScreen();
				break;
			case 4:
				// The about text is loaded from a raw resource and passed to WebContentActivity
				// through the "content" and "title" extras.
				String about = SystemUtils.loadRaw(this, R.raw.about);
				Intent intent = new Intent(this, WebContentActivity.class);
				intent.putExtra("content", about);
				intent.putExtra("title", "关于优听");
				startActivity(intent);
				break;
			case 5:
				sendUpdateRequest();
				break;
			case 6:
				changeActivity(FeedBackActivity.class);
				break;
			case 7:
				displayChangeAccountConfirm();
				break;
			}
		}
	}
}
