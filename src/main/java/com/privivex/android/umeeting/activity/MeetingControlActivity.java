/*
 * Controls a running meeting. A background thread started in onCreate requests member status every
 * sepSecond seconds unless the screen is paused. doResponse parses the reply into list and posts
 * message 0; the handler then rebuilds the adapter and ends the meeting automatically once
 * everyone has left. Buttons and tagged list rows send commands through sendMeetingControl, which
 * records the command in currControlCmd. Flags such as isGag, isAdd, isDeletePerson and isFinish,
 * set before sending, tell the MEETING_CONTROL reply how to edit list in place or close the
 * screen, and isAbandonStatus drops the next status reply after a row edit.
 */
package com.privivex.android.umeeting.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.ImportListAdapter;
import com.privivex.android.umeeting.adapter.MeetingControlListAdapter;
import com.privivex.android.umeeting.adapter.PopupControlListAdapter;
import com.privivex.android.umeeting.bean.MeetingStatusBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.util.ArrayList;

/**
 * 类描述：会议控制页面类
 */
public class MeetingControlActivity extends SuperActivity implements
		AdapterView.OnItemClickListener, Runnable, AbsListView.OnScrollListener {
	// 控件变量
	private EditText editTextPhone;
	private ImageButton imageViewAddPhone;
	private ImageButton btnImport;
	private Button btnControl;
	private Button btnEndMeeting;
	private ListView listMeetingMember;
	private ListView listViewControl;
	private ListView listViewImport;
	/**
	 * Holds whichever popup was shown last, control or import; the item handlers dismiss it.
	 */
	private PopupWindow popupWindow;

	// 实体Bean
	private MeetingStatusBean meetingStatusBean;
	private ResultBean resultBean;
	// 变量
	private MeetingControlListAdapter adapter; // 会议成员列表适配器
	/**
	 * Replaced wholesale by each successful status poll and edited in place by control replies,
	 * which address rows by index through currIndex.
	 */
	private ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
	/**
	 * Kept current by onScroll and by row clicks, so initListData can scroll the rebuilt list back
	 * to the same place.
	 */
	private int firstItemPosition = 0;
	// 当前控制命令
	private int currControlCmd;
	// 当前列表项索引
	private int currIndex;
	// 当前说话状态
	private int currStatus;
	// 是否禁言
	private boolean isGag;
	// 是否添加
	private boolean isAdd;
	// 是否结束会议
	private boolean isFinish;
	// 是否删除成员
	private boolean isDeletePerson;
	// 是否发送结束会议命令
	private boolean isSendEnd;
	// 是否有成员
	private boolean isHasPerson;
	// 是否放弃本次状态请求
	private boolean isAbandonStatus;
	
	// 刷新成员列表的Handler
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// Each refresh redraws the list first and then checks whether every member has left.
			case 0: // 显示和更新会议成员列表
				initListData();
				checkIsSendEndMeeting();
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	// 需要添加的号码
	private String addPhone = "";

	// 循环获取状态辅助变量
	private boolean isRun = true;
	/**
	 * isRun ends the polling loop in run, while isPause only skips the requests and the loop keeps
	 * sleeping. onResume, onPause and onDestroy set these flags.
	 */
	private boolean isPause = false;
	// 刷新间隔
	private int sepSecond = 10;

	/********************** 重写Activity的方法 **********************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_control);
		initUI();
		// 开始循环获取会议成员状态
		new Thread(this).start();
	}
	
	/********************** 网络访问 **********************/
	
	// 查询会议成员状态
	private void getMeetingStatus() {
		// Status replies come back to doResponse as MEETING_STATUS; each request replaces
		// netThread.
		netThread = new HttpThread(RequestCommand.MEETING_STATUS, 
				RequestArgument.getMeetingStatus(new UserInfo(logic.user, logic.pwd),
				logic.currMeeting), this, false);
	}
	
	// 发送会议控制命令
	private void sendMeetingControl(String phone, String name, int cmd) {
		// currControlCmd is read when the reply arrives, to choose the local update. A second
		// command sent before the first reply overwrites it.
		currControlCmd = cmd;
		netThread = new HttpThread(RequestCommand.MEETING_CONTROL, 
				RequestArgument.getMeetingControl(new UserInfo(logic.user, logic.pwd),
				logic.currMeeting, phone, name, cmd), this, false);
	}

	// 添加成员
	private void sendAddMeetingControl(String phone, String name) {
		// Same as sendMeetingControl with command 5 but passes a name. Address book imports use it
		// and leave isAdd false, so a success goes to the branch that re-queries status.
		currControlCmd = 5;
		netThread = new HttpThread(RequestCommand.MEETING_CONTROL, 
				RequestArgument.getMeetingControl(new UserInfo(logic.user, logic.pwd),
				logic.currMeeting, phone, name, 5), this, false);
	}

	/********************** 自定义函数 **********************/

	// 初始化UI
	private void initUI() {
		initTitle();
		initContent();
		initList();
	}

	// 初始化标题
	private void initTitle() {
		// 初始化标题栏
		initTitleBack();
		setTitleString("会议控制");
	}

	// 初始化内容
	private void initContent() {
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		
		imageViewAddPhone = (ImageButton) findViewById(R.id.imageViewAddPhone);
		imageViewAddPhone.setOnClickListener(this);
		
		btnImport = (ImageButton) findViewById(R.id.btnImport);
		btnImport.setOnClickListener(this);
		
		btnControl = (Button) findViewById(R.id.buttonSetting);
		btnControl.setText(R.string.control);
		btnControl.setOnClickListener(this);
		
		btnEndMeeting = (Button) findViewById(R.id.buttonEnd);
		btnEndMeeting.setOnClickListener(this);
	}

	// 初始化列表
	private void initList() {
		listMeetingMember = (ListView) findViewById(R.id.listMeetingMember);
		listMeetingMember.setSelector(android.R.color.transparent); 
		listMeetingMember.setOnScrollListener(this);
	}

	// 初始化列表数据
	private void initListData() {
		// A new adapter is made on every refresh because list may be a different object after a
		// poll; setSelection then restores the saved first visible row.
		adapter = new MeetingControlListAdapter(this, list);
		listMeetingMember.setAdapter(adapter);
		listMeetingMember.setSelection(firstItemPosition);
	}

	// 显示控制弹出框
	private void showControlPopup() {
		// 加载视图
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_control, null, true);
		// 查找控件
		listViewControl = (ListView) view.findViewById(R.id.listViewControl);
		// 列表项适配
		PopupControlListAdapter adapter = new PopupControlListAdapter(this, res.getStringArray(R.array.controlArray));
		listViewControl.setAdapter(adapter);
		listViewControl.setOnItemClickListener(this);
		// The popup's width and offset below scale with LogicData.dx. With dx 1.5 the popup is 180
		// pixels wide and placed 90 pixels left of the button's left edge, half its width.
		listViewControl.setSelector(android.R.color.transparent); 
		// 窗口数据
		popupWindow = new PopupWindow(view, (int) (120.0 * LogicData.dx),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 处理下拉列表点击背后listview项消失的问题
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示窗口
		popupWindow.showAsDropDown(btnControl, (int) (-60.0 * LogicData.dx), 0);
	}

	// 显示导入弹出框
	private void showImportPopup() {
		// 加载视图
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_import, null, true);
		// 查找控件
		listViewImport = (ListView) view.findViewById(R.id.listViewImport);
		// 列表项适配
		ImportListAdapter adapter = new ImportListAdapter(this, res.getStringArray(R.array.importArray));
		listViewImport.setAdapter(adapter);
		listViewImport.setOnItemClickListener(this);
		// 窗口数据
		popupWindow = new PopupWindow(view, (int) (120.0 * LogicData.dx),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 处理下拉列表点击背后listview项消失的问题
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示窗口
		popupWindow.showAsDropDown(btnImport);
	}

	/********************** 监听函数 **********************/
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == listViewControl) { // 会议控制

		} else if (parent == listViewImport) { // 导入成员
			if (popupWindow != null)popupWindow.dismiss();
			// Positions 0, 1 and 2 open the address book in phone, address group and meeting group
			// mode.
			switch (position) {
				case 0:
					showAddressBook(true, AddressBookActivity.PHONE_ADDRESS_TYPE);
					break;
				case 1:
					showAddressBook(true, AddressBookActivity.ADDRESS_GROUP_TYPE);
					break;
				case 2:
					showAddressBook(true, AddressBookActivity.MEETING_GROUP_TYPE);
					break;
			}
		}
	}

	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		switch (command) {
			case RequestCommand.MEETING_STATUS: // 获取会议成员状态
				try {
					// Set by the row gag, delete and add actions. Exactly one status reply is
					// dropped and the flag cleared, so list stays as the control reply edits it.
					if (isAbandonStatus) {
						isAbandonStatus = false;
						break;
					}
					meetingStatusBean = Response.parseMeetingStatus(response);
					// A null bean does nothing. A failed reply or a missing list only shows its
					// message and keeps the current list. Parse exceptions are swallowed.
					if (meetingStatusBean != null) {
						if (meetingStatusBean.isResult()
								&& meetingStatusBean.getList() != null) {
							// 获取列表内容和刷新间隔
							list = meetingStatusBean.getList();
							sepSecond = meetingStatusBean.getInterval();
							// The server's interval has a floor of 3 seconds; an interval of 1
							// becomes 3, so run then sleeps 3000 ms.
							if (sepSecond < 3)sepSecond = 3;
							// 发送消息显示列表
							handler.sendEmptyMessage(0);
						} else {
							showToast(meetingStatusBean.getMsg());
						}
					}
				} catch (Exception e) {
				}
				break;
			case RequestCommand.MEETING_CONTROL: // 会议控制
				try {
					resultBean = Response.parseResult(response);
					if (resultBean.isResult()) { // 执行控制成功
						// Ending succeeded: shared logic is told to clear and delete the current
						// meeting before the screen closes.
						if (isFinish) { // 结束会议
							logic.isClearMeeting = true;
							logic.isDeleteCurrMeeting = true;
							finish();
						} else if (isGag
								&& (currControlCmd == 2
										|| currControlCmd == 3)) { // 控制禁言
							// Guarded because a poll may have replaced list since the click.
							// currStatus is the state at click time: 2 becomes 1 and anything else
							// becomes 2, matching commands 3 and 2 sent from onClick.
							if (currIndex < list.size()) { // 设置列表项发言状态
								switch (currStatus) {
									case 2: // 禁言
										list.get(currIndex).setSpeakstate(1);
										break;
									default: // 非禁言，其它都改为禁言
										list.get(currIndex).setSpeakstate(2);
										break;
								}
								// 发送消息刷新列表数据
								handler.sendEmptyMessage(0);
							}
						} else if (isAdd && currControlCmd == 5) {
							// Shows the added number at once as a placeholder row, with name 参会人
							// and speak and call state 1, instead of waiting for a poll.
							PersonInfo info = new PersonInfo();
							info.setPhone(addPhone);
							info.setName("参会人");
							info.setSpeakstate(1);
							info.setCallstate(1);
							list.add(info);
							// 发送消息刷新列表数据
							handler.sendEmptyMessage(0);
						} else if (isDeletePerson
								&& currControlCmd == 10) {
							if (currIndex < list.size()) {
								list.remove(currIndex);
							}
							// 发送消息刷新列表数据
							handler.sendEmptyMessage(0);
						} else {
							// Successes sent without a flag, such as row call commands or address
							// book imports, land here. They show a toast unless the command was 2,
							// 3, 5, 6 or 10, then re-query status; for example 12 shows a toast
							// and 6 is silent.
							if(currControlCmd != 2 &&
								currControlCmd != 3 &&
								currControlCmd != 5 &&
								currControlCmd != 6 &&
								currControlCmd != 10)
							showToast("操作成功");
							getMeetingStatus(); 
						}
						
						// Cleared after every success. isFinish is not touched: it is either
						// already false or the screen is finishing.
						isDeletePerson = false;
						isGag = false;
						isAdd = false;
					} else {
						// a refused command's flag must not act on a later success (an end meeting
						// closing the screen, an add's placeholder row)
						isFinish = false;
						isDeletePerson = false;
						isGag = false;
						isAdd = false;
						Message msg = new Message();
						msg.what = 101;
						msg.obj = resultBean.getMsg();
						errorHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					showInfo("数据错误");
				}
				break;
		}
	}

	// 检测会议是否结束，结束发送结束命令
	private void checkIsSendEndMeeting() {
		// isHasPerson stays true once any member has been seen, so a later empty list counts as
		// everyone gone; before that, no end is sent. Call state 0 or 1 counts as present and any
		// other value as gone. If every row has state 2 or 3, command 9 is sent with isFinish set,
		// and isSendEnd allows this automatic send only once.
		if (list != null && list.size() > 0)isHasPerson = true;
		if (!isSendEnd && isHasPerson) { // 列表容量大于0
			boolean isAllLeave = true;
			for (int i = 0; i < list.size(); i++) {
				PersonInfo person = list.get(i);
				if (person.getCallstate() == 0 || person.getCallstate() == 1) {
					isAllLeave = false;
					break;
				}
			}
			if (isAllLeave) {
				isSendEnd = true;
				isFinish = true;
				sendMeetingControl("", "", 9);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == imageViewAddPhone) { // 添加成员
			addPhone();
		} else if (v == btnImport) { // 导入成员
			showImportPopup();
		} else if (v == btnControl) { // 会议控制
			showControlPopup();
		} else if (v == btnEndMeeting) { // 结束会议
			// isFinish makes a successful reply close the screen; a refusal clears it in the
			// failure branch.
			isFinish = true;
			sendMeetingControl("", "", 9);
		} else {
			try {
				// A view whose tag is not a String throws here, and the empty catch ignores it, as
				// it does parse errors.
				String tag = (String) v.getTag();
				if (tag != null && tag.length() > 0) { // 非空
					if (tag.startsWith("control")) { // 控制POPUP的列表项
						if (popupWindow != null)popupWindow.dismiss();
						// Only the last character is parsed as the item position. For example, tag
						// control3 gives 3 and sends command 16; the popup is dismissed first.
						int position = Integer.parseInt(tag.substring(tag.length() - 1));
						switch(position) {
							case 0: // 全体发言
								sendMeetingControl("", "", 12);
								break;
							case 1: // 全体禁言
								sendMeetingControl("", "", 1);
								break;
							case 2: // 结束发言
								sendMeetingControl("", "", 0);
								break;
							case 3: // 全体静音
								sendMeetingControl("", "", 16);
								break;
							case 4: // 解除全体静音
								sendMeetingControl("", "", 17);
								break;
							case 5: // 恢复全体禁言
								sendMeetingControl("", "", 13);
								break;
						}
					} else if (list != null && list.size() > 0) {
						// Row buttons carry tags of the form "i,j", and the loops search for the
						// match; for example "4,1" is the second button of row 4. The return after
						// handling ends the search.
						for (int i = 0; i < list.size(); i++) {
							for (int j = 0; j < 2; j++) {
								// 控制命令由两部分组成，分别为当前项索引和命令索引(0为呼内，1为禁言)
								if (tag.equals(i + "," + j)) {
									currIndex = i;
									// Saved so that the refresh after this command keeps the list
									// scrolled where it was.
									firstItemPosition = listMeetingMember.getFirstVisiblePosition();
									// 获得当前列表实体
									PersonInfo person = list.get(i);
									switch (j) {
										case 0: // 呼内呼出
											// Call state 1 sends 6, states 2 and 3 send 5, and any
											// other state sends nothing. No flag is set, so a
											// success only re-queries status.
											switch (person.getCallstate()) {
												case 1: // 正在入会，点击会进入离会
													sendMeetingControl(person.getPhone(), "", 6);
													break;
												case 2: // 离会，点击会进入呼出
													sendMeetingControl(person.getPhone(), "", 5);
													break;
												case 3: // 呼出，点击会重新呼出
													sendMeetingControl(person.getPhone(), "", 5);
													break;
											}
											return;
										case 1: // 禁言或删除
											// 状态为3，提示删除，并发送删除命令
											if (person.getCallstate() == 3) { // 呼出，点击会进入删除
												isDeletePerson = true;
												isAbandonStatus = true;
												sendMeetingControl(person.getPhone(), "", 10);
												return;
											}
	
											// 不为3，提示禁言，并发送设置禁言命令
											// 设置该变量，禁言返回刷新界面
											isGag = true;
											isAbandonStatus = true;
											// Recorded so that the reply sets the opposite state
											// even if a poll changes the row in the meantime.
											currStatus = person.getSpeakstate();
											switch (person.getSpeakstate()) {
												case 2: // 禁言，点击会发送恢复禁言
													sendMeetingControl(person.getPhone(), "", 3);
													break;
												default: // 其它，点击会进入禁言
													sendMeetingControl(person.getPhone(), "", 2);
													break;
											}
											return;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {}
		}
	}

	// 添加手机号码
	private void addPhone() {
		// 获得控件数据
		addPhone = editTextPhone.getText().toString().trim();
		// Empty or blank input is rejected. Otherwise the field is cleared and the number is kept
		// in addPhone for the placeholder row.
		if (addPhone.length() == 0) { // 为空
			showToast("号码不能为空");
		} else {
			editTextPhone.setText("");
			// 设置添加操作
			isAdd = true;
			isAbandonStatus = true;
			sendMeetingControl(addPhone, "", 5);
		}
	}

	// 循环获取会议成员状态
	@Override
	public void run() {
		// sepSecond is read on each pass, so a new interval applies after the current sleep. After
		// onDestroy the loop exits only when that sleep ends, up to sepSecond seconds later. Any
		// exception, including an interrupt, ends polling silently.
		try {
			while (isRun) {
				if (!isPause)getMeetingStatus();
				Thread.sleep(sepSecond * 1000);
			}
		} catch (Exception e) {
			
		}
	}

	// 恢复循环
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	// 暂停循环
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	// 停止线程
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each selected person gets its own command 5. Every call replaces netThread and
		// currControlCmd, and each success re-queries status instead of adding placeholder rows.
		if (resultCode == RESULT_OK && requestCode == ADDRESS_BOOK_REQUEST) {
			// 获得选择的号码
			if (logic.addressBookSelectedList != null && logic.addressBookSelectedList.size() > 0) {
				for (int i = 0; i < logic.addressBookSelectedList.size(); i++) {
					PersonInfo info = logic.addressBookSelectedList.get(i);
					sendAddMeetingControl(info.getPhone(), info.getName());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Tracks the first visible row continuously, so any refresh, not only one after a row
		// click, restores the position.
		firstItemPosition = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
