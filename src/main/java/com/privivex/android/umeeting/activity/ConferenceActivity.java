/*
 * Builds a conference's participant list, then starts the conference at once, books it for later,
 * or saves changes to an existing booking. Which of these happens depends on the shared logic
 * flags and on the meeting time. The host number sits at index 0 of the list. Further numbers are
 * typed in or imported from the address book, and a row is removed by tapping a view whose tag
 * holds its index. The settings screen edits logic.meetingInfo in place. Replies reach doResponse,
 * which posts to a handler that switches screens or shows a toast, saves history and sets
 * logic.isClearMeeting so the next onResume starts a fresh meeting.
 */
package com.privivex.android.umeeting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.ImportListAdapter;
import com.privivex.android.umeeting.adapter.PhoneAdapter;
import com.privivex.android.umeeting.bean.ConferenceBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.History;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.PhoneInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 召开会议
 */
public class ConferenceActivity extends SuperActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Set from the command 20 response before handler message 0 is sent, because the handler then reads
	 * the conference id from it.
	 */
	private ConferenceBean conferenceBean;
	/**
	 * Holds the parsed reply to the modify-booking request and is read only inside doResponse.
	 */
	private ResultBean resultBean;

	// 设置界面
	private EditText editTextPhone;
	private ImageButton imageViewAddPhone;
	private ImageButton btnImport;
	private Button btnSetting;
	private ListView listViewPhone;
	private PhoneAdapter adapter;
	private Button btnOk;
	// 导入联系人
	private PopupWindow popupWindow;
	private ListView listViewImport;
	// 常量
	private static final int SETTING_REQUEST = 102;
	/**
	 * Rows shown by adapter. Index 0 is treated as the host row: startConference skips it, and a
	 * settings result overwrites its phone.
	 */
	private ArrayList<PhoneInfo> list = new ArrayList<PhoneInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conference);

		// Cleared first so a booking time from an earlier screen does not carry over; it is set
		// again below only when an existing booking is being edited.
		logic.reserveC = null;

		// 初始化会议信息
		if (logic.meetingInfo == null) {
			logic.meetingInfo = new MeetingInfo();
			logic.meetingInfo.setCall(logic.hostTel);
			list.add(new PhoneInfo("\u4e3b\u6301\u4eba", logic.hostTel));
		} else {
			list = logic.meetingInfo.getList();
			try {
				// The stored time string is parsed into logic.reserveC so the settings screen can
				// format and show it again. If parsing fails, the exception is swallowed and
				// reserveC keeps the current time from Calendar.getInstance().
				if (logic.isEditReserveMeeting) {
					logic.reserveC = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					logic.reserveC.setTime(sdf.parse(logic.meetingInfo
							.getMeettime()));
				}
			} catch (Exception e) {
			}

		}

		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The handler raises isClearMeeting after a successful start or booking. Here the meeting,
		// the booking flag, the time and the list are reset to just the host row, and a new
		// adapter is built over the list.
		if (logic.isClearMeeting) {
			logic.meetingInfo = null;
			logic.isClearMeeting = false;
			// a new meeting, not the booking edited last
			logic.isEditReserveMeeting = false;
			logic.meetingInfo = new MeetingInfo();
			logic.meetingInfo.setCall(logic.hostTel);
			logic.reserveC = null;

			if (list != null) {
				list.clear();
			}
			list.add(new PhoneInfo("\u4e3b\u6301\u4eba", logic.hostTel));
			initListData();
		}

		// 修改预约会议的按钮名称为“确定预约”
		if (logic.isEditReserveMeeting) {
			btnOk.setText("\u786e\u5b9a\u9884\u7ea6");
		} else {
			// 根据会议信息的时间来显示 开始会议或者开始预约
			if (logic.meetingInfo != null) {
				if (logic.meetingInfo.getMeettime() != null
						&& logic.meetingInfo.getMeettime().length() > 0) {
					btnOk.setText("\u5f00\u59cb\u9884\u7ea6");
				} else {
					btnOk.setText("\u5f00\u59cb\u4f1a\u8bae");
				}
			} else {
				btnOk.setText("\u5f00\u59cb\u4f1a\u8bae");
			}
		}
	}

	/**
	 * Command 20 must match the case in doResponse that parses this answer.
	 */
	private void conference() {
		netThread = new HttpThread(
				RequestCommand.CONFERENCE,
				RequestArgument.getConference(new UserInfo(logic.user, logic.pwd),
						logic.meetingInfo), this);
	}

	/**
	 * Command 22 must match the case in doResponse that handles the modify result.
	 */
	private void modifyReserveMeeting() {
		netThread = new HttpThread(
				RequestCommand.MODIFY_RESERVE_MEETING,
				RequestArgument.getModifyReserveMeeting(new UserInfo(logic.user,
						logic.pwd), logic.meetingInfo), this);
	}

	/**
	 * Called once from onCreate, so btnOk exists before onResume sets its label.
	 */
	private void initUI() {
		initTitle();
		initContent();
		initBottomBar();
		setCurrIndex(1);
	}

	private void initTitle() {
		setTitleString("\u53ec\u5f00\u4f1a\u8bae");
	}

	private void initContent() {
		// 初始化UI
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		imageViewAddPhone = (ImageButton) findViewById(R.id.imageViewAddPhone);
		imageViewAddPhone.setOnClickListener(this);
		btnImport = (ImageButton) findViewById(R.id.btnImport);
		btnImport.setOnClickListener(this);
		btnSetting = (Button) findViewById(R.id.buttonSetting);
		btnSetting.setText(R.string.setting);
		btnSetting.setOnClickListener(this);
		listViewPhone = (ListView) findViewById(R.id.listViewPhone);
		listViewPhone.setOnItemClickListener(this);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		initListData();
	}

	/**
	 * Builds a fresh adapter over the current list. It runs again after the list is reset in
	 * onResume and after the host row changes.
	 */
	private void initListData() {
		adapter = new PhoneAdapter(this, list);
		listViewPhone.setAdapter(adapter);
	}

	/**
	 * The popup's rows come from the importArray resource, and taps on them go to onItemClick. Its
	 * width is 120 scaled by LogicData.dx. A background drawable is set so the focusable popup
	 * closes on touches outside it.
	 */
	private void showImportPopup() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_import, null, true);
		listViewImport = (ListView) layout.findViewById(R.id.listViewImport);

		ImportListAdapter adapter = new ImportListAdapter(this,
				res.getStringArray(R.array.importArray));
		listViewImport.setAdapter(adapter);
		listViewImport.setOnItemClickListener(this);

		popupWindow = new PopupWindow(layout, (int) (120.0 * LogicData.dx),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(btnImport);
	}

	public void onClick(View v) {
		super.onClick(v);
		
		if (v == imageViewAddPhone) {
			addPhone();

			hideSoftKeyboard();
		} else if (v == btnImport) {
			showImportPopup();
		} else if (v == btnSetting) {
			Intent intent = new Intent(this, ConferenceSettingActivity.class);
			startActivityForResult(intent, SETTING_REQUEST);
		} else if (v == btnOk) {
			startConference();
		} else {
			// Any other clicked view is taken as a row delete button whose tag holds the row
			// index; for example, a tag of 2 removes the third row. Tags that are not integers end
			// in the catch, and indices past the end are skipped by the size check.
			try {
				Object obj = v.getTag();
				if (obj != null) {
					int index = Integer.parseInt(obj.toString());
					if (index < list.size()) {
						list.remove(index);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Empty input shows a toast. A number already listed is not added again, but the field is
	 * still cleared. New rows carry a phone only, with no name.
	 */
	private void addPhone() {
		String phone = editTextPhone.getText().toString().trim();

		if (phone.length() == 0) {
			showToast("\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
		} else {
			if (!isHasPhone(phone)) {
				PhoneInfo info = new PhoneInfo();
				info.setPhone(phone);

				list.add(info);
				adapter.notifyDataSetChanged();
			}

			editTextPhone.setText("");
		}
	}

	/**
	 * Needs at least one row besides the host row. The other rows are joined with a comma after
	 * every entry; for example, phones 111 and 222 give "111,222,", and names are joined the same
	 * way.
	 */
	private void startConference() {
		if (list.size() > 1) {
			String phone = "";
			String address = "";

			for (int i = 1; i < list.size(); i++) {
				PhoneInfo phoneinfo = list.get(i);
				phone += phoneinfo.getPhone() + ",";
				address += phoneinfo.getName() + ",";
			}

			logic.meetingInfo.setPhone(phone);
			logic.meetingInfo.setAddress(address);

			// The same data is sent either as an edit of the current booking or as a new
			// conference, as isEditReserveMeeting decides.
			if (logic.isEditReserveMeeting) {
				modifyReserveMeeting();
			} else {
				conference();
			}
		} else {
			showToast("\u8bf7\u6dfb\u52a0\u8054\u7cfb\u4eba");
		}
	}

	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);

		switch (command) {
		// On success the list is stored back into meetingInfo before message 0, because
		// saveHistory reads the participants from there. A refusal goes to errorHandler as message
		// 101 with the server's text. A null parse result or an exception sends no message.
		case RequestCommand.CONFERENCE:
			try {
				conferenceBean = Response.parseConference(response);

				if (conferenceBean != null) {
					if (conferenceBean.isResult()) {
						logic.meetingInfo.setList(list);

						handler.sendEmptyMessage(0);
					} else {
						Message msg = new Message();
						msg.what = 101;
						msg.obj = conferenceBean.getMsg();
						errorHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
			}
			break;
		case RequestCommand.MODIFY_RESERVE_MEETING:
			try {
				// Success posts message 1, which shows a toast and closes the screen; any
				// exception shows a fixed message instead.
				resultBean = Response.parseResult(response);
				if (resultBean.isResult()) {
					handler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = 101;
					msg.obj = resultBean.getMsg();
					errorHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				showInfo("数据错误");
			}
			break;
		// When the reply holds exactly one meeting, that meeting becomes logic.currMeeting:
		// confstate 1 opens the control screen and any other state opens the info screen. Zero or
		// several meetings open the list screen, and a null parse result posts 100 to
		// errorHandler.
		case RequestCommand.MEETING_LIST:
			try {
				meetingListBean = Response.parseMeetingList(response);

				if (meetingListBean != null) {
					if (meetingListBean.isResult()
							&& meetingListBean.getList() != null) {
						if (meetingListBean.getList().size() == 1) {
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
						Message msg = new Message();
						msg.what = 101;
						msg.obj = meetingListBean.getMsg();
						errorHandler.sendMessage(msg);
					}
				} else {
					errorHandler.sendEmptyMessage(100);
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Messages are acted on inside dispatchMessage itself, before the default dispatch runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// An empty meeting time means an immediate conference, so a new currMeeting holding
			// only the server's conference id opens the control screen. Otherwise the booking
			// succeeded and only a toast is shown. Either way, history is saved and isClearMeeting
			// is set for the next onResume.
			case 0:
				if (logic.meetingInfo.getMeettime().length() == 0) {
					logic.currMeeting = new MeetingInfo();
					logic.currMeeting.setId(conferenceBean.getConfid());
					changeActivity(MeetingControlActivity.class);
				} else {
					showToast("\u9884\u7ea6\u6210\u529f");
				}

				saveHistory();

				logic.isClearMeeting = true;
				break;
			case 1:
				showToast("\u4fee\u6539\u6210\u529f");
				finish();
				break;
			}

			super.dispatchMessage(msg);
		}
	};

	/**
	 * Only the import popup's list reacts here. Positions 0, 1 and 2 open the address book for
	 * phone contacts, address groups and meeting groups, and the popup is dismissed first.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView == listViewImport) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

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

	/**
	 * Linear scan by exact string match, so the same number written with different spacing counts
	 * as new.
	 */
	private boolean isHasPhone(String phone) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				PhoneInfo info = list.get(i);

				if (info.getPhone().equals(phone)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @describe 添加到记录里面
	 */
	private void saveHistory() {
		// The arrays are sized from the adapter count but filled from logic.meetingInfo.getList(),
		// so both must hold the same rows. doResponse stores this activity's list there just
		// before message 0 leads here.
		String[] phones, persons;
		int sum = 0;

		// 联系人
		if (adapter != null && adapter.getCount() > 0) {
			sum += adapter.getCount();
		}

		phones = new String[sum];
		persons = new String[sum];

		int index = 0;
		for (int i = 0; i < logic.meetingInfo.getList().size(); i++) {
			PhoneInfo phoneInfo = logic.meetingInfo.getList().get(i);

			persons[index] = phoneInfo.getName();
			phones[index++] = phoneInfo.getPhone();
		}

		String startTime;
		// A booked meeting records its scheduled time; an immediate one records the current time.
		if (logic.meetingInfo.getMeettime() != null
				&& logic.meetingInfo.getMeettime().length() > 0) {
			startTime = logic.meetingInfo.getMeettime();
		} else {
			startTime = TimeUtil.getCurrTimeString();
		}

		History h = new History(startTime,
				logic.meetingInfo.getTitle(), logic.meetingInfo.getCall(),
				persons, phones);

		DataSaveUtil.addHistory(this, h);
	}

	/**
	 * Back clears the activity stack and opens the main menu instead of returning to the previous
	 * screen.
	 */
	public void onBackPressed() {
		clearActivityStack();
		changeActivity(MainMenuActivity.class);
	}

	/**
	 * Only RESULT_OK results change anything. Imported people are added with their names unless
	 * their number is already listed. After settings, the host row takes the caller number from
	 * meetingInfo, which may have changed, and the adapter is rebuilt.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ADDRESS_BOOK_REQUEST) {
				// 导入联系人
				if (logic.addressBookSelectedList != null
						&& logic.addressBookSelectedList.size() > 0) {
					for (int i = 0; i < logic.addressBookSelectedList.size(); i++) {
						PersonInfo person = logic.addressBookSelectedList.get(i);
						if (!isHasPhone(person.getPhone())) {
							PhoneInfo info = new PhoneInfo();
							info.setName(person.getName());
							info.setPhone(person.getPhone());
							list.add(info);
						}
					}

					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == SETTING_REQUEST) {
				// 主持人改变
				if (list.size() > 0) {
					PhoneInfo info = list.get(0);
					info.setPhone(logic.meetingInfo.getCall());
					initListData();
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(editTextPhone.getWindowToken(), 0);
	}
}
