/*
 * Builds a menu screen from the intent's "type" and "title" extras. For "support" it adds one row
 * per contact channel that the app configuration or a named string resource turns on; for "more"
 * it adds shortcut, backup and connectivity rows. Each row is an inflated settingsrow with its
 * checkbox hidden and a click listener on the text, followed by a divider from createDivider. A
 * broadcast receiver is registered in onResume and unregistered in onPause, so those two calls
 * must stay paired.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

/**
 * Activity that lists the support options or the "more" options.
 */
public class DRGetSupportActivity extends Activity {

  /**
   * Chooses which rows onCreate builds: "support" gives the contact channels, "more" gives
   * shortcuts, backup and connectivity, and any other value leaves the list empty.
   */
  private String type;
  private String title;

  /**
   * Registered for the app's broadcast while the activity is in the foreground.
   */
	private BroadcastReceiver broadcastReceiver = new SupportMessageReceiver(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.getsupport);
    
    // Without extras there is nothing to build, so the activity closes at once with the same slide
    // animation as back navigation; the return keeps the rest of onCreate from running.
    if (getIntent().getExtras() != null) {
      type = getIntent().getStringExtra("type");
      title = getIntent().getStringExtra("title");
    } else {
      finish();
      overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
      return;
    }
    
    // Back button
    ImageButton back_button = (ImageButton)findViewById(R.id.getSupportNavigationBack);
    // MULTIPLY blends the icon's pixels with the navigation bar icon color, tinting the button to
    // match the bar.
    back_button.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
    back_button.setOnClickListener(new SupportCloseListener(this));
    
    // Page title
    TextView title_view = (TextView)findViewById(R.id.getSupportTitleTextView);
    title_view.setText(title);
    
    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout AList = (LinearLayout) findViewById(R.id.getSupportListLinearLayout);
    // The list is cleared first, so it holds only the rows added below, each under a divider.
    AList.removeAllViews();

