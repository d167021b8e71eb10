/*
 * Shows three address books on tabs: the device contacts copied from the shared logic object, and
 * two group-based books (chapter-number conference and network meeting) loaded from saved
 * responses at start and refreshed from the server on sync. Each book keeps a full list and a
 * shown list; search builds filtered shown lists of group copies, an empty search points the shown
 * list back at the full one, and initListData builds the current tab's adapter over the shown
 * list. In select mode, launched with the isShowCheckBox extra, checked entries of all three books
 * go into logic.addressBookSelectedList and the activity finishes with RESULT_OK. Otherwise the
 * edit button turns on checkboxes and delete controls. Deletes are confirmed, sent to the server,
 * and applied to both lists on the main thread through handler once doResponse sees success.
 */
package com.privivex.android.umeeting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.AddressBookExpandableListAdapter;
import com.privivex.android.umeeting.adapter.ContactAdapter;
import com.privivex.android.umeeting.bean.AddressBookBean;
import com.privivex.android.umeeting.bean.GroupManageBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.AddressBookGroup;
import com.privivex.android.umeeting.model.ConcatsItem;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.SystemUtils;
import com.privivex.view.CustomExpanableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for three kinds of input: onItemClick for the contact ListView,
 * onChildClick for the expandable group list and onCheckedChanged for the three tab radio buttons;
 * the select-all box uses a separate anonymous listener.
 */
