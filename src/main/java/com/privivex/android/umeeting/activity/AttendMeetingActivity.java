/*
 * Lets the user join a meeting with a password, either through the bound mobile number (first tab)
 * or through a phone line (second tab). loadData restores the saved password history and last tab
 * before initUI builds the views, so initInput and initTab can preselect them. attend checks the
 * input, requires a bound number on the first tab and sends the request. A successful reply in
 * doResponse posts message 0 to handler, whose attendMeetingSuccess may dial the meeting bridge
 * and then saves the tab and password history. onResume and tab changes refresh the bound-number
 * row.
 */
package com.privivex.android.umeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.UmeetingContants;
import com.privivex.android.umeeting.adapter.AutoCompleteTextViewArrayAdapter;
import com.privivex.android.umeeting.bean.AttendMeetingBean;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.SystemUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 参加会议
 */
public class AttendMeetingActivity extends SuperActivity implements CompoundButton.OnCheckedChangeListener {

    /**绑定手机请求码*/
    private static final int BIND_PHONE_REQUEST=1001;

    /**tab：手机接入*/
    private RadioButton radioTab0;

    /**tab：电话接入*/
    private RadioButton radioTab1;

    /**tab选中类型*/
    private int tabType;

    /**绑定手机布局*/
    private LinearLayout layoutBindedPhone;

    /**已绑定手机文本*/
    private EditText edtBindedPhone;

    /**编辑按钮*/
    private ImageView imageViewEdit;

    /**会议密码文本*/
    private AutoCompleteTextView actMeetingPassword;

    /**清空密码按钮*/
    private ImageView imageViewClear;

    /**加入会议按钮*/
    private Button btnAttendMeeting;

    /**密码列表*/
    private ArrayList<String> pwdList=new ArrayList<String>();
    
    /**参加会议响应*/
    private AttendMeetingBean attendMeetingBean;
    
    /**密码*/
    private String password="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_meeting);

        //加载数据
        loadData();

        //初始化UI界面
        initUI();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        //读取缓存密码
        String pwdStr=SPUtils.readString(this, UmeetingContants.SAVE_NAME_ATTEND_PWD);
        // An empty string means nothing is stored. If the JSON is malformed, the error is
        // swallowed and pwdList keeps only the entries added before the failure. Index 0 is the
        // newest password, because attendMeetingSuccess inserts at the front.
        if(pwdStr.length()>0){
            try{
                //转换为列表
                JSONArray array = new JSONArray(pwdStr);
                for(int i=0;i<array.length();i++){
                    pwdList.add(array.getString(i));
                }
            }catch(Exception e){
            }
        }

