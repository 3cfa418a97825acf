package com.brararex.android.ice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen listing healthrecord rows of type 2, with a popup to add or edit one and a context menu
 * to edit or delete.
 */
public class EcranPathologies extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	Button buttonSave;
	Button buttonCancel;
	Button buttonAdd;
	Button buttonHelp;
	Button buttonReturn;

	RelativeLayout layoutPopupup;
	/**
	 * True only while the popup edits an existing row; Save then updates instead of inserting.
	 */
	boolean isModif = false;
	/**
	 * Index into result of the row long clicked; read by Save and the context menu.
	 */
	int position;

	ListView listView;
	EditText editText;

	ArrayAdapter<String> arrayAdapter;
	/**
	 * Rows of the last reload, in the same order as the adapter, so position indexes both.
	 */
	ArrayList<HashMap<String, String>> result;

	DBAdapter myDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ecranpathologies);

		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(this);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		buttonAdd = (Button) findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(this);
		buttonHelp = (Button) findViewById(R.id.buttonHelp);
		buttonHelp.setOnClickListener(this);
		buttonReturn = (Button) findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(this);

		layoutPopupup = (RelativeLayout) findViewById(R.id.layoutPopupup);

		listView = (ListView) findViewById(R.id.listViewPathologies);
		listView.setOnItemLongClickListener(this);

		editText = (EditText) findViewById(R.id.editTextPathology);

		// Opened here and closed in onDestroy.
		myDB = new DBAdapter(this).open();

		arrayAdapter = new ArrayAdapter<String>(this, R.layout.linesimplelist,
				R.id.textViewContent);
		reload();

		listView.setAdapter(arrayAdapter);

		// super.onCreate runs last, after the views and adapter are set up.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Re-queries type 2 rows and replaces the adapter contents, so any item added beforehand is
	 * discarded.
	 */
	public void reload() {
		result = myDB.rawQuery("SELECT * FROM healthrecord WHERE type=2");

		arrayAdapter.clear();
		for (int i = 0; i < result.size(); i++)
			arrayAdapter.add(result.get(i).get("content"));
	}

	@Override
	public void onClick(View v) {
		// Cancel button.
		if (v == buttonCancel) {
			layoutPopupup.setVisibility(View.GONE);
			isModif = false;
			editText.setText("");
		}
		// Back button.
		else if (v == buttonReturn)
			finish();
		// Add button.
		else if (v == buttonAdd)
			layoutPopupup.setVisibility(View.VISIBLE);
		// Save button.
		else if (v == buttonSave) {
			// Get new value.
			String content = editText.getText().toString();
			// This added item is dropped by the reload below; the displayed list always comes from
			// the database.
			arrayAdapter.add(content);

			// Manage through escape character.
			content = content.replace("'", "''");

			// If it is an insertion, we insert value into database.
			if (!isModif)
				myDB.rawQuery("INSERT INTO healthrecord(type, content) VALUES(2,'"
						+ content + "');");
			// In the other case, it is an update. We change the line into the
			// database.
			else
				myDB.rawQuery("UPDATE healthrecord SET content='"
						+ content
						+ "' WHERE id="
						+ result.get(position).get("id") + ";");
			// Reset so the next Save inserts unless a row is chosen for editing again.
			isModif = false;

			// Update the list view.
			reload();
			arrayAdapter.notifyDataSetChanged();

			// Hide the popup.
			layoutPopupup.setVisibility(View.GONE);
			arrayAdapter.notifyDataSetChanged();
			editText.setText("");
		}
		// Help button.
		else if (v == buttonHelp) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.help));
			alertDialog.setMessage(getString(R.string.helplist));
			alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Long click on a line of the list view
		if (parent == listView) {
			// We memorize the position.
			position = pos;
			// Register a context menu.
			registerForContextMenu(parent);
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Show the context Menu.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucontact, menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The modify button is activated
		if (item.getItemId() == R.id.itemUpdate) {
			// We put the choosen value into the popup.
			editText.setText(result.get(position).get("content"));
			// Show the popup.
			layoutPopupup.setVisibility(View.VISIBLE);
			isModif = true;
		}
		// The delete button is activated
		else if (item.getItemId() == R.id.itemDelete) {
			// We delete the choosen value into the database
			myDB.rawQuery("DELETE FROM healthrecord WHERE id="
					+ result.get(position).get("id"));
			// We reload the list view.
			reload();
			arrayAdapter.notifyDataSetChanged();
		}
		// Both branches rely on position set by the preceding long click.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onDestroy() {
		myDB.close();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hide popup if it is shown or finish the activity if not when "return"
		// touch is activated.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layoutPopupup.getVisibility() == View.VISIBLE) {
				layoutPopupup.setVisibility(View.GONE);
				// Leaving the popup with Back also drops edit mode so a later Add inserts.
				isModif = false;
				editText.setText("");
			} else
				finish();
		}
		return false;
	}

}
