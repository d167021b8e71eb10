/*
 * Shows the saved conference history and lets the user start one of those meetings again. Each
 * onResume reloads the entries from DataSaveUtil.getHistory into the list. Tapping an entry stores
 * it in logic.currHistory and opens a centered popup with its time, participant count and phone
 * numbers. Start copies that entry into a new logic.meetingInfo, clears two meeting flags, opens
 * ConferenceActivity and finishes this screen, while Cancel only closes the popup.
 */
package com.privivex.android.umeeting.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privivex.android.net.HttpListener;
import com.privivex.android.umeeting.adapter.HistoryContentPopupListAdapter;
import com.privivex.android.umeeting.adapter.HistoryListAdapter;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.History;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PhoneInfo;
import com.privivex.android.util.TimeUtil;

import java.util.ArrayList;

public class HistoryActivity extends SuperActivity implements
		android.view.View.OnCreateContextMenuListener, HttpListener,
		AdapterView.OnItemClickListener {

	public ListView listHistory;
	/**
	 * This holds the array behind the current adapter, so the position in onItemClick indexes the
	 * same entries the list shows.
	 */
	private History[] histories;

	private ListView listViewHistoryContent;

	private Button buttonCancel;
	private Button buttonStart;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylist);
		listHistory = (ListView) findViewById(R.id.listhistory);
		
		initTitle();
	}

	private void initTitle() {
		initTitleBack();
		setTitleString("历史会议");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, picks up history saved while this
		// screen was in the background.
		initList();
	}

	public void initList() {

		histories = DataSaveUtil.getHistory(this);
		// With no saved history the list keeps whatever adapter it already had, or stays empty,
		// and no item listener is set.
		if (histories != null && histories.length > 0) {
			HistoryListAdapter adapter = new HistoryListAdapter(this, histories);
			listHistory.setAdapter(adapter);
			listHistory.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == listHistory) {
			logic.currHistory = histories[position];
			showContentPopup();
		}
	}

	private void showContentPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_history_content,
				null, true);
		TextView titleTime = (TextView) contentView
				.findViewById(R.id.textViewTitleTime);
		titleTime.setText(TimeUtil
				.formatHistoryName2(logic.currHistory.historyName));

		TextView num = (TextView) contentView.findViewById(R.id.textViewNum);
		// The count is the number of phone entries; three numbers show "3人".
		num.setText(logic.currHistory.phoneStr.length + "人");

		listViewHistoryContent = (ListView) contentView
				.findViewById(R.id.listViewHistoryContent);
		listViewHistoryContent.setSelector(android.R.color.transparent);
		HistoryContentPopupListAdapter adapter = new HistoryContentPopupListAdapter(
				this, logic.currHistory.phoneStr);
		listViewHistoryContent.setAdapter(adapter);
		initListViewHeightMaxFiveLine(listViewHistoryContent);

		buttonStart = (Button) contentView.findViewById(R.id.buttonStart);
		buttonStart.setOnClickListener(this);

		buttonCancel = (Button) contentView.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);

		// The popup is LogicData.WIDTH minus 40 pixels wide and focusable. A background drawable
		// is set because on older Android versions a PopupWindow without one does not close on an
		// outside touch or the back key.
		popupWindow = new PopupWindow(contentView, LogicData.WIDTH - 40,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(listHistory, Gravity.CENTER, 0, 0);
	}

	/**
	 * Sizes the list view to show at most five rows.
	 */
	public static void initListViewHeightMaxFiveLine(ListView listView) {
		// The height adds the measured heights of the first min(count, 5) rows, the dividers
		// between them and 5 extra pixels. For 8 rows of 40 px with 1 px dividers that gives 5*40
		// + 4*1 + 5 = 209. A missing or empty adapter collapses the list to height 0.
		int maxLine = 5;
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null || listAdapter.getCount() == 0) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = 0;
			listView.setLayoutParams(params);
			return;
		} else {
			int index = 0;
			int height = 0;
			int totalHeight = 0;
			if (listAdapter.getCount() <= maxLine) {
				maxLine = listAdapter.getCount();
			}
			for (index = 0; index < maxLine; index++) {
				View listItem = listAdapter.getView(index, null, listView);
				// Passing 0 for both specs means MeasureSpec.UNSPECIFIED with size 0, so each row
				// reports its natural height.
				listItem.measure(0, 0);
				height = listItem.getMeasuredHeight();
				totalHeight += height;
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = listView.getDividerHeight() * (maxLine - 1)
					+ totalHeight;
			params.height += 5;
			listView.setLayoutParams(params);
		}
	}

	private void initMeetingInfo(History history) {
		logic.meetingInfo = new MeetingInfo();
		logic.meetingInfo.setTitle(history.meetingTitle);
		logic.meetingInfo.setCall(history.hostTel);
		ArrayList<PhoneInfo> list = new ArrayList<PhoneInfo>();
		// nameStr and phoneStr are read in parallel by index; the loop length comes from nameStr,
		// so phoneStr has to be at least as long.
		for (int i = 0; i < history.nameStr.length; i++) {
			PhoneInfo phoneInfo = new PhoneInfo();
			phoneInfo.setName(history.nameStr[i]);
			phoneInfo.setPhone(history.phoneStr[i]);
			list.add(phoneInfo);
		}
		logic.meetingInfo.setList(list);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == buttonStart) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// This replaces logic.meetingInfo entirely with the history entry's title, host number
			// and members.
			initMeetingInfo(logic.currHistory);
			logic.isEditReserveMeeting = false;
			// opens on these members, not on a form cleared after an earlier start
			logic.isClearMeeting = false;
			changeActivity(ConferenceActivity.class);
			// Finishing this screen takes it off the back stack, so going back from the conference
			// does not return to the history list.
			finish();
		} else if (v == buttonCancel) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

}
