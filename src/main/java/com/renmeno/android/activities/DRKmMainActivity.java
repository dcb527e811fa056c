/*
 * Lets the user browse help content from KmManager in three levels on one screen: the topic list,
 * the items of a topic, and one item's question with its answers. viewState records the level (0,
 * 1 or 2), and the back key walks it upward. The screen finishes only from the topic list, or when
 * no current item is set. The first two levels reuse one ListView with a new adapter each time.
 * The item view fills a scroll view with one inflated row per answer.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeno.android.Shortcut;
import com.renmeno.android.km.KmManager;
import com.renmeno.android.km.KmManager.KMItem;
import com.renmeno.android.support.R;

import java.util.ArrayList;

/**
 * This activity lets the user browse the self-help topics, their questions
 * and the answers of a question.
 */
public class DRKmMainActivity extends Activity {
    private ListView listView;

    LinearLayout listLayout;
    ScrollView itemScrollView;
    LinearLayout answerLayout;

    KmManager kmManager;

    /**
     * Set by showItem and used on back to return to that item's topic list.
     */
    KMItem currentItem;
    /**
     * 0 for topics, 1 for a topic's items, 2 for one item. showTopics, showTopicItems and showItem
     * each set it before changing the views.
     */
    int viewState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kmmain);
        kmManager = new KmManager(this);
        listLayout = (LinearLayout)findViewById(R.id.kmListLinearLayout);
        itemScrollView = (ScrollView)findViewById(R.id.kmItemView);
        listView = (ListView) findViewById(R.id.kmmainListView);
        answerLayout = (LinearLayout)findViewById(R.id.kmAnswerView);
        ImageButton backButton = (ImageButton)findViewById(R.id.kmmainNavigationBack);
        backButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
        backButton.setOnClickListener(new KmBackClickListener(this));

        //put all the topics into the listview
        showTopics();
    }

    private void showTopics() {
    	viewState = 0;
    	listLayout.setVisibility(View.VISIBLE);
        itemScrollView.setVisibility(View.GONE);
        KmStringAdapter itemAdapter = new KmStringAdapter(this, this, kmManager.getTopics());
    	listView.setAdapter(itemAdapter);
    }

    final void showTopicItems(String topic) {
    	viewState = 1;
    	listLayout.setVisibility(View.VISIBLE);
        itemScrollView.setVisibility(View.GONE);
        ArrayList<KMItem> items = kmManager.getItemsByTopic(topic);
        KmItemAdapter itemAdapter = new KmItemAdapter(this, this, items);
    	listView.setAdapter(itemAdapter);
    }

	@Override
	public void onBackPressed() {
		// Case 0 sets the exit animation and breaks out to finish. Cases 1 and 2 go up one level
		// and return. Any other value ignores the key.
		switch (viewState) {
		case 0:
			//this is just a regular list of topics,
			//finish the activity
			overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
			break;
		case 1:
			showTopics();
			return;
		case 2:
			// With no current item there is no topic to return to, so the screen finishes instead.
			if (currentItem != null) {
				showTopicItems(currentItem.getTopic());
				return;
			}
			break;
		default:
			return;
		}
		finish();
	}

	// Shows the question of the item with one row per answer
	static void showItem(DRKmMainActivity activity, KMItem item) {
		activity.viewState = 2;
		activity.listLayout.setVisibility(View.GONE);
		activity.itemScrollView.setVisibility(View.VISIBLE);
		activity.currentItem = item;
		LayoutInflater inflater = activity.getLayoutInflater();
		// Old answer rows are removed so that showing a second item does not append to the first
		// item's rows.
		activity.answerLayout.removeAllViews();
		((TextView) activity.findViewById(R.id.kmItemQuestionTextView)).setText(item.getQuestion());
		for (int i = 0; i < item.getAnswers().length; i++) {
			View answerView = inflater.inflate(R.layout.kmitem, null);
			((TextView) answerView.findViewById(R.id.kmItemAnswerTextView)).setText(item.getAnswers()[i]);
			Button operationButton = (Button) answerView.findViewById(R.id.kmItemOperationButton);
			// The shortcut is looked up by answer index. When there is none, the button is hidden
			// so the row shows text only.
			Shortcut shortcut = activity.kmManager.getShortcut(item, i);
			if (shortcut != null) {
				operationButton.setVisibility(View.VISIBLE);
				operationButton.setText(shortcut.label);
				operationButton.setOnClickListener(new KmRunActionClickListener(activity, shortcut));
			} else {
				operationButton.setVisibility(View.GONE);
			}
			activity.answerLayout.addView(answerView);
		}
	}

}
