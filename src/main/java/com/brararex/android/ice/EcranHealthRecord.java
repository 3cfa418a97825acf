/*
 * Shows the health record menu. Each of the Notices, Pathologies, Allergies and Medications
 * buttons opens its own screen, Return finishes, and Help shows an explanatory dialog.
 */
package com.brararex.android.ice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * This activity is the entry of the page "health record". 
 * For example, if the user want to manage the pathologies, we'll send its choice to the activity concerned and
 * it'll handle the problem.
 */
public class EcranHealthRecord extends Activity implements View.OnClickListener {
	//DECLARATION
	//Views
	Button buttonNotice;
	Button buttonPatho;
	Button buttonAllergy;
	Button buttonMedication;
	Button buttonHelp;
	Button buttonReturn;

	//MEHTODS
	/**
	 * Activity's first need ! Initialize the layout and all the object we need
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// The layout must be set before findViewById can find the buttons. super.onCreate is
		// called only after all wiring.
		setContentView(R.layout.ecranhealthrecord);
		
		buttonMedication = (Button)findViewById(R.id.buttonMedication);
		buttonMedication.setOnClickListener(this);
		buttonAllergy = (Button)findViewById(R.id.buttonAllergy);
		buttonAllergy.setOnClickListener(this);
		buttonNotice = (Button)findViewById(R.id.buttonNotice);
		buttonNotice.setOnClickListener(this);
		buttonPatho = (Button)findViewById(R.id.buttonPatho);
		buttonPatho.setOnClickListener(this);
		buttonHelp = (Button)findViewById(R.id.buttonHelp);
		buttonHelp.setOnClickListener(this);
		buttonReturn = (Button)findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(this);
		super.onCreate(pSavedInstanceState);
	}
	/**
	 * Manage all the onClick event
	 */
	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the buttons found in onCreate. A started screen
		// goes on top of this one, so finishing it returns here.
		if(v== buttonReturn)
			finish();
		
		else if(v==buttonNotice){
			Intent intent = new Intent(this, EcranNotices.class);
			startActivity(intent);
		}
		

		else if(v==buttonPatho){
			Intent intent = new Intent(this, EcranPathologies.class);
			startActivity(intent);
		}

		else if(v==buttonAllergy){
			
			Intent intent = new Intent(this, EcranAllergies.class);
			startActivity(intent);
		}

		else if(v==buttonMedication){
			Intent intent = new Intent(this, EcranMedications.class);
			startActivity(intent);
		}

		else if(v==buttonHelp){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.help));
			alertDialog.setMessage(getString(R.string.helphealth));
			// The empty listener only provides the button; pressing it dismisses the dialog with
			// no further action.
			alertDialog.setButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			alertDialog.show();
		}		
	}
}
