/*
 * Tests starting, booking, controlling and listing meetings end to end through the app's screens
 * against the stub server. Static helpers find lists and rows, read the numbers a list shows, and
 * pass results from child to parent screens by hand, since Robolectric does not deliver them.
 * conference, start, control and meeting chain from the main menu to a live control screen whose
 * member list has settled. Every control screen built goes into polling, and stopPolling destroys
 * them after each test so their background polling ends. The last test checks the group store
 * directly, without screens.
 */
package com.privivex.android.umeeting.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.privivex.android.umeeting.adapter.MeetingControlListAdapter;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.Group;
import com.privivex.android.umeeting.model.History;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.PhoneInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs J7-J13: start, settings and booking, control, meeting lists and info, booked meetings, history. */
public class MeetingTest extends AppTestCase {
	/**
	 * All four numbers are eleven digits long, unlike the short number that
	 * onlyAFailedCallCanBeDeleted uses to get a failed call.
	 */
	static final String P1 = "13900000001", P2 = "13900000002", P3 = "13900000003", P4 = "13900000004";
	private final List<ActivityController<?>> polling = new ArrayList<ActivityController<?>>();

	/** Control screens poll the server on their own thread until they are destroyed. */
	@After
	public void stopPolling() {
		// Steps through pause, stop and destroy in lifecycle order, since a controller is driven
		// one state at a time.
		for (ActivityController<?> c : polling)
			c.pause().stop().destroy();
	}

	static ListView list(Object in, int id) {
		return (ListView) find(in, id);
	}

