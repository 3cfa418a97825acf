/*
 * Checks EcranInformations against the default SharedPreferences. The list shows ten labelled
 * fields, each valued from preferences. A long press opens a popup for one field, and Save writes
 * the value back to both preferences and the list. Help, Cancel, Back and Return are checked as on
 * the other list screens.
 */
package com.brararex.android.ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The personal information screen. */
@RunWith(RobolectricTestRunner.class)
public class EcranInformationsTest {
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	EcranInformations screen;

	/**
	 * Builds the row straight from the adapter with no view to reuse, so any position can be read
	 * even if it is not laid out, and the result reflects the adapter's current data.
	 */
	String row(int i) {
		ListView list = Ui.list(screen, R.id.listViewInformations);
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(i, null, list);
		return ((TextView) row.findViewById(R.id.textViewType)).getText() + "="
				+ ((TextView) row.findViewById(R.id.textViewValue)).getText();
	}

	@Test
	public void listsTheTenFieldsAndLongPressSavesOne() {
		// Committed before the screen is built so it is there when the list is filled; key "birth"
		// belongs to the third label, index 2.
		preferences.edit().putString("birth", "1980-01-02").commit();
		screen = Robolectric.buildActivity(EcranInformations.class).setup().get();
		int[] labels = { R.string.infoname, R.string.infofirstname, R.string.infobirth, R.string.infosex,
				R.string.infoaddress, R.string.infocountry, R.string.infobloodgroup, R.string.infoorgandonor,
				R.string.infoinsurance, R.string.infoinsuranceid };
		assertEquals(labels.length, Ui.list(screen, R.id.listViewInformations).getAdapter().getCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(screen.getString(labels[i]) + "=" + (i == 2 ? "1980-01-02" : ""), row(i));

		// The list is not scrolled, so laid-out child 2 is position 2, the birth field.
		Ui.list(screen, R.id.listViewInformations).getChildAt(2).performLongClick();
		assertTrue(Ui.visible(screen, R.id.layoutPopupup));
		// The popup title is the field's label followed by " :".
		assertEquals(screen.getString(R.string.infobirth) + " :", Ui.text(screen, R.id.textViewPopup));
		assertEquals("1980-01-02", Ui.text(screen, R.id.editTextValue));
		Ui.type(screen, R.id.editTextValue, "1981-03-04");
		Ui.click(screen, R.id.buttonSave);
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
		assertEquals("1981-03-04", preferences.getString("birth", ""));
		assertEquals(screen.getString(R.string.infobirth) + "=1981-03-04", row(2));
	}

	@Test
	public void helpCancelBackAndReturn() {
		screen = Robolectric.buildActivity(EcranInformations.class).setup().get();
		Ui.click(screen, R.id.buttonHelp);
		assertEquals(screen.getString(R.string.helplist), Ui.dialogMessage());
		Ui.list(screen, R.id.listViewInformations).getChildAt(0).performLongClick();
		Ui.click(screen, R.id.buttonCancel);
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
		Ui.list(screen, R.id.listViewInformations).getChildAt(0).performLongClick();
		Ui.back(screen);
		assertFalse(Ui.visible(screen, R.id.layoutPopupup));
		// The first Back only closed the popup; the second one finishes the screen.
		assertFalse(screen.isFinishing());
		Ui.back(screen);
		assertTrue(screen.isFinishing());
		screen = Robolectric.buildActivity(EcranInformations.class).setup().get();
		Ui.click(screen, R.id.buttonReturn);
		assertTrue(screen.isFinishing());
	}
}
