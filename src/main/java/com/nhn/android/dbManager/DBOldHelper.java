/*
 * Opens a plain, unencrypted SQLite database, under the old database name, from the app's
 * databases directory. The Context constructor opens it directly with openDatabase, without
 * localized collators, and keeps it in the public db field; the SQLiteOpenHelper create and
 * upgrade callbacks do nothing.
 */
package com.nhn.android.dbManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nhn.android.phrasebookplus.BuildConfig;

public class DBOldHelper extends SQLiteOpenHelper {
	
	public static String DB_NAME = BuildConfig.DB_OLD_NAME;
	public static String DB_PATH = "/data/data/"+BuildConfig.PACKAGE_NAME+"/databases/";
	private static final int VERSION =1;
	private String pass = "";
	Context context;
	public SQLiteDatabase db = null;

	public DBOldHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		db = null;
	}

	public DBOldHelper(Context context, String name, int version) {
		this(context, name, null, version);
		this.context = context;
	}
	
	public DBOldHelper(Context context){
		this(context, DB_NAME, VERSION);
		this.context = context;
		// db is always null here, because the chained constructor cleared it, so every
		// construction opens the file; without a create flag, openDatabase throws if the file is
		// absent.
		if(db == null)
			db = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void closeDb()
	{
		if(db != null){
			// The field keeps the closed handle after this.
			db.close();
		}
			
	}
}