    // Rows appear in a fixed order, and each is added only when its own check passes; every added
    // row is followed by a divider, so a non-empty list ends with one.
    if (this.type.equals("support")) {
      // Community support
      if (AppConfiguration.getBooleanById(R.string.community_support_enabled)) {
        View v = inflater.inflate(R.layout.settingsrow, null);
        TextView text = (TextView) v.findViewById(R.id.settingsRowTextView);
        CheckBox chk = (CheckBox) v.findViewById(R.id.settingsRowCheckBox);
        text.setText(getString(R.string.ask_friend_title));
        chk.setVisibility(View.GONE);
        text.setOnClickListener(new AskFriendClickListener(this));
        AList.addView(v);
        // Separator
        AList.addView(createDivider());
      }

      // Contact via incident report
      if (AppConfiguration.getStringById(R.string.feedback_enabled).equals("2")) {
        View v = inflater.inflate(R.layout.settingsrow, null);
        TextView text = (TextView) v.findViewById(R.id.settingsRowTextView);
        CheckBox chk = (CheckBox) v.findViewById(R.id.settingsRowCheckBox);
        text.setText(getString(R.string.general_incident_report));
        chk.setVisibility(View.GONE);
        text.setOnClickListener(new OpenFeedbackListener(this));
        AList.addView(v);
        // Separator
        AList.addView(createDivider());
      }

      // Contact us via Send to server option
      if (AppConfiguration.getBooleanById(R.string.send_to_server_menu_enabled)) {
        View v = inflater.inflate(R.layout.settingsrow, null);
        TextView text = (TextView) v.findViewById(R.id.settingsRowTextView);
        CheckBox chk = (CheckBox) v.findViewById(R.id.settingsRowCheckBox);
        text.setText(getString(R.string.general_send_diagnostics));
        chk.setVisibility(View.GONE);
        text.setOnClickListener(new SendDiagnosticsListener(this));
        AList.addView(v);
        // Separator
        AList.addView(createDivider());
      }

      // Contact via remote support
      if (AppConfiguration.getBooleanById(R.string.remote_control_enabled)) {
        View v = inflater.inflate(R.layout.settingsrow, null);
        TextView text = (TextView) v.findViewById(R.id.settingsRowTextView);
        CheckBox chk = (CheckBox) v.findViewById(R.id.settingsRowCheckBox);
        text.setText(getString(R.string.app_name_rs));
  
        chk.setVisibility(View.GONE);
        text.setOnClickListener(new OpenRemoteSupportListener(this));
        AList.addView(v);
        // Separator
        AList.addView(createDivider());
      }

      // Contact us via phone
      int call_us_phone_res_id = getApplicationContext().getResources().getIdentifier("get_support_call_us", "string", getApplicationContext().getPackageName());
      if (call_us_phone_res_id > 0) {
        String callUsPhoneNumber = AppConfiguration.getStringById(call_us_phone_res_id);
        View v = inflater.inflate(R.layout.settingsrow, null);
        TextView text = (TextView) v.findViewById(R.id.settingsRowTextView);
        CheckBox chk = (CheckBox) v.findViewById(R.id.settingsRowCheckBox);
        text.setText(getString(R.string.general_call_us));
  
        chk.setVisibility(View.GONE);
        text.setOnClickListener(new DialPhoneListener(this, callUsPhoneNumber));
        AList.addView(v);
        // Separator
        AList.addView(createDivider());
      }

      // Contact us via e-mail
      int mail_us_email_address_res_id = getApplicationContext().getResources().getIdentifier("get_support_mail_us", "string", getApplicationContext().getPackageName());
      // Same lookup as the phone row: without a get_support_mail_us string resource this e-mail
      // row is left out.
      if (mail_us_email_address_res_id > 0) {
        String mailUsEmailAddress = AppConfiguration.getStringById(mail_us_email_address_res_id);
        View v = inflater.inflate(R.layout.settingsrow, null);
        TextView text = (TextView) v.findViewById(R.id.settingsRowTextView);
        CheckBox chk = (CheckBox) v.findViewById(R.id.settingsRowCheckBox);
        text.setText(getString(R.string.general_mail_us));
        
        chk.setVisibility(View.GONE);
        text.setOnClickListener(new MailUsClickListener(this, mailUsEmailAddress));
        AList.addView(v);
        // Separator
        AList.addView(createDivider());
      }
    } else if (this.type.equals("more")) {
      // Shortcut holder
      View v = inflater.inflate(R.layout.settingsrow, null);
      TextView text = (TextView) v.findViewById(R.id.settingsRowTextView);
      CheckBox chk = (CheckBox) v.findViewById(R.id.settingsRowCheckBox);
      // Unlike the other rows on this screen, the shortcut row has no configuration check and is
      // always shown for "more".
      text.setText(getString(R.string.shortcut_title));

      chk.setVisibility(View.GONE);
      text.setOnClickListener(new MainToShortcutsClickListener(this));
      AList.addView(v);
      // Separator
      AList.addView(createDivider());

      // Data Backup
      if (AppConfiguration.getBooleanById(R.string.backup_menu_enabled)) {
        View v3 = inflater.inflate(R.layout.settingsrow, null);
        TextView text3 = (TextView) v3.findViewById(R.id.settingsRowTextView);
        CheckBox chk3 = (CheckBox) v3.findViewById(R.id.settingsRowCheckBox);
        text3.setText(getString(R.string.backup_title));

        chk3.setVisibility(View.GONE);
        text3.setOnClickListener(new MainToBackupClickListener(this));
        AList.addView(v3);
        // Separator
        AList.addView(createDivider());
      }

      // Check Connectivity
      String url = AppConfiguration.getStringById(R.string.check_connectivity_url);
      // An empty configured URL hides the connectivity row; a non-empty one is handed to the
      // listener.
      if (url.length() > 0) {
        View vca = inflater.inflate(R.layout.settingsrow, null);
        TextView textca = (TextView) vca.findViewById(R.id.settingsRowTextView);
        CheckBox chkca = (CheckBox) vca.findViewById(R.id.settingsRowCheckBox);
        textca.setText(getString(R.string.general_check_connectivity));
  
        chkca.setVisibility(View.GONE);
        textca.setOnClickListener(new ConnectivityClickListener(this, url));
        AList.addView(vca);
        // Separator
        AList.addView(createDivider());
      }
    }
    

  }
  
  @Override
  public void onBackPressed() {
    // The back key leaves with the same reversed slide animation used when onCreate finds no
    // extras.
    this.finish();
    overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
  }
  
  /**
   * Returns a 2-pixel-high, full-width line with 30-pixel side margins; these are raw pixels, not
   * scaled by screen density.
   */
  private View createDivider() {
    ImageView view = new ImageView(this);
    
    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
    layout.setMargins(30, 0, 30, 0);
    view.setLayoutParams(layout);
    view.setBackgroundResource(R.color.global_bg2);
    
    return view;
  }
  
  @Override
	public void onResume() {
		super.onResume();
		
		// The receiver listens only while the activity is in the foreground; onPause unregisters
		// it, and unregistering a receiver that was never registered throws
		// IllegalArgumentException, so the pairing must be kept.
		IntentFilter intentFilter = new IntentFilter("com.renmeno.devicerepair.broadcast");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

}
