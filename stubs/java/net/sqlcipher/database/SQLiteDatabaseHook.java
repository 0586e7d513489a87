/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook: the callbacks
 * SQLiteDatabase.openOrCreateDatabase runs before and after the (here unapplied) key.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