public class AddressBookActivity extends SuperActivity implements AdapterView.OnItemClickListener,
ExpandableListView.OnChildClickListener, CompoundButton.OnCheckedChangeListener {
	// 章节号通讯录，电话簿
	public static final int ADDRESS_GROUP_TYPE = 1;// 章节号会议通讯录
	/**
	 * Tab types are also indexes into editStatus. A group tab's type minus one is the slot used
	 * for saved address books and for download and group-manage requests, so ADDRESS_GROUP_TYPE
	 * maps to slot 0 and MEETING_GROUP_TYPE to slot 1.
	 */
	public static final int MEETING_GROUP_TYPE = 2; // 网络会议通讯录

	public static final int PHONE_ADDRESS_TYPE = 0;// 电话簿

	/**
	 * Set in onCreate to the most recently created instance; nothing in this class clears it.
	 */
	public static AddressBookActivity instance;

	/**
	 * Request codes passed to showConfirm; onActivityResult sends the matching server request only
	 * when that code comes back with RESULT_OK.
	 */
	private static final int DELETE_GROUP_REQUEST = 1002;

	private static final int DELETE_PERSON_REQUEST = 1001;

	private EditText editTextSearch;

	private RadioButton radioTab0, radioTab1, radioTab2;

	private ListView listAddressBook;

	private ScrollView scrollView1;

	private CustomExpanableListView expandableListViewAddressBook;

	private AddressBookExpandableListAdapter address0Adapter, address1Adapter;

	private ContactAdapter phoneAdapter;

	private LinearLayout layoutAdd, layoutGroupManage;

	private TextView textViewGroupManageName;

	private Button buttonEdit, buttonAdd, btnSync;

	private ResultBean resultBean;

	private GroupManageBean groupManageBean;

	/**
	 * Edit mode of the current tab only; editStatus keeps a copy per tab so a tab switch can
	 * restore it.
	 */
	private boolean isEdit;

	/**
	 * Starts from the intent extra. In select mode it stays true; otherwise edit() and tab
	 * switches make it follow isEdit. Each new adapter gets its value.
	 */
	private boolean isShowCheckBox;

	public CheckBox checkBoxAll;

	/**
	 * One-shot flag for the select-all listener: when true, the next uncheck of checkBoxAll leaves
	 * the item checks as they are, and the listener resets it.
	 */
	private boolean isSystemCancel;

	/**
	 * Reads the launch extras. It must run before initUI, because initTitle, initContent and
	 * initTab read isSelectPhone, isShowCheckBox and tabType. A missing type extra gives
	 * PHONE_ADDRESS_TYPE, and a true isShowCheckBox also turns on select mode.
	 */
	private void getType() {
		Intent intent = getIntent();

		this.isShowCheckBox = intent.getBooleanExtra("isShowCheckBox", false);

		this.tabType = intent.getIntExtra("type", 0);

		if (this.isShowCheckBox) {
			this.isSelectPhone = true;
		}
	}

	/**
	 * 选择号码
	 */

	private boolean isSelectPhone;

	/**
	 * Edit flag per tab, indexed by tabType 0 to 2; edit() writes the current tab's entry and
	 * onCheckedChanged reads the new tab's entry.
	 */
	private boolean[] editStatus = new boolean[3];

	/**
	 * Contacts checked outside select mode, in the order they were checked; every add is guarded
	 * by contains, so no contact appears twice. add() turns them into PersonInfo entries.
	 */
	private ArrayList<ConcatsItem> phoneAddToGroupList = new ArrayList<ConcatsItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadData runs before getType and initUI because initListData, reached from initUI, reads
		// the lists it fills.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_address_book);
		this.loadData();

		this.getType();
		this.initUI();
		AddressBookActivity.instance = this;
	}

	/******************** 以下是数据部分 ********************************************/

	private JSONObject address0Obj = new JSONObject();

	/**
	 * The parsed saved responses. initPersonData replaces only their response member with the
	 * current full list and saves the whole object back, so any other fields stay as they were
	 * loaded.
	 */
	private JSONObject address1Obj = new JSONObject();

	/**
	 * Fills the lists from the shared contacts and from both saved address books. Any exception is
	 * swallowed. Whatever was set before it stays, and the shared groupList and meetingList are
	 * updated only if nothing threw earlier in the block.
	 */
	private void loadData() {
		// 电话
		if (this.logic.concatsList.size() > 0) {
			// addAll copies references, so the isCheck reset below also changes the ContactsItem
			// objects held by logic.concatsList.
			this.allPhoneList.addAll(this.logic.concatsList);
		}
		// Clears every contact's check so a selection from an earlier visit does not carry into
		// this one.
		for (int i = 0; i < this.allPhoneList.size(); i++) {
			if (this.allPhoneList.get(i).isCheck) {
				this.allPhoneList.get(i).isCheck = false;
			}
		}
		// No search yet, so the shown contact list is the full list object itself.
		this.phoneList = this.allPhoneList;

		String responseStr = "";
		try {
			// 章节号通讯录
			responseStr = DataSaveUtil.getAddressBook(this, this.logic.user, 0);
			if (responseStr != null && responseStr.length() > 0) {
				this.address0Obj = new JSONObject(responseStr);
				this.address0Bean = Response.parseDownloadAddressBook(responseStr);
				if (this.address0Bean != null) {
					// A bean whose result is false or whose list is null also keeps the empty
					// defaults.
					if (this.address0Bean.isResult() && this.address0Bean.getList() != null) {
						this.allAddress0List = this.address0Bean.getList();
						this.address0List = this.allAddress0List;
					}
				}
			}
			// The shared groupList points at the same list object, so later in-place changes to
			// allAddress0List are seen through it too; a sync replaces the object and updates this
			// reference again.
			this.logic.groupList = this.allAddress0List;

			// 网络会议
			responseStr = DataSaveUtil.getAddressBook(this, this.logic.user, 1);
			if (responseStr != null && responseStr.length() > 0) {
				this.address1Obj = new JSONObject(responseStr);
				this.address1Bean = Response.parseDownloadAddressBook(responseStr);
				if (this.address1Bean != null) {
					if (this.address1Bean.isResult() && this.address1Bean.getList() != null) {
						this.allAddress1List = this.address1Bean.getList();
						this.address1List = this.allAddress1List;
					}
				}
			}
			this.logic.meetingList = this.allAddress1List;
		} catch (Exception error) {
		}
	}

	private AddressBookBean address0Bean, address1Bean, addressBookBean;

	private int addressBookType;

	/**
	 * addressBookType records which book was requested; doResponse and the handler read it to
	 * decide where the answer goes, so a second download started before the first answer is
	 * handled redirects the first one. The new thread is kept in netThread, whose isAbandonData
	 * flag doResponse checks.
	 */
	private void downloadAddressbook(int type) {
		this.addressBookType = type;
		this.netThread = new HttpThread(RequestCommand.DOWNLOAD_ADDRESSBOOK,
		        RequestArgument.getDownloadAddressBook(new UserInfo(this.logic.user, this.logic.pwd), type), this);
	}

	/**
	 * Sends the person through EDIT_PERSON with 2 as the operation argument. It is called only
	 * from onActivityResult after a confirmed person delete, and success reaches
	 * deletePersonSuccess through handler message 1.
	 */
	private void sendEditPersonRequest(PersonInfo person) {
		this.netThread = new HttpThread(RequestCommand.EDIT_PERSON, RequestArgument.getEditPerson(new UserInfo(
		        this.logic.user, this.logic.pwd), person, 2), this, false);
	}

	// 组管理－新增和删除
	private void sendGroupManageRequest(AddressBookGroup group, int type) {
		// type is tabType minus one, the same slot numbering as downloads; success reaches
		// deleteGroupSuccess through handler message 2.
		this.netThread = new HttpThread(RequestCommand.GROUP_MANAGE, RequestArgument.getGroupManage(
		        new UserInfo(this.logic.user, this.logic.pwd), type, group, 2), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// isEditPerson is consumed here and cleared before initPersonData, so the merge runs once
		// per raised flag.
		if (this.logic.isEditPerson) {
			this.logic.isEditPerson = false;
			this.initPersonData();
		}
	}

	/**
	 * Merges logic.personInfo back into the current tab's book, then saves the full list and
	 * refreshes the adapter. The person is first removed from every group by addressNo, then added
	 * to each group whose id it names. Without a search, shown and full lists are one object and
	 * are handled once. With no personInfo it only saves the current tab's full list and refreshes
	 * or creates the adapter, which is how person and group deletes are persisted.
	 */
	public void initPersonData() {
		// Rerunning the search rebuilds the shown copies from the full lists before the loops
		// below change them.
		if (this.editTextSearch.getText().length() > 0) {
			this.search(this.editTextSearch.getText().toString());
		}
		if (this.logic.personInfo != null) {
			if (this.tabType == ADDRESS_GROUP_TYPE) {
				int i = 0;
				for (i = 0; i < this.allAddress0List.size(); i++) {
					for (int j = 0; j < this.allAddress0List.get(i).getMemberList().size(); j++) {
						// addressNo is compared by value; the break stops after the first match in
						// each group, so one copy per group is removed.
						if (this.logic.personInfo.addressNo == this.allAddress0List.get(i).getMemberList().get(j).addressNo) {
							this.allAddress0List.get(i).getMemberList().remove(j);
							break;
						}
					}
				}
				// During a search the shown groups are copies with their own member lists, so the
				// same removal has to be done on them as well.
				if (this.allAddress0List != this.address0List) {
					for (i = 0; i < this.address0List.size(); i++) {
						for (int j = 0; j < this.address0List.get(i).getMemberList().size(); j++) {
							if (this.logic.personInfo.addressNo == this.address0List.get(i).getMemberList().get(j).addressNo) {
								this.address0List.get(i).getMemberList().remove(j);
								break;
							}
						}
					}
				}
				for (i = 0; i < this.allAddress0List.size(); i++) {
					// groupId is turned into text to compare with the person's string groupId; for
					// example group 7 matches "7", so the person joins exactly the groups whose id
					// equals that text.
					if (this.logic.personInfo.groupId.equals(this.allAddress0List.get(i).groupId + "")) {
						this.allAddress0List.get(i).getMemberList().add(this.logic.personInfo);
					}
				}
				if (this.allAddress0List != this.address0List) {
					for (i = 0; i < this.address0List.size(); i++) {
						if (this.logic.personInfo.groupId.equals(this.address0List.get(i).groupId + "")) {
							this.address0List.get(i).getMemberList().add(this.logic.personInfo);
						}
					}
				}

				try {
					this.address0Obj.put("response", this.getResponseJSONObjectByList(this.allAddress0List));
					// tabType - 1 is 0 in this branch, the chapter slot that loadData reads on the
					// next start.
					DataSaveUtil.saveAddressBook(this, this.logic.user, this.tabType - 1, this.address0Obj.toString());
				} catch (Exception error) {
				}
				if (this.address0Adapter != null) {
					this.address0Adapter.notifyDataSetChanged();
				}
			} else {
				int i = 0;
				// Unlike the chapter branch there is no break, so the scan keeps going inside a
				// group after a removal.
				for (i = 0; i < this.allAddress1List.size(); i++) {
					for (int j = 0; j < this.allAddress1List.get(i).getMemberList().size(); j++) {
						if (this.logic.personInfo.addressNo == this.allAddress1List.get(i).getMemberList().get(j).addressNo) {
							this.allAddress1List.get(i).getMemberList().remove(j);
						}
					}
				}
				if (this.allAddress1List != this.address1List) {
					for (i = 0; i < this.address1List.size(); i++) {
						for (int j = 0; j < this.address1List.get(i).getMemberList().size(); j++) {
							if (this.logic.personInfo.addressNo == this.address1List.get(i).getMemberList().get(j).addressNo) {
								this.address1List.get(i).getMemberList().remove(j);
							}
						}
					}
				}
				// confgroupId holds the person's meeting groups separated by commas; for example
				// "3,5" adds the person to groups 3 and 5 of each list.
				String[] ids = this.logic.personInfo.confgroupId.split(",");
				for (i = 0; i < this.allAddress1List.size(); i++) {
					for (int j = 0; j < ids.length; j++) {
						if (ids[j].equals(this.allAddress1List.get(i).groupId + "")) {
							this.allAddress1List.get(i).getMemberList().add(this.logic.personInfo);
						}
					}
				}
				if (this.allAddress1List != this.address1List) {
					for (i = 0; i < this.address1List.size(); i++) {
						for (int j = 0; j < ids.length; j++) {
							if (ids[j].equals(this.address1List.get(i).groupId + "")) {
								this.address1List.get(i).getMemberList().add(this.logic.personInfo);
							}
						}
					}
				}

				try {
					this.address1Obj.put("response", this.getResponseJSONObjectByList(this.allAddress1List));
					// tabType - 1 is 1 in this branch, the meeting slot.
					DataSaveUtil.saveAddressBook(this, this.logic.user, this.tabType - 1, this.address1Obj.toString());
				} catch (Exception error) {
				}
				if (this.address1Adapter != null) {
					this.address1Adapter.notifyDataSetChanged();
				}
			}
			// Cleared so the next call without a new edit takes the save-only path.
			this.logic.personInfo = null;
		} else {
			// No person to merge: only persist and refresh the current tab. The phone tab has no
			// case, so nothing is saved for it.
			switch (this.tabType) {
			case ADDRESS_GROUP_TYPE:
				try {
					this.address0Obj.put("response", this.getResponseJSONObjectByList(this.allAddress0List));
					DataSaveUtil.saveAddressBook(this, this.logic.user, this.tabType - 1, this.address0Obj.toString());
				} catch (Exception error) {
				}
				if (this.address0Adapter != null) {
					this.address0Adapter.notifyDataSetChanged();
				} else {
					// No adapter exists yet when initListData found the list empty; one is built
					// now over the shown list.
					this.address0Adapter = new AddressBookExpandableListAdapter(this, this.address0List,
					        this.isShowCheckBox);
					this.expandableListViewAddressBook.setAdapter(this.address0Adapter);
					// initListData hid the empty list; the first group added now shows
					this.expandableListViewAddressBook.setVisibility(View.VISIBLE);
				}
				break;
			case MEETING_GROUP_TYPE:
				try {
					this.address1Obj.put("response", this.getResponseJSONObjectByList(this.allAddress1List));
					DataSaveUtil.saveAddressBook(this, this.logic.user, this.tabType - 1, this.address1Obj.toString());
				} catch (Exception error) {
				}
				if (this.address1Adapter != null) {
					this.address1Adapter.notifyDataSetChanged();
				} else {
					this.address1Adapter = new AddressBookExpandableListAdapter(this, this.address1List,
					        this.isShowCheckBox);
					this.expandableListViewAddressBook.setAdapter(this.address1Adapter);
					// initListData hid the empty list; the first group added now shows
					this.expandableListViewAddressBook.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * Builds the object stored under the saved address book's response key: listnums holds the
	 * number of groups and grouplist each group's getJSONObject output. A null or empty list gives
	 * listnums 0 and an empty array; a JSON error is swallowed and returns what was built so far.
	 */
	private JSONObject getResponseJSONObjectByList(ArrayList<AddressBookGroup> list) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					array.put(list.get(i).getJSONObject());
				}
			}
			obj.put("listnums", array.length());
			obj.put("grouplist", array);
		} catch (Exception error) {
		}
		return obj;
	}

	/**************** 以下是界面部分 ***********************************************/

	private int tabType;

	/**
	 * Order matters: initTitle and initContent find the views that initTab's radio listener and
	 * initListData use.
	 */
	private void initUI() {
		this.initTitle();

		this.initContent();

		this.initTab();

		this.initListData(this.tabType);

		this.initBottomBar();

		this.setCurrIndex(3);

	}

	/**
	 * 标题栏初始化
	 */
	private void initTitle() {
		this.setTitleString("通讯录");

		this.buttonEdit = (Button) this.findViewById(R.id.buttonSetting);
		this.buttonEdit.setOnClickListener(this);

		// 选择号码时，编辑按钮不能用 判断是否是选择号码进入
		if (this.isSelectPhone) {
			// Choosing numbers is a read-only use, so editing is turned off from the start.
			this.buttonEdit.setEnabled(false);
		}

	}

	/**
	 * 单点击初始化
	 */
	private void initTab() {
		// 当单击另一个单选时，取消当前单选
		this.radioTab0 = (RadioButton) this.findViewById(R.id.radioTab0);
		this.radioTab0.setOnCheckedChangeListener(this);
		this.radioTab1 = (RadioButton) this.findViewById(R.id.radioTab1);
		this.radioTab1.setOnCheckedChangeListener(this);
		this.radioTab2 = (RadioButton) this.findViewById(R.id.radioTab2);
		this.radioTab2.setOnCheckedChangeListener(this);

		// 设置默认选中的标签
		switch (this.tabType) {
		case PHONE_ADDRESS_TYPE:
			this.radioTab0.setChecked(true);
			break;
		case ADDRESS_GROUP_TYPE:

			this.radioTab1.setChecked(true);

			break;
		case MEETING_GROUP_TYPE:
			this.radioTab2.setChecked(true);
			break;
		}
	}

	private void initContent() {

		this.btnSync = (Button) this.findViewById(R.id.btnSync);
		this.btnSync.setOnClickListener(this);

		// 通讯录左侧单击时，是否全选
		this.checkBoxAll = (CheckBox) this.findViewById(R.id.checkBoxAll);
		// Acts on the current tab only. Checking marks every shown contact, or every group flag
		// and member, and recounts the total. Unchecking does the reverse unless isSystemCancel
		// says code unchecked the box to mirror item state, in which case the items are left
		// alone.
		this.checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					switch (AddressBookActivity.this.tabType) {
					case PHONE_ADDRESS_TYPE:
						if (AddressBookActivity.this.phoneList != null && AddressBookActivity.this.phoneList.size() > 0) {
							for (int i = 0; i < AddressBookActivity.this.phoneList.size(); i++) {
								ConcatsItem item = AddressBookActivity.this.phoneList.get(i);
								item.isCheck = true;
								// contains keeps phoneAddToGroupList free of duplicates when some
								// contacts were already checked one by one.
								if (!AddressBookActivity.this.phoneAddToGroupList.contains(item)) {
									AddressBookActivity.this.phoneAddToGroupList.add(item);
								}
							}
							if (AddressBookActivity.this.phoneAdapter != null) {
								AddressBookActivity.this.phoneAdapter.notifyDataSetChanged();
							}
						}
						break;
					case ADDRESS_GROUP_TYPE:
						if (AddressBookActivity.this.address0List != null && AddressBookActivity.this.address0Adapter != null) {
							AddressBookActivity.this.address0Adapter.isSelectAll = false;
							for (int i = 0; i < AddressBookActivity.this.address0List.size(); i++) {
								AddressBookActivity.this.address0List.get(i).setSelectAll(true);
							}
							AddressBookActivity.this.address0Adapter.isSelectAll = true;

							for (int i = 0; i < AddressBookActivity.this.address0List.size(); i++) {
								if (AddressBookActivity.this.address0List.get(i) != null
								        && AddressBookActivity.this.address0List.get(i).getMemberList() != null) {
									for (int j = 0; j < AddressBookActivity.this.address0List.get(i).getMemberList()
									        .size(); j++) {
										if (AddressBookActivity.this.address0List.get(i).getMemberList() != null
										        && AddressBookActivity.this.address0List.get(i).getMemberList().get(j) != null) {
											AddressBookActivity.this.address0List.get(i).getMemberList().get(j)
											        .setChecked(true);
										}
									}
								}
							}
							AddressBookActivity.this.address0Adapter.notifyDataSetChanged();
						}
						break;
					case MEETING_GROUP_TYPE:
						if (AddressBookActivity.this.address1Adapter != null) {

							AddressBookActivity.this.address1Adapter.isSelectAll = false;

							for (int i = 0; i < AddressBookActivity.this.address1List.size(); i++) {
								AddressBookActivity.this.address1List.get(i).setSelectAll(true);
							}
							AddressBookActivity.this.address1Adapter.isSelectAll = true;

							for (int i = 0; i < AddressBookActivity.this.address1List.size(); i++) {
								if (AddressBookActivity.this.address1List.get(i) != null
								        && AddressBookActivity.this.address1List.get(i).getMemberList() != null) {
									for (int j = 0; j < AddressBookActivity.this.address1List.get(i).getMemberList()
									        .size(); j++) {
										if (AddressBookActivity.this.address1List.get(i).getMemberList() != null
										        && AddressBookActivity.this.address1List.get(i).getMemberList().get(j) != null) {
											AddressBookActivity.this.address1List.get(i).getMemberList().get(j)
											        .setChecked(true);
										}
									}
								}
							}
							AddressBookActivity.this.address1Adapter.notifyDataSetChanged();

						}
						break;
					}

					// calcTotalNumber counts checked entries in all three books, not just this
					// tab, and writes the total onto buttonAdd.
					AddressBookActivity.this.calcTotalNumber();

				} else {

					if (!AddressBookActivity.this.isSystemCancel) {

						switch (AddressBookActivity.this.tabType) {
						case PHONE_ADDRESS_TYPE:
							if (AddressBookActivity.this.phoneList != null && AddressBookActivity.this.phoneList.size() > 0) {
								for (int i = 0; i < AddressBookActivity.this.phoneList.size(); i++) {
									ConcatsItem item = AddressBookActivity.this.phoneList.get(i);
									item.isCheck = false;
									// ArrayList.remove of an item that is not in the list does
									// nothing, so contacts that were never checked pass through
									// harmlessly.
									AddressBookActivity.this.phoneAddToGroupList.remove(item);
								}
								if (AddressBookActivity.this.phoneAdapter != null) {
									AddressBookActivity.this.phoneAdapter.notifyDataSetChanged();
								}
							}
							break;
						case ADDRESS_GROUP_TYPE:
							if (AddressBookActivity.this.address0List != null && AddressBookActivity.this.address0Adapter != null) {
								for (int i = 0; i < AddressBookActivity.this.address0List.size(); i++) {
									AddressBookActivity.this.address0List.get(i).setSelectAll(false);
								}

								for (int i = 0; i < AddressBookActivity.this.address0List.size(); i++) {
									if (AddressBookActivity.this.address0List.get(i) != null
									        && AddressBookActivity.this.address0List.get(i).getMemberList() != null) {
										for (int j = 0; j < AddressBookActivity.this.address0List.get(i).getMemberList()
										        .size(); j++) {
											if (AddressBookActivity.this.address0List.get(i).getMemberList() != null
											        && AddressBookActivity.this.address0List.get(i).getMemberList()
											                .get(j) != null) {
												AddressBookActivity.this.address0List.get(i).getMemberList().get(j)
												        .setChecked(false);
											}
										}
									}
								}
								AddressBookActivity.this.address0Adapter.notifyDataSetChanged();
							}
							break;
						case MEETING_GROUP_TYPE:
							if (AddressBookActivity.this.address1Adapter != null) {
								for (int i = 0; i < AddressBookActivity.this.address1List.size(); i++) {
									AddressBookActivity.this.address1List.get(i).setSelectAll(false);
								}

								for (int i = 0; i < AddressBookActivity.this.address1List.size(); i++) {
									if (AddressBookActivity.this.address1List.get(i) != null
									        && AddressBookActivity.this.address1List.get(i).getMemberList() != null) {
										for (int j = 0; j < AddressBookActivity.this.address1List.get(i).getMemberList()
										        .size(); j++) {
											if (AddressBookActivity.this.address1List.get(i).getMemberList() != null
											        && AddressBookActivity.this.address1List.get(i).getMemberList()
											                .get(j) != null) {
												AddressBookActivity.this.address1List.get(i).getMemberList().get(j)
												        .setChecked(false);
											}
										}
									}
								}
								AddressBookActivity.this.address1Adapter.notifyDataSetChanged();
							}
							break;
						}

						AddressBookActivity.this.calcTotalNumber();

					}

					// The flag covers only one uncheck callback and is reset whether or not it was
					// used. Code that unchecks the box to match item state sets it just before
					// setChecked(false), so the items stay checked. CompoundButton calls this
					// listener only when the state really changes, so that code sets the flag only
					// while the box is checked.
					AddressBookActivity.this.isSystemCancel = false;

				}
			}
		});

		this.editTextSearch = (EditText) this.findViewById(R.id.editTextSearch);
		// Every edit reruns search with the trimmed text, which also rebuilds the current tab's
		// adapter.
		this.editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				String searchStr = edit.toString().trim();
				AddressBookActivity.this.search(searchStr);
			}
		});
		this.listAddressBook = (ListView) this.findViewById(R.id.listAddressBook);
		this.listAddressBook.setOnItemClickListener(AddressBookActivity.this);

		this.scrollView1 = (ScrollView) this.findViewById(R.id.scrollView1);

		this.expandableListViewAddressBook = (CustomExpanableListView) this
		        .findViewById(R.id.expandableListViewAddressBook);
		this.expandableListViewAddressBook.setOnChildClickListener(AddressBookActivity.this);

		this.layoutGroupManage = (LinearLayout) this.findViewById(R.id.layoutGroupManage);
		this.layoutGroupManage.setOnClickListener(this);
		this.textViewGroupManageName = (TextView) this.findViewById(R.id.textViewGroupManageName);
		this.layoutAdd = (LinearLayout) this.findViewById(R.id.layoutAdd);
		this.buttonAdd = (Button) this.findViewById(R.id.buttonAdd);
		this.buttonAdd.setOnClickListener(this);

		// layoutAdd holds buttonAdd; at start it shows only in select mode, and edit() or a
		// phone-tab switch shows it later.
		if (!this.isShowCheckBox) {
			this.layoutAdd.setVisibility(View.GONE);
		}

		this.initContentByTabType();
	}

	/**
	 * Filters only the current tab. An empty string points the shown list back at the full one.
	 * Otherwise contacts whose name or phone contains the text are kept. For groups, a new
	 * AddressBookGroup with the matching members, the id and the name is kept only if at least one
	 * member matches. Members are the same objects as in the full lists, so checks made in a
	 * filtered view also mark the full list. Matching is a case-sensitive substring test.
	 */
	private void search(String searchStr) {
		if (searchStr.length() == 0) {
			switch (this.tabType) {
			case PHONE_ADDRESS_TYPE:
				this.phoneList = this.allPhoneList;
				break;
			case ADDRESS_GROUP_TYPE:
				this.address0List = this.allAddress0List;
				break;
			case MEETING_GROUP_TYPE:
				this.address1List = this.allAddress1List;
				break;
			}
		} else {
			switch (this.tabType) {
			case PHONE_ADDRESS_TYPE:
				this.phoneList = new ArrayList<ConcatsItem>();
				for (int i = 0; i < this.allPhoneList.size(); i++) {
					ConcatsItem item = this.allPhoneList.get(i);
					// For example "13" keeps a contact with phone "13800" or name "A13".
					if (item.name.indexOf(searchStr) != -1 || item.phone.indexOf(searchStr) != -1) {
						this.phoneList.add(item);
					}
				}
				break;
			case ADDRESS_GROUP_TYPE:
				this.address0List = new ArrayList<AddressBookGroup>();
				for (int i = 0; i < this.allAddress0List.size(); i++) {
					AddressBookGroup group = this.allAddress0List.get(i);
					boolean isHas = false;
					AddressBookGroup newGroup = new AddressBookGroup();
					for (int j = 0; j < group.getMemberList().size(); j++) {
						PersonInfo item = group.getMemberList().get(j);
						if (item.getName().indexOf(searchStr) != -1 || item.getPhone().indexOf(searchStr) != -1) {
							isHas = true;
							newGroup.getMemberList().add(item);
						}
					}
					// Groups without a match are dropped, so shown indexes can differ from
					// full-list indexes; the delete code maps back to the full list by groupId
					// through fullGroup.
					if (isHas) {
						newGroup.groupId = group.groupId;
						newGroup.setGroupName(group.getGroupName());
						this.address0List.add(newGroup);
					}
				}
				break;
			case MEETING_GROUP_TYPE:
				this.address1List = new ArrayList<AddressBookGroup>();
				for (int i = 0; i < this.allAddress1List.size(); i++) {
					AddressBookGroup group = this.allAddress1List.get(i);
					boolean isHas = false;
					AddressBookGroup newGroup = new AddressBookGroup();
					for (int j = 0; j < group.getMemberList().size(); j++) {
						PersonInfo item = group.getMemberList().get(j);
						if (item.getName().indexOf(searchStr) != -1 || item.getPhone().indexOf(searchStr) != -1) {
							isHas = true;
							newGroup.getMemberList().add(item);
						}
					}
					if (isHas) {
						newGroup.groupId = group.groupId;
						newGroup.setGroupName(group.getGroupName());
						this.address1List.add(newGroup);
					}
				}
				break;
			}
		}
		// initListData builds a new adapter each time, so adapter settings return to what
		// initListData sets.
		this.initListData(this.tabType);
	}

	/*************************** 以下是业务部分 ****************************************/

	private void initContentByTabType() {
		this.initListData(this.tabType);
		switch (this.tabType) {
		case PHONE_ADDRESS_TYPE:
			if (this.isShowCheckBox) {
				this.checkBoxAll.setVisibility(View.VISIBLE);
			} else {
				this.checkBoxAll.setVisibility(View.GONE);
			}

			// 选择号码时编辑按钮变灰，添加按钮保持不变
			if (this.isSelectPhone) {
				this.buttonEdit.setEnabled(false);
				break;
			}
			this.buttonEdit.setEnabled(true);
			this.buttonAdd.setVisibility(View.GONE);
			// 通讯录点击编辑按钮加到组
			this.buttonAdd.setText(R.string.addToGroup);
			break;
		case ADDRESS_GROUP_TYPE:
			if (this.isShowCheckBox) {
				this.checkBoxAll.setVisibility(View.VISIBLE);
			} else {
				this.checkBoxAll.setVisibility(View.GONE);
			}

			if (!this.isSelectPhone) {
				this.buttonEdit.setEnabled(true);
			}

			// The group-manage row is labelled with the tab's name followed by the word for
			// management.
			this.textViewGroupManageName.setText(this.res.getString(R.string.tab1) + "管理");
			this.buttonAdd.setVisibility(View.VISIBLE);
			this.buttonAdd.setText(R.string.addToMeeting);
			break;
		case MEETING_GROUP_TYPE:
			if (this.isShowCheckBox) {
				this.checkBoxAll.setVisibility(View.VISIBLE);
			} else {
				this.checkBoxAll.setVisibility(View.GONE);
			}

			if (!this.isSelectPhone) {
				this.buttonEdit.setEnabled(true);
			}

			this.textViewGroupManageName.setText(this.res.getString(R.string.tab2) + "管理");
			this.buttonAdd.setVisibility(View.VISIBLE);
			this.buttonAdd.setText(R.string.addToMeeting);
			break;
		}
	}

	/**
	 * allPhoneList holds every contact; phoneList is either the same object or a search result
	 * built from it.
	 */
	private ArrayList<ConcatsItem> allPhoneList = new ArrayList<ConcatsItem>();

	private ArrayList<ConcatsItem> phoneList = new ArrayList<ConcatsItem>();

	/**
	 * The full lists hold what was loaded or downloaded; person and group changes are merged into
	 * them, and they are what initPersonData saves.
	 */
	private ArrayList<AddressBookGroup> allAddress0List = new ArrayList<AddressBookGroup>();

	// Without a search the shown lists are the full ones, also before any sync (GroupManage adds to them)
	private ArrayList<AddressBookGroup> address0List = this.allAddress0List;

	private ArrayList<AddressBookGroup> allAddress1List = new ArrayList<AddressBookGroup>();

	private ArrayList<AddressBookGroup> address1List = this.allAddress1List;

	/**
	 * 数据显示
	 */
	private void initListData(int tabType) {

		switch (tabType) {
		case PHONE_ADDRESS_TYPE:
			this.listAddressBook.setVisibility(View.VISIBLE);
			this.scrollView1.setVisibility(View.GONE);
			// A search with no hits hides the list, and phoneAdapter still points at the previous
			// adapter.
			if (this.phoneList.size() == 0) {
				this.listAddressBook.setVisibility(View.GONE);
			} else {
				this.listAddressBook.setVisibility(View.VISIBLE);
				this.phoneAdapter = new ContactAdapter(this, this.phoneList, this.isShowCheckBox);
				this.listAddressBook.setAdapter(this.phoneAdapter);
			}
			break;
		case ADDRESS_GROUP_TYPE:
			this.listAddressBook.setVisibility(View.GONE);
			this.scrollView1.setVisibility(View.VISIBLE);
			if (this.address0List.size() == 0) {
				this.expandableListViewAddressBook.setVisibility(View.GONE);
			} else {
				this.expandableListViewAddressBook.setVisibility(View.VISIBLE);
				this.address0Adapter = new AddressBookExpandableListAdapter(this, this.address0List,
				        this.isShowCheckBox);
				this.expandableListViewAddressBook.setAdapter(this.address0Adapter);

				if (!this.isSelectPhone) {
					this.address0Adapter.isDelete = true;
				}

				if (this.isSelectPhone) {
					this.address0Adapter.setIsShowSelect(true);
				} else {
					this.address0Adapter.setIsShowSelect(this.isEdit);
				}

			}
			break;
		case MEETING_GROUP_TYPE:
			this.listAddressBook.setVisibility(View.GONE);
			this.scrollView1.setVisibility(View.VISIBLE);
			if (this.address1List.size() == 0) {

				this.expandableListViewAddressBook.setVisibility(View.GONE);
			} else {

				this.expandableListViewAddressBook.setVisibility(View.VISIBLE);
				this.address1Adapter = new AddressBookExpandableListAdapter(this, this.address1List,
				        this.isShowCheckBox);
				this.expandableListViewAddressBook.setAdapter(this.address1Adapter);

				if (!this.isSelectPhone) {
					this.address1Adapter.isDelete = true;
				}

				if (this.isSelectPhone) {
					this.address1Adapter.setIsShowSelect(true);
				} else {
					this.address1Adapter.setIsShowSelect(this.isEdit);
				}
			}
			break;
		}
	}

	/**
	 * Handles the fixed buttons and, for any other view, a string tag set by the adapters.
	 * "delete" plus group and child indexes deletes a person, "delete" plus one group index
	 * deletes a group, and a bare group index toggles that group's selection. Any parse or index
	 * error is swallowed and nothing happens.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == this.buttonEdit) {
			this.edit();
		} else if (v == this.btnSync) {
			// On Wi-Fi the sync starts at once with slot 0, and the handler then chains slot 1;
			// otherwise the user confirms first.
			if (SystemUtils.isWifiStatus(this)) {
				this.downloadAddressbook(0);
			} else {
				this.displayUpdateConfirm();
			}
		} else if (v == this.buttonAdd) {
			this.add();
		} else if (v == this.layoutGroupManage) {
			// Cleared so a later initPersonData takes the save-only path instead of merging a
			// stale person.
			this.logic.personInfo = null;
			switch (this.tabType) {
			case ADDRESS_GROUP_TYPE:
				this.changeActivity(GroupManageActivity.class);
				break;
			case MEETING_GROUP_TYPE:
				this.changeActivity(GroupManageActivity.class, GroupManageActivity.MEETING_GROUP_TYPE);
				break;
			}
		} else {
			try {
				Object tag = v.getTag();
				if (tag != null && tag.toString().length() > 0) {
					String tagStr = tag.toString();
					if (tagStr.startsWith("delete")) {
						if (tagStr.indexOf(',') != -1) {
							// substring(7) skips the six letters of delete and the one character
							// after them; the rest, such as "2,4", names group 2 and child 4 of
							// the shown list.
							String str = tagStr.substring(7);
							String[] split = str.split(",");
							// currGroup is the shown-list index; deletePersonSuccess reads it
							// again after the server answers.
							this.currGroup = Integer.parseInt(split[0]);
							int child = Integer.parseInt(split[1]);
							switch (this.tabType) {
							case ADDRESS_GROUP_TYPE:
								this.deletePerson = this.address0List.get(this.currGroup).getMemberList().get(child);
								break;
							case MEETING_GROUP_TYPE:
								this.deletePerson = this.address1List.get(this.currGroup).getMemberList().get(child);
								break;
							}
							String name = "";
							// The confirmation names the person, or the phone number when the name
							// is empty.
							if (this.deletePerson.getName().length() > 0) {
								name = this.deletePerson.getName();
							} else {
								name = this.deletePerson.getPhone();
							}
							this.showConfirm("确定要删除联系人\"" + name + "\"吗？", AddressBookActivity.DELETE_PERSON_REQUEST);
						} else {
							String str = tagStr.substring(7);
							// Without a comma the rest of the tag is a single group index; the
							// group object is kept in currGroupObj for the request and for
							// deleteGroupSuccess.
							this.currGroup = Integer.parseInt(str);
							switch (this.tabType) {
							case ADDRESS_GROUP_TYPE:
								this.currGroupObj = this.address0List.get(this.currGroup);
								break;
							case MEETING_GROUP_TYPE:
								this.currGroupObj = this.address1List.get(this.currGroup);
								break;
							}
							String name = this.currGroupObj.getGroupName();
							this.showConfirm("确定要删除组\"" + name + "\"吗？", AddressBookActivity.DELETE_GROUP_REQUEST);
						}
					} else {
						// A bare number toggles that group's select flag and sets every member to
						// match. For example, a selected group with 3 members becomes unselected
						// and all 3 are unchecked; the phone tab has no case here.
						int index = Integer.parseInt(tagStr);
						switch (this.tabType) {
						case ADDRESS_GROUP_TYPE:
							this.address0List.get(index).setSelectAll(!this.address0List.get(index).isSelectAll());
							if (this.address0List.get(index).isSelectAll()) {
								for (int i = 0; i < this.address0List.get(index).getMemberList().size(); i++) {
									this.address0List.get(index).getMemberList().get(i).setChecked(true);
								}
							} else {
								for (int i = 0; i < this.address0List.get(index).getMemberList().size(); i++) {
									this.address0List.get(index).getMemberList().get(i).setChecked(false);
								}
							}
							this.address0Adapter.notifyDataSetChanged();

							this.calcTotalNumber();

							break;
						case MEETING_GROUP_TYPE:
							this.address1List.get(index).setSelectAll(!this.address1List.get(index).isSelectAll());
							if (this.address1List.get(index).isSelectAll()) {
								for (int i = 0; i < this.address1List.get(index).getMemberList().size(); i++) {
									this.address1List.get(index).getMemberList().get(i).setChecked(true);
								}
							} else {
								for (int i = 0; i < this.address1List.get(index).getMemberList().size(); i++) {
									this.address1List.get(index).getMemberList().get(i).setChecked(false);
								}
							}
							this.address1Adapter.notifyDataSetChanged();

							this.calcTotalNumber();

							break;
						}
					}
				}
			} catch (Exception error) {
			}
		}
	}

	/**
	 * 编辑
	 */
	private void edit() {
		if (this.isEdit) {
			this.isEdit = false;
			this.isShowCheckBox = false;
			this.buttonEdit.setText(R.string.edit);
			switch (this.tabType) {
			case PHONE_ADDRESS_TYPE:
				if (this.phoneAdapter != null) {
					this.phoneAdapter.setIsShowCheckBox(this.isEdit);
				}
				this.layoutAdd.setVisibility(View.GONE);
				// 前一次的选择
				if (this.phoneList != null) {
					// 所有联系人　checked false
					for (int i = 0; i < this.phoneList.size(); i++) {
						// Only the shown contacts are unchecked; during a search, contacts outside
						// the filter keep their isCheck.
						this.phoneList.get(i).isCheck = false;
					}
				}

				this.phoneAddToGroupList.clear();
				this.buttonAdd.setText(R.string.addToGroup);

				break;
			case ADDRESS_GROUP_TYPE:
				if (this.address0Adapter != null) {
					this.address0Adapter.isDelete = true;
					this.address0Adapter.setIsShowSelect(this.isEdit);
				}
				break;
			case MEETING_GROUP_TYPE:
				if (this.address1Adapter != null) {
					this.address1Adapter.isDelete = true;
					this.address1Adapter.setIsShowSelect(this.isEdit);
				}
				break;
			}
		} else {
			this.isEdit = true;
			this.isShowCheckBox = true;
			this.buttonEdit.setText(R.string.finish);
			switch (this.tabType) {
			case PHONE_ADDRESS_TYPE:
				if (this.phoneAdapter != null) {
					this.phoneAdapter.setIsShowCheckBox(this.isEdit);
				}
				this.layoutAdd.setVisibility(View.VISIBLE);
				this.buttonAdd.setVisibility(View.VISIBLE);
				break;
			case ADDRESS_GROUP_TYPE:
				if (this.address0Adapter != null) {
					this.address0Adapter.isDelete = true;
					this.address0Adapter.setIsShowSelect(this.isEdit);
				}
				break;
			case MEETING_GROUP_TYPE:
				if (this.address1Adapter != null) {
					this.address1Adapter.isDelete = true;
					this.address1Adapter.setIsShowSelect(this.isEdit);
				}
				break;
			}
		}

		// Saved so a later tab switch back to this tab restores the same mode.
		this.editStatus[this.tabType] = this.isEdit;
	}

	/**
	 * Runs from the handler after EDIT_PERSON succeeds. After the removal, initPersonData reruns
	 * the search and saves the full list; if logic.personInfo is still set from an earlier child
	 * click, that person is merged back first.
	 */
	private void deletePersonSuccess() {
		switch (this.tabType) {
		case ADDRESS_GROUP_TYPE:
			// The person is removed by object from group currGroup of the displayed list and from the
			// full list's group of the same id (a search shows copies at other indexes).
			this.address0List.get(this.currGroup).getMemberList().remove(this.deletePerson);
			this.fullGroup(this.allAddress0List, this.address0List.get(this.currGroup)).getMemberList().remove(this.deletePerson);
			this.address0Adapter.notifyDataSetChanged();
			break;
		case MEETING_GROUP_TYPE:
			this.address1List.get(this.currGroup).getMemberList().remove(this.deletePerson);
			this.fullGroup(this.allAddress1List, this.address1List.get(this.currGroup)).getMemberList().remove(this.deletePerson);
			this.address1Adapter.notifyDataSetChanged();
			break;
		}
		this.showToast("删除成功");
		this.initPersonData();
	}

	/**
	 * 收集列表中选中的联系人
	 */

	private void add() {
		if (this.isSelectPhone) {
			this.logic.addressBookSelectedList = new ArrayList<PersonInfo>();

			if (this.phoneList != null) {
				for (int i = 0; i < this.phoneList.size(); i++) {
					ConcatsItem item = this.phoneList.get(i);
					if (item.isCheck) {
						PersonInfo info = new PersonInfo();
						info.setName(item.name);
						info.setPhone(item.phone);
						this.logic.addressBookSelectedList.add(info);
					}
				}
			}

			if (this.address0List != null) {
				for (int i = 0; i < this.address0List.size(); i++) {
					if (this.address0List.get(i) != null && this.address0List.get(i).getMemberList() != null) {
						for (int j = 0; j < this.address0List.get(i).getMemberList().size(); j++) {
							if (this.address0List.get(i).getMemberList() != null
							        && this.address0List.get(i).getMemberList().get(j).isChecked()) {
								this.logic.addressBookSelectedList.add(this.address0List.get(i).getMemberList().get(j));
							}
						}
					}
				}
			}
			if (this.address1List != null) {
				for (int i = 0; i < this.address1List.size(); i++) {
					if (this.address1List.get(i) != null && this.address1List.get(i).getMemberList() != null) {
						for (int j = 0; j < this.address1List.get(i).getMemberList().size(); j++) {
							if (this.address1List.get(i).getMemberList() != null
							        && this.address1List.get(i).getMemberList().get(j).isChecked()) {
								this.logic.addressBookSelectedList.add(this.address1List.get(i).getMemberList().get(j));
							}
						}
					}
				}
			}

			this.setResult(RESULT_OK);
			this.logic.isRefresh = false;
			this.finish();
		} else {
			this.logic.addressBookSelectedList = new ArrayList<PersonInfo>();

			// The phoneList test only guards the loop; entries come from phoneAddToGroupList, so
			// contacts checked before a search still count.
			if (this.phoneList != null) {

				for (int i = 0; i < this.phoneAddToGroupList.size(); i++) {
					ConcatsItem item = this.phoneAddToGroupList.get(i);

					PersonInfo info = new PersonInfo();
					info.setName(item.name);
					info.setPhone(item.phone);
					this.logic.addressBookSelectedList.add(info);

				}
			}

			if (this.logic.addressBookSelectedList.size() > 0) {
				this.changeActivity(AddPersonActivity.class, 1);
			} else {
				this.showToast("请首先选择用户");
			}
		}
	}

	/**
	 * 同步数据确定
	 */
	public void displayUpdateConfirm() {
		// user AlertDialog factory 新建builder 设置相关值
		new AlertDialog.Builder(this).setTitle(this.res.getString(R.string.app_name)).setMessage(R.string.downloadInfo)
		        .setIcon(R.drawable.icon).setPositiveButton(this.res.getString(R.string.ok),
		                new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int whichButton) {

				                AddressBookActivity.this
				                        .downloadAddressbook(AddressBookActivity.this.tabType - 1);
			                }
		                }).setNegativeButton(this.res.getString(R.string.cancel), null).show();
	}

	/**
	 * Turns server answers into beans. List and delete work goes to handler, and failures go to
	 * errorHandler with what 100 for an answer that could not be parsed or 101 with the server's
	 * message. Answers whose thread is flagged isAbandonData are ignored, and any exception shows
	 * a data-error message.
	 */
	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		if (this.netThread != null && this.netThread.isAbandonData) {

		} else {
			try {
				switch (command) {
				case RequestCommand.DOWNLOAD_ADDRESSBOOK:
					/*
					 * 1、addressBookType == 0 保存章节号会议通讯录 address0Bean --------
					 * address0List 注意此类型号码的保存方式↓ 2、addressBookType == 1 保存网络会议通讯录
					 * address1Bean --------- address1List
					 */
					this.addressBookBean = Response.parseDownloadAddressBook(response);
					if (this.addressBookBean != null) {
						if (this.addressBookBean.isResult()) {
							// Only the meeting book shows a success toast, so a chained sync shows
							// one toast, at its end.
							if (this.addressBookType == 0) {
								this.address0Bean = this.addressBookBean;
							} else {
								this.showToast("操作成功");
								this.address1Bean = this.addressBookBean;
							}
							// The raw response is saved in its own slot so loadData can parse it
							// on the next start.
							DataSaveUtil.saveAddressBook(this, this.logic.user, this.addressBookType, response);
							// The lists are replaced in the handler, which reads addressBookBean
							// and addressBookType when it runs.
							this.handler.sendEmptyMessage(0);
						} else {
							Message msg = new Message();
							msg.what = 101;
							msg.obj = this.addressBookBean.getMsg();
							this.errorHandler.sendMessage(msg);
						}
					} else {
						this.errorHandler.sendEmptyMessage(100);
					}
					break;

				case RequestCommand.EDIT_PERSON:
					this.resultBean = Response.parseResult(response);
					if (this.resultBean.isResult()) {

						this.handler.sendEmptyMessage(1);

					} else {
						Message msg = new Message();
						msg.what = 101;
						msg.obj = this.resultBean.getMsg();
						this.errorHandler.sendMessage(msg);
					}
					break;
				case RequestCommand.GROUP_MANAGE:
					this.groupManageBean = Response.parseGroupManage(response);
					// A failed group request shows the server message as a toast directly instead
					// of going through errorHandler.
					if (this.groupManageBean.isResult()) {
						this.handler.sendEmptyMessage(2);
					} else {
						this.showToast(this.groupManageBean.getMsg());
					}
					break;

				// One meeting becomes logic.currMeeting and opens the control screen when
				// confstate is 1, else its info screen; any other count opens the meeting list.
				case RequestCommand.MEETING_LIST:
					this.meetingListBean = Response.parseMeetingList(response);
					if (this.meetingListBean != null) {
						if (this.meetingListBean.isResult() && this.meetingListBean.getList() != null) {
							if (this.meetingListBean.getList().size() == 1) {
								MeetingInfo meeting = this.meetingListBean.getList().get(0);
								this.logic.currMeeting = meeting;
								if (meeting.getConfstate() == 1) {
									this.changeActivity(MeetingControlActivity.class);
								} else {
									this.changeActivity(MeetingInfoActivity.class);
								}
							} else {
								this.changeActivity(MeetingListActivity.class);
							}
						} else {
							Message msg = new Message();
							msg.what = 101;
							msg.obj = this.meetingListBean.getMsg();
							this.errorHandler.sendMessage(msg);
						}
					} else {
						this.errorHandler.sendEmptyMessage(100);
					}
					break;
				}
			} catch (Exception error) {
				this.showInfo("数据错误");
			}
		}
	}

	/**
	 * Set when a delete is tapped and read again when the server's answer is handled.
	 */
	private int currGroup;

	private AddressBookGroup currGroupObj;

	private PersonInfo deletePerson;

	/**
	 * Runs from the handler after GROUP_MANAGE succeeds; initPersonData then saves the shortened
	 * full list and refreshes the adapter.
	 */
	private void deleteGroupSuccess() {
		switch (this.tabType) {
		case ADDRESS_GROUP_TYPE:
			// The group is removed by object from the displayed list and by id from the full one,
			// where a search's copy is not found by object.
			this.address0List.remove(this.currGroupObj);
			this.allAddress0List.remove(this.fullGroup(this.allAddress0List, this.currGroupObj));
			this.address0Adapter.notifyDataSetChanged();
			break;
		case MEETING_GROUP_TYPE:
			this.address1List.remove(this.currGroupObj);
			this.allAddress1List.remove(this.fullGroup(this.allAddress1List, this.currGroupObj));
			this.address1Adapter.notifyDataSetChanged();
			break;
		}
		this.showToast("删除成功");
		this.initPersonData();
	}

	/** The group of the full list with the id of a shown group, or null. */
	private AddressBookGroup fullGroup(ArrayList<AddressBookGroup> all, AddressBookGroup shown) {
		// groupId is compared by value and the first match wins; for example a shown copy with id
		// 5 returns the full list's group 5.
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).groupId == shown.groupId) {
				return all.get(i);
			}
		}
		return null;
	}

	/**
	 * Created with the looper of the thread that builds the activity. Message 0 installs the
	 * downloaded list for addressBookType and rebuilds the current tab, and slot 0 then starts the
	 * slot 1 download. Messages 1 and 2 finish person and group deletes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				switch (AddressBookActivity.this.addressBookType) {
				case 0:
					// The new list replaces the full one and the shown one, so any search filter
					// is dropped even though its text stays in the box.
					AddressBookActivity.this.allAddress0List = AddressBookActivity.this.addressBookBean.getList();
					AddressBookActivity.this.address0List = AddressBookActivity.this.allAddress0List;
					AddressBookActivity.this.logic.groupList = AddressBookActivity.this.allAddress0List;
					AddressBookActivity.this.initListData(AddressBookActivity.this.tabType);

					// 接着同步网络会议通讯录
					AddressBookActivity.this.downloadAddressbook(1);
					super.dispatchMessage(msg);
					break;
				case 1:
					AddressBookActivity.this.allAddress1List = AddressBookActivity.this.addressBookBean.getList();
					AddressBookActivity.this.address1List = AddressBookActivity.this.allAddress1List;
					AddressBookActivity.this.logic.meetingList = AddressBookActivity.this.allAddress1List;
					AddressBookActivity.this.initListData(AddressBookActivity.this.tabType);
					super.dispatchMessage(msg);
					break;
				default:
					super.dispatchMessage(msg);
					break;
				}
				// Each inner case already passed the message to super, so returning stops it from
				// being passed a second time below.
				return;
			case 1:
				AddressBookActivity.this.deletePersonSuccess();
				break;
			case 2:
				AddressBookActivity.this.deleteGroupSuccess();
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * 实现系统back方法
	 */

	@Override
	public void onBackPressed() {
		// super is not called, so the default back behavior does not run; the stack is cleared and
		// the main menu opens instead.
		this.clearActivityStack();
		this.changeActivity(MainMenuActivity.class);
	}

	/**
	 * 单击ListView条目 1、 判断是否是可现实的单选框 a、若可以，则更改 isCheck 状态 否则 不做处理
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Only the contact list is handled, and only while checkboxes show. The tapped contact's
		// check flips and phoneAddToGroupList follows it. Select mode recounts the total across
		// books; otherwise buttonAdd shows the add-to-group count, so 3 checked contacts give the
		// label followed by (3).
		if (parent == this.listAddressBook) {
			if (this.isShowCheckBox) {
				// position indexes the shown list, the one the adapter was built over.
				ConcatsItem item = this.phoneList.get(position);

				item.isCheck = !item.isCheck;

				if (item.isCheck) {
					if (!this.phoneAddToGroupList.contains(item)) {
						this.phoneAddToGroupList.add(item);
					}
				} else {
					this.phoneAddToGroupList.remove(item);
				}
				this.phoneAdapter.notifyDataSetChanged();

				if (!item.isCheck && this.checkBoxAll.isChecked()) {
					// Set before setChecked(false) so the select-all listener does not uncheck all
					// the other contacts; an unchecked box calls no listener to reset it.
					this.isSystemCancel = true;

					this.checkBoxAll.setChecked(false);
				}

				if (this.isSelectPhone) {
					this.calcTotalNumber();

				} else {
					int num = this.phoneAddToGroupList.size();
					if (num > 0) {
						this.buttonAdd.setText(this.res.getString(R.string.addToGroup) + "(" + num + ")");
					} else {
						this.buttonAdd.setText(R.string.addToGroup);
					}
				}
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		boolean isChild = true;
		if (parent == this.expandableListViewAddressBook) {
			if (this.isSelectPhone) {
				switch (this.tabType) {
				case ADDRESS_GROUP_TYPE:

					PersonInfo info = this.address0List.get(groupPosition).getMemberList().get(childPosition);

					info.setChecked(!info.isChecked());

					if (info.isChecked()) {
						boolean isSelectAll = true;
						for (int i = 0; i < this.address0List.get(groupPosition).getMemberList().size(); i++) {
							if (!this.address0List.get(groupPosition).getMemberList().get(i).isChecked()) {
								isSelectAll = false;
								break;
							}
						}
						if (isSelectAll) {
							this.address0List.get(groupPosition).setSelectAll(true);
						}
					} else {
						if (this.address0List.get(groupPosition).isSelectAll()) {
							this.address0List.get(groupPosition).setSelectAll(false);
						}
					}

					if (this.address0Adapter != null) {
						this.address0Adapter.notifyDataSetChanged();
					}

					this.calcTotalNumber();

					break;
				case MEETING_GROUP_TYPE:

					info = this.address1List.get(groupPosition).getMemberList().get(childPosition);

					info.setChecked(!info.isChecked());

					if (info.isChecked()) {
						boolean isSelectAll = true;
						for (int i = 0; i < this.address1List.get(groupPosition).getMemberList().size(); i++) {
							if (!this.address1List.get(groupPosition).getMemberList().get(i).isChecked()) {
								isSelectAll = false;
								break;
							}
						}
						if (isSelectAll) {
							this.address1List.get(groupPosition).setSelectAll(true);
						}
					} else {
						if (this.address1List.get(groupPosition).isSelectAll()) {
							this.address1List.get(groupPosition).setSelectAll(false);
						}
					}

					if (this.address1Adapter != null) {
						this.address1Adapter.notifyDataSetChanged();
					}

					this.calcTotalNumber();

					break;
				}
			} else {
				switch (this.tabType) {
				case ADDRESS_GROUP_TYPE:

					PersonInfo info = this.address0List.get(groupPosition).getMemberList().get(childPosition);
					this.logic.personInfo = info;
					// addressNo 0 is refused with a sync-first toast, although personInfo has
					// already been set.
					if (info.addressNo == 0) {
						this.showToast("请首先同步数据，然后进行编辑");
					} else {
						this.changeActivity(PersonContentActivity.class);
					}
					break;
				case MEETING_GROUP_TYPE:

					info = this.address1List.get(groupPosition).getMemberList().get(childPosition);
					this.logic.personInfo = info;
					if (info.addressNo == 0) {
						this.showToast("请首先同步数据，然后进行编辑");
					} else {
						this.changeActivity(PersonContentActivity.class);
					}
					break;
				}
			}
		} else {
			isChild = false;
		}
		return isChild;
	}

	/**
	 * CompoundButton getChecked变化
	 */

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {

			if (buttonView == this.radioTab0) {

				if (PHONE_ADDRESS_TYPE != this.tabType) {
					this.tabType = PHONE_ADDRESS_TYPE;

					// editStatus gives back the edit mode this tab had when it was last left.
					this.isEdit = this.editStatus[this.tabType];

					this.isShowCheckBox = false;

					if (!this.isSelectPhone) {
						this.isShowCheckBox = this.isEdit;
						if (this.isEdit) {
							this.buttonEdit.setText(R.string.finish);
						} else {
							this.buttonEdit.setText(R.string.edit);
						}
						// Outside select mode the phone tab always shows layoutAdd;
						// initContentByTabType decides whether buttonAdd inside it is visible.
						this.layoutAdd.setVisibility(View.VISIBLE);
					} else {
						this.isShowCheckBox = true;
					}

					this.initContentByTabType();

					this.initListData(this.tabType);

					boolean isSelectAll = false;
					if (this.phoneList != null && this.phoneList.size() > 0) {
						isSelectAll = true;
						for (int i = 0; i < this.phoneList.size(); i++) {
							ConcatsItem item = this.phoneList.get(i);
							if (!item.isCheck) {
								isSelectAll = false;
								break;
							}
						}
					}
					// When not every item is checked but the box is, isSystemCancel is raised so
					// the uncheck below keeps the item checks. For example 5 shown contacts with 4
					// checked give isSelectAll false.
					if (!isSelectAll && this.checkBoxAll.isChecked()) {
						this.isSystemCancel = true;
					}

					this.checkBoxAll.setChecked(isSelectAll);

					if (!this.isSelectPhone) {
						// Recounts the checked shown contacts so the add-to-group label matches
						// this tab after the switch.
						int num = 0;
						if (this.phoneList != null && this.phoneList.size() > 0) {
							for (int i = 0; i < this.phoneList.size(); i++) {
								ConcatsItem item = this.phoneList.get(i);
								if (item.isCheck) {
									num++;
								}
							}
						}
						if (num > 0) {
							this.buttonAdd.setText(this.res.getString(R.string.addToGroup) + "(" + num + ")");
						} else {
							this.buttonAdd.setText(R.string.addToGroup);
						}
					}

				}
				// Hidden, not gone, so the layout keeps its space and the phone tab cannot start a
				// sync.
				this.btnSync.setVisibility(View.INVISIBLE);
			} else if (buttonView == this.radioTab1) {
				if (ADDRESS_GROUP_TYPE != this.tabType) {

					this.tabType = ADDRESS_GROUP_TYPE;

					this.isEdit = this.editStatus[this.tabType];

					this.isShowCheckBox = false;

					if (!this.isSelectPhone) {
						this.isShowCheckBox = this.isEdit;
						if (this.isEdit) {
							this.buttonEdit.setText(R.string.finish);
						} else {
							this.buttonEdit.setText(R.string.edit);
						}
						this.layoutAdd.setVisibility(View.GONE);
					} else {
						this.isShowCheckBox = true;
					}

					this.initContentByTabType();

					this.initListData(this.tabType);

					boolean isSelectAll = false;
					if (this.address0List != null && this.address0List.size() > 0) {
						isSelectAll = true;
						for (int i = 0; i < this.address0List.size(); i++) {
							// Group tabs judge select-all by each group's flag, not by checking
							// every member.
							if (!this.address0List.get(i).isSelectAll()) {
								isSelectAll = false;
								break;
							}
						}
					}
					if (!isSelectAll && this.checkBoxAll.isChecked()) {
						this.isSystemCancel = true;
					}
					this.checkBoxAll.setChecked(isSelectAll);
				}
				this.btnSync.setVisibility(View.VISIBLE);
			} else if (buttonView == this.radioTab2) {
				if (MEETING_GROUP_TYPE != this.tabType) {

					this.tabType = MEETING_GROUP_TYPE;

					this.isEdit = this.editStatus[this.tabType];

					this.isShowCheckBox = false;
					if (!this.isSelectPhone) {
						this.isShowCheckBox = this.isEdit;
						if (this.isEdit) {
							this.buttonEdit.setText(R.string.finish);
						} else {
							this.buttonEdit.setText(R.string.edit);
						}
						this.layoutAdd.setVisibility(View.GONE);
					} else {
						this.isShowCheckBox = true;
					}

					this.initContentByTabType();
					this.initListData(this.tabType);

					boolean isSelectAll = false;
					if (this.address1List != null && this.address1List.size() > 0) {
						isSelectAll = true;
						for (int i = 0; i < this.address1List.size(); i++) {
							if (!this.address1List.get(i).isSelectAll()) {
								isSelectAll = false;
								break;
							}
						}
					}
					if (!isSelectAll && this.checkBoxAll.isChecked()) {
						this.isSystemCancel = true;
					}
					this.checkBoxAll.setChecked(isSelectAll);
				}
				this.btnSync.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK sends the confirmed delete; it uses the deletePerson or currGroupObj
		// chosen in onClick. A group delete passes tabType minus one as the book slot.
		if (resultCode == RESULT_OK) {
			if (requestCode == AddressBookActivity.DELETE_PERSON_REQUEST) {
				this.sendEditPersonRequest(this.deletePerson);
			} else if (requestCode == AddressBookActivity.DELETE_GROUP_REQUEST) {
				this.sendGroupManageRequest(this.currGroupObj, this.tabType - 1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts checked entries in the shown lists of all three books, whatever the current tab, and
	 * writes the add-to-meeting label with the count. For example 2 checked contacts and 3 checked
	 * members give the label followed by (5); a member checked in two groups counts twice, and
	 * entries hidden by a search are not counted.
	 */
	private void calcTotalNumber() {
		int num = 0;
		if (this.phoneList != null && this.phoneList.size() > 0) {
			for (int i = 0; i < this.phoneList.size(); i++) {
				ConcatsItem item = this.phoneList.get(i);
				if (item.isCheck) {
					num++;
				}
			}
		}
		if (this.address0List != null && this.address0List.size() > 0) {
			for (int i = 0; i < this.address0List.size(); i++) {
				for (int j = 0; j < this.address0List.get(i).getMemberList().size(); j++) {
					PersonInfo info = this.address0List.get(i).getMemberList().get(j);
					if (info.isChecked()) {
						num++;
					}
				}
			}
		}
		if (this.address1List != null && this.address1List.size() > 0) {
			for (int i = 0; i < this.address1List.size(); i++) {
				for (int j = 0; j < this.address1List.get(i).getMemberList().size(); j++) {
					PersonInfo info = this.address1List.get(i).getMemberList().get(j);
					if (info.isChecked()) {
						num++;
					}
				}
			}
		}
		if (num == 0) {
			this.buttonAdd.setText(this.res.getString(R.string.addToMeeting));
		} else {
			this.buttonAdd.setText(this.res.getString(R.string.addToMeeting) + "(" + num + ")");
		}
	}
}
