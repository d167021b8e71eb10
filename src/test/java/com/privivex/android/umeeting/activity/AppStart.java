/*
 * Drives the app from a text session as a phone would. main runs the Robolectric Session test
 * through JUnit and turns its outcome into the exit status. Session.run starts the stub server,
 * seeds the clock, media and contacts, and opens the launcher screen. It then reads a command,
 * carries it out on the top screen's windows, and calls follow, which idles the main looper, opens
 * started screens, closes finished ones and prints new toasts, dialogs and notifications. The
 * screens list is the shared state: its last entry is the top screen, and each Screen keeps the
 * screen waiting for its result.
 */
package com.privivex.android.umeeting.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.privivex.android.umeeting.server.StubServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: runs the stub server, launches the manifest's launcher activity in
 * Robolectric and does the phone's part around the app: it keeps the screen stack (each screen's
 * lifecycle, results handed back to the screen that asked), shows dialogs and popups, and prints
 * each screen it reaches, each toast and dialog (closed or not), each notification posted and
 * removed, and each intent that leaves the app. Every sound plays and the clock shows the real
 * time, as on a phone. Then it reads
 * the commands that the README lists from standard input (ID is an R.id name).
 * System properties: umeeting.server (host:port of the stub server), stub.latestVersion (the
 * version the server offers; default the app's own), phone.contacts (the phone's contacts,
 * "name:number[:sortkey],...").
 */
public class AppStart {
	/**
	 * Prints each failure's trace and exits with 0 only when every test passed, so an exception
	 * thrown out of run gives exit code 1.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** A command that can't be carried out on what is shown; the app goes on. */
	static class Cannot extends Exception {
		Cannot(String message) {
			super(message);
		}
	}

	/** A screen on the stack, and who waits for its result. */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		/**
		 * The screen below that started this one for a result; null when it was opened with a
		 * negative request code, so no result is handed back.
		 */
		Screen asker;
		int requestCode;
		/**
		 * True while the screen is in the foreground; open and closeFinished check it so a
		 * controller is never paused or stopped twice.
		 */
		boolean resumed = true;
		/**
		 * Each entry is {requestCode, resultCode, result intent} from a finished screen, kept
		 * until this screen is brought back and then passed to onActivityResult in arrival order.
		 */
		List<Object[]> results = new ArrayList<Object[]>();
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		/**
		 * Bottom-to-top stack; the last entry is the top screen.
		 */
		private final ArrayList<Screen> screens = new ArrayList<Screen>();
		private Application app;
		/**
		 * The most recently opened activity; follow asks its shadow for the next activity started
		 * for a result.
		 */
		private Activity anyScreen;
		private StubServer server;
		/**
		 * Indices into Robolectric's lists of shown toasts and dialogs; follow prints only the
		 * entries at or past them.
		 */
		private int toastsShown, dialogsShown;
		/**
		 * Notifications posted at the last poll, compared with the current set to print both new
		 * and removed ones.
		 */
		private List<Notification> notifications = new ArrayList<Notification>();

		@Test
		public void run() throws Exception {
			String address = System.getProperty("umeeting.server");
			// The port is the text after the first colon, e.g. "localhost:8080" gives 8080;
			// without a colon indexOf gives -1 and the whole value is parsed.
			server = StubServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
			server.setLatestVersion(Integer.getInteger("stub.latestVersion", StubServer.CURRENT_VERSION));
			app = RuntimeEnvironment.getApplication();
			// the phone's clock shows the real time, not the simulated clock's 1970
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Every media source reports a 30000 ms duration and no preparation delay, so sounds
			// can play through.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
			ArrayList<String[]> contacts = new ArrayList<String[]>();
			// An unset property splits into one empty entry, which, like any entry with fewer than
			// two fields, is skipped; a missing sort key falls back to the name, e.g. "Ann:555"
			// gives {"Ann", "555", "Ann"}.
			for (String c : System.getProperty("phone.contacts", "").split(",")) {
				String[] p = c.split(":");
				if (p.length > 1) {
					contacts.add(new String[] { p[0], p[1], p.length > 2 ? p[2] : p[0] });
				}
			}
			AddressBookTest.Contacts.rows = contacts.toArray(new String[0][]);
			// Registering the provider under the contacts authority makes the app's contact
			// queries reach these rows.
			Robolectric.setupContentProvider(AddressBookTest.Contacts.class, ContactsContract.AUTHORITY);
			// Request code -1 gives the launcher screen no asker.
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
			follow(10);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			// The stack check comes first, so no line is read once every screen has closed; the
			// loop also ends at end of input.
			for (String line; !screens.isEmpty() && (line = in.readLine()) != null;) {
				if (line.trim().isEmpty()) {
					continue;
				}
				try {
					// Splitting into at most three words keeps spaces in the last one, e.g. "type
					// editTextName Ann Lee" gives the text "Ann Lee".
					command(line.trim().split(" ", 3));
				} catch (Cannot e) {
					System.out.println("  cannot: " + e.getMessage());
				}
				// "wait" gets three seconds of quiet instead of one.
				follow(line.trim().equals("wait") ? 30 : 10);
			}
			server.stop();
		}

