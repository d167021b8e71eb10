/*
 * Robolectric tests of the address book screens, driven by clicks the way a user would. Phone
 * contacts come from the Contacts provider registered under the contacts authority. Server data is
 * created beforehand by posting RequestArgument requests to the host named in the umeeting.server
 * system property. Screens pass answers to each other through result(), and network replies are
 * awaited with waitFor or waitForToast, so the assertions after those waits see the reply applied.
 * Checks compare the rendered group and person names after sync, search, selection, editing and
 * deletion.
 */
package com.privivex.android.umeeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.AddressBookGroup;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.PhoneInfo;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J16 address book and J17 its editing, with the phone's contacts read at start (J1). */
public class AddressBookTest extends AppTestCase {

	/** The device's contacts: rows {name, number, sort key}, answered for the projection asked. */
	public static class Contacts extends ContentProvider {
		/**
		 * The test and the provider instance Robolectric creates both read this field. contacts()
		 * sets it before registering, and the default empty array gives an empty cursor.
		 */
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query gets all rows in stored order, whatever the selection or sort order. Each
		 * cell is picked by column name: "display_name", "data1" and "sort_key" are the Phone
		 * columns the start screen asks for, and any other column gets null.
		 */
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					row[i] = col.equals("display_name") ? r[0] : col.equals("data1") ? r[1] : col.equals("sort_key") ? r[2] : null;
				}
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * This must run before the start screen launches, because that screen reads the contacts only
	 * while logic.isReadConcats is false.
	 */
	static void contacts(String[]... rows) {
		Contacts.rows = rows;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** A request built by the app's RequestArgument, sent to the server as the app sends it. */
	private void serverCall(byte[] request) throws Exception {
		// The request body is written first. The reply is then read to its end and thrown away, so
		// the server has finished the change before the test goes on.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("umeeting.server")).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(request);
		out.close();
		InputStream in = c.getInputStream();
		while (in.read() != -1) {
		}
		in.close();
	}

	private void serverGroup(int type, String name) throws Exception {
		AddressBookGroup g = new AddressBookGroup();
		g.setGroupName(name);
		// Type 0 makes a contact group, listed on tab 1. Type 1 makes a meeting group, listed on
		// tab 2, as the sync test shows.
		serverCall(RequestArgument.getGroupManage(new UserInfo(USER, PWD), type, g, 0));
	}

	private void serverPerson(String name, String phone, String groupId, String confGroups) throws Exception {
		PersonInfo p = new PersonInfo();
		p.setName(name);
		p.setPhone(phone);
		// Groups are named by id. The tests pass "1" and "2" for the first and second group they
		// created, and "" for none, which lists the person under 未分组.
		p.groupId = groupId;
		p.confgroupId = confGroups;
		serverCall(RequestArgument.getEditPerson(new UserInfo(USER, PWD), p, 0));
	}

	private ActivityController<AddressBookActivity> bookScreen;

	private AddressBookActivity openBook() throws Exception {
		// This logs in, taps the address book entry on the main menu, and builds the started
		// intent into a resumed screen. bookScreen keeps the controller so a test can pause and
		// resume it later.
		MainMenuActivity menu = launchLoggedIn();
		menu.findViewById(R.id.relativeLayout103).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(AddressBookActivity.class.getName(), intent.getComponent().getClassName());
		bookScreen = Robolectric.buildActivity(AddressBookActivity.class, intent).setup();
		return bookScreen.get();
	}

	/** Hands what {@code child} set with setResult back to {@code parent}, as the system does. */
	private void result(Activity parent, Activity child) {
		// The child's own starting intent identifies the request, so the parent's onActivityResult
		// runs with the child's result code and data. Without this call the parent never sees a
		// confirm or dialog answer.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Opens the confirm that {@code from} started and answers it. */
	private void confirm(Activity from, boolean ok) throws Exception {
		CommonConfirmDialogActivity c = next(from, CommonConfirmDialogActivity.class);
		// OK sets RESULT_OK. Cancel finishes without a result, so the caller receives
		// RESULT_CANCELED.
		c.findViewById(ok ? R.id.buttonOk : R.id.buttonCancel).performClick();
		result(from, c);
	}

	private void sync(AddressBookActivity book) throws Exception {
		// Clearing earlier toasts stops an older 操作成功 from ending the wait before this sync's
		// reply arrives.
		ShadowToast.reset();
		book.findViewById(R.id.btnSync).performClick();
		waitForToast("操作成功");
	}

	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network makes SystemUtils.isWifiStatus return true, and then sync
		// starts without asking first.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private ExpandableListAdapter groups(Activity book) {
		ExpandableListView v = (ExpandableListView) book.findViewById(R.id.expandableListViewAddressBook);
		// Returns null while the list is hidden, which is how the screen presents an empty tab or
		// a search with no match.
		return v.getVisibility() == View.VISIBLE ? v.getExpandableListAdapter() : null;
	}

	private String names(ExpandableListAdapter a) {
		// Builds one "group:child,child,;" piece per group, for example "同事:张三,;". A null adapter
		// gives "".
		String s = "";
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			s += ((AddressBookGroup) a.getGroup(g)).getGroupName() + ":";
			for (int c = 0; c < a.getChildrenCount(g); c++)
				s += ((PersonInfo) a.getChild(g, c)).getName() + ",";
			s += ";";
		}
		return s;
	}

