/*
 * Manages either the contact groups or the meeting groups, chosen by the "type" extra, which
 * points list at logic.groupList or logic.meetingList so edits change that shared list in place.
 * Adding, renaming and deleting each make a round trip. A click opens AddGroupDialogActivity or a
 * delete confirmation, onActivityResult records the request code and sends a GROUP_MANAGE request,
 * and doResponse parses the reply. On success the handler runs groupManageSuccess, which applies
 * the change, refreshes the adapter and refreshes the address book. The fields currPosition, group
 * and requestCode carry the pending operation between these steps, so starting a second operation
 * before the first reply arrives overwrites them.
 */
package com.privivex.android.umeeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.GroupManageListAdapter;
import com.privivex.android.umeeting.bean.GroupManageBean;
import com.privivex.android.umeeting.model.AddressBookGroup;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.util.ArrayList;

public class GroupManageActivity extends SuperActivity implements AdapterView.OnItemClickListener
{
	/**
	 * These are the values of the "type" extra; any other value leaves list unset in initTitle.
	 */
	public static final int ADDRESS_GROUP_TYPE = 0;
	public static final int MEETING_GROUP_TYPE = 1;
	
	/**
	 * These request codes go to startActivityForResult or showConfirm. onActivityResult stores the
	 * one that comes back in requestCode, so groupManageSuccess knows which change the server
	 * confirmed.
	 */
	private static final int ADD_GROUP_REQUEST = 1001;
	private static final int MODIFY_GROUP_REQUEST = 1002;
	private static final int DELETE_GROUP_REQUEST = 1003;
	
	private int type;
	private ArrayList<AddressBookGroup> list;
	
