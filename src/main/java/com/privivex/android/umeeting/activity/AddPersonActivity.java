/*
 * Lets the user create one contact, or, when started with the "type" extra set to 1, put the
 * contacts already selected in the shared logic.addressBookSelectedList into a group. onCreate
 * reads the type, builds the form and sends a request for the address groups and meeting
 * templates. doResponse parses each reply by its command and posts a what-code to handler, and
 * handler runs the matching UI step. save() needs that group reply to have been parsed first. It
 * then sends either the new-contact request or the add-to-group request, and the success step
 * closes the screen.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.AddPersonBean;
import com.privivex.android.umeeting.bean.PersonContentBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.model.AddressGroupInfo;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

/**
 * 新增联系人、将选中联系人添加到分组界面
 */
public class AddPersonActivity extends SuperActivity {
	/** 启动类型，默认表示新增联系人，1:将选中的联系人添加到分组 */
	private int type = 0;
	
	/** 姓名 */
	private EditText edtName;
	
	/** 姓名清空 */
	private ImageView imageViewNameClear;
	
	/** 联系电话 */
	private EditText edtPhone;
	
	/** 联系电话清空 */
	private ImageView imageViewPhoneClear;
	
	/** 分组 */
	private Spinner spinnerAddressGroup;
	
	/** 模板选项 */
	private LinearLayout layoutMeetingGroupOption;
	
	/** 模板 */
	private CheckBox[] checkBoxMeetingGroup;
	
	/** 增加联系人返回数据 */
	private AddPersonBean addPersonBean;
	
	/** 返回的数据 */
	private ResultBean resultBean;
	
	/** 新增的联系人数据 */
	private PersonInfo person;
	
	/** 联系人弹窗需要的数据 */
	private PersonContentBean personContentBean;
	
	/**
	 * 在主线程中接收消息并处理
	 */
	private Handler handler = new Handler() {
		
		// Maps the what-codes posted by doResponse to UI steps: 0 fills the group spinner and
		// template checkboxes, 1 finishes adding a contact, and 2 finishes adding the selection to
		// a group.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initContent();
				break;

			case 1:
				addPersonSuccess();
				break;
				
			case 2:
				addToGroupSuccess();
				break;
				
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		
		// Must be read before initUI(), because initTitle() and initInput() both branch on type; a
		// missing extra gives 0, the new-contact mode.
		type = getIntent().getIntExtra("type", 0);
		
		initUI();
		
		// The reply sets personContentBean, and save() refuses to run until it is non-null.
		sendGetPersonContentRequest();
	}
	/**
	 * 发送编辑联系人弹窗请求
	 */
	private void sendGetPersonContentRequest() {
		/** 弹窗请求传空数据 */
		PersonInfo person = new PersonInfo();
		// The reply comes back through doResponse under GET_PERSON_CONTENT.
		netThread = new HttpThread(RequestCommand.GET_PERSON_CONTENT,
				RequestArgument.getPersonContent(new UserInfo(logic.user, logic.pwd), person),
				this);
	}
	/**
	 * 发送新增联系人请求
	 */
	private void sendAddPersonRequest(PersonInfo person) {
		/** operation：0表示新增 */
		netThread = new HttpThread(RequestCommand.EDIT_PERSON,
				RequestArgument.getEditPerson(new UserInfo(logic.user, logic.pwd),
						person , 0),
				this);
	}
	/**
	 * 发送联系人批量加入分组请求
	 */
	private void sendAddToGroupRequest(String groupId, String confgrouplist) {
		// The contacts come from logic.addressBookSelectedList, the same list initInput()
		// summarises; groupId and confgrouplist are built in save().
		netThread = new HttpThread(RequestCommand.ADD_TO_GROUP,
				RequestArgument.getAddToGroup(new UserInfo(logic.user, logic.pwd),
						logic.addressBookSelectedList,
						groupId, confgrouplist),
				this);
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		initTitle();
		
		initInput();
	}
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		initTitleBack();
		setTitleString("新增联系人");
		
		initTitleRight("保  存");
		