	/** The numbers of the rows the list shows. */
	static List<String> numbers(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Rows are PhoneInfo, PersonInfo or plain strings depending on the screen; any other
			// row type fails with a ClassCastException.
			l.add(o instanceof PhoneInfo ? ((PhoneInfo) o).getPhone() : o instanceof PersonInfo ? ((PersonInfo) o).getPhone() : (String) o);
		}
		return l;
	}

	static void add(Activity a, String phone) {
		type(a, R.id.editTextPhone, phone);
		// Both the conference and the control screens have these ids, so the same helper adds
		// members on either.
		click(a, R.id.imageViewAddPhone);
	}

	/** The conference screen from the main menu's first tile. */
	ConferenceActivity conference(MainMenuActivity menu) throws Exception {
		click(menu, R.id.item0);
		return next(menu, ConferenceActivity.class);
	}

	/** Starts the meeting on the screen and opens the control screen that it starts. */
	MeetingControlActivity start(ConferenceActivity conf) throws Exception {
		click(conf, R.id.btnOk);
		return control(conf);
	}

	MeetingControlActivity control(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		// Works like next() but keeps the controller, so that stopPolling can destroy this screen
		// later.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(MeetingControlActivity.class.getName(), started[0].getComponent().getClassName());
		ActivityController<MeetingControlActivity> c = Robolectric.buildActivity(MeetingControlActivity.class, started[0]);
		polling.add(c);
		return c.setup().get();
	}

	/** A meeting started with these numbers, on its control screen once every member is in. */
	MeetingControlActivity meeting(String... phones) throws Exception {
		ConferenceActivity conf = conference(launchLoggedIn());
		for (String p : phones)
			add(conf, p);
		final ListView m = members(start(conf));
		// For example, meeting(P1, P2) waits for three rows, USER plus the two added, with USER's
		// callstate at 1; the activity is recovered from the list's context.
		waitFor(() -> m.getAdapter() != null && m.getAdapter().getCount() == phones.length + 1
				&& member(m, USER).getCallstate() == 1);
		return (MeetingControlActivity) m.getContext();
	}

	static ListView members(MeetingControlActivity c) {
		return list(c, R.id.listMeetingMember);
	}

	static PersonInfo member(ListView m, String phone) {
		// A number that is not shown gives index -1 and getItem then fails, so callers wait until
		// the number appears.
		return (PersonInfo) m.getAdapter().getItem(numbers(m).indexOf(phone));
	}

	/** The member's row as the list shows it. */
	static View row(ListView m, String phone) {
		// Builds a fresh row view from the adapter rather than the one on screen; the tests click
		// on this view, and its labels reflect the current item.
		return m.getAdapter().getView(numbers(m).indexOf(phone), null, m);
	}

	/** Hands the result of a finished child screen back to the screen that started it. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Robolectric matches this request intent against the parent's started activities to find
		// the request code, so it names the child's class.
		shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static View popup() {
		// The newest popup the application has shown; asserting it is showing keeps a closed popup
		// from being read.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	/** Sets the pickers to c and confirms. */
	static void pick(SelectTimeActivity time, Calendar c) {
		((DatePicker) find(time, R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		TimePicker t = (TimePicker) find(time, R.id.timePicker);
		// Hour and minute are set separately from the date; buttonOk then checks the combined time
		// on the time screen.
		t.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		t.setCurrentMinute(c.get(Calendar.MINUTE));
		click(time, R.id.buttonOk);
	}

	/** Books a call-out meeting for this time tomorrow through the settings screen; returns its time. */
	String book(ConferenceActivity conf, String title, String... phones) throws Exception {
		for (String p : phones)
			add(conf, p);
		click(conf, R.id.buttonSetting);
		ConferenceSettingActivity set = next(conf, ConferenceSettingActivity.class);
		type(set, R.id.editTextTitle, title);
		click(set, R.id.radioMeetingType1);
		click(set, R.id.checkBoxReserveMeeting);
		click(set, R.id.buttonReserveTime);
		SelectTimeActivity time = next(set, SelectTimeActivity.class);
		// Tomorrow at the current time, comfortably past the five-minute rule that a pick of "now"
		// breaks.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		pick(time, c);
		back(set, time);
		click(set, R.id.buttonOk);
		back(conf, set);
		click(conf, R.id.btnOk);
		waitForToast("预约成功");
		// %tF gives year-month-day and %<tR reuses the same calendar for hour:minute; the seconds
		// are always written as 00, matching what the screen shows.
		return String.format("%tF %<tR:00", c);
	}

	/** Import from the address book is AddressBookTest's (selectModeHandsTheTickedPeopleBackToTheMeeting). */
	@Test
	public void startMeetingAddsDeletesAndSavesHistory() throws Exception {
		ConferenceActivity conf = conference(launchLoggedIn());
		ListView lv = list(conf, R.id.listViewPhone);
		assertEquals(asList(USER), numbers(lv));
		add(conf, P1);
		add(conf, P2);
		add(conf, P3);
		// Rows are USER, P1, P2, P3 at this point, so row 2 deletes P2.
		click(lv.getAdapter().getView(2, null, lv), R.id.buttonDel);
		assertEquals(asList(USER, P1, P3), numbers(lv));

		final ListView m = members(start(conf));
		// The server gives the first meeting the id "1".
		assertEquals("1", logic().currMeeting.getId());
		// Starting a meeting saves a history entry with the numbers in list order.
		History[] h = DataSaveUtil.getHistory(conf);
		assertEquals(1, h.length);
		assertEquals(asList(USER, P1, P3), asList(h[0].phoneStr));
		waitFor(() -> m.getAdapter() != null);
		assertEquals(asList(USER, P1, P3), numbers(m));
	}

	@Test
	public void numbersMustBeNewAndNonEmptyAndOneIsNeeded() throws Exception {
		ConferenceActivity conf = conference(launchLoggedIn());
		click(conf, R.id.btnOk);
		// An empty list refuses the start; then a blank number is refused, while duplicates and
		// USER are dropped without a row, and the field is cleared after each add.
		assertEquals("请添加联系人", lastToast());
		add(conf, " ");
		assertEquals("号码不能为空", lastToast());
		add(conf, P1);
		add(conf, P1);
		add(conf, USER);
		assertEquals(asList(USER, P1), numbers(list(conf, R.id.listViewPhone)));
		assertEquals("", text(conf, R.id.editTextPhone));
	}

	@Test
	public void bookingNeedsAChairAndATimeFiveMinutesAhead() throws Exception {
		ConferenceActivity conf = conference(launchLoggedIn());
		add(conf, P1);
		click(conf, R.id.buttonSetting);
		ConferenceSettingActivity set = next(conf, ConferenceSettingActivity.class);
		type(set, R.id.editTextTitle, "周会");
		// Clears the chair field so that the settings screen refuses to confirm.
		type(set, R.id.editTextChairPhone, "");
		click(set, R.id.buttonOk);
		assertEquals("主持人号码不能为空", lastToast());
		type(set, R.id.editTextChairPhone, P2);
		click(set, R.id.checkBoxRecord);
		click(set, R.id.checkBoxSmsNotication);
		click(set, R.id.checkBoxReserveMeeting);
		assertEquals(View.VISIBLE, find(set, R.id.layoutReserve).getVisibility());
		click(set, R.id.buttonOk);
		assertEquals("请选择预约时间", lastToast());

		click(set, R.id.buttonReserveTime);
		SelectTimeActivity time = next(set, SelectTimeActivity.class);
		Calendar c = Calendar.getInstance();
		// Picking the current time breaks the five-minute rule: the screen toasts and stays open,
		// and only the pick for tomorrow is accepted.
		pick(time, c);
		assertEquals("预约时间必须比当前时间延后5分钟以上!", lastToast());
		assertFalse(time.isFinishing());
		c.add(Calendar.DATE, 1);
		pick(time, c);
		back(set, time);
		String when = String.format("%tF %<tR:00", c);
		assertEquals(when, text(set, R.id.buttonReserveTime));
		click(set, R.id.buttonOk);
		back(conf, set);
		// After the settings, the chair P2 heads the list and USER, no longer the chair, is left
		// out.
		assertEquals(asList(P2, P1), numbers(list(conf, R.id.listViewPhone)));
		// Ticking the record box sets the meeting's record flag to 1.
		assertEquals(1, logic().meetingInfo.getRecflag());

		click(conf, R.id.btnOk);
		waitForToast("预约成功");
		// A booking toasts and saves history, but it opens no control screen; the SMS box makes
		// the server text the title to P1.
		assertNull(shadowOf(conf).getNextStartedActivity());
		History h = DataSaveUtil.getHistory(conf)[0];
		assertEquals(when + " 周会 " + P2, h.historyName + " " + h.meetingTitle + " " + h.hostTel);
		assertTrue(server.lastSms(P1).contains("周会"));
	}

	@Test
	public void memberCommandsShowInTheMemberList() throws Exception {
		// Seeds one address-book contact holding P4 for the import step below.
		AddressBookTest.contacts(new String[] { "李四", P4, "li si" });
		final MeetingControlActivity c = meeting(P1, P2);
		final ListView m = members(c);
		// P1's first button flips from hang-up to redial as callstate goes 1 to 2, and back when
		// the redial brings it to 1.
		assertEquals("挂断", text(row(m, P1), R.id.buttonControl0));
		click(row(m, P1), R.id.buttonControl0);
		waitFor(() -> member(m, P1).getCallstate() == 2);
		assertEquals("重呼", text(row(m, P1), R.id.buttonControl0));
		click(row(m, P1), R.id.buttonControl0);
		waitFor(() -> member(m, P1).getCallstate() == 1);

		// P2's second button gags it: speakstate 2 shows the gag note and the button turns to lift
		// the gag; a second click restores speakstate 1.
		click(row(m, P2), R.id.buttonControl1);
		waitFor(() -> member(m, P2).getSpeakstate() == 2);
		assertEquals(View.VISIBLE, find(row(m, P2), R.id.textViewGagInfo).getVisibility());
		assertEquals("解禁", text(row(m, P2), R.id.buttonControl1));
		click(row(m, P2), R.id.buttonControl1);
		waitFor(() -> member(m, P2).getSpeakstate() == 1);

		// Adding a number that is already in the meeting is refused by the server with a toast.
		add(c, P1);
		waitForToast("该号码已在会议中");
		// the import popup opens the address book in select mode; the ticked contact is called in,
		// and the refused add leaves no row of its own
		click(c, R.id.btnImport);
		list(popup(), R.id.listViewImport).performItemClick(null, 0, 0);
		AddressBookActivity book = next(c, AddressBookActivity.class);
		list(book, R.id.listAddressBook).performItemClick(null, 0, 0);
		click(book, R.id.buttonAdd);
		back(c, book);
		waitFor(() -> {
			// The assertion runs on every poll, so a duplicate P1 row at any moment fails the
			// test, not just at the end.
			assertEquals(numbers(m).indexOf(P1), numbers(m).lastIndexOf(P1));
			return numbers(m).contains(P4);
		});
		assertEquals("李四", member(m, P4).getName());
		add(c, P3);
		waitFor(() -> numbers(m).contains(P3));

		// Ending the meeting finishes the screen and marks the current meeting as deleted.
		click(c, R.id.buttonEnd);
		waitFor(() -> c.isFinishing());
		assertTrue(logic().isDeleteCurrMeeting);
	}

	/** The stand-in server fails a call to a number of fewer than five digits. */
	@Test
	public void onlyAFailedCallCanBeDeleted() throws Exception {
		MeetingControlActivity c = meeting(P1, "123");
		final ListView m = members(c);
		// A failed call has callstate 3 and offers redial and delete, while the connected P1
		// offers gag instead of delete.
		assertEquals(3, member(m, "123").getCallstate());
		assertEquals("重呼", text(row(m, "123"), R.id.buttonControl0));
		assertEquals("删除", text(row(m, "123"), R.id.buttonControl1));
		assertEquals("禁言", text(row(m, P1), R.id.buttonControl1));
		click(row(m, "123"), R.id.buttonControl1);
		waitFor(() -> !numbers(m).contains("123"));
		// a hang-up refreshes the list from the server, which no longer has the deleted member
		click(row(m, P1), R.id.buttonControl0);
		waitFor(() -> member(m, P1).getCallstate() == 2);
		// The hang-up refresh shows only USER and P1, so the deleted member stays gone.
		assertEquals(asList(USER, P1), numbers(m));
	}

	@Test
	public void controlPopupCommandsShowInTheMemberList() throws Exception {
		MeetingControlActivity c = meeting(P1, P2);
		final ListView m = members(c);
		// all gagged (row 1), all speak (row 0), then the four commands that only the voice bridge shows
		for (int row : new int[] { 1, 0, 2, 3, 4, 5 }) {
			click(c, R.id.buttonSetting);
			ListView lv = list(popup(), R.id.listViewControl);
			assertEquals(6, lv.getAdapter().getCount());
			// The toast count is taken before the click, so each round waits for a new toast even
			// when its text repeats.
			final int toasts = ShadowToast.shownToastCount();
			click(lv.getAdapter().getView(row, null, lv), R.id.textViewName);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("操作成功", lastToast());
			final int speak = row == 1 ? 2 : 1;
			waitFor(() -> member(m, P1).getSpeakstate() == speak && member(m, P2).getSpeakstate() == speak);
			assertEquals(1, member(m, USER).getSpeakstate());
		}
	}

	@Test
	public void meetingEndsByItselfOnceEveryoneHasLeft() throws Exception {
		final MeetingControlActivity c = meeting(P1);
		final ListView m = members(c);
		click(row(m, P1), R.id.buttonControl0);
		waitFor(() -> member(m, P1).getCallstate() == 2);
		assertFalse(c.isFinishing());
		// Hanging up USER as well leaves no one in the meeting, and the screen then finishes on
		// its own.
		click(row(m, USER), R.id.buttonControl0);
		waitFor(() -> c.isFinishing());
		assertTrue(logic().isDeleteCurrMeeting);
	}

	@Test
	public void memberButtonsFollowCallAndSpeakState() throws Exception {
		MeetingControlActivity c = meeting(P1);
		// Four fake members with callstate 0 to 3, where only callstate 1 is gagged, show how each
		// state sets the two buttons; an empty name shows the generic participant label.
		ArrayList<PersonInfo> states = new ArrayList<PersonInfo>();
		for (int i = 0; i < 4; i++) {
			PersonInfo p = new PersonInfo();
			p.setName("");
			p.setPhone("" + i);
			p.setCallstate(i);
			p.setSpeakstate(i == 1 ? 2 : 1);
			states.add(p);
		}
		MeetingControlListAdapter a = new MeetingControlListAdapter(c, states);
		String[] buttons = { "呼叫中禁言", "挂断解禁", "重呼禁言", "重呼删除" };
		for (int i = 0; i < 4; i++) {
			View v = a.getView(i, null, members(c));
			assertEquals(buttons[i], text(v, R.id.buttonControl0) + text(v, R.id.buttonControl1));
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, find(v, R.id.textViewGagInfo).getVisibility());
			assertEquals("参会人", text(v, R.id.textViewName));
		}
	}

	/** Meeting management from the screen's bottom bar. */
	MeetingManageActivity manage(Activity from) throws Exception {
		// The bottom-bar tile that opens meeting management; both the conference and the
		// management screens use this id.
		click(from, R.id.relativeLayout102);
		return next(from, MeetingManageActivity.class);
	}

	/** The booked meetings, once loaded. */
	ReserveMeetingListActivity reserveList(MeetingManageActivity manage) throws Exception {
		// Item 1 of the management list opens booked meetings, item 0 the running-meeting list.
		list(manage, R.id.listMeetingManage).performItemClick(null, 1, 1);
		ReserveMeetingListActivity list = next(manage, ReserveMeetingListActivity.class);
		final ListView lv = list(list, R.id.listMeeting);
		waitFor(() -> lv.getAdapter() != null);
		return list;
	}

	@Test
	public void meetingListOpensControlWhenRunningElseTheInfoScreen() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		ConferenceActivity conf = conference(menu);
		add(conf, P1);
		final ListView running = members(start(conf));
		waitFor(() -> running.getAdapter() != null);
		// A second meeting is started but not waited on, so it is still calling out;
		// peekNextStartedActivity leaves the intent for later calls.
		final ConferenceActivity calling = conference(menu);
		add(calling, P2);
		click(calling, R.id.btnOk);
		waitFor(() -> shadowOf(calling).peekNextStartedActivity() != null);

		click(menu, R.id.item2);
		MeetingManageActivity manage = next(menu, MeetingManageActivity.class);
		list(manage, R.id.listMeetingManage).performItemClick(null, 0, 0);
		MeetingListActivity list = next(manage, MeetingListActivity.class);
		final ListView lv = list(list, R.id.listMeeting);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("会议2", text(lv.getAdapter().getView(1, null, lv), R.id.textViewName));
		// Row 0 is the connected first meeting and opens its control screen; row 1, still calling
		// out, opens the info screen instead.
		lv.performItemClick(null, 0, 0);
		control(list);
		assertEquals("1", logic().currMeeting.getId());
		lv.performItemClick(null, 1, 1);
		MeetingInfoActivity info = next(list, MeetingInfoActivity.class);
		assertEquals("会议状态：会议正外呼", text(info, R.id.textViewMeetingStatus));
		assertEquals("会议主题：", text(info, R.id.textViewMeetingTitle));
		assertTrue(text(info, R.id.textViewMeetingTime).matches("会议时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void editedBookingKeepsItsTypeAndTakesTheNewMember() throws Exception {
		ConferenceActivity conf = conference(launchLoggedIn());
		book(conf, "周会", P1);
		MeetingManageActivity manage = manage(conf);
		ReserveMeetingListActivity list = reserveList(manage);
		ListView lv = list(list, R.id.listMeeting);
		View row = lv.getAdapter().getView(0, null, lv);
		// The booking shows as call-out; editing opens the conference screen in booking mode with
		// the stored numbers.
		assertEquals("周会 呼出会议", text(row, R.id.textViewName) + " " + text(row, R.id.textViewType));
		click(row, R.id.btnEdit);
		ConferenceActivity edit = next(list, ConferenceActivity.class);
		assertEquals("确定预约", text(edit, R.id.btnOk));
		assertEquals(asList(USER, P1), numbers(list(edit, R.id.listViewPhone)));
		add(edit, P2);
		click(edit, R.id.btnOk);
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());

		lv.performItemClick(null, 0, 0);
		final ReserveMeetingContentActivity content = next(list, ReserveMeetingContentActivity.class);
		// Three people counts USER plus P1 and P2, though the content list shows only the two
		// added numbers; the edit kept the call-out type.
		waitFor(() -> text(content, R.id.textViewMeetNum).equals("3人"));
		assertEquals("呼出会议", text(content, R.id.textViewMeetingType));
		assertEquals(asList(P1, P2), numbers(list(content, R.id.listViewPhone)));
		// From management, a new conference screen opens in start mode rather than booking mode.
		click(manage, R.id.relativeLayout101);
		assertEquals("开始会议", text(next(manage, ConferenceActivity.class), R.id.btnOk));
	}

	@Test
	public void bookingIsCancelledOnlyAfterTheConfirm() throws Exception {
		ConferenceActivity conf = conference(launchLoggedIn());
		book(conf, "周会", P1);
		MeetingManageActivity manage = manage(conf);
		ReserveMeetingListActivity list = null;
		// Round 0 dismisses the confirm and round 1 accepts it; each round reopens the list and
		// first expects one booking, which proves the dismissed cancel kept it.
		for (int confirm = 0; confirm < 2; confirm++) {
			list = reserveList(manage);
			ListView lv = list(list, R.id.listMeeting);
			assertEquals(1, lv.getAdapter().getCount());
			click(lv.getAdapter().getView(0, null, lv), R.id.btnCancel);
			CommonConfirmDialogActivity dialog = next(list, CommonConfirmDialogActivity.class);
			assertEquals("确定要取消\"周会\"吗？", text(dialog, R.id.textViewContent));
			click(dialog, confirm == 0 ? R.id.buttonCancel : R.id.buttonOk);
			back(list, dialog);
		}
		final ListView lv = list(list, R.id.listMeeting);
		// The list from the accepted round empties once the server confirms the cancel, and a
		// freshly loaded list is empty too.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, list(reserveList(manage), R.id.listMeeting).getAdapter().getCount());
	}

	@Test
	public void bookedMeetingDetailsAndRenotice() throws Exception {
		ConferenceActivity conf = conference(launchLoggedIn());
		String when = book(conf, "周会", P1, P2);
		ReserveMeetingListActivity list = reserveList(manage(conf));
		list(list, R.id.listMeeting).performItemClick(null, 0, 0);
		final ReserveMeetingContentActivity content = next(list, ReserveMeetingContentActivity.class);
		waitFor(() -> text(content, R.id.textViewMeetNum).equals("3人"));
		assertEquals("周会 " + when + " " + USER, text(content, R.id.textViewMeetingTitle) + " "
				+ text(content, R.id.textViewMeetingTime) + " " + text(content, R.id.textViewChairPerson));
		String pwd = text(content, R.id.textViewMeetpwd);
		assertEquals(6, pwd.length());
		// The booking sent no SMS because its box was not ticked; the re-notice then texts the
		// six-character password to every member and the chair.
		assertNull(server.lastSms(P1));
		click(content, R.id.btnReNotice);
		waitForToast("操作成功");
		for (String p : asList(P1, P2, USER))
			assertTrue(server.lastSms(p).contains(pwd));
	}

	@Test
	public void historyNewestFirstStartsTheMeetingAgain() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		final ConferenceActivity conf = conference(menu);
		add(conf, P1);
		click(conf, R.id.btnOk);
		waitFor(() -> shadowOf(conf).peekNextStartedActivity() != null);
		book(conference(menu), "周会", P2, P3);

		// History is newest first: the booking made second sits in row 0 with three people, and
		// the meeting started first sits in row 1 with two.
		click(menu, R.id.item3);
		HistoryActivity history = next(menu, HistoryActivity.class);
		ListView lv = list(history, R.id.listhistory);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("周会 3人", text(first, R.id.textViewMeetingTitle) + " " + text(first, R.id.textViewNum));
		lv.performItemClick(null, 1, 1);
		assertEquals("2人", text(popup(), R.id.textViewNum));
		assertEquals(asList(USER, P1), numbers(list(popup(), R.id.listViewHistoryContent)));
		click(popup(), R.id.buttonStart);
		ConferenceActivity again = next(history, ConferenceActivity.class);
		assertEquals(asList(USER, P1), numbers(list(again, R.id.listViewPhone)));
		assertEquals("开始会议", text(again, R.id.btnOk));
	}

	@Test
	public void groupStoreAddsModifiesAndDeletes() {
		Context c = RuntimeEnvironment.getApplication();
		// With nothing stored the group store gives null, not an empty array.
		assertNull(DataSaveUtil.getGroup(c));
		DataSaveUtil.addGroup(c, new Group("家人", new String[] { "张三" }, new String[] { P1 }));
		DataSaveUtil.addGroup(c, new Group("同事", new String[] { "李四", "王五" }, new String[] { P2, P3 }));
		Group[] g = DataSaveUtil.getGroup(c);
		assertEquals(2, g.length);
		assertEquals("同事 2", g[1].groupName + " " + g[1].num);
		assertEquals(asList(P2, P3), asList(g[1].phoneStr));
		g[0].groupName = "亲人";
		// The renamed first group is written back, the second is deleted, and a reload shows only
		// the renamed group with its name and number intact.
		DataSaveUtil.modifyGroup(c, g[0]);
		DataSaveUtil.delGroup(c, g[1]);
		g = DataSaveUtil.getGroup(c);
		assertEquals(1, g.length);
		assertEquals("亲人 张三 " + P1, g[0].groupName + " " + g[0].nameStr[0] + " " + g[0].phoneStr[0]);
	}
}
