package com.renmeno.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;

public final class ContactLoader
{
  public static ArrayList<Contact> loadEmails(Context paramContext)
  {
    ArrayList localArrayList = new ArrayList();
    ContentResolver localContentResolver = paramContext.getContentResolver();
    Uri localUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    // Column order sets the getLong, getString and getInt indexes read below; contact_id is
    // queried but never read.
    String[] arrayOfString1 = new String[5];
    arrayOfString1[0] = "_id";
    arrayOfString1[1] = "display_name";
    arrayOfString1[2] = "photo_id";
    arrayOfString1[3] = "data1";
    arrayOfString1[4] = "contact_id";
    // The filter drops rows whose address is empty. The query orders names without an at sign
    // first, but the list is re-sorted by name afterwards.
    Cursor localCursor = localContentResolver.query(localUri, arrayOfString1, "data1 NOT LIKE ''", null, "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, data1 COLLATE NOCASE");
    // An empty cursor returns an empty list; a null cursor from the resolver would throw here.
    if (localCursor.moveToFirst())
    {
      long l = localCursor.getLong(0);
      String str1 = localCursor.getString(1);
      int i = localCursor.getInt(2);
      String str2 = localCursor.getString(3);
      Long localLong = Long.valueOf(l);
      localArrayList.add(new Contact(localLong, str1, str2, i));
      while (localCursor.moveToNext())
      {
        long l2 = localCursor.getLong(0);
        String str3 = localCursor.getString(1);
        int j = localCursor.getInt(2);
        String str4 = localCursor.getString(3);
        Long localLong2 = Long.valueOf(l2);
        localArrayList.add(new Contact(localLong2, str3, str4, j));
      }
    }
    localCursor.close();
    // Re-sorting by name only keeps the query's earlier order for equal names, because
    // Collections.sort is stable.
    Collections.sort(localArrayList, new NameComparator());
    return localArrayList;
  }
}
