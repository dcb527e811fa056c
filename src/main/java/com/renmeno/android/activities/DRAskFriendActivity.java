/*
 * Lets the user enter friends' email addresses for a help request, with suggestions and a contact
 * list built from the device contacts. onCreate starts the repair service, loads the contacts once
 * and gives the same list to the autocomplete adapter and the list adapter. onResume registers the
 * result receiver and onPause unregisters it; a result is shown through showResultDialog, which
 * first dismisses any progress dialog. onStart and onStop both notify AppStateHolder.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.DeviceRepairUtils;
import com.renmeno.android.MultiAutoCompleteEmail;
import com.renmeno.android.contacts.Contact;
import com.renmeno.android.contacts.ContactLoader;
import com.renmeno.android.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for asking friends for help; its send, back and result handling live in listener classes
 * that receive this activity.
 */
public class DRAskFriendActivity extends Activity {
    MultiAutoCompleteEmail emailInput;

    /**
     * The progress dialog currently shown, if any, so that it can be
     *         dismissed as appropriate.
     */
    ProgressDialog progressDialog;
    /**
     * The button that asks for help.
     */
    private Button askButton;
    
    /**
     * The broadcast receiver to use for handling Intent message posts.
     */
    private BroadcastReceiver friendReceiver = new AskFriendResultReceiver(this);

    /**
     * Copies each contact's email field in list order, keeping nulls as they are; an empty list
     * gives an empty result.
     */
    private static List<String> contactEmails(final ArrayList<Contact> cList) {
        final List<String> result = new ArrayList<String>();
        for (int i = 0; i < cList.size(); i++) {
                final Contact current = cList.get(i);
                result.add(current.email);
            
        }
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_friend);
        
        // The repair service is started before the contacts are loaded.
        DeviceRepairUtils.startRepairService(this, false);
        
        final ArrayList<Contact> cList = ContactLoader.loadEmails(this);
        final List<String> emails = contactEmails(cList);
        // The array is sized to the list so toArray fills it in place.
        final String[] emailArray = new String[emails.size()];
        emails.toArray(emailArray);
        final ArrayAdapter adapter = 
            new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, emailArray);
        emailInput = ( MultiAutoCompleteEmail )findViewById( R.id.friendsEmailEditText );
        emailInput.setAdapter( adapter );
        // The tokenizer marks where one address ends, so several addresses can be entered in the
        // one field.
        emailInput.setTokenizer(new SpaceTokenizer(this));
        // A threshold of 1 shows suggestions after the first typed character.
        emailInput.setThreshold(1);
        
        askButton = (Button) findViewById(R.id.askHelpButton);
        askButton.setOnClickListener(new AskFriendSendListener(this, this));
        
        // The list view shows the same contacts the email suggestions came from.
        final ContactListAdapter cl = new ContactListAdapter(this, this, cList);
        final ListView contactsListView = (ListView) findViewById( R.id.emailListView );
        contactsListView.setAdapter(cl);
        
        ImageButton navBack = (ImageButton) findViewById(R.id.askHelpNavigationBack);
        navBack.setOnClickListener(new AskFriendBackListener(this));
    }    

    @Override 
    public void onStart() {
        super.onStart();
        AppStateHolder.notifyStateChanged();
    }

    @Override 
    public void onResume() {
        super.onResume();
        registerReceiver( friendReceiver, new IntentFilter("com.renmeno.android.selfservice.broadcast"));
        // Clears any progress dialog left over from before the pause.
        dismissProgress();
    }
    
    @Override 
    public void onPause() {
        super.onPause();
        unregisterReceiver(friendReceiver);
    }

    @Override 
    public void onStop() {
        super.onStop();
        AppStateHolder.notifyStateChanged();
    }

    /**
     * Back closes the activity with a slide animation.
     */
    @Override 
    public void onBackPressed() {
        finish();
        // Must follow finish so the slide replaces the default close animation.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
    
    /**
     * Dismiss the progress bar.
     */
    final void dismissProgress() {
        // The field is nulled after dismissing, so a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the outcome of a help request: a wait message when it was sent,
     * otherwise the given message or a generic error when that is empty.
     */
    static void showResultDialog(DRAskFriendActivity activity, boolean sent, String message) {
        activity.dismissProgress();
        String title = activity.getString(R.string.ask_friend_title);
        String waitMessage = activity.getString(R.string.ask_friend_wait_for_connection_msg);
        // A null or empty message becomes the generic error text, which is shown only when the
        // request was not sent.
        if (message == null || message.length() == 0) {
            message = activity.getString(R.string.ask_friend_error);
        }
        String okLabel = activity.getString(android.R.string.ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // A sent request always shows the wait message and ignores the message argument.
        if (sent) {
            builder.setMessage(waitMessage);
        } else {
            builder.setMessage(message);
        }
        builder.create();
        // The click listener gets the sent flag so it can act on the outcome.
        builder.setPositiveButton(okLabel, new AskFriendResultClickListener(activity, sent));
        builder.create().show();
    }

    /**
     * Loads the photo stored in the contacts data row with the given id, or
     * returns null when there is none.
     */
    static Bitmap loadContactPhoto(DRAskFriendActivity activity, int dataId) {
        // Reads column data15 of the Data row with the given _id; for photo rows this column holds
        // the image bytes.
        Cursor cursor = activity.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, new String[]{"data15"}, "_id=?",
                new String[]{Integer.toString(dataId)}, null);
        byte[] photo;
        // No cursor or no matching row both give a null photo, and the cursor is closed before
        // decoding.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                photo = cursor.getBlob(0);
            } else {
                photo = null;
            }
            cursor.close();
        } else {
            photo = null;
        }
        if (photo != null) {
            // decodeByteArray returns null when the bytes are not a decodable image, so the caller
            // must handle null either way.
            return BitmapFactory.decodeByteArray(photo, 0, photo.length);
        }
        return null;
    }
}
