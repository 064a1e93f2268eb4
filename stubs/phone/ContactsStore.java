/*
 * Stand-in: the phone's contacts store (authority com.android.contacts), with the tables
 * and Uris the app uses: raw_contacts and data to insert into, contacts, contacts/<id>/data
 * and phone_lookup/<number> to query.
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class ContactsStore extends MemoryStore {

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 TEXT)" };
	}

	/** raw_contacts or data: a new contact, or a row of one. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(StructuredName.MIMETYPE))) {
			// the display name is made from the name's parts: the app gives the given name alone
			String name = values.getAsString(StructuredName.GIVEN_NAME);
			values.put(StructuredName.DISPLAY_NAME, name);
		}
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), "_id", values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup")) {
			return lookup(path.get(1));
		}
		// Selection and sortOrder are ignored here, and contacts lists raw_contacts by _id, unlike
		// Android's contacts provider, which applies both and returns aggregated contacts.
		if (path.size() == 1) {
			return db.query("raw_contacts", projection, null, null, null, null, "_id");
		}
		return db.query("data", projection, "raw_contact_id = ?", new String[] { path.get(1) },
				null, null, "_id");
	}

	/** The names of the contacts that have a phone number matching the given one. */
	private Cursor lookup(String number) {
		MatrixCursor names = new MatrixCursor(new String[] { PhoneLookup.DISPLAY_NAME });
		Cursor c = db.rawQuery("SELECT p.data1, n.data1 FROM data p JOIN data n"
				+ " ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = ? WHERE p.mimetype = ?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE });
		while (c.moveToNext()) {
			if (PhoneNumberUtils.compare(c.getString(0), number)) {
				names.addRow(new Object[] { c.getString(1) });
			}
		}
		c.close();
		return names;
	}
}
