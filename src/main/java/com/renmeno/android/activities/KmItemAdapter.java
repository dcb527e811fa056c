/*
 * Shows KMItem entries as kmrow rows labelled with each item's question. Clicking a row passes
 * that item to DRKmMainActivity.showItem through KmItemClickListener.
 */
package com.renmeno.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmeno.android.km.KmManager.KMItem;
import com.renmeno.android.support.R;

import java.util.ArrayList;

final class KmItemAdapter extends ArrayAdapter<KMItem> {
	final DRKmMainActivity activity;
	LayoutInflater inflater;
	private ArrayList<KMItem> items;

	public KmItemAdapter(DRKmMainActivity activity, Context context, ArrayList<KMItem> items) {
		super(context, R.id.kmmainListView, items);
		this.activity = activity;
		this.items = items;
		// Fetched once here, so getView does not look up the service for each row.
		inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.kmrow, null);
		}

		KMItem o = items.get(position);
		TextView text = (TextView) v.findViewById(R.id.kmTextView);
		text.setText((o.getQuestion()));
		// A new listener is set on every call, so a recycled row opens the item now at its
		// position, not the one it showed before.
		v.setOnClickListener(new KmItemClickListener(this, o));

		return v;
	}
}
