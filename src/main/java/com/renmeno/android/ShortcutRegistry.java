package com.renmeno.android;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.renmeno.android.support.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The shortcuts the app offers, read from res/raw/shortcuts.xml in the order they are listed there.
 */
public class ShortcutRegistry {
	/**
	 * By name, in file order. A repeated name keeps the later shortcut in the first one's place.
	 */
	private final LinkedHashMap<String, Shortcut> shortcuts = new LinkedHashMap<String, Shortcut>();

	public ShortcutRegistry() {
		Context context = SharedApplication.getAppContext();
		// expected format:
		// <shortcuts>
		//	 <shortcut name="..." label="..." icon="drawable name" action="..." package="..." class="..." />
		// </shortcuts>
		// action is optional; package and class, also optional, go together and name the screen's activity.
		try (InputStream in = context.getResources().openRawResource(R.raw.shortcuts)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !"shortcut".equals(parser.getName()))
					continue;
				// A missing action gives a null action.
				Intent intent = new Intent(parser.getAttributeValue(null, "action"));
				String packageName = parser.getAttributeValue(null, "package");
				String className = parser.getAttributeValue(null, "class");
				// The package is used only together with a class; a package without a class is
				// ignored.
				if (className != null)
					intent.setClassName(packageName, className);
				// An unknown drawable name gives icon 0.
				int icon = context.getResources().getIdentifier(parser.getAttributeValue(null, "icon"), "drawable", context.getPackageName());
				// A missing name or label is stored as null.
				shortcuts.put(parser.getAttributeValue(null, "name"),
						new Shortcut(parser.getAttributeValue(null, "label"), icon, intent));
			}
		} catch (Exception e) {
			// The file ships with the app, so a file that cannot be read is a build error.
			throw new IllegalStateException("res/raw/shortcuts.xml cannot be read", e);
		}
	}

	public ArrayList<Shortcut> getShortcuts() {
		// A copy, so changes to the list leave the registry as it is.
		return new ArrayList<Shortcut>(shortcuts.values());
	}

	/** The shortcut with the given name in the file, or null. */
	public Shortcut getShortcut(String name) {
		return shortcuts.get(name);
	}
}
