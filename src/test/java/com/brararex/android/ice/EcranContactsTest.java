/*
 * Drives EcranContacts as a user would and checks both what it stores and what it shows. Contacts
 * are first put in ContactsProviderStub by phoneContact. addAndPick taps Add and answers the
 * picker request with one of them, and pickAndSave chains that with typing a status and tapping
 * Save. table reads the screen's contact table in id order, and shown reads the rows the list has
 * laid out. Each test builds its screen in start, after the provider is registered.
 */
package com.brararex.android.ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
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

import contacts.ContactsProviderStub;

/** The contacts screen, with the phone's contact picker answered from the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
public class EcranContactsTest {
	EcranContacts screen;
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void start() {
		// Registered before any contact is inserted or picked, so resolver calls on
		// ContactsContract.AUTHORITY reach ContactsProviderStub.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		screen = Robolectric.buildActivity(EcranContacts.class).setup().get();
	}

	/** Adds a contact to the phone's address book; a null phone adds none. */
	Uri phoneContact(String name, String phone) {
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		// The returned Uri ends with the new row id, for example contacts/3, and the phone row
		// below stores that last segment "3" as its CONTACT_ID.
		Uri contact = resolver.insert(Contacts.CONTENT_URI, values);
		// With no phone row, the provider's contact query reports HAS_PHONE_NUMBER as 0 for this
		// contact.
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
		Ui.click(screen, R.id.buttonAdd);
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, picker.intent.getData());
		// Hands the recorded request back with RESULT_OK and the contact's Uri as data, as a real
		// picker would answer it.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
	}

	List<String> table() {
		List<String> rows = new ArrayList<String>();
		// ORDER BY id keeps rows in insert order, so lists compare as sequences; a null column
		// would print as "null".
		for (HashMap<String, String> row : screen.myDB.rawQuery("SELECT * FROM contact ORDER BY id"))
			rows.add(row.get("name") + "/" + row.get("phone") + "/" + row.get("status"));
		return rows;
	}

	List<String> shown() {
		// Ui.list idles the main looper first, so rows reflect the latest adapter change before
		// they are read.
		ListView list = Ui.list(screen, R.id.listViewContacts);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.textViewName)).getText() + "/"
					+ ((TextView) row.findViewById(R.id.textViewPhone)).getText() + "/"
					+ ((TextView) row.findViewById(R.id.textViewStatus)).getText());
		}
		return rows;
	}

	void longPressAndChoose(int row, int item) {
		Ui.longPressAndChoose(screen, R.id.listViewContacts, row, item);
	}

	void pickAndSave(String name, String phone, String status) {
		addAndPick(phoneContact(name, phone));
		Ui.type(screen, R.id.editTextStatus, status);
		Ui.click(screen, R.id.buttonSave);
	}

	@Test
	public void addPickAndSaveStoresAndListsTheContact() {
		addAndPick(phoneContact("Ann O'Neil", "0601"));
		assertTrue(Ui.visible(screen, R.id.layoutPopupup));
		assertEquals("Ann O'Neil", Ui.text(screen, R.id.editTextName));
		assertEquals("0601", Ui.text(screen, R.id.editTextPhone));
		Ui.type(screen, R.id.editTextStatus, "Sister");
		Ui.click(screen, R.id.buttonSave);
		assertEquals(List.of("Ann O'Neil/0601/Sister"), table());
		assertEquals(List.of("Ann O'Neil/0601/Sister"), shown());
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
	}

	@Test
	public void contactWithoutNumberOrEmptyFieldIsRefused() {
		// A contact without a number is refused right after the pick, and the popup is never
		// shown.
		addAndPick(phoneContact("Nobody", null));
		assertEquals(screen.getString(R.string.errornewcontact), Ui.dialogMessage());
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));

		addAndPick(phoneContact("Bob", "0602"));
		// Clearing either field before Save gets the same refusal, and nothing reaches the table.
		Ui.type(screen, R.id.editTextPhone, "");
		Ui.click(screen, R.id.buttonSave);
		assertEquals(screen.getString(R.string.errornewcontact), Ui.dialogMessage());
		Ui.type(screen, R.id.editTextPhone, "0602");
		Ui.type(screen, R.id.editTextName, "");
		Ui.click(screen, R.id.buttonSave);
		assertEquals(screen.getString(R.string.errornewcontact), Ui.dialogMessage());
		assertEquals(List.of(), table());
	}

	@Test
	public void freeVersionRefusesAThirdContact() {
		pickAndSave("Ann", "0601", "");
		pickAndSave("Bob", "0602", "");
		Ui.click(screen, R.id.buttonAdd);
		// With two contacts stored, Add shows the buy dialog and no picker request is started.
		assertEquals(screen.getString(R.string.buy), Ui.dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		assertEquals(2, table().size());
	}

	@Test
	public void longPressUpdatesOrDeletesThatRow() {
		pickAndSave("Ann", "0601", "Sister");
		pickAndSave("Bob", "0602", "Friend");
		// Row 1 is Bob, because shown follows table order. Save updates him in place, keeping his
		// status and his position after Ann.
		longPressAndChoose(1, Ui.UPDATE);
		assertTrue(Ui.visible(screen, R.id.layoutPopupup));
		assertEquals("Bob", Ui.text(screen, R.id.editTextName));
		Ui.type(screen, R.id.editTextPhone, "0699");
		Ui.click(screen, R.id.buttonSave);
		assertEquals(List.of("Ann/0601/Sister", "Bob/0699/Friend"), table());
		assertEquals(table(), shown());

		longPressAndChoose(0, Ui.DELETE);
		assertEquals(List.of("Bob/0699/Friend"), table());
		assertEquals(table(), shown());
	}

	@Test
	public void helpCancelBackAndReturn() {
		Ui.click(screen, R.id.buttonHelp);
		assertEquals(screen.getString(R.string.helplist), Ui.dialogMessage());

		pickAndSave("Ann", "0601", "");
		longPressAndChoose(0, Ui.UPDATE);
		Ui.click(screen, R.id.buttonCancel);
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
		// Cancel hides the popup and clears its fields.
		assertEquals("", Ui.text(screen, R.id.editTextName));
		longPressAndChoose(0, Ui.UPDATE);
		// Back while the popup is open closes only the popup; the screen stays open until the
		// second Back.
		Ui.back(screen);
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
		// Edit mode is left: the next Save inserts a new row.
		pickAndSave("Bob", "0602", "");
		assertEquals(List.of("Ann/0601/", "Bob/0602/"), table());
		assertFalse(screen.isFinishing());

		Ui.back(screen);
		assertTrue(screen.isFinishing());
		// The first screen is finishing, so a new one is built to check that Return finishes it
		// too.
		screen = Robolectric.buildActivity(EcranContacts.class).setup().get();
		Ui.click(screen, R.id.buttonReturn);
		assertTrue(screen.isFinishing());
	}
}
