/*
 * Tests EcranHealthRecord's menu and its four list screens, which share the healthrecord table and
 * tell their rows apart by an integer type: 0 allergies, 1 medications, 2 pathologies, 3 notices.
 * addUpdateDelete runs one scenario on a given screen. It plants a row of another type, adds two
 * entries, updates the first, deletes the second, and checks the table through rows and the list
 * through shown after each stage.
 */
package com.brararex.android.ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The health record menu and its four list screens. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {
	@Test
	public void menuOpensItsFourScreensHelpAndReturn() {
		EcranHealthRecord menu = Robolectric.buildActivity(EcranHealthRecord.class).setup().get();
		int[] buttons = { R.id.buttonNotice, R.id.buttonPatho, R.id.buttonAllergy, R.id.buttonMedication };
		// Indexed in step with buttons: each button must start the screen at the same index.
		Class<?>[] screens = { EcranNotices.class, EcranPathologies.class, EcranAllergies.class, EcranMedications.class };
		for (int i = 0; i < buttons.length; i++) {
			Ui.click(menu, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		Ui.click(menu, R.id.buttonHelp);
		assertEquals(menu.getString(R.string.helphealth), Ui.dialogMessage());
		Ui.click(menu, R.id.buttonReturn);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void allergies() {
		addUpdateDelete(EcranAllergies.class, R.id.listViewAllergies, R.id.editTextAllergy, 0);
	}

	@Test
	public void medications() {
		addUpdateDelete(EcranMedications.class, R.id.listViewMedications, R.id.editTextMedication, 1);
	}

	@Test
	public void pathologies() {
		addUpdateDelete(EcranPathologies.class, R.id.listViewPathologies, R.id.editTextPathology, 2);
	}

	@Test
	public void notices() {
		addUpdateDelete(EcranNotices.class, R.id.listViewNotices, R.id.editTextNotice, 3);
	}

	/**
	 * On one list screen: Add and Save insert rows of its type, long press Update and Save edit
	 * one, long press Delete removes one; another type's row is never shown; Help, Cancel and Back.
	 */
	void addUpdateDelete(Class<? extends Activity> type, int listId, int editId, int kind) {
		Activity screen = Robolectric.buildActivity(type).setup().get();
		// Opens the database named urgence, the one rows reads through DBAdapter, to plant a row
		// the screen did not write.
		SQLiteDatabase db = screen.openOrCreateDatabase("urgence", 0, null);
		ContentValues other = new ContentValues();
		// (kind + 1) % 4 always picks another of the four types, for example kind 3 gives 0, so
		// this row must never appear in the screen's list.
		other.put("type", (kind + 1) % 4);
		other.put("content", "Other screen's row");
		db.insert("healthrecord", null, other);
		// Closed before the screen works on the same database.
		db.close();

		Ui.click(screen, R.id.buttonHelp);
		assertEquals(screen.getString(R.string.helplist), Ui.dialogMessage());
		Ui.click(screen, R.id.buttonAdd);
		Ui.click(screen, R.id.buttonCancel);
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
		// The contents carry apostrophes, as does the later update, so saving and reading them
		// must keep the quote intact.
		for (String content : new String[] { "Peanut's", "Dust" }) {
			Ui.click(screen, R.id.buttonAdd);
			assertTrue(Ui.visible(screen, R.id.layoutPopupup));
			Ui.type(screen, editId, content);
			Ui.click(screen, R.id.buttonSave);
		}
		// Both rows carry the screen's own type, in the order they were added.
		assertEquals(List.of(kind + ":Peanut's", kind + ":Dust"), rows(screen, kind));
		assertEquals(List.of("Peanut's", "Dust"), shown(screen, listId));

		Ui.longPressAndChoose(screen, listId, 0, Ui.UPDATE);
		assertEquals("Peanut's", Ui.text(screen, editId));
		Ui.type(screen, editId, "Peanuts' oil");
		Ui.click(screen, R.id.buttonSave);
		// After the update, row 1 is still Dust, which is the row deleted.
		Ui.longPressAndChoose(screen, listId, 1, Ui.DELETE);
		assertEquals(List.of(kind + ":Peanuts' oil"), rows(screen, kind));
		assertEquals(List.of("Peanuts' oil"), shown(screen, listId));

		Ui.longPressAndChoose(screen, listId, 0, Ui.UPDATE);
		Ui.back(screen);
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
		Ui.back(screen);
		assertTrue(screen.isFinishing());
	}

	static List<String> rows(Activity screen, int kind) {
		List<String> rows = new ArrayList<String>();
		// The NOT LIKE 'Other%' filter drops the planted row, so only the screen's own rows are
		// compared; type comes back as text.
		for (HashMap<String, String> row : new DBAdapter(screen).open()
				.rawQuery("SELECT * FROM healthrecord WHERE content NOT LIKE 'Other%' ORDER BY id"))
			rows.add(row.get("type") + ":" + row.get("content"));
		return rows;
	}

	static List<String> shown(Activity screen, int listId) {
		ListView list = Ui.list(screen, listId);
		List<String> shown = new ArrayList<String>();
		// Reads only the rows the list has laid out, which covers the two entries used here.
		for (int i = 0; i < list.getChildCount(); i++)
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewContent)).getText().toString());
		return shown;
	}
}
