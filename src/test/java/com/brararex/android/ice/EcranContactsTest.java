package com.brararex.android.ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import contacts.ContactsProviderStub;

/** Job 12: the contacts screen, with the phone's contact picker answered from the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
public class EcranContactsTest {
	EcranContacts screen;
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void start() {
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		screen = Robolectric.buildActivity(EcranContacts.class).setup().get();
	}

	/** Adds a contact to the phone's address book; a null phone adds none. */
	Uri phoneContact(String name, String phone) {
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		Uri contact = resolver.insert(Contacts.CONTENT_URI, values);
		if (phone != null) {
			values = new ContentValues();
			values.put(Phone.CONTACT_ID, contact.getLastPathSegment());
			values.put(Phone.NUMBER, phone);
			resolver.insert(Phone.CONTENT_URI, values);
		}
		return contact;
	}

	/** Taps Add and answers the picker it opens with the given contact. */
	void addAndPick(Uri contact) {
		click(R.id.buttonAdd);
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, picker.intent.getData());
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
	}

	void click(int id) {
		screen.findViewById(id).performClick();
	}

	void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	boolean popupShown() {
		return screen.findViewById(R.id.layoutPopupup).getVisibility() == View.VISIBLE;
	}

	List<String> table() {
		List<String> rows = new ArrayList<String>();
		for (HashMap<String, String> row : screen.myDB.rawQuery("SELECT * FROM contact ORDER BY id"))
			rows.add(row.get("name") + "/" + row.get("phone") + "/" + row.get("status"));
		return rows;
	}

	List<String> shown() {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.listViewContacts);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.textViewName)).getText() + "/"
					+ ((TextView) row.findViewById(R.id.textViewPhone)).getText() + "/"
					+ ((TextView) row.findViewById(R.id.textViewStatus)).getText());
		}
		return rows;
	}

	/** Long presses row i and chooses the context menu's item at index item (0 Update, 1 Delete). */
	void longPressAndChoose(int i, int item) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.listViewContacts);
		list.getChildAt(i).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void pickAndSave(String name, String phone, String status) {
		addAndPick(phoneContact(name, phone));
		type(R.id.editTextStatus, status);
		click(R.id.buttonSave);
	}

	@Test
	public void addPickAndSaveStoresAndListsTheContact() {
		addAndPick(phoneContact("Ann O'Neil", "0601"));
		assertTrue(popupShown());
		assertEquals("Ann O'Neil", text(R.id.editTextName));
		assertEquals("0601", text(R.id.editTextPhone));
		type(R.id.editTextStatus, "Sister");
		click(R.id.buttonSave);
		assertEquals(List.of("Ann O'Neil/0601/Sister"), table());
		assertEquals(List.of("Ann O'Neil/0601/Sister"), shown());
		assertTrue(!popupShown());
	}

	@Test
	public void contactWithoutNumberOrEmptyFieldIsRefused() {
		addAndPick(phoneContact("Nobody", null));
		assertEquals(screen.getString(R.string.errornewcontact), dialogMessage());
		assertTrue(!popupShown());

		addAndPick(phoneContact("Bob", "0602"));
		type(R.id.editTextPhone, "");
		click(R.id.buttonSave);
		assertEquals(screen.getString(R.string.errornewcontact), dialogMessage());
		type(R.id.editTextPhone, "0602");
		type(R.id.editTextName, "");
		click(R.id.buttonSave);
		assertEquals(screen.getString(R.string.errornewcontact), dialogMessage());
		assertEquals(List.of(), table());
	}

	@Test
	public void freeVersionRefusesAThirdContact() {
		pickAndSave("Ann", "0601", "");
		pickAndSave("Bob", "0602", "");
		click(R.id.buttonAdd);
		assertEquals(screen.getString(R.string.buy), dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		assertEquals(2, table().size());
	}

	@Test
	public void longPressUpdatesOrDeletesThatRow() {
		pickAndSave("Ann", "0601", "Sister");
		pickAndSave("Bob", "0602", "Friend");
		longPressAndChoose(1, 0);
		assertTrue(popupShown());
		assertEquals("Bob", text(R.id.editTextName));
		type(R.id.editTextPhone, "0699");
		click(R.id.buttonSave);
		assertEquals(List.of("Ann/0601/Sister", "Bob/0699/Friend"), table());
		assertEquals(table(), shown());

		longPressAndChoose(0, 1);
		assertEquals(List.of("Bob/0699/Friend"), table());
		assertEquals(table(), shown());
	}

	@Test
	public void helpCancelBackAndReturn() {
		click(R.id.buttonHelp);
		assertEquals(screen.getString(R.string.helplist), dialogMessage());

		pickAndSave("Ann", "0601", "");
		longPressAndChoose(0, 0);
		click(R.id.buttonCancel);
		assertTrue(!popupShown());
		assertEquals("", text(R.id.editTextName));
		longPressAndChoose(0, 0);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!popupShown());
		// Edit mode is left: the next Save inserts a new row.
		pickAndSave("Bob", "0602", "");
		assertEquals(List.of("Ann/0601/", "Bob/0602/"), table());
		assertTrue(!screen.isFinishing());

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		screen = Robolectric.buildActivity(EcranContacts.class).setup().get();
		click(R.id.buttonReturn);
		assertTrue(screen.isFinishing());
	}
}
