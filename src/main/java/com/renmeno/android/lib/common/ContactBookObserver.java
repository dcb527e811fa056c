package com.renmeno.android.lib.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.renmeno.clientAPI.EventSink;
import com.renmeno.clientAPI.StateListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Timer;

/**
 * Watches contact changes and coalesces bursts into one ContactChangeTask.
 */
public final class ContactBookObserver
	extends ContentObserver
	implements EventSink
{
	Uri simUri;
	StateListener listener;
	private Context context;
	private ContentResolver resolver;
	boolean changeScheduled = false;
	/**
	 * Holds nine placeholders, one for each entry of mimeTypes. Both must change together.
	 */
	private final String selection = 
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?"+
		" OR "+
		ContactsContract.Data.MIMETYPE+"=?";

	private final String mimeTypes[] = 
		{
		ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
		ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
		};

	public ContactBookObserver( Context pContext ) 
	{
		// A null Handler means onChange runs on the notifying thread instead of a looper.
		super( null );
		this.context = pContext;
		resolver = context.getContentResolver();
		simUri = Uri.parse("content://sim/adn/");
		Cursor simCursor = resolver.query( simUri, null, null, null, null);
		// If the sim authority gives no cursor, the icc authority is used instead.
		if ( simCursor == null  )
		{
			simUri = Uri.parse("content://icc/adn/");
		}
		else
		{
			simCursor.close();
		}
	}

	@Override
	public boolean deliverSelfNotifications( )
	{
		return false;
	}

	@Override
	public void onChange( boolean selfChange )
	{
		super.onChange( selfChange );
		synchronized ( this )
		{
			// Only one task is pending at a time. ContactChangeTask clears the flag after 2000 ms.
			if ( ( !changeScheduled )  &&  ( !selfChange ) )
			{
				changeScheduled = true;
				Timer timer = new Timer( "ContactBook changed task" );
				timer.schedule( new ContactChangeTask( this ), 2000 );
			}
		}
	}

	public String getContactsVcard()
	{
		StringBuilder builder = new StringBuilder();

		Cursor cur = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		ContentResolver cr = context.getContentResolver();
		if ((cur != null) && (cur.getCount() > 0)) {
			cur.moveToFirst();
			// Each vCard is read to the end of its stream, whatever length it declares; a contact
			// with several phone rows is exported once.
			byte[] buffer = new byte[1024 * 128];
			HashSet<String> exported = new HashSet<String>();
			AssetFileDescriptor fd;
			FileInputStream fis;
			String lookupKey;
			Uri uri;
			int columnIndex = cur.getColumnIndex("lookup");
			String line;
			do {
				// convert vCard to string
				lookupKey = cur.getString(columnIndex);
				if (!exported.add(lookupKey)) {
					continue;
				}
				uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

				try {
					fd = cr.openAssetFileDescriptor(uri, "r");
					fis = fd.createInputStream();
					ByteArrayOutputStream vcard = new ByteArrayOutputStream();
					int read;
					while ((read = fis.read(buffer)) != -1) {
						vcard.write(buffer, 0, read);
					}

					line = vcard.toString();
					builder.append(line);
					fis.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		if (cur != null)
		{
			cur.close();
		}
		return builder.toString();
	}
}