	@Test
	public void contactsAreReadOnceAtStartAndListedWithLetterHeaders() throws Exception {
		// The rows are given out of order. Sorting by sort key, ignoring case, gives Alice, anna,
		// wang wu.
		contacts(new String[] { "王五", "13700000003", "wang wu" }, new String[] { "Anna", "13700000002", "anna" },
				new String[] { "Alice", "13700000001", "Alice" });
		AddressBookActivity book = openBook();
		assertEquals(3, logic().concatsList.size());
		// A second start still has three contacts, because once isReadConcats is set the contacts
		// are not read or appended again.
		launch();
		assertEquals(3, logic().concatsList.size());

		ListView list = (ListView) book.findViewById(R.id.listAddressBook);
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = (TextView) row.findViewById(R.id.textViewCharacter);
			shown += (letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "") + ((TextView) row.findViewById(R.id.textViewName)).getText() + " ";
		}
		// The letter shows only on the first row of each initial: A above Alice, none above Anna,
		// and W above 王五.
		assertEquals("AAlice Anna W王五 ", shown);

		// Search matches numbers too, and 0002 appears only in Anna's number. A search with no
		// match hides the list, and an empty search brings back every row.
		type(book, R.id.editTextSearch, "0002");
		assertEquals(1, list.getAdapter().getCount());
		type(book, R.id.editTextSearch, "赵");
		assertEquals(View.GONE, list.getVisibility());
		type(book, R.id.editTextSearch, "");
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void syncDownloadsBothGroupTypesAndCachesThem() throws Exception {
		server.addAccount(USER, PWD);
		serverGroup(0, "同事");
		serverGroup(1, "周会");
		serverPerson("张三", "13900000001", "1", "2");
		AddressBookActivity book = openBook();
		book.findViewById(R.id.radioTab1).performClick();
		assertNull(groups(book));

		// When not on Wi-Fi, sync first asks in an AlertDialog. Its positive button starts the
		// download of both group types.
		book.findViewById(R.id.btnSync).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("操作成功");
		assertEquals("同事:张三,;", names(groups(book)));
		type(book, R.id.editTextSearch, "李");
		assertNull(groups(book));
		type(book, R.id.editTextSearch, "");
		book.findViewById(R.id.radioTab2).performClick();
		assertEquals("周会:张三,;", names(groups(book)));

		// The cached replies show at the next opening; on Wi-Fi sync asks nothing
		book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		book.findViewById(R.id.radioTab1).performClick();
		assertEquals("同事:张三,;", names(groups(book)));
		serverPerson("李四", "13900000002", "", "");
		wifi();
		ShadowAlertDialog.reset();
		sync(book);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// People without a group are listed first, under 未分组.
		assertEquals("未分组:李四,;同事:张三,;", names(groups(book)));
	}

