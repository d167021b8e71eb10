/*
 * Edits one contact taken from logic.personInfo: the name and phone fields are filled from it, and
 * a request then loads the contact's address groups and meeting groups. When that reply has a true
 * result, handler runs initContent on the main thread to build a spinner of address groups and
 * rows of meeting-group checkboxes. save checks the fields, turns the spinner choice and the
 * checked boxes into group ids and sends the edit request. On success editPersonSuccess puts the
 * new PersonInfo into logic and sets isEditPerson. save sends nothing until personContentBean has
 * been loaded.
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
import com.privivex.android.umeeting.bean.PersonContentBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.model.AddressGroupInfo;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

/**
 * Edits one contact. It loads the contact's groups (command 83), fills the spinner and the
 * meeting-group checkboxes, and saves through command 82.
 */
public class PersonContentActivity extends SuperActivity 
{
	/**
	 * Receives one inflated row for each pair of meeting groups.
	 */
	private LinearLayout layoutMeetingGroupOption;
	
	private PersonContentBean personContentBean;
	private EditText edtName;
	private EditText edtPhone;
	private ImageView imageViewNameClear;
	private ImageView imageViewPhoneClear;
	private Spinner spinnerAddressGroup;
	/**
	 * Parallel to personContentBean.confgroupList: checkbox i stands for group i, and save relies
	 * on that index match to find group ids. Stays null when no meeting groups were loaded.
	 */
	private CheckBox[] checkBoxMeetingGroup;
	
