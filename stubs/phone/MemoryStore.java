/*
 * Stand-in: the base of the stand-in phone's stores (contacts, SMS), each an SQLite
 * database held in memory for as long as the phone runs.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class MemoryStore extends ContentProvider {

	protected SQLiteDatabase db;

	/** The CREATE TABLE statements of the store. */
	protected abstract String[] schema();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : schema()) {
			db.execSQL(table);
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// This and update change nothing and return 0; Android's contacts and SMS providers change
		// the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
