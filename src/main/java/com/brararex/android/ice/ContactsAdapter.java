/*
 * Turns each Contact of the given list into a linecontact row, copying its name, phone and status
 * into the row's three text views.
 */
package com.brararex.android.ice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import objects.Contact;

/**
 * Shows each contact of the list as a linecontact row: name, phone and status.
 */
public class ContactsAdapter extends ArrayAdapter<Contact> {

	public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
		super(context, R.layout.linecontact, contacts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle, so one is inflated; a recycled row
		// already has the three views and only gets new text.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.linecontact, parent, false);
		Contact contact = getItem(position);
		((TextView) convertView.findViewById(R.id.textViewName)).setText(contact.getName());
		((TextView) convertView.findViewById(R.id.textViewPhone)).setText(contact.getPhone());
		((TextView) convertView.findViewById(R.id.textViewStatus)).setText(contact.getStatus());
		return convertView;
	}
}
