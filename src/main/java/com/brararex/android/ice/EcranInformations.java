/*
 * Shows ten personal fields from the default shared preferences as a list and lets the user edit
 * one field at a time in a popup inside the layout. onCreate fills the list through
 * loadInformations and binds it to an adapter. A long click records the row in position, prefills
 * the text field and shows the popup. Save writes the text under listType[position], refills the
 * list and hides the popup. The row order in loadInformations, the key order in listType and the
 * cases in onItemLongClick must stay aligned, because one index selects all three.
 */
package com.brararex.android.ice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import objects.Information;

public class EcranInformations extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	Button buttonSave;
	Button buttonCancel;
	Button buttonReturn;
	Button buttonHelp;
	EditText editTextValue;
	TextView textViewPopup;
	ListView listViewInformation;
	InformationsAdapter infoAdapter;
	ArrayList<Information> listInformations;
	RelativeLayout layoutPopupup;

	/**
	 * Preference keys in row order: index i is the key read and written for row i, so editing row
	 * 2 reads and saves the value under "birth".
	 */
	String[] listType = new String[] { "name", "firstname", "birth", "sex",
			"adress", "country", "bloodgroup", "organ", "insurance",
			"insurancenum" };
	/**
	 * Index of the row being edited. It stays -1 until a long click sets it, and Save uses it to
	 * pick the key from listType.
	 */
	int position = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecraninformations);
		layoutPopupup = (RelativeLayout) findViewById(R.id.layoutPopupup);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(this);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		buttonReturn = (Button) findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(this);
		buttonHelp = (Button) findViewById(R.id.buttonHelp);
		buttonHelp.setOnClickListener(this);

		editTextValue = (EditText) findViewById(R.id.editTextValue);
		textViewPopup = (TextView) findViewById(R.id.textViewPopup);

		listViewInformation = (ListView) findViewById(R.id.listViewInformations);
		listViewInformation.setOnItemLongClickListener(this);

		// The list must exist before loadInformations runs, because that method clears and refills
		// it.
		listInformations = new ArrayList<Information>();
		loadInformations();

		// The adapter gets the list already filled, so the stored values show on first display.
		infoAdapter = new InformationsAdapter(this, listInformations);
		listViewInformation.setAdapter(infoAdapter);
	}

	/**
	 * Rebuilds the ten rows. Each row pairs a localized label with the value stored under the
	 * listType key at the same index, and a key never saved gives an empty string.
	 */
	public void loadInformations() {
		// Data from the preferences.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Clearing and refilling keeps the same list object handed to the adapter in onCreate, so
		// after a save the adapter only needs to be notified.
		listInformations.clear();
		listInformations.add(new Information(getString(R.string.infoname),
				preferences.getString(listType[0], "")));
		listInformations.add(new Information(getString(R.string.infofirstname),
				preferences.getString(listType[1], "")));
		listInformations.add(new Information(getString(R.string.infobirth),
				preferences.getString(listType[2], "")));
		listInformations.add(new Information(getString(R.string.infosex),
				preferences.getString(listType[3], "")));
		listInformations.add(new Information(getString(R.string.infoaddress),
				preferences.getString(listType[4], "")));
		listInformations.add(new Information(getString(R.string.infocountry),
				preferences.getString(listType[5], "")));
		listInformations
				.add(new Information(getString(R.string.infobloodgroup),
						preferences.getString(listType[6], "")));
		listInformations
				.add(new Information(getString(R.string.infoorgandonor),
						preferences.getString(listType[7], "")));
		listInformations.add(new Information(getString(R.string.infoinsurance),
				preferences.getString(listType[8], "")));
		listInformations
				.add(new Information(getString(R.string.infoinsuranceid),
						preferences.getString(listType[9], "")));
	}

	@Override
	public void onClick(View v) {
		// Cancel button.
		if (v == buttonCancel) {
			// Hides the popup without writing anything and drops the typed text.
			layoutPopupup.setVisibility(View.GONE);
			editTextValue.setText("");
		}
		// Save button.
		else if (v == buttonSave) {
			// Save the value into the preferences.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();
			// Stores the text under the key of the row picked by the last long click, for example
			// "birth" when position is 2.
			editor.putString(listType[position], editTextValue.getText()
					.toString());
			// commit writes before returning, so the reload below reads the new value back.
			editor.commit();

			// Update the list view.
			loadInformations();
			layoutPopupup.setVisibility(View.GONE);
			// The list was refilled from the preferences just above, so the adapter is told to
			// redraw it.
			infoAdapter.notifyDataSetChanged();
			editTextValue.setText("");
		}
		// Back button.
		else if (v == buttonReturn)
			finish();
		// Help button.
		else if (v == buttonHelp) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.help));
			alertDialog.setMessage(getString(R.string.helplist));
			// The listener does nothing; pressing Ok just closes the dialog.
			alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * pos runs from 0 to 9 because loadInformations builds exactly ten rows, which match listType
	 * and the switch below.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Case of long click on a line of the list.
		if (parent == listViewInformation) {
			// Get the value from the preference.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			// Prefills the field from the preferences rather than from the list row, with an empty
			// string when nothing is stored.
			editTextValue.setText(preferences.getString(listType[pos], ""));
			position = pos;
			String tv = "";

			// Set the popup title.
			switch (pos) {
			case 0:
				tv = getString(R.string.infoname);
				break;
			case 1:
				tv = getString(R.string.infofirstname);
				break;
			case 2:
				tv = getString(R.string.infobirth);
				break;
			case 3:
				tv = getString(R.string.infosex);
				break;
			case 4:
				tv = getString(R.string.infoaddress);
				break;
			case 5:
				tv = getString(R.string.infocountry);
				break;
			case 6:
				tv = getString(R.string.infobloodgroup);
				break;
			case 7:
				tv = getString(R.string.infoorgandonor);
				break;
			case 8:
				tv = getString(R.string.infoinsurance);
				break;
			case 9:
				tv = getString(R.string.infoinsuranceid);
				break;
			}
			// For row 2 the title is the birth label followed by " :".
			textViewPopup.setText(tv + " :");
			layoutPopupup.setVisibility(View.VISIBLE);
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hide popup if it is shown or finish the activity if not when "return"
		// touch is activated.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the popup if it is open, and leaves the activity only when the popup is
			// already hidden.
			if (layoutPopupup.getVisibility() == View.VISIBLE)
				layoutPopupup.setVisibility(View.GONE);
			else
				finish();
		}
		// The key event is reported as unhandled in every case.
		return false;
	}

}
