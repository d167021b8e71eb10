/*
 * Tests joining a meeting by password, binding a phone, and intercepting outgoing calls by driving
 * the real screens against the stub server that the base class starts. The helpers at the end talk
 * to that server directly over HTTP (post, startMeeting, runningMeeting, members). They set up or
 * read meeting state that the screens never show. outgoingCall and ring replay the system
 * broadcasts that the app's call handling listens to. Each test then waits on the main looper for
 * replies that arrive from the network thread.
 */
package com.privivex.android.umeeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.Response;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J14 join a meeting, J15 bind a phone, J22 call interception. */
public class AttendCallTest extends AppTestCase {
	/**
	 * Number dialled in the interception tests; it differs from USER, so it shows up as the second
	 * member of the meeting made from the call.
	 */
	private static final String CALLED = "13911112222";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void joinsOnTheDialInTabAndDialsTheBridge() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		// The meeting is created straight through the server, so a valid participant password
		// exists before the attend screen opens.
		String pwd = startMeeting();
		AttendMeetingActivity attend = openAttend(menu);
		// Selects the dial-in tab; the blank password is refused by the screen itself, which is
		// why the toast is read at once without waiting for the network.
		attend.findViewById(R.id.radioTab1).performClick();
		attend(attend, " ");
		assertEquals("会议密码不能为空", lastToast());
		joins(attend, pwd);
		Intent dial = shadowOf(attend).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// In the tel: URI the pound sign is percent-encoded as %23, while bridge below holds the
		// plain "#"; the password follows the number after a comma.
		assertEquals("tel:4008000000," + pwd + "%23", dial.getDataString());
		String bridge = "4008000000," + pwd + "#";
		// The app's own bridge call goes through the interception unchanged, so the ordered
		// broadcast ends with the same number as its result data.
		assertEquals(bridge, outgoingCall(bridge));

