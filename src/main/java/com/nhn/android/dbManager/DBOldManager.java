/*
 * Reads history and favorite rows from the old database held by the static DBOldHelper.
 * getInstence builds a new manager whenever the cached manager or the helper is null. The
 * constructor ignores exceptions while opening the helper, so dbHelper can stay null and the next
 * getInstence tries again. Each query copies its rows by column position into new objects and
 * closes its cursor.
 */
package com.nhn.android.dbManager;

import android.content.Context;
import android.database.Cursor;

import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.db.obj.Favorite;
import com.nhn.android.db.obj.History;

import java.util.ArrayList;

public class DBOldManager {
	
	public static DBOldHelper dbHelper;
	static ArrayList<ExamSentence> list;
	Context context;
	public static DBOldManager dbOldManager;
	
	public DBOldManager(Context context){
		this.context = context;
		if(dbHelper == null){
			try{
				dbHelper = new DBOldHelper(context);
			}catch (Exception e) {
			}
		}	
	}
	
	public synchronized static DBOldManager getInstence(Context context){
		if(dbOldManager == null || dbHelper == null){
			dbOldManager = new DBOldManager(context);
		}
		return dbOldManager;
	}
	public  ArrayList<History> getAllHistory(){
		
		StringBuffer sql=new StringBuffer(200);
		sql.append("select * from tbl_history ")
			.append(" order by update_date desc");
		
		// Newest update first; columns 0 to 3 are read by position, so they must match the table's
		// column order.
		Cursor cursor=dbHelper.db.rawQuery(sql.toString(), null);
		
		ArrayList<History> historys=new ArrayList<History>();
		while(cursor.moveToNext()){
			History history=new History();
			history.setId(cursor.getInt(0));
			history.setKeyword(cursor.getString(1));
			history.setLang(cursor.getString(2));
			history.setData(cursor.getString(3));
			historys.add(history);
		}
		
		cursor.close();
		
		return historys;
	}
	public  ArrayList<Favorite> getAllFavorite(){
		
		StringBuffer sql=new StringBuffer(200);
		sql.append("select * from tbl_favorite");
				
		// There is no ORDER BY, so favorites come back in whatever order SQLite returns them.
		Cursor cursor=dbHelper.db.rawQuery(sql.toString(), null);
		
		ArrayList<Favorite> favorites=new ArrayList<Favorite>();
		while(cursor.moveToNext()){
			Favorite favorite=new Favorite();
			favorite.setFid(cursor.getInt(0));
			favorite.setEid(cursor.getString(1));
			favorite.setData(cursor.getString(2));
			favorite.setCid(cursor.getString(3));
			favorites.add(favorite);
		}
		
		cursor.close();
		return favorites;
	}
}
