package com.renmeno.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.support.R;

/**
 *
 * This activity displays the main menu.
 * The user can go to stores or select the option to go to Device Repair Mobile
 * or feedback.
 *
 * If stores is not enabled, the corresponding button will be invisible (view's
 * visibility will be set to View.INVISIBLE)
 *
 */
public class DRMainSelectionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drmainselection);
		TextView title = (TextView)findViewById(R.id.mainSelectionTitleTextView);
		title.setText(R.string.app_name_dr);

		//enables or hides the stores button depending on whether a stores URL is configured
		boolean storesEnabled = getString(R.string.stores_url).length() > 0;
		ImageButton storesImageButton;
		// An empty stores_url hides the stores row. INVISIBLE keeps the row's space, so the other
		// buttons stay where they are.
		if (storesEnabled) {
			// The listener is attached only when stores are enabled. The hidden row gets none.
			storesImageButton = (ImageButton)findViewById(R.id.mainSelectionExternalLinkImageButton);
			storesImageButton.setOnClickListener(new SelectionStoresClickListener(this));
		} else {
			((LinearLayout)findViewById(R.id.mainSelectionStoresLinearLayout)).setVisibility(View.INVISIBLE);
		}
		ImageButton drImageButton = (ImageButton)findViewById(R.id.mainSelectionDrImageButton);
		drImageButton.setOnClickListener(new SelectionMainClickListener(this));
		ImageButton feedbackImageButton = (ImageButton)findViewById(R.id.mainSelectionFeedbackImageButton);
		feedbackImageButton.setOnClickListener(new SelectionFeedbackClickListener(this));
	}


}