	/**
	 * Built in save and copied into logic only after the server accepts the edit.
	 */
	private PersonInfo person;
	private ResultBean resultBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_content);
		initUI();
		// Sent after initUI so that the views exist when the reply is shown.
		sendGetPersonContentRequest();
	}
	
	private void sendGetPersonContentRequest() 
	{
		// Credentials are built from logic.user and logic.pwd on each request.
		netThread = new HttpThread(RequestCommand.GET_PERSON_CONTENT, 
				RequestArgument.getPersonContent(new UserInfo(logic.user, logic.pwd), logic.personInfo), this);
	}
	
	private void sendEditPersonRequest(PersonInfo person)
	{
		netThread = new HttpThread(RequestCommand.EDIT_PERSON,
				RequestArgument.getEditPerson(new UserInfo(logic.user, logic.pwd), person, 1), this);
	}
	
	private void initUI() 
	{
		initTitle();
		initInput();
	}
	
	private void initTitle() 
	{
		initTitleBack();
		setTitleString("编辑联系人");
		initTitleRight("保  存");
	}
	
	private void initInput() 
	{
		edtName = (EditText)findViewById(R.id.edtName);
		edtName.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s) 
            {
            	// The clear icon is visible only while the field has text.
            	if(s.length() > 0)
		        {
		        	imageViewNameClear.setVisibility(View.VISIBLE);
		        }else
		        {
		        	imageViewNameClear.setVisibility(View.INVISIBLE);
		        }
            }
            
        });
		imageViewNameClear = (ImageView)findViewById(R.id.imageViewNameClear);
		imageViewNameClear.setOnClickListener(this);
		
		edtPhone = (EditText)findViewById(R.id.edtPhone);
		edtPhone.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s) 
            {
            	// Same rule as the name field: the clear icon is visible only while the phone
            	// field has text.
            	if(s.length() > 0)
		        {
		        	imageViewPhoneClear.setVisibility(View.VISIBLE);
		        }else
		        {
		        	imageViewPhoneClear.setVisibility(View.INVISIBLE);
		        }
            }
            
        });
		imageViewPhoneClear = (ImageView)findViewById(R.id.imageViewPhoneClear);
		imageViewPhoneClear.setOnClickListener(this);
		
		spinnerAddressGroup = (Spinner)findViewById(R.id.spinnerAddressGroup);
		layoutMeetingGroupOption = (LinearLayout)findViewById(R.id.layoutMeetingGroupOption);
		
		// These setText calls fire the watchers above, which is why both clear icons are looked up
		// first. logic.personInfo must not be null.
		edtName.setText(logic.personInfo.getName());
		edtPhone.setText(logic.personInfo.getPhone());
	}
	
	private void initContent()
	{
		if(personContentBean != null)
		{
			// With no address groups the spinner is left without items.
			if(personContentBean.groupList.size() > 0)
			{
				String[] array = new String[personContentBean.groupList.size()];
				for(int i = 0; i < array.length; i++)
				{
					array[i] = personContentBean.groupList.get(i).groupName;
				}
				initSpinner(spinnerAddressGroup, array);
				if(personContentBean.joinGroup != null)
				{
					setSpinnerSelect(spinnerAddressGroup, personContentBean.joinGroup.groupName);
				}
			}
			
			if(personContentBean.confgroupList.size() > 0)
			{
				// Two groups share each inflated row. Example with 5 groups: i = 0, 2 and 4
				// inflate three rows and use checkBox1, while i = 1 and 3 use checkBox2 of the row
				// before, so the third row's second box is never made visible.
				checkBoxMeetingGroup = new CheckBox[personContentBean.confgroupList.size()];
				View v = null;
				// two checkboxes per inflated row
				for(int i = 0; i < personContentBean.confgroupList.size(); i++)
				{
					if(i % 2 == 0)
					{
						// v keeps the current row for the odd index that follows; an even index
						// always comes first, so v is set before the else branch reads it.
						v = getLayoutInflater().inflate(R.layout.item_meeting_group, null);
						layoutMeetingGroupOption.addView(v);
						checkBoxMeetingGroup[i] = (CheckBox)v.findViewById(R.id.checkBox1);
					}else
					{
						checkBoxMeetingGroup[i] = (CheckBox)v.findViewById(R.id.checkBox2);
						checkBoxMeetingGroup[i].setVisibility(View.VISIBLE);
					}
					AddressGroupInfo ag = personContentBean.confgroupList.get(i);
					checkBoxMeetingGroup[i].setText(ag.groupName);
					// Checked only when joinflag is 1; any other value leaves the box unchecked.
					checkBoxMeetingGroup[i].setChecked(ag.joinflag == 1);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		if(v == buttonTitleRight)
		{
			save();
		}else if(v == imageViewNameClear)
		{
			edtName.setText("");
		}else if(v == imageViewPhoneClear)
		{
			edtPhone.setText("");
		}
	}
	
	private void save()
	{
		String name = edtName.getText().toString().trim();
		String phone = edtPhone.getText().toString().trim();
		if(name.length() == 0)
		{
			showToast("姓名不能为空");
		}else if(phone.length() == 0)
		{
			showToast("电话号码不能为空");
		}else if(personContentBean == null)
		{
			showToast("无法获得组id");
		}else
		{
			// Android returns -1 when the spinner has no selection, so groupid then stays empty.
			int index = spinnerAddressGroup.getSelectedItemPosition();
			String groupid = "";
			if(index >= 0 && index < personContentBean.groupList.size())
			{
				groupid = personContentBean.groupList.get(index).groupId;
			}
			String confgroupid = "";
			if(checkBoxMeetingGroup != null && checkBoxMeetingGroup.length > 0)
			{
				// Checked ids are joined with commas in list order; for example, boxes 0 and 2
				// checked with ids 7 and 9 give "7,9", and none checked gives an empty string.
				for(int i = 0; i < checkBoxMeetingGroup.length; i++)
				{
					if(checkBoxMeetingGroup[i].isChecked())
					{
						if(confgroupid.length() == 0)
						{
							confgroupid = personContentBean.confgroupList.get(i).groupId;
						}else
						{
							confgroupid = confgroupid + "," + personContentBean.confgroupList.get(i).groupId;
						}
					}
				}
			}
			
			person = new PersonInfo();
			// Keeps the edited contact's addressNo; only name, phone and group fields come from
			// the form.
			person.addressNo = logic.personInfo.addressNo;
			person.setName(name);
			person.setPhone(phone);
			person.groupId = groupid;
			person.confgroupId = confgroupid;
			
			sendEditPersonRequest(person);
		}
	}
	
	@Override
	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		// Replies that the current netThread marks as abandoned are ignored.
		if(netThread != null && netThread.isAbandonData)
		{
			//do nothing
		}else
		{
			switch(command)
			{
			case RequestCommand.GET_PERSON_CONTENT:
				try
				{
					personContentBean = Response.parsePersonContent(response);
					// A null or unparsable reply ends in the empty catch below, so nothing is
					// shown and the groups stay unloaded.
					if(personContentBean.isResult())
					{
						// Message 0 hands building the group views to handler on the main thread.
						handler.sendEmptyMessage(0);
					}else
					{
						showToast(personContentBean.getMsg());
					}
				}catch(Exception ex)
				{
					
				}
				break;
			case RequestCommand.EDIT_PERSON:
				try
				{
					resultBean = Response.parseResult(response);
					if(resultBean.isResult())
					{
						handler.sendEmptyMessage(1);
					}else
					{
						showToast(resultBean.getMsg());
					}
				}catch(Exception ex)
				{
					showInfo("数据错误");
				}
				break;
			}
		}
	}
	
	private Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) 
        {
        	switch(msg.what)
	        {
	        case 0:
	        	initContent();
	        	break;
	        case 1:
	        	editPersonSuccess();
	        	break;
	        }
            super.dispatchMessage(msg);
        }
        
    };
    
    
    private void editPersonSuccess()
    {
    	showToast("操作成功");
    	// finish only asks for the screen to close, so the assignments below still run and the
    	// previous screen can read the flag and the new contact.
    	finish();
    	logic.isEditPerson = true;
    	logic.personInfo = person;
    }
    
}
