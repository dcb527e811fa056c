/*
 * Shows the chat history kept by the parent class in a disabled text view inside a scroll view,
 * and hands this activity to separate listener classes for the send button, input edits and layout
 * passes. Both refreshChat and onResume copy chatHistory into the view, so the view only changes
 * when one of them runs.
 */
package com.renmeno.android.activities;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeno.android.support.R;
import com.renmeno.network.LanguageStrings;

/**
 * {@code ChatActivity} shows the chat conversation and lets the user send
 * messages.
 */
public class ChatActivity extends IRemoteControlChatActivity {
    private TextView chatView;
    EditText userInput;
    Button sendButton;
    ScrollView scroller;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.chat);
        
        chatView = (TextView)findViewById(R.id.chatEditText);
        // Disabled so the user cannot type into the history; only refreshChat and onResume write
        // its text.
        chatView.setEnabled(false);
        scroller = (ScrollView) findViewById(R.id.scroller);

        userInput = (EditText)findViewById( R.id.userEditText);
        // Focus goes to the input field so the user can start typing at once.
        userInput.requestFocus();

        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setText(LanguageStrings.getInstance().sendLabel);
        sendButton.setOnClickListener(new ChatSendClickListener(this));
        
        userInput.addTextChangedListener(new ChatInputWatcher(this));
    }

    /**
     * Shows the current chat text and scrolls to its end.
     */
    @Override
    protected final void refreshChat() {
        chatView.setText(chatHistory);
        chatView.invalidate();
        // Scrolling after the text is set keeps the newest message in sight.
        scroller.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The history is applied again on each resume before the layout listener is added.
        chatView.setText(chatHistory);
        ViewTreeObserver vto = scroller.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ChatLayoutScrollListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