		// Reopening restores the last tab and password; clicking the field opens a dropdown whose
		// only entry is the one saved password.
		AttendMeetingActivity again = openAttend(menu);
		assertTrue(((RadioButton) again.findViewById(R.id.radioTab1)).isChecked());
		AutoCompleteTextView field = (AutoCompleteTextView) again.findViewById(R.id.editTextMeetingPassword);
		assertEquals(pwd, field.getText().toString());
		field.performClick();
		assertTrue(field.isPopupShowing());
		assertEquals(1, field.getAdapter().getCount());
		assertEquals(pwd, field.getAdapter().getItem(0));
	}

	@Test
	public void wrongPasswordIsRefusedAndHistoryKeepsFiveNewestFirst() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		// Seeds five saved passwords so that the next successful join has to drop one: the list
		// becomes the new password followed by p1 to p4, and p5 falls off.
		SPUtils.saveString(app, "attendPwd", "[\"p1\",\"p2\",\"p3\",\"p4\",\"p5\"]");
		String pwd = startMeeting();
		AttendMeetingActivity attend = openAttend(menu);
		attend.findViewById(R.id.radioTab1).performClick();
		attend(attend, "000000x");
		waitForToast("会议密码错误");
		// A refused password starts no dial intent; only the later join with the real password
		// reaches the history.
		assertNull(shadowOf(attend).getNextStartedActivity());
		joins(attend, pwd);
		assertEquals("[\"" + pwd + "\",\"p1\",\"p2\",\"p3\",\"p4\"]", SPUtils.readString(app, "attendPwd"));
	}

	@Test
	public void bindsAPhoneWhenJoiningOnTheMobileTab() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		String pwd = startMeeting();
		AttendMeetingActivity attend = openAttend(menu);
		// With no phone bound, the bound-phone row is hidden and a join on the default tab first
		// asks to bind, through a confirm screen.
		assertEquals(View.GONE, attend.findViewById(R.id.layoutBindedPhone).getVisibility());
		attend(attend, pwd);
		CommonConfirmDialogActivity confirm = next(attend, CommonConfirmDialogActivity.class);
		assertEquals(app.getString(R.string.bindPhoneInfo), ((TextView) confirm.findViewById(R.id.textViewContent)).getText().toString());
		confirm.findViewById(R.id.buttonOk).performClick();
		// Robolectric does not pass the confirm's result back on its own, so it is handed to
		// attend with the confirm's result code; attend then starts the bind screen.
		shadowOf(attend).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);
		final BindPhoneActivity bind = next(attend, BindPhoneActivity.class);

		String phone = "13912345678";
		((EditText) bind.findViewById(R.id.edtPhone)).setText(phone);
		bind.findViewById(R.id.btnGetCheckCode).performClick();
		final TextView getCode = (TextView) bind.findViewById(R.id.btnGetCheckCode);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After a code request the button counts down in its label, for example the label
				// text followed by "(59)"; matching "(5" plus one digit shows the countdown has
				// started and is still in its fifties.
				return getCode.getText().toString().matches(app.getString(R.string.getCheckCode) + "\\(5\\d\\)");
			}
		});
		assertFalse(getCode.isEnabled());
		String sms = server.lastSms(phone);
		((EditText) bind.findViewById(R.id.edtCheckCode)).setText(sms.substring(sms.length() - 6));
		bind.findViewById(R.id.btnConfirmBind).performClick();
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());
		assertEquals(phone, SPUtils.readString(app, "bindPhone"));

		AttendMeetingActivity again = openAttend(menu);
		assertEquals(View.VISIBLE, again.findViewById(R.id.layoutBindedPhone).getVisibility());
		assertEquals(phone, ((EditText) again.findViewById(R.id.edtBindedPhone)).getText().toString());
		// With a phone bound, a join dials nothing: the server calls the bound phone into the
		// meeting instead, and this is checked by scanning the member list for that number.
		joins(again, pwd);
		assertNull(shadowOf(again).getNextStartedActivity());
		boolean joined = false;
		for (PersonInfo p : members(runningMeeting()))
			joined |= p.getPhone().equals(phone);
		assertTrue(joined);
	}

	@Test
	public void bindingChecksItsFieldsAndTheCode() throws Exception {
		// Built alone without a login; an empty phone and an empty code are both refused locally,
		// before any request.
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		bind.findViewById(R.id.btnGetCheckCode).performClick();
		assertEquals("请输入电话号", lastToast());
		((EditText) bind.findViewById(R.id.edtPhone)).setText("13912345678");
		bind.findViewById(R.id.btnConfirmBind).performClick();
		assertEquals("验证码不能为空", lastToast());
		bind.findViewById(R.id.btnGetCheckCode).performClick();
		// A code is requested first so the server has one to compare against; a wrong code keeps
		// the screen open and stores no bound phone.
		waitForToast("操作成功");
		((EditText) bind.findViewById(R.id.edtCheckCode)).setText("000000x");
		bind.findViewById(R.id.btnConfirmBind).performClick();
		waitForToast("验证码错误");
		assertFalse(bind.isFinishing());
		assertEquals("", SPUtils.readString(app, "bindPhone"));
	}

	@Test
	public void interceptedCallBecomesAMeetingAndTheBridgeCallIsAnswered() throws Exception {
		launchLoggedIn();
		// Registers a 60000 ms media entry for the app's raw music resource so the shadow player
		// can prepare and start it; the create listener below captures the player the app makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.music),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) {
				player[0] = p;
			}
		});
		// Null means the app cancelled the call, clearing the broadcast's result data, and opened
		// CallDialogActivity from the application with the number in the "phone" extra.
		assertNull(outgoingCall(CALLED));
		Intent held = shadowOf(app).getNextStartedActivity();
		assertEquals(CallDialogActivity.class.getName(), held.getComponent().getClassName());
		assertEquals(CALLED, held.getStringExtra("phone"));
		final CallDialogActivity dialog = Robolectric.buildActivity(CallDialogActivity.class, held).setup().get();
		((CheckBox) dialog.findViewById(R.id.checkBoxRemember)).performClick();
		ListView list = (ListView) dialog.findViewById(R.id.listCallDialogType);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The call has become a meeting once auto answer is armed, the hold music plays, and
		// exactly one notification is shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logic().isAutoAnswer && player[0] != null && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED
						&& shadowOf(nm).size() == 1;
			}
		});
		assertEquals(R.raw.music, shadowOf(player[0]).getSourceResId());
		ArrayList<PersonInfo> members = members(runningMeeting());
		assertEquals(USER, members.get(0).getPhone());
		assertEquals(CALLED, members.get(1).getPhone());

		TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
		// Registers an incoming call with the telecom shadow so that there is a ringing call for
		// the app to act on when ring() fires.
		telecom.addNewIncomingCall(new PhoneAccountHandle(new ComponentName("com.android.phone", "TelephonyConnectionService"), "sim"), null);
		ring();
		assertFalse(shadowOf(telecom).isRinging());
		// After the bridge call is handled, the dialog finishes, the notification is cleared and
		// the process is killed; ShadowProcess only records the kill, so the test keeps running.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isFinishing() && shadowOf(nm).size() == 0 && ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		assertTrue(app.getSharedPreferences("umeeting", 0).getBoolean("isRemember", false));
		assertEquals(0, app.getSharedPreferences("umeeting", 0).getInt("callType", -1));

		// remembered: the next call goes straight to a meeting, whose call is answered in turn
		assertNull(outgoingCall("13922223333"));
		// With remember set, the dialog still starts but picks the meeting itself; the wait ends
		// when the new meeting's second member is the new number.
		final CallDialogActivity remembered = Robolectric.buildActivity(CallDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return logic().isAutoAnswer && members(runningMeeting()).get(1).getPhone().equals("13922223333");
			}
		});
		ring();
		assertFalse(logic().isAutoAnswer);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remembered.isFinishing();
			}
		});
	}

	/** The password was changed on another phone, so the server refuses the meeting: its message shows, no answer is awaited. */
	@Test
	public void refusedMeetingShowsTheServersMessage() throws Exception {
		launchLoggedIn();
		post(RequestArgument.getModifyPwd(new UserInfo(USER, PWD), "654321"));
		assertNull(outgoingCall(CALLED));
		CallDialogActivity dialog = Robolectric.buildActivity(CallDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.listCallDialogType);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The server's refusal appears as an alert dialog; after it no auto answer is armed, no
		// notification is posted and the dialog stays open.
		waitFor(() -> "用户名或密码错误".equals(lastDialog()));
		assertFalse(logic().isAutoAnswer);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertFalse(dialog.isFinishing());
	}

	@Test
	public void callPassesWhenLoggedOutOrInterceptionIsOff() throws Exception {
		// With no saved user the launcher goes to UsualActivity, and the call passes untouched
		// without a dialog.
		next(launch(), UsualActivity.class);
		assertEquals(CALLED, outgoingCall(CALLED));
		assertNull(shadowOf(app).getNextStartedActivity());
		server.addAccount(USER, PWD);
		DataSaveUtil.saveUser(app, USER, PWD);
		// Turning off "intercept" in the "umeeting" preferences lets calls through even though a
		// user is now saved.
		app.getSharedPreferences("umeeting", 0).edit().putBoolean("intercept", false).commit();
		assertEquals(CALLED, outgoingCall(CALLED));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void rememberedDirectCallDialsItselfAndIsLetThrough() throws Exception {
		launchLoggedIn();
		assertNull(outgoingCall(CALLED));
		CallDialogActivity dialog = Robolectric.buildActivity(CallDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((CheckBox) dialog.findViewById(R.id.checkBoxRemember)).performClick();
		ListView list = (ListView) dialog.findViewById(R.id.listCallDialogType);
		// Row 1 is the direct-call choice: the dialog places the call to the number itself and
		// finishes.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent call = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + CALLED, call.getDataString());
		assertTrue(dialog.isFinishing());
		// That self-placed call is let through once and isDirectCall is cleared afterwards;
		// because the choice was remembered, a later call to another number also passes with no
		// dialog.
		assertEquals(CALLED, outgoingCall(CALLED));
		assertFalse(LogicData.isDirectCall);
		assertEquals("13922223333", outgoingCall("13922223333"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private AttendMeetingActivity openAttend(MainMenuActivity menu) throws Exception {
		menu.findViewById(R.id.item1).performClick();
		return next(menu, AttendMeetingActivity.class);
	}

	private void attend(AttendMeetingActivity attend, String pwd) {
		((EditText) attend.findViewById(R.id.editTextMeetingPassword)).setText(pwd);
		attend.findViewById(R.id.btnAttendMeeting).performClick();
	}

	/** The server's answer is toasted after the screen's own. */
	private void joins(AttendMeetingActivity attend, String pwd) throws Exception {
		attend(attend, pwd);
		waitForToast("操作成功");
		assertTrue(ShadowToast.showedCustomToast("加入会议成功", R.id.textViewContent));
	}

	/** From an idle phone, the system's ordered NEW_OUTGOING_CALL broadcast; returns the number it finally dials (null: cancelled). */
	private String outgoingCall(String number) {
		// The phone is put in the idle state first; "none" tells apart a final receiver that never
		// ran from one that saw null result data.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		final String[] dialled = { "none" };
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				dialled[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Idling runs the ordered broadcast: the app's receivers see it first, then the final
		// receiver reads the result data, which starts as the number itself.
		shadowOf(Looper.getMainLooper()).idle();
		return dialled[0];
	}

	/** The bridge's call rings: the phone state changes and PHONE_STATE is broadcast. */
	private void ring() {
		// The call state is set before the broadcast, so a receiver that reads the state from
		// TelephonyManager sees it ringing too.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A meeting USER starts through the server's protocol; returns its participant password. */
	private String startMeeting() throws Exception {
		MeetingInfo m = new MeetingInfo();
		m.setPhone("13700000001,");
		m.setAddress(",");
		post(RequestArgument.getConference(new UserInfo(USER, PWD), m));
		return runningMeeting().getMeetpwd();
	}

	private MeetingInfo runningMeeting() throws Exception {
		ArrayList<MeetingInfo> list = Response.parseMeetingList(post(RequestArgument.getMeetingList(new UserInfo(USER, PWD)))).getList();
		// Takes the last meeting in the server's list as the latest started; an empty list throws
		// instead of returning null.
		return list.get(list.size() - 1);
	}

	private ArrayList<PersonInfo> members(MeetingInfo m) throws Exception {
		return Response.parseMeetingStatus(post(RequestArgument.getMeetingStatus(new UserInfo(USER, PWD), m))).getList();
	}

	private String post(byte[] body) throws Exception {
		// Posts raw request bytes to HttpThread.SERVER, the same address the app uses; the "\\A"
		// delimiter makes Scanner return the whole reply as one token.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + HttpThread.SERVER).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body);
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
