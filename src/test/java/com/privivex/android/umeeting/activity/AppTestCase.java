package com.privivex.android.umeeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.server.StubServer;
import com.privivex.android.umeeting.wxpay.WeChatPay;
import com.privivex.android.util.ActivityStack;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stub server at the address the app reads (umeeting.server), puts it and the app's
 * static state back to the start, and drives the app: its replies arrive on HttpThread's own
 * thread, so tests wait for their effect while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String USER = "13800000000";
	protected static final String PWD = "123456";
	protected StubServer server;

	@Before
	public void resetAll() throws Exception {
		String address = System.getProperty("umeeting.server");
		server = StubServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
		Field instance = LogicData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LogicData.isDirectCall = false;
		LogicData.isWeChatPaySuccess = false;
		ActivityStack.clearAll();
		PayTask.setPaid(false);
		WeChatPay.setPaid(false);
	}

	protected LogicData logic() {
		return LogicData.getInstance();
	}

	/** Runs the main looper until the condition holds, or fails after 10 seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Waits until {@code from} starts {@code expected}, then creates and shows that screen. */
	protected <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The view with this id in a screen (an Activity) or in a row or popup (a View). */
	protected static View find(Object in, int id) {
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	protected static void click(Object in, int id) {
		find(in, id).performClick();
	}

	protected static void type(Object in, int id, String text) {
		((EditText) find(in, id)).setText(text);
	}

	protected static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	/** The text of the latest toast (the app's toasts show item_custom_toast), or null. */
	protected String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View v = toast.getView();
		return ((TextView) v.findViewById(R.id.textViewContent)).getText().toString();
	}

	/**
	 * Waits for a toast with this text, then a moment more: the network thread hands it to the main
	 * thread just before it posts the rest of the reply there.
	 */
	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(lastToast());
			}
		});
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the latest AlertDialog (UIUtil.displayInfo and the confirms), or null. */
	protected String lastDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** The manifest's launcher, started as the phone starts the app. */
	protected LogoActivity launch() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		Intent launcher = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		assertEquals(LogoActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
	}

	/**
	 * An account on the server, saved on the phone with auto login as LoginActivity saves it,
	 * and the intro seen: the launcher then opens the main menu.
	 */
	protected MainMenuActivity launchLoggedIn() throws Exception {
		server.addAccount(USER, PWD);
		android.content.Context c = RuntimeEnvironment.getApplication();
		DataSaveUtil.saveUser(c, USER, PWD);
		SPUtils.saveString(c, "autoLogin", "true");
		SPUtils.saveString(c, "isShowProductIntroV1.1", "true");
		MainMenuActivity menu = next(launch(), MainMenuActivity.class);
		assertNotNull(logic().userInfo);
		return menu;
	}
}