		private void command(String[] w) throws Exception {
			String c = w[0];
			// item and select need three words, type, tap and dial two, every other command one;
			// String.matches checks the whole word, so only exact names count.
			if (w.length < (c.matches("item|select") ? 3 : c.matches("type|tap|dial") ? 2 : 1)) {
				throw new Cannot(c + " needs more words");
			}
			if (c.equals("type")) {
				View v = view(w[1], -1);
				String text = w.length > 2 ? w[2] : "";
				// Parts are split on "-" or ":"; three parts set a date picker, with the month
				// given from 1 and passed to updateDate from 0, two parts set a time picker, and
				// otherwise the text goes to any TextView, an empty text clearing it.
				String[] n = text.split("[-:]");
				if (v instanceof DatePicker && n.length == 3) {
					((DatePicker) v).updateDate(number(n[0]), number(n[1]) - 1, number(n[2]));
				} else if (v instanceof TimePicker && n.length == 2) {
					((TimePicker) v).setHour(number(n[0]));
					((TimePicker) v).setMinute(number(n[1]));
				} else if (v instanceof TextView) {
					((TextView) v).setText(text);
				} else {
					throw new Cannot(w[1] + " takes no such text");
				}
			} else if (c.equals("tap")) {
				// An optional third word picks the list row that holds the view.
				View v = view(w[1], w.length > 2 ? number(w[2]) : -1);
				if (!v.isEnabled()) {
					throw new Cannot(w[1] + " is not enabled");
				}
				v.performClick();
			} else if (c.equals("item") || c.equals("select")) {
				AdapterView<?> list = list(w[1]);
				int i = number(w[2]);
				// The row must lie within the adapter's count, not just the rows on screen.
				if (i < 0 || i >= list.getCount()) {
					throw new Cannot(w[1] + " has no row " + i);
				}
				if (c.equals("select")) {
					list.setSelection(i);
				} else {
					// The child index is the position less the first visible position, e.g.
					// position 7 with row 5 first on screen is child 2.
					list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				}
			} else if (c.equals("back")) {
				// Back goes to the topmost window, so a shown dialog or popup receives it before
				// the screen.
				View target = windows().get(0);
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (c.equals("ok") || c.equals("cancel")) {
				// Only an AlertDialog that is frontmost has ok and cancel buttons to press.
				Dialog d = dialog();
				if (!(d instanceof AlertDialog)) {
					throw new Cannot("no dialog is shown");
				}
				((AlertDialog) d).getButton(c.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (c.equals("show")) {
				List<View> windows = windows();
				// Prints bottom window first: the screen, then a popup, then dialogs.
				for (int i = windows.size() - 1; i >= 0; i--) {
					print(windows.get(i));
				}
			} else if (c.equals("dial")) {
				dial(w[1]);
			} else if (c.equals("ring")) {
				// Sets the ringing call state before the broadcast so receivers that query the
				// telephony service see it; a missing number is sent as an empty string.
				callState(TelephonyManager.CALL_STATE_RINGING);
				app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
						.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
						.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, w.length > 1 ? w[1] : ""));
			} else if (c.equals("sms")) {
				// Each entry the stub server holds is {recipient, body}.
				for (String[] sms : server.outbox()) {
					System.out.println("sms to " + sms[0] + ": " + sms[1]);
				}
			} else if (!c.equals("wait")) {
				throw new Cannot("unknown command " + c);
			}
		}

		/**
		 * Turns bad input into Cannot, so the session reports it and goes on.
		 */
		private static int number(String s) throws Cannot {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				throw new Cannot(s + " is not a number");
			}
		}

