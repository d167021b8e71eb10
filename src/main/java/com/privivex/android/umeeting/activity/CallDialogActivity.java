/*
 * Shown for a number passed in the "phone" extra, it offers two ways to call. The first list entry
 * routes the call through a server conference request with the host number, and the second dials
 * directly with the system dialer. A remembered choice of 0 skips the list and starts the
 * conference at once. initHttp shows a progress dialog with its own 40-second timer. A successful
 * conference reply runs this activity as a Runnable on a new thread, which plays a sound and shows
 * a notification for up to 30 seconds, then ends the process. An error also ends the process.
 */
package com.privivex.android.umeeting.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.privivex.android.net.HttpListener;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.ConferenceBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PhoneInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.UIUtil;

import java.util.ArrayList;

/**
 * 呼叫对话框
 */
public class CallDialogActivity extends Activity implements HttpListener,Runnable {

    /**选择类型列表*/
    private ListView listView;

    /**记住选择*/
    private CheckBox checkBoxRemember;

    /**本地媒体*/
    private MediaPlayer player;

    /**逻辑类*/
    private LogicData logicData=LogicData.getInstance();

    /**呼叫电话记录*/
    private static String phone;

    /**网络线程*/
    private HttpThread netThread;

    /**对话框*/
    protected Dialog  pd = null;

    /**
     * autoDo runs before the list is built, so a remembered conference choice sends its request at
     * once, while the list still appears behind the progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calldialog);

        //获取拨打电话号码
        phone=getIntent().getStringExtra("phone");

        //查看是否自动启动程序
        autoDo();

        //选择类型列表
        listView=(ListView)findViewById(R.id.listCallDialogType);

        //记住选择
        checkBoxRemember=(CheckBox)findViewById(R.id.checkBoxRemember);
        //设置记住选择状态
        checkBoxRemember.setChecked(logicData.isRemember);

        //选择列表类型
        String[] typeStr=new String[]{"优听呼叫","本机直接呼叫"};
        //设置适配器
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,typeStr);
        //选择适配器
        listView.setAdapter(adapter);
        //设置菜单监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                //保存选择
                if(checkBoxRemember.isChecked()){
                    // Only a checked box writes the choice; leaving it unchecked never clears an
                    // earlier remembered choice.
                    logicData.isRemember=true;
                    logicData.callType=position;
                    //存储
                    DataSaveUtil.saveOptions(CallDialogActivity.this, logicData);
                }
                // Position matches the order of typeStr: 0 starts the conference request, and 1
                // dials directly and closes this screen.
                switch(position){
                case 0:
                    callPhone();
                    break;
                case 1:
                    call(phone);
                    finish();
                    break;
                }
            }
        });
    }

    /**
     * 查看是否自动启动程序
     */
    private void autoDo(){
        // A remembered choice of 1 (direct call) is not acted on automatically; the list is still
        // shown.
        if(logicData.isRemember && logicData.callType==0){
            //自动呼叫优听
            callPhone();
        }
    }

    /**
     * 呼叫电话
     */
    private void callPhone(){
        //创建会议信息
        MeetingInfo meetingInfo=new MeetingInfo();
        //主持人号码
        meetingInfo.setCall(logicData.hostTel);
        //添加了号码
        meetingInfo.setList(new ArrayList<PhoneInfo>());
        //添加主持人
        meetingInfo.getList().add(new PhoneInfo("主持人", logicData.hostTel));
        //添加呼叫电话
        meetingInfo.getList().add(new PhoneInfo("",phone));

        //封装电话信息
        String phones="";
        String address="";
        // Index 0 is the host, so it is skipped. Each entry adds a trailing comma; for one number
        // "n" this gives phones "n," and address ",".
        for(int i=1;i<meetingInfo.getList().size();i++){
            PhoneInfo phoneInfo=meetingInfo.getList().get(i);
            phones+=phoneInfo.getPhone()+",";
            address+=phoneInfo.getName()+",";
        }
        // The phone and address fields carry the comma-terminated lists built above, without the
        // host entry.
        meetingInfo.setPhone(phones);
        meetingInfo.setAddress(address);

        //发送创建会议数据
        netThread=new HttpThread(RequestCommand.CONFERENCE,
                RequestArgument.getConference(new UserInfo(LogicData.getInstance().user,LogicData.getInstance().pwd), meetingInfo), this);
    }

    /**
     * 程序发送拨打电话指令
     * 
     * @param phone 电话号码
     */
    private void call(String phone) {
        //设置正在直接呼叫
        LogicData.isDirectCall=true;
        //开启系统拨号服务
        Intent it=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
        // ACTION_CALL starts dialing immediately, without a confirmation screen.
        // LogicData.isDirectCall is set first so other code can tell this call came from here.
        startActivity(it);
    }

