/*
 * Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY), which
 * Robolectric does not have. It keeps contacts and their phone numbers in an in-memory SQLite
 * database and answers the two queries that a picked contact needs: the contact's own row
 * (Contacts.CONTENT_URI/<id>: _ID, DISPLAY_NAME, HAS_PHONE_NUMBER) and its phone rows
 * (Phone.CONTENT_URI, filtered by the caller's selection, e.g. "contact_id = 3"). Contacts are
 * added by insert on Contacts.CONTENT_URI (DISPLAY_NAME), numbers by insert on Phone.CONTENT_URI
 * (CONTACT_ID, NUMBER).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class ContactsProviderStub extends ContentProvider {
	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int PHONES = 3;
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Contacts.DISPLAY_NAME + " TEXT)");
		db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (matcher.match(uri)) {
		case CONTACT:
			return db.rawQuery("SELECT " + Contacts._ID + ", " + Contacts.DISPLAY_NAME
					+ ", EXISTS (SELECT 1 FROM phones WHERE " + Phone.CONTACT_ID + " = contacts."
					+ Contacts._ID + ") AS " + Contacts.HAS_PHONE_NUMBER + " FROM contacts WHERE "
					+ Contacts._ID + " = ?", new String[] { uri.getLastPathSegment() });
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (matcher.match(uri)) {
		case CONTACTS:
			return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
		case PHONES:
			return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
