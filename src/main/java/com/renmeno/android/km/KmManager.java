package com.renmeno.android.km;

import android.content.Context;
import android.util.Xml;

import com.renmeno.android.Shortcut;
import com.renmeno.android.ShortcutRegistry;
import com.renmeno.android.support.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The knowledge base: topics, their questions and the answers, read from res/raw/km.xml in the
 * order they are listed there. An answer may name a shortcut that does what it says.
 */
public class KmManager {
	private final ArrayList<String> topics = new ArrayList<String>();
	private final ArrayList<KMItem> items = new ArrayList<KMItem>();
	private final ShortcutRegistry registry = new ShortcutRegistry();

	public KmManager(Context context) {
		// expected format:
		// <km>
		//	 <topic name="...">
		//	   <item>
		//	     <question>...</question>
		//	     <answer shortcut="name in res/raw/shortcuts.xml, optional">...</answer> (one or more)
		//	   </item>
		//	 </topic>
		// </km>
		try (InputStream in = context.getResources().openRawResource(R.raw.km)) {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding makes the parser take it from the XML declaration.
			parser.setInput(in, null);
			String topic = null;
			String question = null;
			ArrayList<String> answers = new ArrayList<String>();
			ArrayList<String> answerShortcuts = new ArrayList<String>();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("topic".equals(parser.getName())) {
						topic = parser.getAttributeValue(null, "name");
						topics.add(topic);
					} else if ("question".equals(parser.getName())) {
						// nextText reads up to the closing tag, so the loop's next event comes
						// after it.
						question = parser.nextText().trim();
					} else if ("answer".equals(parser.getName())) {
						// Both lists grow by exactly one entry per answer, so index i matches
						// across them. A missing attribute gives null.
						answerShortcuts.add(parser.getAttributeValue(null, "shortcut"));
						answers.add(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
					// The item takes the last topic and question seen. question is not reset, so
					// an item without a question tag reuses the previous one.
					items.add(new KMItem(topic, question, answers.toArray(new String[0]),
							answerShortcuts.toArray(new String[0])));
					// Clearing is safe because toArray gave the item its own arrays.
					answers.clear();
					answerShortcuts.clear();
				}
			}
		} catch (Exception e) {
			// The file ships with the app, so a file that cannot be read is a build error.
			throw new IllegalStateException("res/raw/km.xml cannot be read", e);
		}
	}

	public ArrayList<String> getTopics() {
		return topics;
	}

	public ArrayList<KMItem> getItemsByTopic(String topic) {
		ArrayList<KMItem> found = new ArrayList<KMItem>();
		// Items come back in file order.
		for (KMItem item : items) {
			if (item.topic.equals(topic))
				found.add(item);
		}
		return found;
	}

	/** The shortcut that the answer names, or null when it names none. */
	public Shortcut getShortcut(KMItem item, int answerIndex) {
		// answerIndex must be below the number of answers; the two arrays always have the same
		// length.
		String name = item.shortcuts[answerIndex];
		return name == null ? null : registry.getShortcut(name);
	}

	/** One question of a topic with its answers. */
	public static class KMItem {
		private final String topic;
		private final String question;
		private final String[] answers;
		// The shortcut name of each answer, null where the answer has none.
		private final String[] shortcuts;

		KMItem(String topic, String question, String[] answers, String[] shortcuts) {
			this.topic = topic;
			this.question = question;
			this.answers = answers;
			this.shortcuts = shortcuts;
		}

		public String getTopic() {
			return topic;
		}

		public String getQuestion() {
			return question;
		}

		public String[] getAnswers() {
			return answers;
		}
	}
}