        //读取缓存选择tab
        String tabTypeStr=SPUtils.readString(this, UmeetingContants.SAVE_NAME_ATTEND_TAB);
        // tabType stays 0 when nothing is stored or the text is not a number, and 0 selects the
        // first tab in initTab.
        if(tabTypeStr.length()>0){
            try{
                //转换为int
                tabType=Integer.parseInt(tabTypeStr);
            }catch(Exception e){
            }
        }
    }

    /**
     * 发送参加会议请求
     * 
     * @param phone 电话
     * @param password 密码
     */
    private void sendAttendMeetingRequest(String phone,String password) {
        // The request type is 1 for the first tab and 0 for the second. This is the opposite of
        // the value attendMeetingSuccess saves as the last tab, so the two encodings are not
        // interchangeable.
        int type=radioTab0.isChecked()?1:0;
        // The reply comes back in doResponse under ATTEND_MEETING. Keeping it in netThread lets
        // doResponse skip it once isAbandonData is set.
        netThread = new HttpThread(RequestCommand.ATTEND_MEETING, RequestArgument.getAttendMeeting(phone,password,type), this);
    }

    @Override
    public void onResume() {
        // The bound-number row is refreshed here so that a number saved by BindPhoneActivity
        // appears when this screen returns to the front.
        super.onResume();

        //初始化已绑定手机号码
        initBindedPhone();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        //初始化标题
        initTitle();
        //初始化输入
        initInput();
        //初始化tab
        initTab();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        //返回
        initTitleBack();
        //标题文字
        setTitleString("参加会议");
    }

    /**
     * 初始化tab
     */
    private void initTab() {
        //接入类型
        radioTab0=(RadioButton)findViewById(R.id.radioTab0);
        radioTab1=(RadioButton)findViewById(R.id.radioTab1);
        //选择事件
        radioTab0.setOnCheckedChangeListener(this);
        // Listeners are attached before the preselection, so setChecked fires onCheckedChanged,
        // which uses layoutBindedPhone. That field only exists because initUI calls initInput
        // before initTab. Any nonzero stored value selects the second tab.
        radioTab1.setOnCheckedChangeListener(this);
        //查看选择类型
        if(tabType==0){
            //手机接入
            radioTab0.setChecked(true);
        }else{
            //电话接入
            radioTab1.setChecked(true);
        }
    }

    /**
     * 初始化输入
     */
    private void initInput() {
        //绑定手机布局
        layoutBindedPhone=(LinearLayout)findViewById(R.id.layoutBindedPhone);
        //已绑定手机文本
        edtBindedPhone=(EditText)findViewById(R.id.edtBindedPhone);
        //编辑按钮
        imageViewEdit=(ImageView)findViewById(R.id.imageViewEdit);
        //注册监听器
        imageViewEdit.setOnClickListener(this);
        //会议密码文本
        actMeetingPassword=(AutoCompleteTextView)findViewById(R.id.editTextMeetingPassword);
        //设置点击事件
        actMeetingPassword.setOnClickListener(this);
        //清空密码按钮
        imageViewClear=(ImageView)findViewById(R.id.imageViewClear);
        //注册监听器
        imageViewClear.setOnClickListener(this);
        //按钮
        btnAttendMeeting=(Button)findViewById(R.id.btnAttendMeeting);
        //注册监听器
        btnAttendMeeting.setOnClickListener(this);

        //查看密码列表
        if(pwdList.size()>0){
            //显示新近记录密码
            actMeetingPassword.setText(pwdList.get(0));
            //将光标移动最后
            actMeetingPassword.setSelection(pwdList.get(0).length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are matched by identity against the fields set in initInput, so each branch needs
        // that view's listener to be registered there.
        if(v==imageViewClear){
            //清空密码
            actMeetingPassword.setText("");
        }else if(v==btnAttendMeeting){
            //参加会议
            attend();
        }else if(v==imageViewEdit){
            //绑定手机
            changeActivity(BindPhoneActivity.class);
        }else if(v==actMeetingPassword){
            //显示下拉列表
            initAutoCompleteTextViewArea();
        }
    }

    /**
     * 显示下拉列表区域
     */
    public void initAutoCompleteTextViewArea(){
        //查看列表数据
        if(pwdList.size()>0){
            //转换为数组
            String[] array=new String[pwdList.size()];
            // The list is copied into an array for the adapter. The dropdown appears only when at
            // least one saved password exists.
            for(int i=0;i<array.length;i++){
                array[i]=pwdList.get(i);
            }
            //创建适配器
            AutoCompleteTextViewArrayAdapter adapter = new AutoCompleteTextViewArrayAdapter(AttendMeetingActivity.this, array);
            //设置适配器
            actMeetingPassword.setAdapter(adapter);
            //选中无效
            actMeetingPassword.setSelected(false);
            //显示下拉列表
            actMeetingPassword.showDropDown();
            //至少输入1个字符可进行提示
            actMeetingPassword.setThreshold(1);
        }
    }

    /**
     * 参加会议
     */
    private void attend() {
        //会议密码
        password=actMeetingPassword.getText().toString().trim();
        // The text is trimmed, so a password of only spaces counts as empty and no request is
        // sent.
        if(password.length()==0){
            //会议密码不能为空
            showToast("会议密码不能为空");
        }else{
            // On the second tab the phone stays empty and is sent that way.
            String phone="";
            //查看是否使用手机号码
            if(radioTab0.isChecked()){
                //使用手机号码,查看是否绑定了手机
                String bindPhone=SPUtils.readString(AttendMeetingActivity.this, UmeetingContants.SAVE_NAME_BIND_PHONE);
                // With no bound number, a confirm dialog is shown with BIND_PHONE_REQUEST.
                // onActivityResult then opens BindPhoneActivity when that code returns RESULT_OK.
                if(bindPhone.length()>0){
                    //已绑定手机号码
                    phone=bindPhone;
                    //发送参加会议请求
                    sendAttendMeetingRequest(phone,password);
                }else{
                    //显示对话框,提示绑定手机
                    showConfirm(res.getString(R.string.bindPhoneInfo), BIND_PHONE_REQUEST);
                }
            }else{
                //发送参加会议请求
                sendAttendMeetingRequest(phone,password);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button refreshes the row; an unchecked event does nothing.
        if(isChecked){
            //查看是否绑定了手机
            initBindedPhone();
        }
    }

    /**
     * 初始化绑定手机号码
     */
    private void initBindedPhone() {
        //查看是否绑定了手机
        String bindPhone=SPUtils.readString(AttendMeetingActivity.this, UmeetingContants.SAVE_NAME_BIND_PHONE);
        // readString must return non-null here. An empty value hides the bound-number row.
        if(bindPhone.length()>0){
            //显示已绑定手机号码
            layoutBindedPhone.setVisibility(View.VISIBLE);
            //设置文本
            edtBindedPhone.setText(bindPhone);
        }else{
            //隐藏已绑定手机号码
            layoutBindedPhone.setVisibility(View.GONE);
        }
    }

    @Override
    public void doResponse(byte command, String response) {
        super.doResponse(command, response);
        // If the request was marked abandoned, the reply is ignored entirely.
        if(netThread==null || !netThread.isAbandonData){
            switch(command){
            case RequestCommand.ATTEND_MEETING:
                //参加会议请求回应
                try{
                    //转换为响应类
                    attendMeetingBean=Response.parseAttendMeeting(response);
                    // Success goes through handler, which was created on the activity's thread, so
                    // attendMeetingSuccess runs there rather than on the caller's thread.
                    // attendMeetingBean is kept in a field because that method reads meetcaller
                    // from it.
                    if(attendMeetingBean.isResult()){
                        //发送成功消息
                        handler.sendEmptyMessage(0);
                        //操作成功
                        showInfo("操作成功");
                    }else{
                        //或显示失败原因
                        showInfo(attendMeetingBean.getMsg());
                    }
                }catch(Exception e){
                    //数据错误
                    showInfo("数据错误");
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 参加会议成功
     */
    private void attendMeetingSuccess(){
        //加入会议成功
        showToast("加入会议成功");

        //查看是否需要呼叫会议桥
        if(radioTab1.isChecked() && attendMeetingBean.meetcaller.length()>0){
            //呼叫会议桥号码
            SystemUtils.dial(AttendMeetingActivity.this, attendMeetingBean.meetcaller + "," + password + "#");
        }

        //将当前选择tab作为上次选择保存起来
        //获取选择tab,手机接入为0,电话接入为1
        int type=radioTab0.isChecked()?0:1;
        //保存
        SPUtils.saveString(AttendMeetingActivity.this, UmeetingContants.SAVE_NAME_ATTEND_TAB, String.valueOf(type));

        //将当前密码添加到首位
        pwdList.add(0, password);
        // The password list is saved newest first and is capped at five.
        try{
            //转换为JSonArray
            JSONArray array=new JSONArray();
            // Only indexes 0 to 4 are examined, and later copies of the current password are
            // dropped. For example, with [p, a, p, b, c, d] after the insert, the saved array is
            // [p, a, b, c]. The in-memory pwdList still keeps the duplicate.
            for(int i=0;i<pwdList.size() && i<5;i++){
                //最多保存5条,忽略重复的当前密码
                if(i==0 || !pwdList.get(i).equals(password)){
                    array.put(pwdList.get(i));
                }
            }
            //存储
            SPUtils.saveString(AttendMeetingActivity.this, UmeetingContants.SAVE_NAME_ATTEND_PWD, array.toString());
        }catch(Exception e){
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for BIND_PHONE_REQUEST opens the binding screen; other codes
        // fall through to super.
        if(resultCode==RESULT_OK){
            switch(requestCode){
            case BIND_PHONE_REQUEST:
                //绑定手机
                changeActivity(BindPhoneActivity.class);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**主线程handler*/
    private Handler handler=new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            // Message 0 is posted only by a successful ATTEND_MEETING reply.
            switch(msg.what){
            case 0:
                //加入会议成功
                attendMeetingSuccess();
                break;
            }
            super.dispatchMessage(msg);
        }
    };
}
