package com.renmeno.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.android.contacts.Contact;
import com.renmeno.android.support.R;

import java.util.ArrayList;

/**
 * Lists the contacts that have an email address, with photo, name and address.
 */
final class ContactListAdapter extends ArrayAdapter<Contact> {
	final DRAskFriendActivity activity;

	/**
	 * The same list that was handed to the ArrayAdapter, so positions here match its count.
	 */
	private ArrayList<Contact> items;

	ContactListAdapter(DRAskFriendActivity activity, Context context, ArrayList<Contact> items) {
		super(context, R.layout.contactrow, items);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled, so every field below is set on each call and nothing from an earlier
		// contact stays.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list view adds the row itself.
			v = vi.inflate(R.layout.contactrow, parent, false);
		}
		Contact contact = items.get(position);
		((TextView) v.findViewById(R.id.contactRowNameTextView)).setText(contact.displayName);
		((TextView) v.findViewById(R.id.contactRowEmailTextView)).setText(contact.email);
		// A null photo clears what a recycled row showed.
		ImageView photo = (ImageView) v.findViewById(R.id.contactRowImageView);
		photo.setImageBitmap(DRAskFriendActivity.loadContactPhoto(activity, contact.photoId));
		return v;
	}
}
