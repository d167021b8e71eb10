/*
 * Binds a phone number in two server steps: request a check code, then submit that code with the
 * number. A successful first reply posts message 0, and handler starts a 60-second countdown
 * thread that disables the get-code button and posts tick (20) and end (21) messages. A successful
 * second reply posts 1, and checkCheckCodeSuccess saves the number under SAVE_NAME_BIND_PHONE,
 * which AttendMeetingActivity reads, then finishes. The isRun flag is shared between the UI thread
 * and the countdown thread, and onDestroy clears it.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.UmeetingContants;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 绑定手机界面
 */
public class BindPhoneActivity extends SuperActivity {

    /**手机号码*/
    private EditText edtPhone;

    /**校验码*/
    private EditText edtCheckCode;

    /**获取校验码*/
    private Button btnGetCheckCode;

    /**确认绑定*/
    private Button btnConfirmBind;
    
    /**响应结果*/
    private ResultBean resultBean;
    
    /**电话号码*/
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        //初始化UI
        initUI();
    }

    /**
     * 发送获取校验码请求
     * 
     * @param phone 电话号码
     */
    private void sendCheckCodeRequest(String phone) {
        //时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        //当前时间
        String timeStr = sdf.format(new Date());
        //加密数据
        String infoStr = phone + logic.agentPwd + timeStr + logic.agentId;
        //加密md5
        String md5 = RequestArgument.MD5(infoStr);
        //开始获取校验码任务线程
        netThread = new HttpThread(RequestCommand.GET_CHECK_CODE, RequestArgument.getCheckCode(phone,md5,logic.agentId,1), this);
    }

    /**
     * 发送检验校验码请求
     * 
     * @param phone 电话号码
     * @param checkCode 校验码
     */
    private void sendCheckCheckCodeRequest(String phone,String checkCode) {
        //发送检验校验码请求
        netThread = new HttpThread(RequestCommand.CHECK_CHECK_CODE, RequestArgument.getCheckCheckCode(phone,checkCode,1), this);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        //初始化标题
        initTitle();
        //初始化输入
        initInput();
        //初始化按钮
        initButton();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        //返回
        initTitleBack();
        //标题文字
        setTitleString("绑定手机");
    }

    /**
     * 初始化输入
     */
    private void initInput() {
        //手机号码输入框
        edtPhone=(EditText)findViewById(R.id.edtPhone);
        //校验码输入框
        edtCheckCode=(EditText)findViewById(R.id.edtCheckCode);

        //读取已绑定的手机号码
        String bindPhone = SPUtils.readString(BindPhoneActivity.this, UmeetingContants.SAVE_NAME_BIND_PHONE);
        //设置号码
        edtPhone.setText(bindPhone);
        //光标最后
        edtPhone.setSelection(bindPhone.length());
    }

    /**
     * 初始化按钮
     */
    private void initButton() {
        //获取校验码按钮
        btnGetCheckCode=(Button)findViewById(R.id.btnGetCheckCode);
        //设置点击事件
        btnGetCheckCode.setOnClickListener(this);
        //确认绑定按钮
        btnConfirmBind=(Button)findViewById(R.id.btnConfirmBind);
        //设置点击事件
        btnConfirmBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==btnGetCheckCode){
            //获取校验码请求
            getCheckCode();
        }else if(v==btnConfirmBind){
            //发送检验校验码请求
            checkCheckCode();
        }
    }

    /**
     * 获取校验码
     */
    private void getCheckCode(){
        String phone=edtPhone.getText().toString().trim();
        // sendCheckCodeRequest signs the request with the MD5 of phone, logic.agentPwd, the
        // current time as yyyyMMddHHmmss, and logic.agentId, in that order. It also passes agentId
        // itself.
        if(phone.length()==0){
            //号码不能为空
            showToast("请输入电话号");
        }else{
            //发送获取校验码请求
            sendCheckCodeRequest(phone);
        }
    }

    /**
     * 发送检验校验码请求
     */
    private void checkCheckCode() {
        //获取手机号码
        phone=edtPhone.getText().toString().trim();
        //获取校验码
        String checkCode=edtCheckCode.getText().toString().trim();
        // The number is stored in the phone field here, so the value saved on success is the one
        // that was submitted, not whatever the box holds later.
        if(phone.length()==0){
            //号码不能为空
            showToast("电话号码不能为空");
        }else if(checkCode.length()==0){
            //校验码不能为空
            showToast("验证码不能为空");
        }else{
            //发送检验校验码请求
            sendCheckCheckCodeRequest(phone,checkCode);
        }
    }

    @Override
    public void doResponse(byte command, String response) {
        super.doResponse(command, response);
        // When a request was marked abandoned, neither reply type is processed.
        if(netThread==null || !netThread.isAbandonData){
            switch(command){
            case RequestCommand.GET_CHECK_CODE:
                //获取校验码请求回应
                try{
                    //转换为响应类
                    resultBean=Response.parseResult(response);
                    // Message 0 reaches startTimeThread, which returns at once if a countdown is
                    // already running.
                    if(resultBean.isResult()){
                        //发送开始倒计时消息
                        handler.sendEmptyMessage(0);
                        //操作成功
                        showInfo("操作成功");
                    }else{
                        //或显示失败原因
                        showInfo(resultBean.getMsg());
                    }
                }catch(Exception e){
                    //数据错误
                    showInfo("数据错误");
                }
                break;
            case RequestCommand.CHECK_CHECK_CODE:
                //检验校验码请求回应
                try{
                    //转换为响应类
                    resultBean=Response.parseResult(response);
                    // Message 1 leads to saving the number and closing this screen.
                    if(resultBean.isResult()){
                        //绑定手机成功
                        handler.sendEmptyMessage(1);
                    }else{
                        //或显示失败原因
                        showInfo(resultBean.getMsg());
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

    /**计时线程是否正在运行*/
    private boolean isRun;

    /**计时线程剩余时间(s)*/
    private int leftSecond=60;

    /**
     * 开启计时线程
     */
    private void startTimeThread(){
        // A second code's reply while the countdown runs starts no second countdown.
        if(isRun) return;
        // isRun is cleared in onDestroy and when the countdown ends; the countdown thread checks
        // it after each sleep.
        isRun=true;
        //禁用按钮
        btnGetCheckCode.setEnabled(false);
        //设置背景
        btnGetCheckCode.setBackgroundResource(R.drawable.selector_buttonbg03);
        //改变按钮背景
        btnConfirmBind.setBackgroundResource(R.drawable.selector_buttonbg3);
        //重置剩余时间
        leftSecond=60;
        //开启新的线程
        new Thread(){
            @Override
            public void run() {
                //初始化looper
                Looper.prepare();

                try{
                    // leftSecond is decremented before each sleep, so the first tick message shows
                    // 59 and the sixtieth shows 0, followed by message 21.
                    for(int i=0;i<60;i++){
                        //剩余时间减一
                        leftSecond--;
                        //休眠1s
                        Thread.sleep(1000);
                        //查看是否停止
                        if(!isRun){
                            // When onDestroy clears isRun, the loop exits without posting 21.
                            return;
                        }
                        //发送改变倒计时消息
                        handler.sendEmptyMessage(20);
                    }
                    //发送结束倒计时消息
                    isRun=false;
                    // isRun is cleared before posting 21, so a check-code reply arriving after the
                    // countdown ends can start a new one.
                    handler.sendEmptyMessage(21);
                }catch(Exception e){
                }

                //关闭looper
                Looper.myLooper().quit();
            }
        }.start();
    }

    /**
     * 校验码检验请求成功
     */
    private void checkCheckCodeSuccess(){
        //显示绑定手机成功
        showToast("绑定成功");

        //将手机号码保存到SP中
        SPUtils.saveString(BindPhoneActivity.this, UmeetingContants.SAVE_NAME_BIND_PHONE, phone);

        //关闭本界面
        finish();
    }

    /**主线程handler*/
    private Handler handler=new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what){
            case 0:
                //开始倒计时
                startTimeThread();
                break;
            case 20:
                //改变倒计时状态
                btnGetCheckCode.setText(res.getString(R.string.getCheckCode) + "(" + leftSecond + ")");
                break;
            // The button is re-enabled and its plain label restored; the backgrounds set in
            // startTimeThread are left as they are.
            case 21:
                //倒计时结束
                //启用按钮
                btnGetCheckCode.setEnabled(true);
                //设置Text
                btnGetCheckCode.setText(R.string.getCheckCode);
                break;
            case 1:
                //检验校验码请求成功
                checkCheckCodeSuccess();
                break;
            }
            super.dispatchMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Clearing isRun makes the countdown thread stop at its next check, within about a second,
        // without posting more messages.
        super.onDestroy();
        //停止线程
        isRun=false;
    }
}
