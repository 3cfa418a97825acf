/*
 * Turns each Information of the given list into a lineinfo row, with its type as the label and its
 * value beside it.
 */
package com.brararex.android.ice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import objects.Information;

/**
 * Shows each personal detail of the list as a lineinfo row: its label and its value.
 */
public class InformationsAdapter extends ArrayAdapter<Information> {

	public InformationsAdapter(Context context, ArrayList<Information> informations) {
		super(context, R.layout.lineinfo, informations);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when none is handed in for reuse; a reused row keeps its two text
		// views and just gets new text.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.lineinfo, parent, false);
		Information information = getItem(position);
		((TextView) convertView.findViewById(R.id.textViewType)).setText(information.getType());
		((TextView) convertView.findViewById(R.id.textViewValue)).setText(information.getValue());
		return convertView;
	}
}
