/*
 * Opens a SQLCipher-encrypted database at the path in dbFullPath and caches the handle in the
 * public db field. The Context constructor switches that path to the app's databases directory
 * when Util.isLollipop() returns true, then calls GetDB at once. GetDB runs createDataBase and
 * then openDataBase. createDataBase probes the path with checkDataBase and, only if that open
 * fails, lets SQLiteOpenHelper create the helper's named database. closeDb drops the cached
 * handle.
 */
package com.nhn.android.dbManager;

import android.content.Context;
import android.database.SQLException;

import com.nhn.android.phrasebookplus.BuildConfig;
import com.nhn.util.Util;

import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

  private String dbFullPath = Util.getSDCardDir() + "/Android/data/com.nhn.android.phrasebook/files/" + BuildConfig.DB_NAME;
  private String pass = "nhn123!@#";
  public SQLiteDatabase db = null;

  public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public DBHelper(Context context, String name, int version){
    this(context, name, null, version);
  }
  public DBHelper(Context context){
      this(context, BuildConfig.DB_NAME, 1);
      if (Util.isLollipop()) {
          dbFullPath = "/data/data/com.nhn.android.phrasebook/databases/"+BuildConfig.DB_NAME;
      }
      GetDB();
  }

  /**
   * Synchronized so concurrent callers get the one cached handle; an IOException from
   * createDataBase is only logged and the open still runs.
   */
  public synchronized SQLiteDatabase GetDB() {
    if(db != null)
      return db;
    try {
      createDataBase();
    } catch (IOException e) {
      e.printStackTrace();
    }
    openDataBase();
    return db;
  }

  public void openDataBase() throws SQLException
  {
    db = SQLiteDatabase.openOrCreateDatabase(dbFullPath, pass, null, new SQLiteDatabaseHook() {

      public void preKey(SQLiteDatabase database) {
		// Set before the key is applied, the same as in checkDataBase, so both opens derive the
		// key with the same iteration count.
		database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000");
      }

      public void postKey(SQLiteDatabase database) {
       
      }
    });
  
  }

  public void onCreate(SQLiteDatabase db) {
    
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
  }

  public void createDataBase() throws IOException
  {
    if(!checkDataBase()){
      SQLiteDatabase db_Read = this.getReadableDatabase(pass);
      if(db_Read != null){
    	  db_Read.close();
      }
      
    }
  }

  private boolean checkDataBase()
  {
    SQLiteDatabase checkDB = null;
    try
    {
      checkDB = SQLiteDatabase.openOrCreateDatabase(dbFullPath, pass, null, new SQLiteDatabaseHook() {

        public void preKey(SQLiteDatabase database) {
	database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000");
          
        }

        public void postKey(SQLiteDatabase database) {
          
        }
      });
      
    }
    catch (Exception e)
    {
    }

    if (checkDB != null)
    {
    	checkDB.close();
    }

    // True only when the keyed open succeeded; any exception is swallowed and leaves checkDB null.
    return checkDB != null ? true : false;
  }
  
  public void closeDb()
  {
	  if(db != null){
		  db.close();
		  // Nulling the field makes the next GetDB open a new handle.
		  db = null;
	  }
  }
}
