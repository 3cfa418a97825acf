/*
 * Shows the user's allergies, stored as healthrecord rows with type 0, and lets the user add, edit
 * and delete them. onCreate wires the views, opens the database and fills the list through reload.
 * Add shows the popup, and Save writes its text either as a new row or, when isModif was set from
 * the Update menu item, as an update of the row at position. A long press records position and
 * registers the context menu, whose items then act on that row. result and arrayAdapter are always
 * rebuilt together in the same order, so one index addresses both.
 */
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

public class EcranAllergies extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	//DECLARATION
	//Var
	boolean isModif=false;
	/**
	 * Index of the last long-pressed row. It is read by the context menu and by Save in edit mode,
	 * and is valid for both result and the list.
	 */
	int position;
	
	//ArrayLists
	ArrayList<HashMap<String, String>> result;	
	
	//Database
	DBAdapter myDB;
	
	//Views
	EditText editText;
	Button buttonSave;
	Button buttonHelp;
	Button buttonReturn;
	Button buttonCancel;
	Button buttonAdd;
	ArrayAdapter<String> arrayAdapter;
	/**
	 * The editing panel. Whether it is visible decides what Back does.
	 */
	RelativeLayout layoutPopupup;
	ListView listView;
	
	//MEHTODS
	/**
	 * Activity's first need ! Initialize the layout and all the object we need
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ecranallergies);
		buttonSave=(Button)findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(this);
		buttonCancel=(Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
		buttonAdd=(Button)findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(this);
		buttonHelp=(Button)findViewById(R.id.buttonHelp);
		buttonHelp.setOnClickListener(this);
		buttonReturn=(Button)findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(this);
		layoutPopupup=(RelativeLayout)findViewById(R.id.layoutPopupup); 
		listView=(ListView)findViewById(R.id.listViewAllergies);
		listView.setOnItemLongClickListener(this);
		editText=(EditText)findViewById(R.id.editTextAllergy);
		
		//Database
		myDB=new DBAdapter(this).open();	
		
		//ArrayList
		arrayAdapter=new ArrayAdapter<String>(this, R.layout.linesimplelist, R.id.textViewContent);
		
		// reload uses both myDB and arrayAdapter, so it must run after both are created.
		reload();
		
		listView.setAdapter(arrayAdapter);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The query result replaces result, and the adapter is cleared before refilling so entries are
	 * not doubled. Item i of the list is always result.get(i).
	 */
	public void reload(){
		//Get all result from the table and affect them to the array list
		result=myDB.rawQuery("SELECT * FROM healthrecord WHERE type=0");
		arrayAdapter.clear();
		for(int i=0; i<result.size(); i++){				
			arrayAdapter.add(result.get(i).get("content"));
		}
	}
	
	/**
	 * Manage all the onClick event
	 */
	@Override
	public void onClick(View v) {
		if(v==buttonCancel){
			layoutPopupup.setVisibility(View.GONE);
			isModif = false;
			editText.setText("");
		}else if(v==buttonReturn)
			finish();
		else if(v== buttonAdd){
			layoutPopupup.setVisibility(View.VISIBLE);
		}else if(v==buttonSave){
			//insert all the entered informations to the database
			String content = editText.getText().toString();
			// This early add is wiped by reload below, which rebuilds the list from the table.
			arrayAdapter.add(content);
			// Doubling single quotes keeps a quote as text inside the SQL literal, e.g. peanut's
			// becomes peanut''s.
			content = content.replace("'", "''");
			if(!isModif){
				myDB.rawQuery("INSERT INTO healthrecord(type, content) VALUES(0,'"+content+"');");
			}
			else{
				// The row's id comes from result as it was when the Update item was chosen.
				myDB.rawQuery("UPDATE healthrecord SET content='"+content+"' WHERE id="+result.get(position).get("id")+";");
			}
			isModif = false;
			reload();
			arrayAdapter.notifyDataSetChanged();				
			layoutPopupup.setVisibility(View.GONE);	
			arrayAdapter.notifyDataSetChanged();		
			editText.setText("");
			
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
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==listView){
			this.position=position;
			// Returning false below leaves the long press unconsumed, so the context menu
			// registered here can open.
			registerForContextMenu(parent);			
		}	
		return false;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		
		MenuInflater inflater=getMenuInflater();
		// The same update and delete menu is shared with the contacts screen.
		inflater.inflate(R.menu.menucontact, menu);
	}
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
        if(item.getItemId() == R.id.itemUpdate){
			// Update only fills the popup and sets isModif; nothing is written until Save.
			editText.setText(result.get(position).get("content"));
			layoutPopupup.setVisibility(View.VISIBLE);
			isModif = true;
        }else if(item.getItemId() == R.id.itemDelete){
        	// Delete takes effect at once; reload then rebuilds the list without the row.
        	myDB.rawQuery("DELETE FROM healthrecord WHERE id="+result.get(position).get("id"));
        	reload();
        	arrayAdapter.notifyDataSetChanged();
        }
        return super.onMenuItemSelected(featureId, item);
    }
	@Override
	protected void onDestroy() {
		myDB.close();
		super.onDestroy();
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and leaves edit mode; only a second press finishes.
		// Every key returns false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(layoutPopupup.getVisibility()==View.VISIBLE){
				layoutPopupup.setVisibility(View.GONE);
				isModif = false;
				editText.setText("");
			}else
				finish();
		}
		return false;
	}
}
