/*
 * Tests of the start-up routing and of the login, register and find-password screens against the
 * StubServer. launch() lands on the intro, the login screen or the main menu, depending on the
 * saved intro flag, the saved login and whether the server answers. toLogin saves the intro flag
 * first so a test can go straight to login. Register and find-password checks run in a fixed
 * order: local field checks show dialogs first, then server refusals show toasts, and the codes
 * and passwords the server sends are read back with lastSms.
 */
package com.privivex.android.umeeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.server.StubServer;
import com.privivex.view.UsualGallery;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1-J5: start, product intro, log in, register, find password. */
public class StartLoginTest extends AppTestCase {

	/** The launcher after the intro was seen once. */
	private LoginActivity toLogin() throws Exception {
		// Saving this preference as "true" makes the launcher skip the intro.
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "isShowProductIntroV1.1", "true");
		return next(launch(), LoginActivity.class);
	}

	private MainMenuActivity login(LoginActivity login, String pwd) throws Exception {
		type(login, R.id.txtLoginUser, USER);
		type(login, R.id.txtLoginPwd, pwd);
		click(login, R.id.btnLoginLogin);
		return next(login, MainMenuActivity.class);
	}

	private void swipeLeft(View v) {
		// Every event shares one down time; the finger goes from x=300 to 220, 180, 140 and 100,
		// four moves of 40 px leftwards.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int x = 220; x >= 100; x -= 40) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
	}

	@Test
	public void firstStartShowsTheIntroOnceAndItsLastPageEnters() throws Exception {
		UsualActivity intro = next(launch(), UsualActivity.class);
		UsualGallery gallery = (UsualGallery) intro.findViewById(R.id.usual);
		// a page view handed back for reuse
		BaseAdapter adapter = (BaseAdapter) gallery.getAdapter();
		// Page 0's view is handed back as the convertView for page 3, so the enter button must be
		// shown even on a reused view.
		View page = adapter.getView(3, adapter.getView(0, null, gallery), gallery);
		assertEquals(View.VISIBLE, page.findViewById(R.id.buttonEnter).getVisibility());
		// page by page, as a user pages: Gallery may show an older view of the last page
		for (int i = 1; i <= 3; i++) {
			gallery.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Reaching the last page by selection alone starts nothing.
		assertNull(shadowOf(intro).getNextStartedActivity());
		View enter = gallery.getSelectedView().findViewById(R.id.buttonEnter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		next(intro, LoginActivity.class);
		// On a second launch the intro is skipped and the login screen opens.
		next(launch(), LoginActivity.class);
	}

	@Test
	public void introLeftSwipeOnLastPageOpensTheMenuWhenLoggedIn() throws Exception {
		// A saved account that the server knows lets the intro's last page lead to the main menu
		// rather than to login.
		server.addAccount(USER, PWD);
		DataSaveUtil.saveUser(RuntimeEnvironment.getApplication(), USER, PWD);
		UsualActivity intro = next(launch(), UsualActivity.class);
		UsualGallery gallery = (UsualGallery) intro.findViewById(R.id.usual);
		// A left swipe on the first page only pages the gallery.
		swipeLeft(gallery);
		gallery.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(intro).getNextStartedActivity());
		swipeLeft(gallery);
		next(intro, MainMenuActivity.class);
		// Exactly one activity is started by the swipe on the last page.
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void startOffersANewerVersionAndMovesOnWithoutServer() throws Exception {
		LoginActivity login = toLogin();
		// With versions equal, no update prompt is shown.
		assertNull(lastDialog());
		server.setLatestVersion(StubServer.CURRENT_VERSION + 1);
		login = next(launch(), LoginActivity.class);
		String prompt = login.getString(R.string.updateInfo);
		assertEquals(prompt, lastDialog());
		// The download URL is built from the umeeting.server system property and
		// StubServer.APK_PATH.
		assertEquals("http://" + System.getProperty("umeeting.server") + StubServer.APK_PATH, logic().url);
		// Reset so that the next lastDialog check can only see a prompt shown by the logged-in
		// start.
		ShadowAlertDialog.reset();
		launchLoggedIn();
		assertEquals(prompt, lastDialog());
		// With the server down, the start still moves on to the main menu.
		server.stop();
		next(launch(), MainMenuActivity.class);
	}

	@Test
	public void loginChecksFieldsAndRefusesAWrongPassword() throws Exception {
		server.addAccount(USER, PWD);
		LoginActivity login = toLogin();
		// The user field is checked first, then the password, and only then is the server asked.
		click(login, R.id.btnLoginLogin);
		assertEquals("注册账号不能为空!", lastDialog());
		type(login, R.id.txtLoginUser, USER);
		click(login, R.id.btnLoginLogin);
		assertEquals("密码不能为空!", lastDialog());
		type(login, R.id.txtLoginPwd, PWD + "0");
		click(login, R.id.btnLoginLogin);
		waitForToast("用户名或密码错误");
		assertFalse(logic().isLogin);
		login(login, PWD);
		assertTrue(logic().isLogin);
		assertEquals(USER, logic().userInfo.getPhone());
	}

	@Test
	public void rememberAndAutoLoginDecideTheNextStart() throws Exception {
		server.addAccount(USER, PWD);
		LoginActivity login = toLogin();
		// One tap on remember disables auto-login, and after that login the next start shows an
		// empty user.
		click(login, R.id.checkBoxRemerberPwd);
		assertFalse(login.findViewById(R.id.checkBoxAutoLogin).isEnabled());
		login(login, PWD);
		login = next(launch(), LoginActivity.class);
		assertEquals("", text(login, R.id.txtLoginUser));
		// Logging in again without that tap fills both fields on the next start, and ticking
		// auto-login then makes the following start open the menu directly.
		login(login, PWD);
		login = next(launch(), LoginActivity.class);
		assertEquals(USER, text(login, R.id.txtLoginUser));
		assertEquals(PWD, text(login, R.id.txtLoginPwd));
		click(login, R.id.checkBoxAutoLogin);
		click(login, R.id.btnLoginLogin);
		next(login, MainMenuActivity.class);
		next(launch(), MainMenuActivity.class);
	}

	@Test
	public void aRequestsThreadEndsOnceItIsAnswered() throws Exception {
		server.addAccount(USER, PWD);
		LoginActivity login = toLogin();
		type(login, R.id.txtLoginUser, USER);
		type(login, R.id.txtLoginPwd, PWD + "0");
		click(login, R.id.btnLoginLogin);
		waitForToast("用户名或密码错误");
		// The join is bounded at 5 s so a thread that never ends fails the assertion instead of
		// hanging the run.
		login.netThread.join(5000);
		assertFalse(login.netThread.isAlive());
	}

	private RegActivity toReg(String phone) throws Exception {
		LoginActivity login = toLogin();
		click(login, R.id.textViewReg);
		RegActivity reg = next(login, RegActivity.class);
		type(reg, R.id.txtRegUser, phone);
		type(reg, R.id.txtRegPwd, "abc123");
		type(reg, R.id.txtRegConfirmPwd, "abc123");
		return reg;
	}

	@Test
	public void registerWithTheTextedCodeLogsIn() throws Exception {
		final String phone = "13900000001";
		RegActivity reg = toReg(phone);
		type(reg, R.id.txtRegConfirmPwd, "abc124");
		click(reg, R.id.btnRegGetCode);
		assertEquals("密码和确认密码必须相同!", lastDialog());
		type(reg, R.id.txtRegConfirmPwd, "abc123");
		click(reg, R.id.btnRegGetCode);
		waitForToast("请稍后接听电话或查收短信得到验证码!");
		// Non-digits are stripped from the text message to leave the code.
		String code = server.lastSms(phone).replaceAll("\\D", "");
		click(reg, R.id.btnRegOk);
		assertEquals("验证码不能为空!", lastDialog());
		// The wrong code is 000000 unless the real code is 000000, in which case it is 111111, so
		// it never matches.
		type(reg, R.id.txtRegCode, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.btnRegOk);
		waitForToast("验证码错误");
		type(reg, R.id.txtRegCode, code);
		click(reg, R.id.btnRegOk);
		// A successful registration logs in and opens the menu, whose balance then arrives from
		// the server.
		final MainMenuActivity menu = next(reg, MainMenuActivity.class);
		assertEquals("abc123", logic().userInfo.getPwd());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "5.00元".equals(text(menu, R.id.textViewBalance));
			}
		});
	}

	@Test
	public void aNumberIsRegisteredOnce() throws Exception {
		server.addAccount(USER, PWD);
		RegActivity reg = toReg(USER);
		// An existing number is refused at the code request, and no message is sent.
		click(reg, R.id.btnRegGetCode);
		waitForToast("该号码已注册");
		type(reg, R.id.txtRegCode, "123456");
		click(reg, R.id.btnRegOk);
		// Submitting with a code is refused with the same toast, so the count reaching 2 confirms
		// the second refusal.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("该号码已注册", lastToast());
		assertNull(server.lastSms(USER));
		click(reg, R.id.imageViewTitleLeft);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void aRefusedCodeRequestCanBeMadeAgain() throws Exception {
		server.addAccount(USER, PWD);
		final RegActivity reg = toReg(USER);
		click(reg, R.id.btnRegGetCode);
		waitForToast("该号码已注册");
		// After the refusal the code button becomes enabled again, so a new number can be tried.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(reg, R.id.btnRegGetCode).isEnabled();
			}
		});
		type(reg, R.id.txtRegUser, "13900000002");
		click(reg, R.id.btnRegGetCode);
		waitForToast("请稍后接听电话或查收短信得到验证码!");
	}

	@Test
	public void findPasswordTextsItToAKnownNumber() throws Exception {
		server.addAccount(USER, PWD);
		LoginActivity login = toLogin();
		click(login, R.id.textViewForgotPwd);
		FindPwdActivity find = next(login, FindPwdActivity.class);
		// Empty phone, empty confirm and mismatch are caught locally with dialogs; an unknown
		// number is refused by the server with a toast.
		click(find, R.id.btnFindPwdOk);
		assertEquals("注册号码不能为空!", lastDialog());
		type(find, R.id.txtFindPwdPhone, USER);
		click(find, R.id.btnFindPwdOk);
		assertEquals("确认号码不能为空!", lastDialog());
		type(find, R.id.txtFindPwdPhone2, "13900000009");
		click(find, R.id.btnFindPwdOk);
		assertEquals("注册号码和确认号码不相同!", lastDialog());
		type(find, R.id.txtFindPwdPhone, "13900000009");
		click(find, R.id.btnFindPwdOk);
		waitForToast("该号码未注册");
		type(find, R.id.txtFindPwdPhone, USER);
		type(find, R.id.txtFindPwdPhone2, USER);
		click(find, R.id.btnFindPwdOk);
		waitForToast("密码找回成功,请查收文字或者语音短信！");
		// The server texts the stored password to the known number.
		assertEquals("您的UMeeting密码是" + PWD, server.lastSms(USER));
	}
}
