package com.privivex.android.umeeting.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privivex.android.umeeting.server.StubServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: runs the stub server, launches the manifest's launcher activity in
 * Robolectric and prints each screen it reaches. Then it reads commands from standard input:
 * "type ID TEXT", "tap ID", "item ID POSITION", "select ID POSITION", "back", "sms", "wait"
 * (ID is an R.id name; the shown view of that id is taken).
 */
public class AppStart {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		private final ArrayList<Activity> screens = new ArrayList<Activity>();
		private Object lastToast, lastDialog;

		@Test
		public void run() throws Exception {
			String address = System.getProperty("umeeting.server");
			StubServer server = StubServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
			Application app = RuntimeEnvironment.getApplication();
			show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			follow();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null && !screens.isEmpty();) {
				try {
					String[] w = line.trim().split(" ", 3);
					Activity top = screens.get(screens.size() - 1);
					View v = w.length > 1 ? find(top.getWindow().getDecorView(), id(w[1])) : null;
					if (w[0].equals("type")) {
						((TextView) v).setText(w.length > 2 ? w[2] : "");
					} else if (w[0].equals("tap")) {
						v.performClick();
					} else if (w[0].equals("item")) {
						AdapterView<?> list = (AdapterView<?>) v;
						int i = Integer.parseInt(w[2]);
						list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
					} else if (w[0].equals("select")) {
						((AdapterView<?>) v).setSelection(Integer.parseInt(w[2]));
					} else if (w[0].equals("back")) {
						top.onBackPressed();
					} else if (w[0].equals("sms")) {
						for (String[] sms : server.outbox()) {
							System.out.println("sms to " + sms[0] + ": " + sms[1]);
						}
					}
				} catch (Exception e) {
					System.out.println("  cannot: " + e);
				}
				follow();
			}
			server.stop();
		}

		/** The first shown view with this id, else the first one. */
		private View find(View root, int id) {
			View first = root.findViewById(id);
			ArrayList<View> queue = new ArrayList<View>();
			queue.add(root);
			while (!queue.isEmpty()) {
				View v = queue.remove(0);
				if (v.getId() == id && v.isShown()) {
					return v;
				}
				if (v instanceof android.view.ViewGroup) {
					android.view.ViewGroup g = (android.view.ViewGroup) v;
					for (int i = 0; i < g.getChildCount(); i++) {
						queue.add(g.getChildAt(i));
					}
				}
			}
			return first;
		}

		private int id(String name) throws Exception {
			return R.id.class.getField(name).getInt(null);
		}

		/** Runs the app for a while, printing each screen it opens and each message it shows. */
		private void follow() throws Exception {
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					show(next);
					i = 0;
				}
				for (int j = screens.size() - 1; j >= 0; j--) {
					if (screens.get(j).isFinishing()) {
						screens.remove(j);
					}
				}
				if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
					lastToast = ShadowToast.getLatestToast();
					View t = ShadowToast.getLatestToast().getView();
					System.out.println("  toast: " + ((TextView) t.findViewById(R.id.textViewContent)).getText());
				}
				if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != lastDialog) {
					lastDialog = ShadowAlertDialog.getLatestAlertDialog();
					System.out.println("  dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
				}
				Thread.sleep(100);
			}
		}

		private void show(Intent intent) throws Exception {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			screens.add(a);
			TextView title = (TextView) a.findViewById(R.id.textViewTitle);
			System.out.println("screen: " + c.getSimpleName() + (title != null ? "  title: " + title.getText() : ""));
		}
	}
}