	/** Opens the address book in select mode from the meeting screen's import popup. */
	private AddressBookActivity importBook(ConferenceActivity conf) throws Exception {
		conf.findViewById(R.id.btnImport).performClick();
		ListView imports = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listViewImport);
		// The popup's first row opens the address book in select mode for this meeting.
		imports.performItemClick(null, 0, 0);
		return next(conf, AddressBookActivity.class);
	}

	@Test
	public void selectModeHandsTheTickedPeopleBackToTheMeeting() throws Exception {
		contacts(new String[] { "Alice", "13700000001", "alice" }, new String[] { "Bob", "13700000002", "bob" });
		server.addAccount(USER, PWD);
		serverGroup(0, "同事");
		serverPerson("张三", "13900000001", "1", "");
		serverPerson("李四", "13900000002", "1", "");
		MainMenuActivity menu = launchLoggedIn();
		menu.findViewById(R.id.relativeLayout101).performClick();
		ConferenceActivity conf = next(menu, ConferenceActivity.class);
		AddressBookActivity book = importBook(conf);
		// In select mode the edit button is disabled, and the add button's label counts the ticked
		// people.
		assertFalse(book.findViewById(R.id.buttonSetting).isEnabled());

		ListView list = (ListView) book.findViewById(R.id.listAddressBook);
		Button add = (Button) book.findViewById(R.id.buttonAdd);
		assertEquals("添加到会议", add.getText().toString());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		assertEquals("添加到会议(2)", add.getText().toString());
		// Tapping a ticked row unticks it, so the count goes from 2 to 1.
		list.performItemClick(null, 0, 0);
		assertEquals("添加到会议(1)", add.getText().toString());
		((CheckBox) book.findViewById(R.id.checkBoxAll)).performClick();
		assertEquals("添加到会议(2)", add.getText().toString());

		wifi();
		book.findViewById(R.id.radioTab1).performClick();
		sync(book);
		ExpandableListView groups = (ExpandableListView) book.findViewById(R.id.expandableListViewAddressBook);
		groups.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header, 1 is 张三 and 2 is 李四. Ticking 李四
		// adds to the two phone contacts, since ticks on both tabs count together, which makes 3.
		groups.performItemClick(null, 2, 0);
		assertEquals("添加到会议(3)", add.getText().toString());

		add.performClick();
		assertTrue(book.isFinishing());
		assertEquals(3, logic().addressBookSelectedList.size());
		result(conf, book);
		ListView phones = (ListView) conf.findViewById(R.id.listViewPhone);
		String shown = "";
		for (int i = 0; i < phones.getAdapter().getCount(); i++)
			shown += ((PhoneInfo) phones.getAdapter().getItem(i)).getPhone() + " ";
		// Only the end of the list is checked. The imported numbers come after any rows the
		// meeting already had: the phone contacts first, then the group member.
		assertTrue(shown, shown.endsWith("13700000001 13700000002 13900000002 "));
	}

	@Test
	public void selectAllUnticksAllAfterAnUntickAndTicksNothingOnAnEmptyTab() throws Exception {
		contacts(new String[] { "Alice", "13700000001", "alice" }, new String[] { "Bob", "13700000002", "bob" });
		MainMenuActivity menu = launchLoggedIn();
		menu.findViewById(R.id.relativeLayout101).performClick();
		AddressBookActivity book = importBook(next(menu, ConferenceActivity.class));
		ListView list = (ListView) book.findViewById(R.id.listAddressBook);
		Button add = (Button) book.findViewById(R.id.buttonAdd);
		CheckBox all = (CheckBox) book.findViewById(R.id.checkBoxAll);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		// After a tick and an untick nothing is ticked, so select all ticks both contacts.
		all.performClick();
		assertEquals("添加到会议(2)", add.getText().toString());
		// A second select all unticks everyone, and the label loses its count.
		all.performClick();
		assertEquals("添加到会议", add.getText().toString());

		// no contact group yet: the tab shows no list
		book.findViewById(R.id.radioTab1).performClick();
		all.performClick();
		all.performClick();
		add.performClick();
		// On a tab that shows no list, select all ticks nobody, and add hands back an empty
		// selection.
		assertEquals(0, logic().addressBookSelectedList.size());
	}

	@Test
	public void selectAllTicksPhoneContactsForAGroup() throws Exception {
		contacts(new String[] { "Alice", "13700000001", "alice" }, new String[] { "Bob", "13700000002", "bob" });
		AddressBookActivity book = openBook();
		CheckBox all = (CheckBox) book.findViewById(R.id.checkBoxAll);
		// in edit mode the box shows after a tab change, the add button after edit is pressed again
		book.findViewById(R.id.buttonSetting).performClick();
		book.findViewById(R.id.radioTab1).performClick();
		book.findViewById(R.id.radioTab0).performClick();
		book.findViewById(R.id.buttonSetting).performClick();
		book.findViewById(R.id.buttonSetting).performClick();
		assertTrue(all.isShown() && book.findViewById(R.id.buttonAdd).isShown());
		all.performClick();
		book.findViewById(R.id.buttonAdd).performClick();
		AddPersonActivity group = next(book, AddPersonActivity.class);
		// Each ticked name is followed by a comma and placed in the group form's name field.
		assertEquals("Alice,Bob,", text(group, R.id.edtName));
	}

	/** Opens the group dialog that {@code from} started, enters {@code name} and confirms. */
	private AddGroupDialogActivity groupDialog(Activity from, String name) throws Exception {
		AddGroupDialogActivity d = next(from, AddGroupDialogActivity.class);
		type(d, R.id.edtGroupName, name);
		d.findViewById(R.id.btnBind).performClick();
		return d;
	}

	private String groupNames(Activity manage) {
		ListView list = (ListView) manage.findViewById(R.id.listViewGroup);
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += ((AddressBookGroup) list.getAdapter().getItem(i)).getGroupName() + ";";
		return s;
	}

	@Test
	public void groupsAreAddedRenamedAndDeleted() throws Exception {
		final AddressBookActivity book = openBook();
		// Opened from tab 2, the manager handles meeting groups, as its title shows.
		book.findViewById(R.id.radioTab2).performClick();
		book.findViewById(R.id.layoutGroupManage).performClick();
		final GroupManageActivity manage = next(book, GroupManageActivity.class);
		assertEquals("会议组管理", text(manage, R.id.textViewTitle));

		manage.findViewById(R.id.layoutAddGroup).performClick();
		// A blank name is refused with a toast, and the dialog stays open for another try.
		AddGroupDialogActivity d = groupDialog(manage, " ");
		assertEquals("组名不能为空", lastToast());
		assertFalse(d.isFinishing());
		type(d, R.id.edtGroupName, "周会");
		d.findViewById(R.id.btnBind).performClick();
		result(manage, d);
		// Both the manager's list and the book's tab 2 change only after the server replies, so
		// the test waits for them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return groupNames(manage).equals("周会;");
			}
		});
		assertEquals("周会:;", names(groups(book)));

		manage.findViewById(R.id.layoutAddGroup).performClick();
		result(manage, groupDialog(manage, "周会"));
		// A name that is already in use is refused after the server's reply, and the list stays
		// the same.
		waitForToast("分组名称已存在");
		assertEquals("周会;", groupNames(manage));

		ListView list = (ListView) manage.findViewById(R.id.listViewGroup);
		list.performItemClick(null, 0, 0);
		// Tapping a row opens the same dialog, filled with the current name, to rename the group.
		d = next(manage, AddGroupDialogActivity.class);
		assertEquals("周会", text(d, R.id.edtGroupName));
		type(d, R.id.edtGroupName, "月会");
		d.findViewById(R.id.btnBind).performClick();
		result(manage, d);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The rename counts as done only when the cached meeting-group download, type 1,
				// also holds the new name.
				return groupNames(manage).equals("月会;") && DataSaveUtil.getAddressBook(book, USER, 1).contains("月会");
			}
		});

		// A freshly bound row's delete button carries position 0, with the manager as its click
		// listener.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.buttonDel).performClick();
		// Cancel keeps the group. Only the OK answer below deletes it.
		confirm(manage, false);
		row.findViewById(R.id.buttonDel).performClick();
		confirm(manage, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Once deleted, the group is gone from both the manager and the book's tab.
				return groupNames(manage).equals("") && names(groups(book)).equals("");
			}
		});
	}

	private void waitForGroups(final Activity book, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(groups(book)).equals(expected);
			}
		});
	}

	/** Waits for the command-83 reply that fills the group spinner. */
	private Spinner groupSpinner(final Activity a, final int count) throws Exception {
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinnerAddressGroup);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getCount() == count;
			}
		});
		return spinner;
	}

	@Test
	public void peopleAreAddedEditedAndDeletedAndGroupsDeleted() throws Exception {
		server.addAccount(USER, PWD);
		serverGroup(0, "同事");
		serverGroup(1, "周会");
		AddressBookActivity book = openBook();
		book.findViewById(R.id.radioTab1).performClick();
		wifi();
		sync(book);
		book.findViewById(R.id.layoutGroupManage).performClick();
		GroupManageActivity manage = next(book, GroupManageActivity.class);
		manage.findViewById(R.id.layoutAddPerson).performClick();
		AddPersonActivity add = next(manage, AddPersonActivity.class);
		// Entry 1 is the contact group 同事, which the details screen later shows as selected.
		groupSpinner(add, 2).setSelection(1);
		CheckBox meeting = (CheckBox) add.findViewById(R.id.checkBox1);
		// Each meeting group gets its own checkbox, and checkBox1 is 周会.
		assertEquals("周会", meeting.getText().toString());
		meeting.setChecked(true);
		// Saving checks the name before the phone, so each missing field gets its own toast in
		// turn.
		add.findViewById(R.id.buttonTitleRight).performClick();
		assertEquals("姓名不能为空", lastToast());
		type(add, R.id.edtName, "王五");
		add.findViewById(R.id.buttonTitleRight).performClick();
		assertEquals("电话号码不能为空", lastToast());
		type(add, R.id.edtPhone, "13900000005");
		add.findViewById(R.id.buttonTitleRight).performClick();
		waitForToast("操作成功");
		assertTrue(add.isFinishing());
		assertEquals("同事:王五,;", names(groups(book)));

		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandableListViewAddressBook);
		list.expandGroup(0);
		// With group 0 expanded, flat position 1 is its first person, and tapping it opens the
		// details screen.
		list.performItemClick(null, 1, 0);
		PersonContentActivity person = next(book, PersonContentActivity.class);
		// The details screen brings back both the contact group and the ticked meeting group saved
		// for this person.
		assertEquals("同事", groupSpinner(person, 2).getSelectedItem().toString());
		assertTrue(((CheckBox) person.findViewById(R.id.checkBox1)).isChecked());
		type(person, R.id.edtName, "王小五");
		person.findViewById(R.id.buttonTitleRight).performClick();
		waitForToast("操作成功");
		assertTrue(person.isFinishing());
		// The book reloads its lists on resume, so the renamed person shows after a pause and
		// resume.
		bookScreen.pause().resume();
		assertEquals("同事:王小五,;", names(groups(book)));

		// In edit mode, every person and group row shows a delete box that asks for confirmation
		// before deleting.
		book.findViewById(R.id.buttonSetting).performClick();
		View child = groups(book).getChildView(0, 0, true, null, list);
		child.findViewById(R.id.imageViewCheckBox).performClick();
		confirm(book, false);
		child.findViewById(R.id.imageViewCheckBox).performClick();
		confirm(book, true);
		waitForGroups(book, "同事:;");
		groups(book).getGroupView(0, true, null, list).findViewById(R.id.imageButtonCheckBox).performClick();
		confirm(book, true);
		waitForGroups(book, "");
		book.findViewById(R.id.radioTab2).performClick();
		// Deleting the contact group does not touch the meeting group: after a sync, tab 2 still
		// lists 周会, now without the deleted person.
		sync(book);
		waitForGroups(book, "周会:;");
	}

	@Test
	public void tickedPhoneContactsAreAddedToAGroup() throws Exception {
		contacts(new String[] { "Alice", "13700000001", "alice" }, new String[] { "Bob", "13700000002", "bob" });
		server.addAccount(USER, PWD);
		serverGroup(0, "同事");
		AddressBookActivity book = openBook();
		Button add = (Button) book.findViewById(R.id.buttonAdd);
		assertEquals("编辑", text(book, R.id.buttonSetting));
		book.findViewById(R.id.buttonSetting).performClick();
		// Pressing add with nobody ticked only shows a toast.
		add.performClick();
		assertEquals("请首先选择用户", lastToast());
		ListView list = (ListView) book.findViewById(R.id.listAddressBook);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		// In edit mode the label reads add to group and counts the ticks.
		assertEquals("添加到分组(2)", add.getText().toString());
		add.performClick();

		AddPersonActivity group = next(book, AddPersonActivity.class);
		assertEquals("Alice,Bob,", text(group, R.id.edtName));
		// The joined names cannot be edited here, and the form only chooses the group.
		assertFalse(group.findViewById(R.id.edtName).isEnabled());
		groupSpinner(group, 2).setSelection(1);
		group.findViewById(R.id.buttonTitleRight).performClick();
		// After adding several people, the toast asks for a sync, and the group shows them only
		// once that sync has run.
		waitForToast("操作成功，请点击同步更新信息");
		book.findViewById(R.id.radioTab1).performClick();
		wifi();
		sync(book);
		assertEquals("同事:Alice,Bob,;", names(groups(book)));
	}

	@Test
	public void deletingWhileSearchingLeavesTheWholeBookInStep() throws Exception {
		server.addAccount(USER, PWD);
		serverGroup(0, "同事");
		serverPerson("李四", "13900000004", "", "");
		serverPerson("张三", "13900000003", "1", "");
		serverPerson("王五", "13900000005", "1", "");
		AddressBookActivity book = openBook();
		book.findViewById(R.id.radioTab1).performClick();
		wifi();
		sync(book);
		book.findViewById(R.id.buttonSetting).performClick();
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandableListViewAddressBook);

		// Deleting works from a filtered view. Searching 张 shows only 张三, and deleting him leaves
		// the search empty.
		type(book, R.id.editTextSearch, "张");
		groups(book).getChildView(0, 0, true, null, list).findViewById(R.id.imageViewCheckBox).performClick();
		confirm(book, true);
		waitForGroups(book, "");
		// Searching 王 shows the group with only 王五. Deleting the group removes it together with
		// its members.
		type(book, R.id.editTextSearch, "王");
		groups(book).getGroupView(0, true, null, list).findViewById(R.id.imageButtonCheckBox).performClick();
		confirm(book, true);
		waitForGroups(book, "");
		type(book, R.id.editTextSearch, "");
		// With the search cleared only 李四 is left, so both deletions applied to the whole book and
		// not just to the filtered rows.
		assertEquals("未分组:李四,;", names(groups(book)));
	}
}