    @Override
    public void doResponse(byte command, String response) {
        //关闭对话框
        if(pd!=null){
            // Setting pd to null also tells the 40-second timer thread in initHttp to stop at its
            // next check.
            pd.dismiss();
            pd=null;
        }

        switch(command){
        // A successful answer to command 20 starts the 30-second wait and marks auto-answer; a
        // failure shows the server's message and leaves the choices up.
        case RequestCommand.CONFERENCE:
            //创建会议请求回应
            try{
                ConferenceBean conferenceBean=Response.parseConference(response);
                if(!conferenceBean.isResult()){
                    UIUtil.displayInfoByHandler(conferenceBean.getMsg(),CallDialogActivity.this);
                    // On failure the switch exits early, so no wait thread starts and isAutoAnswer
                    // stays unchanged.
                    break;
                }
                //开启一个新线程等待接听
                new Thread(this).start();
                //设置正在自动回应
                logicData.isAutoAnswer=true;
            }catch(Exception e){
            }
            // A parse error is swallowed, which leaves the choice list on screen with no message.
            break;
        default:
            break;
        }
    }

    @Override
    public void doError(byte command, String errorInfo) {
        //关闭对话框
        if(pd!=null){
            pd.dismiss();
            pd=null;
        }
        //关闭程序
        finish();
        // Any network error finishes the activity and kills the whole process, not just this
        // screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The progress dialog is created here for each request. Cancelling it marks netThread so its
     * reply is dropped.
     */
    @Override
    public void initHttp(byte command) {
        //获取页面
        pd = new Dialog(CallDialogActivity.this,R.style.customDialog); 
        //获取布局
        View v=LayoutInflater.from(CallDialogActivity.this).inflate(R.layout.item_dialog, null);
        TextView textViewContent=(TextView)v.findViewById(R.id.textViewContent);
        //提示
        textViewContent.setText("正在呼叫中,请稍候...");
        //设置进度条
        pd.setContentView(v); 
        //显示进度条
        pd.show(); 
        //取消监听器
        pd.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                //放弃响应
                if(netThread!=null){
                    netThread.isAbandonData=true;
                }
            }
        });

        //开启线程,40秒超时
        new Thread(){
            @Override
            public void run() {
                //初始化looper
                Looper.prepare();

                // pd is checked once per second for 40 seconds. For example, a reply after 5
                // seconds sets pd to null, and the thread returns at the next check without
                // showing a timeout.
                for(int i=0;i<40;i++){
                    try {
                        //等待1s
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        // An interrupt ends the wait early and falls through to the timeout
                        // handling.
                        break;
                    }
                    //对话框已关闭,结束线程
                    if(pd==null){
                        return;
                    }
                }
                //关闭进度条
                Dialog dialog=pd;
                // pd is read once into a local, so a null set by doResponse between the check and
                // the dismiss does not cause a dismiss on null.
                if(dialog==null){
                    return;
                }
                dialog.dismiss();
                pd=null;
                //放弃数据
                if(netThread!=null){
                    // After a timeout, a late reply is discarded through isAbandonData.
                    netThread.isAbandonData=true;
                }
                //显示超时错误
                UIUtil.displayInfoByHandler("联网超时!",CallDialogActivity.this);

                //关闭looper
                Looper.myLooper().quit();
            }
        }.start();
    }

    @Override
    public void run() {
        //开启状态
        logicData.isRun=true;
        //发送提示信息
        sendBarInfo();
        //开启媒体播放器
        startMediaPlayer();
        try{
            // The wait lasts up to 30 seconds and ends early when logicData.isRun becomes false.
            for(int i=0;i<30 && logicData.isRun;i++){
                //休眠1秒
                Thread.sleep(1000);
            }
            //关闭媒体播放器
            closeMediaPlayer();
            //结束自动回应,开始接听
            logicData.isAutoAnswer=false;
        }catch(Exception e){
        }
        //程序退出
        delBarInfo();
        // Both the normal and failure paths end here by finishing and killing the process, so
        // nothing in the app outlives this wait.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 发送状态栏消息
     */
    @SuppressWarnings("deprecation")
    private void sendBarInfo(){
        // This uses the old Notification fields and setLatestEventInfo, hence the deprecation
        // suppression.
        Notification notification=new Notification();
        notification.icon=R.drawable.icon;
        notification.tickerText="正在为您接听中，请稍候...";

        Intent intent=new Intent(this,LogoActivity.class);
        // Tapping the notification opens LogoActivity.
        PendingIntent pendIntent=PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, "UMeeting", "正在为您接听中，请稍候...", pendIntent);

        //获取状态栏
        NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        //发送状态栏消息
        nm.notify(0,notification);
    }

    /**
     * 删除状态栏消息
     */
    private void delBarInfo(){
        // Id 0 matches the notify call in sendBarInfo, so this removes exactly that notification.
        NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        //删除状态栏消息
        nm.cancel(0);
    }

    /**
     * 开启媒体播放
     */
    private void startMediaPlayer(){
        //创建播放器
        player=MediaPlayer.create(this,R.raw.music);
        //设置音量
        player.setVolume(0.8f, 0.8f);
        //开始播放
        player.start();
    }

    /**
     * 停止媒体播放
     */
    private void closeMediaPlayer(){
        // The null check allows repeated calls; player is released and cleared so a second call
        // does nothing.
        if(player!=null){
            //停止播放
            player.stop();
            //释放资源
            player.release();
            //注销
            player=null;
        }
    }
}
