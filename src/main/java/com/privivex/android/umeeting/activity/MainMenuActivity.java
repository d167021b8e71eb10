/*
 * Shows the main menu: six square tiles sized from the screen width, each opening another screen,
 * plus a balance bar. On creation it sends a balance query with this activity as the callback.
 * doResponse parses the reply, stores the text in logic.userInfo and posts message 0 to handler,
 * which reveals the balance bar. doResponse also sends a meeting-list reply either to one
 * meeting's control or info screen or to the list screen. Back must be pressed twice within two
 * seconds to quit; two static flags track this and a Timer resets them.
 */
package com.privivex.android.umeeting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.BalanceBean;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：主菜单页面类
 */
public class MainMenuActivity extends SuperActivity {
	// 余额Layout
	private LinearLayout layoutBalance;
	/**
	 * Filled in initMenus from item0 to item5. onClick maps the array index to a destination
	 * screen, so the order of layoutIds decides which tile opens what.
	 */
	private RelativeLayout viewMenu[] = new RelativeLayout[6];
	// 实体Bean
	private BalanceBean balanceBean;
	
	// 控制双击退出的变量
	private static boolean isExit = false;
	/**
	 * Both flags are static, so they outlive this instance and are shared by every
	 * MainMenuActivity. isExit true means a first Back was seen and the next one quits; hasTask
	 * true means a reset task is already scheduled.
	 */
	private static boolean hasTask = false;
	
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Message 0 is posted by doResponse after a successful balance reply. The bar is built
			// here so that the view changes run on the thread that created this handler, the one
			// that constructed the activity.
			switch (msg.what) {
				case 0: // 显示账户余额
					initBalanceLayout(balanceBean.balance + "元");
					break;
			}
			super.dispatchMessage(msg);
		}
	};
	
	/********************** 重写父类的方法 **********************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		initUI();
		// 获得账户余额
		getBalance();
		
		// isUpdate is cleared before the dialog is shown, so the update prompt appears once per
		// time the flag is set, not again on a later onCreate.
		if(logic.isUpdate) {
			logic.isUpdate = false;
			displayUpdateConfirm();
		}
	}
	
	public void displayUpdateConfirm() {
		new AlertDialog.Builder(this).setTitle(res.getString(R.string.app_name))
				.setMessage(R.string.updateInfo)
				.setIcon(R.drawable.icon)
				.setPositiveButton(res.getString(R.string.update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						downloadOrOpenAttachFile(logic.url);
					}
				}).setNegativeButton(res.getString(R.string.cancel), null).show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// initUI also runs from onCreate, so on first start the layout is applied twice. Running
		// it again on resume resets the current index to 0 after returning from another screen.
		initUI();
	}
	
	/********************** 网络访问 **********************/
	
	private void getBalance() {
		// Only sends the query; the reply arrives in doResponse as QUERY_BALANCE. The thread is
		// kept in netThread so that doResponse can check isAbandonData.
		netThread = new HttpThread(RequestCommand.QUERY_BALANCE, 
					RequestArgument.getQueryBalance(new UserInfo(logic.user, logic.pwd)), 
					this, false);
	}
	
	/********************** 自定义函数 **********************/
	
	private void initUI() {
		initBottomBar();
		setCurrIndex(0);
		initMenus();
	}
	
	/**
	 * Both gaps are a twelfth of LogicData.WIDTH and each tile is a third of it. With WIDTH 720
	 * the gap is 60 and tiles are 240 by 240, so a row uses 60 + 240 + 60 + 240 + 60 = 660 pixels.
	 */
	private void initMenus() {
		// 高度分隔 = 屏幕宽度 / 12
		int heightSep = LogicData.WIDTH / 12;
		// 宽度分隔 = 屏幕宽度 / 12
		int widthSep = LogicData.WIDTH / 12;
		// 按钮宽度 = 屏幕宽度 / 3
		int itemWidth = LogicData.WIDTH / 3;
		
		int[] layoutIds = { R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		int[] lineIds = { R.id.line0, R.id.line1, R.id.line2};
		
		// Starts at 1: the first row keeps the margin from its layout, and only rows 1 and 2 get
		// heightSep above them.
		for(int i = 1; i < lineIds.length; i++) {
			LinearLayout layoutLine = (LinearLayout) findViewById(lineIds[i]);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutLine.getLayoutParams();
			params.topMargin = heightSep;
			layoutLine.setLayoutParams(params);
		}
		
		for(int i = 0; i < viewMenu.length; i++) {
			viewMenu[i] = (RelativeLayout) findViewById(layoutIds[i]);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewMenu[i].getLayoutParams();
			// 设置宽高
			params.width = itemWidth;
			params.height = itemWidth;
			// Even indices are the left column and get gaps on both sides. Odd indices get only a
			// right gap, because the left tile's right gap already separates the pair.
			if(i % 2 == 0) { // 左列
				params.leftMargin = widthSep;
				params.rightMargin = widthSep;
			} else { // 右列
				params.rightMargin = widthSep;
			}
			viewMenu[i].setLayoutParams(params);
			viewMenu[i].setOnClickListener(this);
		}
	}
	
	private void initBalanceLayout(String balance) {
		// The bar stays hidden until a balance reply succeeds. Until then layoutBalance is null,
		// so onClick's comparison with it simply fails.
		layoutBalance = (LinearLayout)findViewById(R.id.layoutBalance);
		layoutBalance.setVisibility(View.VISIBLE);
		layoutBalance.setOnClickListener(this);
		TextView textViewBalance = (TextView)findViewById(R.id.textViewBalance);
		textViewBalance.setText(balance);
	}
	
	/********************** 事件监听函数 **********************/
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v == layoutBalance) { // 点击余额跳转到支付
			changeActivity(PayMainActivity.class);
		} else {
			for(int i = 0; i < viewMenu.length; i++) {
				if(v == viewMenu[i]) {
					switch(i) {
						case 0:
							// Opening tile 0 marks the shared meeting data to be cleared and turns
							// off reserve editing before switching screens.
							logic.isClearMeeting = true;
							logic.isEditReserveMeeting = false;
							changeActivity(ConferenceActivity.class);
							break;
						case 1:
							changeActivity(AttendMeetingActivity.class);
							break;
						case 2:
							changeActivity(MeetingManageActivity.class);
							break;
						case 3:
							changeActivity(HistoryActivity.class);
							break;
						case 4:
							changeActivity(AddressBookActivity.class);
							break;
						case 5:
							changeActivity(MoreActivity.class);
							break;
					}
				}
			}
		}
	}
	
	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		
		// Replies that the running HttpThread marks as abandoned are dropped, but only after the
		// superclass has seen them.
		if (netThread != null && netThread.isAbandonData)return;
		try {
			switch(command) {
				case RequestCommand.QUERY_BALANCE: // 查询余额返回数据
					balanceBean = Response.parseBalance(response);
					// Only a successful reply updates the stored account text and shows the bar. A
					// failed one leaves the bar hidden and shows no message.
					if(balanceBean.isResult()) {
						// 保存余额信息
						logic.userInfo.setAccount(balanceBean.balance + "元");
						// 发送显示余额消息
						handler.sendEmptyMessage(0);
					}
					break;
				case RequestCommand.MEETING_LIST: // 会议列表返回数据
					meetingListBean = Response.parseMeetingList(response);
					if (meetingListBean != null) {
						if (meetingListBean.isResult() && meetingListBean.getList() != null) {
							// Exactly one meeting skips the list: confstate 1 opens the control
							// screen and any other state opens the info screen. Zero or several
							// meetings, including an empty list, open MeetingListActivity.
							if (meetingListBean.getList().size() == 1) { // 只有一个会议，直接进入
								MeetingInfo meeting = meetingListBean.getList().get(0);
								logic.currMeeting = meeting;
								if (meeting.getConfstate() == 1) {
									changeActivity(MeetingControlActivity.class);
								} else {
									changeActivity(MeetingInfoActivity.class);
								}
							} else {
								changeActivity(MeetingListActivity.class);
							}
						} else {
							// An unsuccessful reply or a null list sends code 101 with the
							// server's text to errorHandler; a null bean sends 100 instead.
							Message msg = new Message();
							msg.what = 101;
							msg.obj = meetingListBean.getMsg();
							errorHandler.sendMessage(msg);
						}
					} else {
						errorHandler.sendEmptyMessage(100);
					}
					break;
			}
		} catch (Exception e) {
			// Any exception from parsing or navigation, for example a null balanceBean, is
			// reported as a generic data error.
			showInfo("数据错误");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys return false, so they are reported as not handled.
		boolean isProcessed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// A TimerTask cannot be scheduled twice on a Timer, so each first Back schedules a
				// new one that runs task; hasTask is set while it waits.
				if(!hasTask) {
					hasTask = true;
					exitTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							task.run();
						}
					}, 2000);
				}
			} else {
				// A second Back while isExit is still true, so within two seconds of the first,
				// quits.
				quitApp();
			}
			isProcessed = true;
		}
		
		return isProcessed;
	}
	
	/**
	 * One timer per instance; its thread runs the delayed reset, and onDestroy cancels it.
	 */
	Timer exitTimer = new Timer();

	/**
	 * The reset itself. Every scheduled wrapper reuses it by calling run directly rather than
	 * scheduling this task.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer's thread ends with this screen; a Back waiting on it no longer counts.
		exitTimer.cancel();
		isExit = hasTask = false;
	}
}
