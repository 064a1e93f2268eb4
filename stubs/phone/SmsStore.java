/*
 * Stand-in: the phone's SMS store (authority sms). content://sms/ takes new messages and
 * answers the stored ones, newest first, as the phone's store does.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class SmsStore extends MemoryStore {

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER)" };
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Ignores sortOrder and always sorts newest first; Android's SMS provider applies a given
		// sortOrder.
		return db.query("sms", projection, selection, selectionArgs, null, null, "date DESC");
	}
}