		/** A call is placed: the system's ordered broadcast, then the call goes out unless a receiver took it back. */
		private void dial(String number) {
			// The phone is idle while a call is being placed.
			callState(TelephonyManager.CALL_STATE_IDLE);
			Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
			// The anonymous receiver runs last, after every app receiver; result data starts as
			// the number, and a receiver that sets it to null holds the call back, otherwise the
			// possibly rewritten number is printed.
			app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					System.out.println(getResultData() == null ? "  call held back: " + number : "  calling: " + getResultData());
				}
			}, null, Activity.RESULT_OK, number, null);
		}

		private void callState(int state) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		}

		private Screen top() {
			// Fails on an empty stack; commands and follow run only while screens is non-empty.
			return screens.get(screens.size() - 1);
		}

		/** The windows of the top screen, topmost first: its shown dialogs, a shown popup, then the screen. */
		private List<View> windows() {
			Activity top = top().activity;
			List<View> roots = new ArrayList<View>();
			// The screen's own window goes in first and ends up last.
			roots.add(top.getWindow().getDecorView());
			// Only the most recently created popup is considered, and only if it is shown and
			// belongs to the top screen.
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			if (popup != null && popup.isShowing() && owner(popup.getContentView().getContext()) == top) {
				roots.add(0, popup.getContentView().getRootView());
			}
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Each dialog is put in front, so later-shown dialogs come first; the contains
				// check skips a dialog listed more than once.
				if (d.isShowing() && owner(d.getContext()) == top && !roots.contains(d.getWindow().getDecorView())) {
					roots.add(0, d.getWindow().getDecorView());
				}
			}
			return roots;
		}

		private static Activity owner(Context c) {
			// Unwraps wrapper contexts, such as a theme wrapper around the activity, until an
			// Activity is found; returns null when the chain ends elsewhere.
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			return c instanceof Activity ? (Activity) c : null;
		}

		/** The top screen's shown dialog, which takes every touch while it shows, or null. */
		private Dialog dialog() {
			// A dialog counts only when it is the very first window, so a popup shown above a
			// dialog makes this null.
			View first = windows().get(0);
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.getWindow().getDecorView() == first) {
					return d;
				}
			}
			return null;
		}

		/** The shown view with this id in the top windows; with a row, the one in that row of a list. */
		private View view(String name, int row) throws Exception {
			int id;
			try {
				// The R.id fields are static ints, so no target object is needed.
				id = R.id.class.getField(name).getInt(null);
			} catch (NoSuchFieldException e) {
				throw new Cannot("no id " + name);
			}
			List<View> windows = windows();
			// When a dialog is frontmost only its window is searched; otherwise every window,
			// topmost first, and the breadth-first order makes the match nearest the top of the
			// tree win.
			ArrayList<View> queue = new ArrayList<View>(dialog() != null ? windows.subList(0, 1) : windows);
			while (!queue.isEmpty()) {
				View v = queue.remove(0);
				// A hidden view is skipped with its whole subtree.
				if (!v.isShown()) {
					continue;
				}
				if (v.getId() == id && (row < 0 || row == rowOf(v))) {
					return v;
				}
				if (v instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
						queue.add(((ViewGroup) v).getChildAt(i));
					}
				}
			}
			throw new Cannot(name + (row < 0 ? "" : " in row " + row) + (dialog() != null ? " is not in the shown dialog" : " is not shown"));
		}

		private AdapterView<?> list(String name) throws Exception {
			View v = view(name, -1);
			if (v instanceof AutoCompleteTextView && ((AutoCompleteTextView) v).isPopupShowing()) {
				// its shown drop-down, whose list has no id
				v = shadowOf(app).getLatestPopupWindow().getContentView();
			}
			if (!(v instanceof AdapterView)) {
				throw new Cannot(name + " is not a list");
			}
			return (AdapterView<?>) v;
		}

		private static int rowOf(View v) {
			// Walks up to the direct child of the nearest enclosing list and asks the list for
			// that child's position; -1 when the view is in no list.
			for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
				if (p.getParent() instanceof AdapterView) {
					return ((AdapterView<?>) p.getParent()).getPositionForView(p);
				}
			}
			return -1;
		}

		/** Prints what a window shows: texts, fields, ticks, pickers, and each row of a list. */
		private void print(View v) {
			if (!v.isShown()) {
				return;
			}
			// Only ids with package byte 0x7f, the app's own resources, get a name prefix;
			// framework ids and views without an id print bare.
			String name = v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				for (int i = 0; i < list.getChildCount(); i++) {
					// Child i of the list is at adapter position first visible + i, so printed row
					// numbers match what item and select take.
					System.out.println("  " + name + "row " + (list.getFirstVisiblePosition() + i) + ": " + texts(list.getChildAt(i), new StringBuilder()));
				}
			} else if (v instanceof DatePicker) {
				DatePicker d = (DatePicker) v;
				System.out.println("  " + name + d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDayOfMonth());
			} else if (v instanceof TimePicker) {
				System.out.println("  " + name + ((TimePicker) v).getHour() + ":" + ((TimePicker) v).getMinute());
			} else if (v instanceof TextView) {
				String tick = tick(v);
				CharSequence text = ((TextView) v).getText();
				// Empty texts are printed only for tick boxes and edit fields, so blank labels are
				// skipped but empty inputs still show.
				if (text.length() > 0 || tick.length() > 0 || v instanceof EditText) {
					System.out.println("  " + name + tick + text);
				}
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i));
				}
			}
		}

		private static String tick(View v) {
			return v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
		}

		private static StringBuilder texts(View v, StringBuilder out) {
			// Checks only each node's own visibility, and joins texts with " | ", e.g. "[x] Remind
			// | Alice".
			if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
				String tick = tick(v);
				if (tick.length() > 0 || ((TextView) v).getText().length() > 0) {
					out.append(out.length() > 0 ? " | " : "").append(tick).append(((TextView) v).getText());
				}
			} else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					texts(((ViewGroup) v).getChildAt(i), out);
				}
			}
			return out;
		}

		/**
		 * Runs the app until nothing new has happened for the given number of tenths of a second:
		 * opens the screens it starts, closes the ones it finishes, and prints its messages.
		 */
		private void follow(int quiet) throws Exception {
			// i counts quiet rounds of about 100 ms, and every new event resets it to 0, so
			// follow(10) returns after ten rounds in a row with nothing new, or once the stack is
			// empty.
			for (int i = 0; i < quiet && !screens.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				for (ShadowActivity.IntentForResult next; (next = shadowOf(anyScreen).getNextStartedActivityForResult()) != null; i = 0) {
					// Drops the same start from the application's plain started-activity record,
					// so the two records stay in step.
					shadowOf(app).getNextStartedActivity();
					open(next.intent, next.requestCode);
				}
				if (closeFinished()) {
					i = 0;
				}
				List<Toast> toasts = shadowOf(app).getShownToasts();
				for (; toastsShown < toasts.size(); toastsShown++, i = 0) {
					View t = toasts.get(toastsShown).getView();
					// A toast with a custom view shows its textViewContent; otherwise the text of
					// the latest toast is printed.
					TextView text = t == null ? null : (TextView) t.findViewById(R.id.textViewContent);
					System.out.println("  toast: " + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()));
				}
				List<Dialog> dialogs = ShadowDialog.getShownDialogs();
				for (; dialogsShown < dialogs.size(); dialogsShown++, i = 0) {
					Dialog d = dialogs.get(dialogsShown);
					// The same dialog listed twice in a row is printed once.
					if (dialogsShown > 0 && dialogs.get(dialogsShown - 1) == d) {
						continue;
					}
					// Alert dialogs print their message and visible buttons; other dialogs print
					// the joined texts of their window.
					CharSequence text = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() + buttons((AlertDialog) d) : texts(d.getWindow().getDecorView(), new StringBuilder());
					if (text.length() > 0) {
						System.out.println("  dialog: " + text);
					}
				}
				List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
				for (Notification n : posted) {
					if (!notifications.contains(n)) {
						System.out.println("  notification: " + words(n));
						i = 0;
					}
				}
				for (Notification n : notifications) {
					if (!posted.contains(n)) {
						System.out.println("  notification removed: " + words(n));
						i = 0;
					}
				}
				// The current set becomes the baseline, so each notification is printed once when
				// posted and once when removed.
				notifications = posted;
				// Sleeping makes each round last real time, so the quiet count is measured in
				// tenths of a second.
				Thread.sleep(100);
			}
		}

		private static String words(Notification n) {
			// Title and text joined by a space; a missing one prints as "null".
			return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		}

		private static String buttons(AlertDialog d) {
			String out = "";
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				if (d.getButton(which) != null && d.getButton(which).getVisibility() == View.VISIBLE) {
					// Only visible buttons are listed, e.g. "  [ok: Yes]  [cancel: No]".
					out += (which == AlertDialog.BUTTON_POSITIVE ? "  [ok: " : "  [cancel: ") + d.getButton(which).getText() + "]";
				}
			}
			return out;
		}

		/** Opens a started screen over the top one, or prints an intent that names no screen of the app. */
		private void open(Intent intent, int requestCode) throws Exception {
			Class<?> c = null;
			try {
				// An intent without a component, or naming a class the app lacks, is treated as
				// leaving the app.
				c = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				// not a screen of the app
			}
			if (c == null || !Activity.class.isAssignableFrom(c)) {
				System.out.println("intent: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
				if (Intent.ACTION_CALL.equals(intent.getAction())) {
					// the phone places the call, which the system announces as an outgoing call
					dial(intent.getData().getSchemeSpecificPart());
				}
				return;
			}
			// The screen below is paused before the new one is set up and stopped only after it,
			// the order Android uses; setup creates, starts and resumes the new screen.
			Screen below = screens.isEmpty() ? null : top();
			if (below != null && below.resumed) {
				below.controller.pause();
			}
			Screen s = new Screen();
			s.controller = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup();
			s.activity = anyScreen = s.controller.get();
			// A negative request code means nobody waits for this screen's result.
			s.asker = requestCode >= 0 ? below : null;
			s.requestCode = requestCode;
			screens.add(s);
			if (below != null && below.resumed) {
				below.controller.stop();
				below.resumed = false;
			}
			printScreen(s);
		}

		/**
		 * Closes the screens that have finished, handing each result to the screen that asked, and
		 * brings the new top screen back. Returns whether any closed.
		 */
		private boolean closeFinished() throws Exception {
			ArrayList<Screen> finished = new ArrayList<Screen>();
			// Each finishing screen is paused if it was in the foreground, and its result is
			// queued on its asker before it leaves the stack.
			for (Screen s : screens) {
				if (s.activity.isFinishing()) {
					finished.add(s);
					if (s.resumed) {
						s.controller.pause();
					}
					if (s.asker != null) {
						s.asker.results.add(new Object[] { s.requestCode, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent() });
					}
				}
			}
			screens.removeAll(finished);
			// Only a new top that had been stopped is brought back; if the top did not change,
			// nothing is restarted.
			if (!screens.isEmpty() && !top().resumed) {
				Screen top = top();
				top.controller.restart();
				// onActivityResult is protected, so it is reached by reflection; results are
				// delivered before resume, as on a phone.
				Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				result.setAccessible(true);
				for (Object[] r : top.results) {
					// The Object[] is passed as the varargs, giving requestCode, resultCode and
					// data in that order.
					result.invoke(top.activity, r);
				}
				top.results.clear();
				top.controller.resume().postResume();
				top.resumed = true;
				printScreen(top);
			}
			// Finished screens are stopped and destroyed only after the new top has resumed;
			// screens already stopped are not stopped again.
			for (Screen s : finished) {
				if (s.resumed) {
					s.controller.stop();
				}
				s.controller.destroy();
			}
			return !finished.isEmpty();
		}

		private static void printScreen(Screen s) {
			// Screens whose layout has no textViewTitle print their class name alone.
			TextView title = (TextView) s.activity.findViewById(R.id.textViewTitle);
			System.out.println("screen: " + s.activity.getClass().getSimpleName() + (title != null ? "  title: " + title.getText() : ""));
		}
	}
}
