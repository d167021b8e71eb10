/*
 * Lets the user pick a meeting date and time. The choice is accepted only if it lies at least five
 * minutes ahead, and it is then stored in logic.reserveC and returned as RESULT_OK.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 选择时间界面
 */
public class SelectTimeActivity extends SuperActivity {

    private Button buttonBack;

    private Button buttonOk;

    // 日期
    private DatePicker datePicker;

    // 时间
    private TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);

        initUI();
    }

    protected void initUI() {
        setTitle("");

        initInput();

        initButton();

    }

    private void initInput() {
        // 日期
        datePicker = (DatePicker) findViewById(R.id.datePicker);

        // 时间
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // The hour starts at the current hour in 24-hour form.
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    private void initButton() {

        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);

        buttonBack = (Button) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == buttonOk) {
            Calendar c = Calendar.getInstance();

            // Clearing focus commits any value still being typed into a picker's text field before
            // the fields are read.
            datePicker.clearFocus();
            timePicker.clearFocus();

            c.set(Calendar.YEAR, datePicker.getYear());
            // DatePicker and Calendar both count months from 0, so the value is copied as it is.
            c.set(Calendar.MONTH, datePicker.getMonth());
            c.set(Calendar.DATE, datePicker.getDayOfMonth());

            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            // Seconds are zeroed, but milliseconds keep the value from getInstance.
            c.set(Calendar.SECOND, 0);

            Calendar curr = Calendar.getInstance();
            curr.add(Calendar.MINUTE, 5);
            // For example, at 10:00:30 curr becomes 10:05:30; picking 10:05 gives 10:05:00, which
            // is earlier and is rejected, while 10:06 is accepted.
            if (c.before(curr)) {// 预约时间未比当前时间延后5分钟以上则无法提交
                showToast("预约时间必须比当前时间延后5分钟以上!");
                return;
            } else {
                // The caller reads the chosen time from logic.reserveC once it gets RESULT_OK.
                logic.reserveC = c;
                setResult(RESULT_OK);
                finish();
            }
        } else if (v == buttonBack) {
            finish();
        }
    }
}
