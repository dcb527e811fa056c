/*
 * Shows topic strings as kmrow rows. Clicking a row calls showTopicItems on the owning
 * DRKmMainActivity with that string, through KmStringClickListener.
 */
package com.renmeno.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmeno.android.support.R;

import java.util.ArrayList;

final class KmStringAdapter extends ArrayAdapter<String> {
	final DRKmMainActivity activity;
	LayoutInflater inflater;
	private ArrayList<String> items;

	public KmStringAdapter(DRKmMainActivity activity, Context context, ArrayList<String> items) {
		super(context, R.id.kmmainListView, items);
		this.activity = activity;
		this.items = items;
		// Looked up once, so rows are inflated without fetching the service each time.
		inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.kmrow, null);
		}

		String o = items.get(position);
		TextView text = (TextView) v.findViewById(R.id.kmTextView);
		text.setText(o);
		// Rebound on every call, so a recycled row reports the string at its current position.
		v.setOnClickListener(new KmStringClickListener(this, o));

		return v;
	}
}