	private LinearLayout layoutAddPerson;
	private LinearLayout layoutAddGroup;
	private ListView listViewGroup;
	private GroupManageListAdapter adapter;
	private int currPosition;
	private AddressBookGroup group;
	private int requestCode;
	private GroupManageBean groupManageBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage);
		
		// Without the extra, the screen manages contact groups.
		type = getIntent().getIntExtra("type", ADDRESS_GROUP_TYPE);
		
		initUI();
	}
	
	/**
	 * The request carries the credentials from logic.user and logic.pwd together with the screen
	 * type and the group; the reply comes back through doResponse as GROUP_MANAGE.
	 */
	private void sendGroupManageRequest(AddressBookGroup group, int oprflag)
	{
		netThread = new HttpThread(RequestCommand.GROUP_MANAGE, RequestArgument.getGroupManage(
				new UserInfo(logic.user, logic.pwd), type, group, oprflag), this);
	}
	
	protected void initUI()
	{
		initTitle();
		initInput();
		initListView();
	}
	
	private void initTitle()
	{
		initTitleBack();
		switch (type)
		{
		case ADDRESS_GROUP_TYPE:
			setTitleString("联系人组管理");
			// list refers to the shared list object itself, so the add, rename and delete below
			// change the data that other screens read from logic.
			list = logic.groupList;
			break;
		case MEETING_GROUP_TYPE:
			setTitleString("会议组管理");
			list = logic.meetingList;
			break;
		default:
			break;
		}
	}
	
	private void initInput()
	{
		layoutAddPerson = (LinearLayout)findViewById(R.id.layoutAddPerson);
		layoutAddPerson.setOnClickListener(this);
		layoutAddGroup = (LinearLayout)findViewById(R.id.layoutAddGroup);
		layoutAddGroup.setOnClickListener(this);
	}
	
	private void initListView()
	{
		listViewGroup = (ListView)findViewById(R.id.listViewGroup);
		listViewGroup.setSelector(android.R.color.transparent);
		listViewGroup.setOnItemClickListener(this);
		initListData();
	}
	
	private void initListData()
	{
		// The adapter is created once over the same list object, and later calls only notify it;
		// that works because the list is changed in place and never replaced.
		if (adapter == null)
		{
			adapter = new GroupManageListAdapter(this, list);
			listViewGroup.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if (parent == listViewGroup)
		{
			// The position is needed again when the dialog result reaches onActivityResult and
			// later in groupManageSuccess.
			currPosition = position;
			Intent intent = new Intent(this, AddGroupDialogActivity.class);
			intent.putExtra("type", AddGroupDialogActivity.MODIFY_GROUP_TYPE);
			intent.putExtra("content", list.get(position).getGroupName());
			startActivityForResult(intent, MODIFY_GROUP_REQUEST);
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v == layoutAddPerson)
		{
			changeActivity(AddPersonActivity.class);
		}
		else if (v == layoutAddGroup)
		{
			Intent intent = new Intent(this, AddGroupDialogActivity.class);
			startActivityForResult(intent, ADD_GROUP_REQUEST);
		}
		else
		{
			// the tag of a delete button holds the list position
			Object obj = v.getTag();
			// A tag of "2" selects the third group. A non-numeric tag or an out-of-range position
			// throws, and the empty catch drops the click.
			if (obj != null && obj.toString().length() > 0)
			{
				try 
				{
					currPosition = Integer.parseInt(obj.toString());
					showConfirm("确定要删除\"" + list.get(currPosition).getGroupName() + "\"分组吗？", DELETE_GROUP_REQUEST);
				}
				catch (Exception e)
				{
					
				}
				
			}
		}
	}
	
	@Override
	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		// A reply that its HttpThread flags as abandoned is dropped before parsing.
		if (netThread != null && netThread.isAbandonData)
		{	
			return;
		}
		switch (command)
		{
		case RequestCommand.GROUP_MANAGE:
			try
			{
				groupManageBean = Response.parseGroupManage(response);
				if (groupManageBean.isResult())
				{
					// Posting through handler runs groupManageSuccess on the looper thread the
					// handler was created on, rather than on whatever thread delivered this reply.
					handler.sendEmptyMessage(0);
				}
				else
				{
					showToast(groupManageBean.getMsg());
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				groupManageSuccess();
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	private void groupManageSuccess()
	{
		if (requestCode == ADD_GROUP_REQUEST)
		{
			// The new group takes the id the server returned, so later renames and deletes of it
			// send that id.
			group.groupId = groupManageBean.id;
			list.add(group);
			initListData();
		}
		else if (requestCode == MODIFY_GROUP_REQUEST)
		{
			// Only the name is copied onto the existing entry, so it keeps its groupId and its
			// place in the list.
			list.get(currPosition).setGroupName(group.getGroupName());
			initListData();
		}
		else if (requestCode == DELETE_GROUP_REQUEST)
		{
			// remove(int) removes by index; currPosition still names the confirmed row as long as
			// the list has not changed since the delete button was pressed.
			list.remove(currPosition);
			initListData();
		}
		// The address book screen is refreshed through its static instance after every successful
		// reply, whatever requestCode holds.
		AddressBookActivity.instance.initPersonData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled dialog sends nothing and leaves requestCode at its previous value.
		if (resultCode == Activity.RESULT_OK)
		{
			this.requestCode = requestCode;
			// oprflag: 0 = add, 1 = modify, 2 = delete
			if (requestCode == ADD_GROUP_REQUEST)
			{
				String content = data.getStringExtra("content");
				group = new AddressBookGroup();
				group.setGroupName(content);
				sendGroupManageRequest(group, 0);
			}
			else if (requestCode == MODIFY_GROUP_REQUEST)
			{
				String content = data.getStringExtra("content");
				group = new AddressBookGroup();
				// The rename sends a new group object with the old id and the new name, so the
				// list entry stays unchanged until the server agrees.
				group.groupId = list.get(currPosition).groupId;
				group.setGroupName(content);
				sendGroupManageRequest(group, 1);
			}
			else if (requestCode == DELETE_GROUP_REQUEST)
			{
				// The delete sends the list entry itself.
				sendGroupManageRequest(list.get(currPosition), 2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
