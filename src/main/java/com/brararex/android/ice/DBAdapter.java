/*
 * Keeps a SQLite database with two tables, contact and healthrecord, and runs SQL text against it
 * for the screens. DatabaseHelper creates both tables when they are missing and rebuilds them when
 * the schema version changes. A caller constructs DBAdapter, calls open() to get a writable
 * handle, and passes statements to rawQuery, which returns every row as a map from column name to
 * string value. close() releases the helper when the caller is done.
 */
package com.brararex.android.ice;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DBAdapter {
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_STATUS = "status";	
	public static final String KEY_HEALTH_ID = "id";
	public static final String KEY_HEALTH_TYPE = "type";
	public static final String KEY_HEALTH_CONTENT = "content";	
	private static final String TAG = "urgence";
	private static final String DATABASE_NAME = "urgence";	
	private static final String DATABASE_TABLE_CONTACT = "contact";
	private static final String DATABASE_TABLE_HEALTRECORD = "healthrecord";
	/**
	 * Any change to this number makes the helper call onUpgrade, which drops and recreates both
	 * tables.
	 */
	private static final int DATABASE_VERSION = 4;	
	//Create contact table
	private static final String DATABASE_DROP_CONTACT = "drop table if exists "
			+ DATABASE_TABLE_CONTACT;
	/**
	 * The if-not-exists form lets this statement run on every helper construction without failing
	 * when the table is already there.
	 */
	private static final String DATABASE_CREATE_CONTACT = "create table if not exists "
			+ DATABASE_TABLE_CONTACT
			+ " (id integer primary key autoincrement, "
			+ " name varchar(100), phone varchar(100) not null, status varchar(100));";	
	//Create healthrecord table
	private static final String DATABASE_DROP_HEALTHRECORD = "drop table if exists "
			+ DATABASE_TABLE_HEALTRECORD;
	private static final String DATABASE_CREATE_HEALTHRECORD = "create table if not exists "
			+ DATABASE_TABLE_HEALTRECORD
			+ " (id integer primary key autoincrement, "
			+ "type int, content text);";
	
	private final Context context;	
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		Log.d(TAG, "créé");
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Opening the database here first runs onCreate or onUpgrade as needed. createDB then
			// repeats the if-not-exists statements, so both tables exist once a DBAdapter has been
			// built.
			createDB(getReadableDatabase());
		}
		
		private void createDB(SQLiteDatabase db){
			db.execSQL(DATABASE_CREATE_CONTACT);
			Log.d(TAG, "contact create : " + DATABASE_CREATE_CONTACT);
			db.execSQL(DATABASE_CREATE_HEALTHRECORD);
			Log.d(TAG, "contact create : " + DATABASE_CREATE_HEALTHRECORD);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {			
			db.execSQL(DATABASE_CREATE_CONTACT);
			Log.d(TAG, "contact oncreate : " + DATABASE_CREATE_CONTACT);
			db.execSQL(DATABASE_CREATE_HEALTHRECORD);
			Log.d(TAG, "contact oncreate : " + DATABASE_CREATE_HEALTHRECORD);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
			// Every version change, whatever oldVersion is, discards all rows of both tables and
			// starts with empty ones.
			db.execSQL(DATABASE_DROP_CONTACT);
			db.execSQL(DATABASE_CREATE_CONTACT);
			db.execSQL(DATABASE_DROP_HEALTHRECORD);
			db.execSQL(DATABASE_CREATE_HEALTHRECORD);
		}
	}
	/**
	 * db stays null until this runs, so it must come before rawQuery; returning this allows new
	 * DBAdapter(ctx).open().
	 */
	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}
	public void close() {
		try{DBHelper.close();}catch(Exception e){}		
	}	
	/**
	 * Values are read with getString, so numbers come back as text, e.g. an id of 3 as "3".
	 * INSERT, UPDATE and DELETE statements also pass through here; they return no rows, so the
	 * list comes back empty.
	 */
	public ArrayList<HashMap<String, String>> rawQuery(String query) throws SQLException {
		ArrayList<HashMap<String, String>> retour = new ArrayList<HashMap<String,String>>();
		Cursor curs= db.rawQuery(query, new String[]{});
		while(curs.moveToNext()){
			HashMap<String, String> hMap = new HashMap<String, String>();
			for (int i = 0; i < curs.getColumnCount(); i++) {
				hMap.put(curs.getColumnName(i), curs.getString(i));
			}
			retour.add(hMap);
		}		
		curs.close();
		return retour;
	}
}
