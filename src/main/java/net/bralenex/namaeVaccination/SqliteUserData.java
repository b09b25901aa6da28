/*
 * Records omamori history entries (a name, a numeric id, a product id, an image name and a
 * creation time) in a database file separate from SqliteData's. Callers share one helper from
 * getInstance. insertOmamoriHistory adds a row and reports whether it was stored, and
 * getOmamoriHistory returns the newest 100 rows as maps.
 */
package net.bralenex.namaeVaccination;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteUserData extends SQLiteOpenHelper {
	AssetManager assets;
	private SqliteUserData(Context context, AssetManager mgr) {
		super(context,"sqliteUser.db" ,null,1);
		this.assets = mgr;
	}
	private static SqliteUserData instance = null;

	public static synchronized SqliteUserData getInstance(Context context,
			AssetManager mgr) {
		if (instance == null) {
			instance = new SqliteUserData(context,mgr);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("CREATE TABLE IF NOT EXISTS ");
		strBuf.append("omamoriHistory").append(" (");
		// SQLite assigns HISTORYID, and AUTOINCREMENT keeps it from reusing ids of deleted rows,
		// which is why the insert method does not set it.
		strBuf.append("HISTORYID INTEGER NOT NULL UNIQUE PRIMARY KEY AUTOINCREMENT, ");
		strBuf.append("NAMAE TEXT, ");
		strBuf.append("OMAMORIID INTEGER, ");
		strBuf.append("PRODUCTID TEXT, ");
		strBuf.append("IMAGENAME TEXT, ");
		strBuf.append("CREATEDDATE INTEGER ");
		strBuf.append("); ");

		db.execSQL(strBuf.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}

	/**
	 * お守り履歴を新しい順に最大100件取得
	 */
	public List getOmamoriHistory(){
		List list = new ArrayList();
		Cursor cursor;
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT HISTORYID,NAMAE,OMAMORIID,PRODUCTID,IMAGENAME,CREATEDDATE");
		strBuf.append(" FROM ").append("omamoriHistory");
		// Newest CREATEDDATE first, cut at 100 rows. The map keys below are camelCase, not the
		// column names.
		strBuf.append(" order by CREATEDDATE DESC LIMIT 100");

		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(strBuf.toString(),new String[]{});
		while(cursor.moveToNext()){
			Map map = new HashMap();
			int i = 0;
			map.put("historyId", cursor.getInt(i++));
			map.put("namae", cursor.getString(i++));
			map.put("omamoriId", cursor.getInt(i++));
			map.put("productId", cursor.getString(i++));
			map.put("imageName", cursor.getString(i++));
			map.put("createdDate", cursor.getLong(i++));

			list.add(map);
		}
		cursor.close();

		// Closes the database after reading; the next call reopens it.
		close();
		return list;
	}

	public boolean insertOmamoriHistory(String namae,int omamoriId,String productId,String imageName,long createdDate){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("NAMAE",namae);
		values.put("OMAMORIID",omamoriId);
		values.put("PRODUCTID",productId);
		values.put("IMAGENAME",imageName);
		values.put("CREATEDDATE",createdDate);

		long rowId = db.insert("omamoriHistory", null, values);

		db.setTransactionSuccessful();
		db.endTransaction();

		// SQLiteDatabase.insert returns -1 when the row could not be added, so false means nothing
		// was stored.
		return rowId != -1;
	}

}
