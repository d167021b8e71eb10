/*
 * Robolectric tests that drive the main menu, the More list, account management, password and
 * chair-number settings, feedback and the content screens against the StubServer held in the
 * inherited server field. Each test starts from a logged-in main menu and taps views or list rows
 * by adapter position. It then checks which activity was started, which dialog or toast appeared,
 * and what the server, the address-book cache or the shared preferences now hold. Server replies
 * arrive asynchronously, so results are polled with waitFor or waitForToast. The row indexes are
 * fixed positions in the More and account-manage lists, so reordering either list means changing
 * the numbers here.
 */
package com.privivex.android.umeeting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The double-Back tests depend on real elapsed time, so their sleeps cannot be replaced by looper
 * idling.
 */
public class MenuAccountTest extends AppTestCase {

	/** Taps row {@code position} of the list with this id. */
	private static void row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// No row view is passed and the position doubles as the row id, so this only suits item
		// listeners that read the position or id and ignore the view.
		list.performItemClick(null, position, position);
	}

	/** The row view of an adapter position, as the list shows it. */
	private static View rowView(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// No convertView is passed, so each call builds a fresh row from the adapter's current
		// data; waitFor lambdas can therefore call it repeatedly to watch a row change.
		return list.getAdapter().getView(position, null, list);
	}

	private String started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so successive calls read
		// successive launches; if nothing was started it returns null and getComponent throws a
		// NullPointerException.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps the positive button of the latest AlertDialog; its listener runs from the looper. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in, taps the item5 tile and returns the More screen it opened.
	 */
	private MoreActivity more() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		click(menu, R.id.item5);
		return next(menu, MoreActivity.class);
	}

	/** A newer version on the server, More's update row tapped, the SD card in: returns at the confirm. */
	private void askUpdate(MoreActivity more) throws Exception {
		// One version above StubServer.CURRENT_VERSION, so the update check reports that an update
		// exists.
		server.setLatestVersion(StubServer.CURRENT_VERSION + 1);
		row(more, R.id.listMore, 5);
		// The prompt appears only after the server's reply, which comes from another thread, so it
		// is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastDialog() != null;
			}
		});
		assertEquals(more.getString(R.string.updateInfo), lastDialog());
		// Storage is mounted here, before any caller confirms, so the download that the confirm
		// starts finds the card present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void mainMenuShowsBalanceOpensEveryScreenAndQuitsOnSecondBack() throws Exception {
		final MainMenuActivity menu = launchLoggedIn();
		// The balance layout is made visible only once the balance reply has been shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return menu.findViewById(R.id.layoutBalance).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("5.00元", text(menu, R.id.textViewBalance));
		click(menu, R.id.layoutBalance);
		assertEquals(PayMainActivity.class.getName(), started(menu));

		// tiles and screens are parallel arrays, so tile i must start screens[i]; the four
		// relativeLayout tiles lead to the same screens as item0, item2, item4 and item5.
		int[] tiles = { R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5,
				R.id.relativeLayout101, R.id.relativeLayout102, R.id.relativeLayout103, R.id.relativeLayout104 };
		Class<?>[] screens = { ConferenceActivity.class, AttendMeetingActivity.class, MeetingManageActivity.class,
				HistoryActivity.class, AddressBookActivity.class, MoreActivity.class, ConferenceActivity.class,
				MeetingManageActivity.class, AddressBookActivity.class, MoreActivity.class };
		// Each started call consumes the intent the click queued, which keeps the queue in step
		// with the loop.
		for (int i = 0; i < tiles.length; i++) {
			click(menu, tiles[i]);
			assertEquals(screens[i].getName(), started(menu));
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed by returning true and only shows the toast.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		// A second Back inside the window finishes the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backAfterTheTwoSecondsAsksAgainEveryTime() throws Exception {
		MainMenuActivity menu = launchLoggedIn();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// the double-Back window is shared by every main menu: each Back here comes after the last one's
		Thread.sleep(2500);
		// Each of the three presses lands at least 2.5 s after the previous one, so each is
		// treated as a first press.
		for (int i = 0; i < 3; i++) {
			menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(menu.isFinishing());
			Thread.sleep(2500);
		}
	}

	@Test
	public void moreRowsOpenTheirScreensDownloadTheAddressBookAndChangeAccount() throws Exception {
		final MoreActivity more = more();
		// Eight rows, positions 0 to 7; the positions tapped below assume this order.
		assertEquals(8, ((ListView) more.findViewById(R.id.listMore)).getCount());
		row(more, R.id.listMore, 0);
		assertEquals(AccountManageActivity.class.getName(), started(more));
		row(more, R.id.listMore, 1);
		assertEquals(PayMainActivity.class.getName(), started(more));
		row(more, R.id.listMore, 6);
		assertEquals(FeedBackActivity.class.getName(), started(more));

		// Row 2 downloads the address book, and the toast appears only after the reply is cached.
		row(more, R.id.listMore, 2);
		waitForToast("操作成功");
		String cached = DataSaveUtil.getAddressBook(more, USER, 0);
		// The cached text is passed as the failure message, so a failing run shows what was
		// stored.
		assertTrue(cached, cached.contains("\"grouplist\""));

		// Row 7 changes the account after a confirm: login opens with empty fields, More finishes
		// and the saved user is cleared.
		row(more, R.id.listMore, 7);
		confirm();
		LoginActivity login = next(more, LoginActivity.class);
		assertEquals("", text(login, R.id.txtLoginUser));
		assertEquals("", text(login, R.id.txtLoginPwd));
		assertTrue(more.isFinishing());
		assertEquals("", SPUtils.readString(more, "user"));
	}

	@Test
	public void updateCheckDownloadsTheApkAndOpensTheInstaller() throws Exception {
		final MoreActivity more = more();
		// No version has been set yet, so this first check finds nothing newer.
		row(more, R.id.listMore, 5);
		waitForToast("当前版本为最新版本，不需要更新!");

		askUpdate(more);
		confirm();
		// A one-element array lets the anonymous Callable keep the intent, because the poll
		// consumes it and cannot fetch it a second time.
		final Intent[] installer = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				installer[0] = shadowOf(more).getNextStartedActivity();
				return installer[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The installer must point at the downloaded file under external storage, and its bytes
		// must equal server.apk().
		File apk = new File(Environment.getExternalStorageDirectory(), "UMeeting/UMeeting.apk");
		assertEquals(apk.getAbsolutePath(), installer[0].getData().getPath());
		assertArrayEquals(server.apk(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		MoreActivity more = more();
		askUpdate(more);
		// The server is stopped after the prompt but before the confirm, so only the download
		// itself fails.
		server.stop();
		confirm();
		waitForToast("下载失败");
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void accountManageShowsBalanceAndAccountInfoResetsCallInPasswords() throws Exception {
		MoreActivity more = more();
		row(more, R.id.listMore, 0);
		final AccountManageActivity manage = next(more, AccountManageActivity.class);
		assertEquals("账户管理", text(manage, R.id.textViewTitle));
		// Row 4 of the account list shows the balance once its reply arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "5.00元".equals(text(rowView(manage, R.id.listAccountManage, 4), R.id.textViewContent));
			}
		});
		row(manage, R.id.listAccountManage, 1);
		assertEquals(ModifyPwdActivity.class.getName(), started(manage));
		row(manage, R.id.listAccountManage, 2);
		assertEquals(MeetingChairPhoneActivity.class.getName(), started(manage));
		row(manage, R.id.listAccountManage, 3);
		assertEquals(FindPwdActivity.class.getName(), started(manage));

		// Row 0 opens the account info screen, whose list adapter is set only after the info
		// reply, hence the wait for 7 rows.
		row(manage, R.id.listAccountManage, 0);
		final AccountInfoActivity info = next(manage, AccountInfoActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) info.findViewById(R.id.listViewAccountInfo);
				return list.getAdapter() != null && list.getAdapter().getCount() == 7;
			}
		});
		assertEquals(USER, text(rowView(info, R.id.listViewAccountInfo, 0), R.id.textViewContent));
		assertEquals("4008000000", text(rowView(info, R.id.listViewAccountInfo, 1), R.id.textViewContent));
		assertEquals("5.00元", text(rowView(info, R.id.listViewAccountInfo, 6), R.id.textViewContent));
		// The current six-character chair password is kept so the reset can be detected by a
		// change.
		final String chairPwd = text(rowView(info, R.id.listViewAccountInfo, 3), R.id.textViewContent);
		assertEquals(6, chairPwd.length());

		// The refresh icon lives in a freshly built row view that is not attached to the list; the
		// click only needs its listener.
		click(rowView(info, R.id.listViewAccountInfo, 3), R.id.imageViewRefresh);
		CommonConfirmDialogActivity ask = next(info, CommonConfirmDialogActivity.class);
		assertEquals("确定要重置呼入会议密码吗？", text(ask, R.id.textViewContent));
		click(ask, R.id.buttonOk);
		assertTrue(ask.isFinishing());
		// Robolectric does not hand the confirm screen's result back on its own, so it is
		// delivered to info with the result code the OK button set.
		shadowOf(info).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !chairPwd.equals(text(rowView(info, R.id.listViewAccountInfo, 3), R.id.textViewContent));
			}
		});

		// Row 5 logs out after a confirm, which clears the saved password as well as the login
		// fields.
		row(manage, R.id.listAccountManage, 5);
		confirm();
		assertEquals("", text(next(manage, LoginActivity.class), R.id.txtLoginUser));
		assertEquals("", SPUtils.readString(manage, "pwd"));
	}

	@Test
	public void modifyPwdRefusesMismatchAndWrongOldPasswordThenSavesTheNewOne() throws Exception {
		MoreActivity more = more();
		row(more, R.id.listMore, 0);
		AccountManageActivity manage = next(more, AccountManageActivity.class);
		row(manage, R.id.listAccountManage, 1);
		ModifyPwdActivity modify = next(manage, ModifyPwdActivity.class);

		// The mismatch between new and confirm is caught locally with a dialog, before any
		// request.
		type(modify, R.id.txtModifyPwdOldPwd, PWD);
		type(modify, R.id.txtModifyPwdNewPwd, "654321");
		type(modify, R.id.txtModifyPwdConfirmPwd, "654320");
		click(modify, R.id.btnModifyPwdOk);
		assertEquals("新的密码和确认密码不一致!", lastDialog());

		// A wrong old password passes the local checks and is refused by the server with a toast,
		// and the screen stays open.
		type(modify, R.id.txtModifyPwdOldPwd, "000000");
		type(modify, R.id.txtModifyPwdConfirmPwd, "654321");
		click(modify, R.id.btnModifyPwdOk);
		waitForToast("用户名或密码错误");
		assertFalse(modify.isFinishing());

		// Only the old password changes, so new and confirm still match; success finishes the
		// screen and updates both the in-memory and the saved password.
		type(modify, R.id.txtModifyPwdOldPwd, PWD);
		click(modify, R.id.btnModifyPwdOk);
		waitForToast("修改成功!");
		assertTrue(modify.isFinishing());
		assertEquals("654321", logic().pwd);
		assertEquals("654321", SPUtils.readString(modify, "pwd"));
	}

	@Test
	public void chairNumberIsRequiredThenSavedAndUsedAsHost() throws Exception {
		// The menu is kept here because it is reused to open a conference at the end.
		MainMenuActivity menu = launchLoggedIn();
		click(menu, R.id.item5);
		MoreActivity more = next(menu, MoreActivity.class);
		row(more, R.id.listMore, 0);
		AccountManageActivity manage = next(more, AccountManageActivity.class);
		row(manage, R.id.listAccountManage, 2);
		MeetingChairPhoneActivity chair = next(manage, MeetingChairPhoneActivity.class);
		assertEquals(USER, text(chair, R.id.txtMeetingSettingHostTel));

		// A whitespace-only number is refused just like an empty one.
		type(chair, R.id.txtMeetingSettingHostTel, "  ");
		click(chair, R.id.btnMeetingSettingOk);
		assertEquals("主叫号码不能为空!", lastDialog());
		assertFalse(chair.isFinishing());

		type(chair, R.id.txtMeetingSettingHostTel, "13900000001");
		click(chair, R.id.btnMeetingSettingOk);
		// Saving needs no server, so the toast is already there without waiting.
		assertEquals("设置成功!", lastToast());
		assertTrue(chair.isFinishing());
		assertEquals("13900000001", SPUtils.readString(chair, "hostTel"));

		// The saved host number becomes the caller of a newly opened conference.
		click(menu, R.id.item0);
		next(menu, ConferenceActivity.class);
		assertEquals("13900000001", logic().meetingInfo.getCall());
	}

	@Test
	public void feedbackNeedsContentAndReachesTheServer() throws Exception {
		MoreActivity more = more();
		row(more, R.id.listMore, 6);
		FeedBackActivity feedback = next(more, FeedBackActivity.class);
		assertEquals("意见反馈", text(feedback, R.id.textViewTitle));
		// Empty content is refused before any request, so the server records no feedback.
		click(feedback, R.id.buttonSend);
		waitForToast("反馈内容不能为空");
		assertTrue(server.feedback().isEmpty());

		type(feedback, R.id.editTextContent, "希望增加录音回放");
		type(feedback, R.id.editTextContact, "me@example.com");
		click(feedback, R.id.buttonSend);
		waitForToast("已收到您的建议,特别感谢！");
		// Each feedback entry is stored as user, content and contact, in that order.
		assertArrayEquals(new String[] { USER, "希望增加录音回放", "me@example.com" }, server.feedback().get(0));
	}

	@Test
	public void contentScreensShowTitleAndContent() throws Exception {
		MoreActivity more = more();
		// Help and About are both shown by WebContentActivity, loaded through loadDataWithBaseURL.
		row(more, R.id.listMore, 3);
		WebContentActivity help = next(more, WebContentActivity.class);
		assertEquals("使用帮助", text(help, R.id.textViewTitle));
		String page = shadowOf((WebView) help.findViewById(R.id.webViewContent)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>使用帮助</h3>"));
		row(more, R.id.listMore, 4);
		WebContentActivity about = next(more, WebContentActivity.class);
		assertEquals("关于优听", text(about, R.id.textViewTitle));

		// ContentActivity is built directly from an intent with title and content extras; its
		// content is rendered as HTML, so the tags disappear and only trimmed text remains.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra("title", "公告");
		intent.putExtra("content", "<p>会议<b>已开始</b></p>");
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		assertEquals("公告", text(content, R.id.textViewTitle));
		assertEquals("会议已开始", text(content, R.id.txtContent).trim());
	}
}
