/*
 * Shows the user's reserved meetings and lets each one be opened, edited or cancelled through
 * server requests. Each request starts an HttpThread with this activity as callback. doResponse
 * parses the reply by command and posts a success code to handler or an error code to
 * errorHandler. handler then rebuilds the list, removes a cancelled row or opens the editor.
 * currPosition carries the tapped row from onClick to the later response, so edit and cancel rely
 * on the list keeping its order until that response arrives.
 */
package com.privivex.android.umeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.ReserveMeetingListAdapter;
import com.privivex.android.umeeting.bean.ReserveMeetingContentBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PhoneInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.util.ArrayList;

/**
 * 预约会议列表界面
 */
public class ReserveMeetingListActivity extends SuperActivity implements
        AdapterView.OnItemClickListener {

    // 预约会议列表
    private ListView listMeeting;

    // 列表为预约会议添加删除修改按钮的适配器
    private ReserveMeetingListAdapter adapter;

    // 列表数据
    private ArrayList<MeetingInfo> list;

    // 其他响应实体
    private ReserveMeetingContentBean reserveMeetingContentBean;
    private ResultBean resultBean;


    // 取消会议提醒框请求码
    private static final int CANCEL_MEETING_REQUEST = 1001;
    // 当前点击位置
    private int currPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_meeting_list);

        // The UI is built before the request so that any meetingListBean already held is shown at
        // once; the reply later rebuilds the list through handler.
        initUI();

        getReserveMeetingList();
    }

    // 获取预约会议列表
    protected void getReserveMeetingList() {
        // Storing the thread in netThread makes it the request whose isAbandonData flag doResponse
        // checks.
        netThread = new HttpThread(RequestCommand.RESERVE_MEETING_LIST,
                RequestArgument.getReserveMeetingList(logic.userInfo), this);
    }

    // 取消会议
    protected void getReserveMeetingControl(MeetingInfo meet) {
        // Called only from onActivityResult, after the cancel confirmation is accepted.
        netThread = new HttpThread(RequestCommand.RESERVE_MEETING_CONTROL,
                RequestArgument.getReserveMeetingControl(logic.userInfo, meet,
                        0), this);
    }

    // 获取预约会议明细
    protected void getReserveMeetingContent() {
        // Sends logic.meetingInfo, which onClick sets to the tapped row just before calling this.
        netThread = new HttpThread(RequestCommand.RESERVE_MEETING_CONTENT,
                RequestArgument.getReserveMeetingContent(logic.userInfo,
                        logic.meetingInfo), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新UI
        if (adapter != null) {
            // Rows can change while another screen is shown; getReserveMeetingContentSuccess
            // replaces an entry just before switching activity.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * These codes are used only by handler; failures go to errorHandler with codes 100 and 101
     * instead.
     */
    private static final int CANCEL_MEETING_SUCCESS = 1;
    private static final int GET_RESERVE_MEETING_LIST_SUCCESS = 0;
    private static final int GET_RESERVE_MEETING_CONTENT_SUCCESS = 2;

    /**
     * Created during field initialisation, so it is bound to the activity's main looper, and the
     * list work queued from doResponse runs there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GET_RESERVE_MEETING_LIST_SUCCESS:
                    initListData();
                    break;
                case CANCEL_MEETING_SUCCESS:
                    cancelReserveMeetingSuccess();
                    break;
                case GET_RESERVE_MEETING_CONTENT_SUCCESS:
                    getReserveMeetingContentSuccess();
                    break;
                default:
                    break;
            }
            // Passes the message on to the default dispatch after the switch has handled it.
            super.dispatchMessage(msg);
        }
    };

    protected void initUI() {

        initTitle();
        initList();

        initListData();
    }

    private void initTitle() {
        initTitleBack();
        setTitleString("预约会议列表");
    }

    private void initList() {
        listMeeting = (ListView) findViewById(R.id.listMeeting);
        listMeeting.setSelector(android.R.color.transparent);
        listMeeting.setOnItemClickListener(this);
    }

    private void initListData() {

        // Does nothing until a list has been parsed. On each successful list reply a new adapter
        // is built over the new list.
        if (meetingListBean != null && meetingListBean.getList() != null) {
            list = meetingListBean.getList();
            adapter = new ReserveMeetingListAdapter(this, list);
            listMeeting.setAdapter(adapter);
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        if (parent == listMeeting) {
            // Tapping a row opens the detail screen for it, passed through logic.currMeeting.
            logic.currMeeting = list.get(position);
            changeActivity(ReserveMeetingContentActivity.class);
        }
    }

    @Override
    public void doResponse(byte command, String response) {
        super.doResponse(command, response);
        // Skips parsing entirely when the current request has been marked to abandon its data.
        if (netThread != null && netThread.isAbandonData) {
            return;
        }
        try {
            switch (command) {
                case RequestCommand.RESERVE_MEETING_LIST:
                    // Kept in the shared meetingListBean field that initListData reads once
                    // handler runs.
                    meetingListBean = Response.parseMeetingList(response);
                    if (meetingListBean != null) {
                        if (meetingListBean.isResult()
                                && meetingListBean.getList() != null) {
                            handler.sendEmptyMessage(GET_RESERVE_MEETING_LIST_SUCCESS);
                        } else {
                            // Code 101 carries the server's message text in obj; code 100 below is
                            // sent when the reply cannot be parsed at all.
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = meetingListBean.getMsg();
                            errorHandler.sendMessage(msg);
                        }
                    } else {
                        errorHandler.sendEmptyMessage(100);
                    }
                    break;
                case RequestCommand.RESERVE_MEETING_CONTROL:
                    resultBean = Response.parseResult(response);
                    if (resultBean.isResult()) {
                        handler.sendEmptyMessage(CANCEL_MEETING_SUCCESS);
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = resultBean.getMsg();
                        errorHandler.sendMessage(msg);
                    }
                    break;
                case RequestCommand.RESERVE_MEETING_CONTENT:
                    reserveMeetingContentBean = Response
                            .parseReserveMeetingContent(response);
                    if (reserveMeetingContentBean != null) {
                        if (reserveMeetingContentBean.isResult()) {
                            handler.sendEmptyMessage(GET_RESERVE_MEETING_CONTENT_SUCCESS);
                        } else {
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = reserveMeetingContentBean.getMsg();
                            errorHandler.sendMessage(msg);
                        }
                    } else {
                        errorHandler.sendEmptyMessage(100);
                    }
                    break;
            }

        } catch (Exception e) {
            // Any exception thrown while parsing or branching ends here with a generic data-error
            // message.
            showInfo("数据错误");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Object tag = v.getTag();
        // Only views with a tag are handled, and only after the list has loaded.
        if (tag == null || list == null) {
            return;
        }
        try {
            String tagStr = tag.toString();
            if (tagStr.startsWith("edit")) {// 预约更改
                // The row index follows the prefix, e.g. "edit3" gives substring(4) = "3", so row
                // 3; "cancel12" gives substring(6) = "12". A non-numeric suffix or an out-of-range
                // index is dropped by the empty catch.
                currPosition = Integer.parseInt(tagStr.substring(4));
                logic.meetingInfo = list.get(currPosition);
                // 查询预约会议详情
                getReserveMeetingContent();
            } else if (tagStr.startsWith("cancel")) {// 预约会议取消
                currPosition = Integer.parseInt(tagStr.substring(6));
                // The user's answer comes back through onActivityResult with
                // CANCEL_MEETING_REQUEST.
                showConfirm("确定要取消\"" + list.get(currPosition).getTitle()
                        + "\"吗？", CANCEL_MEETING_REQUEST);
            }
        } catch (Exception e) {
        }
    }

    // 预约会议取消成功
    private void cancelReserveMeetingSuccess() {
        // Removes the row that was remembered in currPosition when the cancel began.
        list.remove(currPosition);
        adapter.notifyDataSetChanged();
    }

    // 查询预约会议详情成功
    private void getReserveMeetingContentSuccess() {
        logic.meetingInfo = reserveMeetingContentBean.content;
        // Adds the host as the first participant, using the meeting's call number.
        logic.meetingInfo.getList().add(0, new PhoneInfo("主持人", logic.meetingInfo.getCall()));
        logic.isEditReserveMeeting = true;// 标记当前操作为编辑预约
        // opens on this booking, not on a form cleared after an earlier start
        logic.isClearMeeting = false;
        // Swaps the row for the fetched details, so the list holds the meeting now being edited.
        list.remove(currPosition);
        list.add(currPosition, logic.meetingInfo);

        changeActivity(ConferenceActivity.class);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted confirmation sends the cancel request for the remembered row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CANCEL_MEETING_REQUEST:// 取消预约会议
                    getReserveMeetingControl(list.get(currPosition));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
