/*
 * Reads every email row with a non-empty address from the Android contacts provider into Contact
 * objects, then re-sorts the list by display name, ignoring case, with NameComparator.
 */
package com.renmeno.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;

public final class ContactLoader
{
  public static ArrayList<Contact> loadEmails(Context context)
  {
    ArrayList<Contact> contacts = new ArrayList<Contact>();
    ContentResolver resolver = context.getContentResolver();
    String[] projection = new String[5];
    projection[0] = "_id";
    projection[1] = "display_name";
    projection[2] = "photo_id";
    projection[3] = "data1";
    projection[4] = "contact_id";
    // The provider puts names without an at sign first, but the case-insensitive name sort below
    // reorders the whole list afterwards.
    Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, "data1 NOT LIKE ''", null, "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, data1 COLLATE NOCASE");
    // An empty cursor skips both reads and returns an empty list; the first row is read here and
    // each later row inside the loop.
    if (cursor.moveToFirst())
    {
      long id = cursor.getLong(0);
      String displayName = cursor.getString(1);
      int photoId = cursor.getInt(2);
      String email = cursor.getString(3);
      contacts.add(new Contact(id, displayName, email, photoId));
      while (cursor.moveToNext())
      {
        id = cursor.getLong(0);
        displayName = cursor.getString(1);
        photoId = cursor.getInt(2);
        email = cursor.getString(3);
        contacts.add(new Contact(id, displayName, email, photoId));
      }
    }
    cursor.close();
    Collections.sort(contacts, new NameComparator());
    return contacts;
  }
}
