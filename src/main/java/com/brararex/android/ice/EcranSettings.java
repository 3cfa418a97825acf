/*
 * Displays a settings screen whose entries come from the ecransettings XML resource and are stored
 * in default shared preferences.
 */
package com.brararex.android.ice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class EcranSettings extends PreferenceActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ecransettings);
	}
	
}
