/*
 * List adapter for the shortcuts screen. getView reuses the recycled row when one is given and
 * otherwise inflates R.layout.scriptrow. It then fills the row from the Shortcut at that position:
 * the label text, the icon tinted with app_btn_icons_color, and one ShortcutItemClickListener
 * shared by the row and the icon. A row whose Shortcut or label is null is returned unfilled.
 */
package com.renmeno.android.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.android.Shortcut;
import com.renmeno.android.support.R;

import java.util.ArrayList;

final class ShortcutsAdapter extends ArrayAdapter<Shortcut> {

    final DRShortcutsActivity activity;
    /**
     * The same list is handed to the superclass and read directly in getView.
     */
    private ArrayList<Shortcut> items;

    public ShortcutsAdapter(DRShortcutsActivity activity2, Context context, ArrayList<Shortcut> items2) {
        // Because getView is overridden, the base class never inflates from the resource id given
        // here.
        super(context, R.id.shortcutsList, items2);
        activity = activity2;
        items = items2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A null parent means the inflated row is not attached here, so its root layout params
            // are not resolved against the list.
            view = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.scriptrow, (ViewGroup) null);
        }
        Shortcut shortcut = this.items.get(position);
        if (shortcut != null && shortcut.label != null) {
            ((TextView) view.findViewById(R.id.scriptNameTextView)).setText(shortcut.label);
            // One listener instance serves both the row and the icon, so tapping either launches
            // the same shortcut.
            ShortcutItemClickListener listener = new ShortcutItemClickListener(this, shortcut);
            view.setOnClickListener(listener);
            ImageView imageView = (ImageView) view.findViewById(R.id.scriptImageView);
            imageView.setImageResource(shortcut.iconRes);
            // MULTIPLY multiplies each icon pixel by the color: white areas take the color, and
            // transparent areas stay transparent.
            imageView.setColorFilter(activity.getResources().getColor(R.color.app_btn_icons_color), PorterDuff.Mode.MULTIPLY);
            imageView.setOnClickListener(listener);
        }
        return view;
    }
}