		// The title is first set for new-contact mode, and this later call replaces it in group
		// mode.
		if (type == 1) {
			setTitleString("添加到分组");
		}
	}
	/**
	 * 初始化输入框
	 */
	private void initInput() {
		edtName = (EditText) findViewById(R.id.edtName);
		// The watcher shows the clear icon only while the field has text. It uses
		// imageViewNameClear, which is looked up just below; that works because the text can only
		// change after initInput() has assigned it.
		edtName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					imageViewNameClear.setVisibility(View.VISIBLE);
				} else {
					imageViewNameClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		imageViewNameClear = (ImageView) findViewById(R.id.imageViewNameClear);
		imageViewNameClear.setOnClickListener(this);
		
		
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					imageViewPhoneClear.setVisibility(View.VISIBLE);
				} else {
					imageViewPhoneClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		imageViewPhoneClear = (ImageView) findViewById(R.id.imageViewPhoneClear);
		imageViewPhoneClear.setOnClickListener(this);
		
		spinnerAddressGroup = (Spinner) findViewById(R.id.spinnerAddressGroup);
		
		layoutMeetingGroupOption = (LinearLayout) findViewById(R.id.layoutMeetingGroupOption);
		
		// In group mode the fields only display a summary of the selection, so they are disabled
		// and save() sends no name or phone.
		if (type == 1) {
			edtName.setEnabled(false);
			edtPhone.setEnabled(false);
			
			String name = "";
			String phone  = "";
			for (int i = 0; i < logic.addressBookSelectedList.size(); i++) {
				PersonInfo person = logic.addressBookSelectedList.get(i);
				name +=  person.getName() + ",";
				phone += person.getPhone() + ",";
				// The summary stops after two entries when more exist. For contacts A, B and C the
				// name becomes "A,B,..."; for just A and B it is "A,B," with the trailing comma.
				if (i == 1 && logic.addressBookSelectedList.size() > 2) {
					name += "...";
					phone += "...";
					break;
				}
			}
			
			edtName.setText(name);
			edtPhone.setText(phone);
			
			// Hidden after setText because setText fired the watchers, which had just made both
			// icons visible.
			imageViewNameClear.setVisibility(View.GONE);
			imageViewPhoneClear.setVisibility(View.GONE);
			
			return;
		}
	}
	
	/**
	 * 初始化组数据
	 */
	private void initContent() {
		if (personContentBean == null) {
			return;
		}

		/** 填充联系人分组组信息 */
		if (personContentBean.groupList.size() > 0) {
			// Spinner items keep the order of groupList, so save() can map the selected position
			// back to a groupId by index.
			String[] items = new String[personContentBean.groupList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = personContentBean.groupList.get(i).groupName;
			}
			initSpinner(spinnerAddressGroup, items);

			/** 设置默认选中 */
			if (personContentBean.joinGroup != null) {
				setSpinnerSelect(spinnerAddressGroup,
						personContentBean.joinGroup.groupName);
			}
		}
		
		/** 新建联系人模板 */
		if (personContentBean.confgroupList.size() > 0) {
			checkBoxMeetingGroup = new CheckBox[personContentBean.confgroupList.size()];
			View view = null;
			for (int i = 0; i < personContentBean.confgroupList.size(); i++) {
				// Two checkboxes share each inflated row. Example with 3 templates: i=0 inflates
				// row 1 and uses checkBox1, i=1 shows checkBox2 of that row, and i=2 inflates row
				// 2. Index i in checkBoxMeetingGroup always matches index i in confgroupList.
				if (i % 2 == 0) {
					/** 偶数位新建一行加入 layoutMeetingGroupOption，奇数位使用同一行的第二个选项 */
					view = getLayoutInflater().inflate(R.layout.item_meeting_group, null);
					layoutMeetingGroupOption.addView(view);
					checkBoxMeetingGroup[i] = (CheckBox) view.findViewById(R.id.checkBox1);
				} else {
					checkBoxMeetingGroup[i] = (CheckBox) view.findViewById(R.id.checkBox2);
					checkBoxMeetingGroup[i].setVisibility(View.VISIBLE);
				}
				
				AddressGroupInfo groupInfo = personContentBean.confgroupList.get(i);
				checkBoxMeetingGroup[i].setText(groupInfo.groupName);
				
				/** 设置选中的联系人模板 */
				checkBoxMeetingGroup[i].setChecked(groupInfo.joinflag == 1);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == buttonTitleRight) {
			save();
		} else if (v == imageViewNameClear) {
			edtName.setText("");
		} else if (v == imageViewPhoneClear) {
			edtPhone.setText("");
		}
	}
	/**
	 * 编辑保存前检测数据
	 */
	private void save() {
		String name = edtName.getText().toString().trim();
		String phone = edtPhone.getText().toString().trim();
		
		/** 检测数据 */
		if (name.length() == 0) {
			showToast("姓名不能为空");
			return;
		} else if (phone.length() == 0) {
			showToast("电话号码不能为空");
			return;
		} else if (personContentBean == null) {
			// A null bean means the group reply has not arrived, failed or could not be parsed.
			showToast("无法获得组id");
			return;
		} else {
			/** 获取选中的联系人分组 */
			int groupPosition = spinnerAddressGroup.getSelectedItemPosition();
			String groupId = "";
			// An empty spinner reports a position of -1, which leaves groupId as an empty string.
			if (groupPosition >= 0 && groupPosition < personContentBean.groupList.size()) {
				groupId = personContentBean.groupList.get(groupPosition).groupId;
			}
			
			String confgroupId = "";
			/** 迭代保存联系人模板 */
			for (int i = 0; checkBoxMeetingGroup != null && checkBoxMeetingGroup.length > 0 && i < checkBoxMeetingGroup.length; i++) {
				if (checkBoxMeetingGroup[i].isChecked()) {
					if (confgroupId.length() == 0) {
						confgroupId = personContentBean.confgroupList.get(i).groupId;
					} else {
						confgroupId += "," + personContentBean.confgroupList.get(i).groupId;
					}
				}
			}
		
			if (type == 0) {
				/** 新建联系人 */
				person = new PersonInfo();
				person.setName(name);
				person.setPhone(phone);
				person.groupId = groupId;
				person.confgroupId = confgroupId;
				sendAddPersonRequest(person);
				
			} else if (type == 1) {
				/** 将选中的联系人添加到分组 */
				sendAddToGroupRequest(groupId, confgroupId);
			}
			
			return;
		}
	}

	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		
		// Replies flagged isAbandonData on the current request thread are dropped before any
		// parsing.
		if (netThread != null && netThread.isAbandonData) {
			return;
		}
		
		switch (command) {
		case RequestCommand.EDIT_PERSON:
			/** 新增联系人 */
			try {
				// A parse exception here is swallowed, so the user sees nothing; only the
				// ADD_TO_GROUP branch reports "数据错误".
				addPersonBean = Response.parseAddPerson(response);
				if (addPersonBean.isResult()) {
					/** 操作成功 */
					handler.sendEmptyMessage(1);
				} else {
					/** 操作失败 */
					showToast(addPersonBean.getMsg());
				}
			} catch (Exception e) {
				/** 解析失败时忽略 */
			}
			break;
			
		case RequestCommand.GET_PERSON_CONTENT:
			/** 获取联系人弹窗数据 */
			try {
				personContentBean = Response.parsePersonContent(response);
				if (personContentBean.isResult()) {
					/** 获取数据成功 */
					handler.sendEmptyMessage(0);
				} else {
					/** 操作失败 */
					showToast(personContentBean.getMsg());
				}
			} catch (Exception e) {
				/** 解析失败时忽略 */
			}
			break;
			
		case RequestCommand.ADD_TO_GROUP:
			/** 联系人批量加入分组 */
			try {
				resultBean = Response.parseResult(response);
				if (resultBean.isResult()) {
					/** 操作成功 */
					handler.sendEmptyMessage(2);
				} else {
					/** 操作失败 */
					showToast(resultBean.getMsg());
				}
			} catch (Exception e) {
				/** 解析失败 */
				showInfo("数据错误");
			}
			break;
		}
	}
	/**
	 * 联系人新增成功
	 */
	private void addPersonSuccess() {
		showToast("操作成功");
		finish();
		
		logic.isEditPerson = true;
		// The addressNo returned by the server is copied onto the locally built contact before it
		// is handed to logic together with the isEditPerson flag; the address book screen is then
		// reloaded.
		person.addressNo = addPersonBean.addressNo;
		logic.personInfo = person;
		
		/** 更新通讯录界面 */
		AddressBookActivity.instance.initPersonData();
	}
	/**
	 * 联系人加入组成功
	 */
	private void addToGroupSuccess() {
		// Group mode changes nothing locally, so the message asks the user to sync.
		showToast("操作成功，请点击同步更新信息");
		finish();
	}
}
