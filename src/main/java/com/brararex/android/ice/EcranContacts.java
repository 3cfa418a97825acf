/*
 * Manages the emergency contacts stored in the contact table. Rows are loaded into the contacts
 * list of Contact objects shown through ContactsAdapter. reloadContact refills that same list
 * object after every write, followed by notifyDataSetChanged. Add starts the system contact
 * picker, and onActivityResult copies the chosen name and first phone number into the popup. Save
 * then inserts a row, or updates contacts.get(position) when isModif was set by the Update menu
 * item. A long press records position, and the context menu edits or deletes that contact. Back
 * and Cancel hide the popup and reset the edit state.
 */
package com.brararex.android.ice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import objects.Contact;

/**
 * let the user to manage all the new contacts here
 */

public class EcranContacts extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	//DECLARATION
	//Vars
	int PICK_CONTACT = 0;
	/**
	 * Index into contacts of the last long-pressed row; the Update and Delete menu items read it.
	 */
	int position = 0;
	/**
	 * True only between choosing Update and leaving the popup with Save, Cancel or Back. It makes
	 * Save issue an UPDATE instead of an INSERT.
	 */
	boolean isModif = false;
	
	//ArrayLists
	ArrayList<Contact> contacts;

	//Database
	DBAdapter myDB;

	//Views
	ListView listViewContacts;
	RelativeLayout layoutPopupup;
	EditText editTextName;
	EditText editTextPhone;
	EditText editTextStatus;
	Button buttonSave;
	Button buttonAdd;
	Button buttonHelp;
	Button buttonReturn;
	Button buttonCancel;

	// Adapters
	ContactsAdapter contactsAdapter;

	//MEHTODS
	/**
	 * Activity's first need ! Initialize the layout and all the object we need
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecrancontacts);
		layoutPopupup = (RelativeLayout)findViewById(R.id.layoutPopupup);
		buttonSave = (Button)findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(this);
		buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		buttonAdd = (Button)findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(this);
		buttonReturn = (Button)findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(this);
		buttonHelp = (Button)findViewById(R.id.buttonHelp);
		buttonHelp.setOnClickListener(this);
		editTextName = (EditText)findViewById(R.id.editTextName);
		editTextPhone = (EditText)findViewById(R.id.editTextPhone);
		editTextStatus = (EditText)findViewById(R.id.editTextStatus);
		listViewContacts = (ListView)findViewById(R.id.listViewContacts);
		listViewContacts.setOnItemLongClickListener(this);

		//Database
		myDB = new DBAdapter(this).open();

		//ArrayList
		ArrayList<HashMap<String, String>> sqlContacts;
		sqlContacts = myDB.rawQuery("SELECT * FROM contact");
		contacts = new ArrayList<Contact>();
		for(int i=0;i<sqlContacts.size();i++){
			// rawQuery returns every value as text, so the id, e.g. "7", is parsed back to an int
			// for Contact.
			int id = Integer.parseInt(sqlContacts.get(i).get("id"));
			String name = sqlContacts.get(i).get("name");
			String phone = sqlContacts.get(i).get("phone");
			String status = sqlContacts.get(i).get("status");
			contacts.add(new Contact(id, name,phone,status));
		}

		//Create the adapters to link data between the list view and the arraylist
		contactsAdapter = new ContactsAdapter(this, contacts);
		// The list passed here is the object that reloadContact clears and refills in place rather
		// than replacing.
		listViewContacts.setAdapter(contactsAdapter);
	}
	/**
	 * Manage all the onClick event
	 */
	@Override
	public void onClick(View v) {
		if(v== buttonCancel) {
			layoutPopupup.setVisibility(View.GONE);
			editTextName.setText("");
			editTextPhone.setText("");
			editTextStatus.setText("");
			isModif = false;
		}else if(v== buttonSave){
			// Name and phone are required and status may stay empty. If a required field is
			// missing, an error dialog is shown and nothing is written.
			if(editTextName.getText().toString().equals("") || editTextPhone.getText().toString().equals("")){
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(getString(R.string.errornewcontact));
				alertDialog.setButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog.show();
			}else{
				//insert all the entered informations to the database
				if(isModif){
					// Each field has its single quotes doubled so they stay text inside the SQL
					// literals. The row is chosen by the id of the contact at position.
					myDB.rawQuery("UPDATE contact SET name='"+ editTextName.getText().toString().replace("'", "''") +"', phone='" + editTextPhone.getText().toString().replace("'", "''")
							+ "', status='"+editTextStatus.getText().toString().replace("'", "''")+ "' where id="+String.valueOf(contacts.get(position).getId()));
				}else{
					// The id is left out, so the autoincrement column assigns it.
					myDB.rawQuery("INSERT INTO contact('name','phone','status') VALUES('"+ editTextName.getText().toString().replace("'", "''") +"','"
							+editTextPhone.getText().toString().replace("'", "''")+"','"+editTextStatus.getText().toString().replace("'", "''")+"')");
				}
				isModif = false;
				reloadContact();
				contactsAdapter.notifyDataSetChanged();		
				layoutPopupup.setVisibility(View.GONE);		
				editTextName.setText("");
				editTextPhone.setText("");
				editTextStatus.setText("");
			}
		}else if(v== buttonAdd){
			// Without Urgence.isPaidVersion, at most two contacts can be added this way. With two
			// stored, size is 2 and the buy message shows; with one, the picker opens. Editing an
			// existing contact is not limited.
			if( contacts.size()>=2 && !Urgence.isPaidVersion){
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(R.string.help));
				alertDialog.setMessage(getString(R.string.buy));
				alertDialog.setButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog.show();
			}else{
				Intent contactPicker = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// The chosen contact comes back in onActivityResult under the request code
				// PICK_CONTACT.
				startActivityForResult(contactPicker, PICK_CONTACT);
			}
		}else if(v== buttonReturn){
			finish();
		}else if(v==buttonHelp){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.help));
			alertDialog.setMessage(getString(R.string.helplist));
			alertDialog.setButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			alertDialog.show();
		}
	}
	
	/**
	 * Clears and refills the existing list with the same row-to-Contact mapping as onCreate. The
	 * caller must still call notifyDataSetChanged.
	 */
	public void reloadContact(){
		ArrayList<HashMap<String, String>> sqlContacts;
		sqlContacts = myDB.rawQuery("SELECT * FROM contact");
		contacts.clear();
		for(int i=0;i<sqlContacts.size();i++){
			int id = Integer.parseInt(sqlContacts.get(i).get("id"));
			String name = sqlContacts.get(i).get("name");
			String phone = sqlContacts.get(i).get("phone");
			String status = sqlContacts.get(i).get("status");
			contacts.add(new Contact(id, name,phone,status));
		}
	}
	
	@Override
	protected void onDestroy() {
		myDB.close();
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) {
		if(parent == listViewContacts){
			// The row index is stored before the context menu opens, because the menu callback
			// receives no position of its own.
			this.position = position;
			registerForContextMenu(parent);			
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.menucontact, menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		if(item.getItemId() == R.id.itemUpdate){
			// Update only copies the stored values into the popup and sets isModif; Save performs
			// the write.
			editTextName.setText(contacts.get(position).getName());
			editTextPhone.setText(contacts.get(position).getPhone());
			editTextStatus.setText(contacts.get(position).getStatus());
			layoutPopupup.setVisibility(View.VISIBLE);
			isModif = true;
		}else if(item.getItemId() == R.id.itemDelete){
			// Delete is immediate, and the list is rebuilt from the table afterwards.
			myDB.rawQuery("DELETE FROM contact WHERE id=" +contacts.get(position).getId());
			reloadContact();
			contactsAdapter.notifyDataSetChanged();
		}   
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Both a cancelled picker and another request code fall through to the super call without
		// touching the popup.
		if ( reqCode == PICK_CONTACT ){
			if ( resultCode == Activity.RESULT_OK ){
				Uri contactData = data.getData();
				// This cursor is managed by the activity; the phones cursor below is closed by
				// hand.
				Cursor c =  managedQuery(contactData, null, null, null, null);
				if(c.moveToFirst()){
					String id =c.getString(c.getColumnIndex( ContactsContract.Contacts._ID ));
					String name=c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone =c.getString(c.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ));
					String number = null;
					// HAS_PHONE_NUMBER arrives as a string. "1" maps to "true" and anything else
					// to "false" before parseBoolean.
					if ( hasPhone.equalsIgnoreCase("1")){
						hasPhone = "true";
					}else{
						hasPhone = "false" ;
					}
					if (Boolean.parseBoolean(hasPhone)){
						// Phone rows are filtered by the picked contact's _ID.
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ id, null, null);
						// keep the first phone number of the contact
						if (phones.moveToNext()){
							number=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
					}
					// With no phone number found or an empty name, an error is shown. Otherwise
					// the popup opens pre-filled in insert mode, with status left for the user.
					if(number==null || name.equals(""))	{
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setMessage(getString(R.string.errornewcontact));
						alertDialog.setButton("Ok",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
						alertDialog.show();
					}else{
						editTextPhone.setText(number);
						editTextName.setText(name);
						layoutPopupup.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		super.onActivityResult(reqCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup, clears the three fields and leaves edit mode; otherwise
		// it finishes. Every key returns false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(layoutPopupup.getVisibility()==View.VISIBLE){
				layoutPopupup.setVisibility(View.GONE);
				isModif = false;
				editTextName.setText("");
				editTextPhone.setText("");
				editTextStatus.setText("");
			}else
				finish();
		}
		return false;
	}
}
