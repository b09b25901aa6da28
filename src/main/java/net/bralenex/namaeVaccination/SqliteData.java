/*
 * Keeps a child's vaccination records, growth records (an image name, a memo and a date) and
 * condition memos in a local SQLite database, one table each, every row tagged with a baby_id and
 * a numeric record id. Callers get the one shared helper from getInstance; onCreate builds the
 * three tables on first open and onUpgrade rewrites names when a version-1 file is opened. No
 * column is declared as a key, so insert methods store whatever id the caller passes, and the
 * getMax*Id methods report the largest id already stored. Queries turn rows into HashMaps keyed by
 * column name. Every write runs in a transaction, and every update and delete method closes the
 * helper afterwards.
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

public class SqliteData extends SQLiteOpenHelper {
	AssetManager assets;
	private SqliteData(Context context, AssetManager mgr) {
		// Version 2 makes a file created at version 1 go through onUpgrade once on its next open.
		// Raising the number again would call onUpgrade with oldVer 2, which the shown branch
		// skips.
		super(context,"namaeVaccinationUser.db" ,null,2);
		this.assets = mgr;
	}
	/**
	 * Kept for the life of the process so every caller shares one helper and one open database.
	 */
	private static SqliteData instance = null;

	/**
	 * Synchronized so two threads calling at once cannot each create a helper. Only the first
	 * call's context and asset manager are kept; arguments passed on later calls are ignored.
	 */
	public static synchronized SqliteData getInstance(Context context,
			AssetManager mgr) {
		if (instance == null) {
			instance = new SqliteData(context,mgr);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//vaccinationHistory

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("CREATE TABLE IF NOT EXISTS ");
		strBuf.append("vaccinationHistory");
		strBuf.append(" (");
		strBuf.append("baby_id").append(" INTEGER,");
		strBuf.append("baby_vaccination_id").append(" INTEGER,");
		// Flags are stored as TEXT. Insert sets visible_flg to "1", and the visible list matches
		// the text '1' exactly.
		strBuf.append("default_flg").append(" TEXT,");
		strBuf.append("name").append(" TEXT,");
		strBuf.append("vaccination_kind").append(" TEXT,");
		strBuf.append("kind1").append(" TEXT,");
		strBuf.append("kind2").append(" TEXT,");
		strBuf.append("kind3").append(" TEXT,");
		strBuf.append("kind4").append(" TEXT,");
		strBuf.append("vaccinated1").append(" TEXT,");
		strBuf.append("vaccinated2").append(" TEXT,");
		strBuf.append("vaccinated3").append(" TEXT,");
		strBuf.append("vaccinated4").append(" TEXT,");
		strBuf.append("memo").append(" TEXT,");
		// Dates are INTEGER columns read back with getLong. The list ordering treats a value of 0
		// or less as not set.
		strBuf.append("schedule_date").append(" INTEGER,");
		strBuf.append("vaccination_date").append(" INTEGER,");
		strBuf.append("visible_flg").append(" TEXT");
		strBuf.append(") ");
		db.execSQL(strBuf.toString());

		//babyHistory
		strBuf = new StringBuffer();
		strBuf.append("CREATE TABLE IF NOT EXISTS ");
		strBuf.append("babyHistory");
		strBuf.append(" (");
		strBuf.append("baby_id").append(" INTEGER,");
		strBuf.append("baby_history_id").append(" INTEGER,");
		strBuf.append("image").append(" TEXT,");
		strBuf.append("memo").append(" TEXT,");
		strBuf.append("history_date").append(" INTEGER");
		strBuf.append(") ");
		db.execSQL(strBuf.toString());

		//conditionHistory
		strBuf = new StringBuffer();
		strBuf.append("CREATE TABLE IF NOT EXISTS ");
		strBuf.append("conditionHistory");
		strBuf.append(" (");
		strBuf.append("baby_id").append(" INTEGER,");
		strBuf.append("condition_history_id").append(" INTEGER,");
		strBuf.append("memo").append(" TEXT,");
		strBuf.append("history_date").append(" INTEGER");
		strBuf.append(") ");
		db.execSQL(strBuf.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		StringBuffer strBuf;
		if(oldVer<=1){
			strBuf = new StringBuffer();
			strBuf.append("UPDATE ");
			strBuf.append("vaccinationHistory");
			strBuf.append(" set ").append("name").append("=replace(").append("name").append(",',',', '); ");

			db.execSQL(strBuf.toString());

		}

	}

	/**
	 * 受診済みの仕様のIdの最大値を取得
	 * @param babyId
	 * @return
	 */
	public int getMaxVaccinationHistoryId(int babyId){
		 // ifnull turns the NULL that MAX gives for a baby with no rows into 0. The result is
		 // therefore 0 for a new baby and otherwise the largest id among that baby's rows only;
		 // ids belonging to other babies are not considered.
		 SQLiteDatabase db = this.getReadableDatabase();
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT ifnull(MAX(").append("baby_vaccination_id").append("),0) AS maxId FROM ").append("vaccinationHistory").append(" WHERE baby_id=?");

		Cursor cursor = db.rawQuery(strBuf.toString(),new String[]{Integer.toString(babyId)});
		int id = 0;
		if(cursor.moveToNext()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 受診済みの仕様一覧を取得
	 * @param babyId
	 * @return
	 */
	public List getVaccinationHistory(int babyId){
		// Returns one HashMap per row, keyed by column name, with ints as Integer, dates as Long
		// and the rest as String. An unknown babyId gives an empty list, not null.
		List list = new ArrayList();
		List<String> params = new ArrayList<String>();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT");
		strBuf.append(" ").append("baby_id");
		strBuf.append(",").append("baby_vaccination_id");
		strBuf.append(",").append("default_flg");
		strBuf.append(",").append("name");
		strBuf.append(",").append("vaccination_kind");
		strBuf.append(",").append("kind1");
		strBuf.append(",").append("kind2");
		strBuf.append(",").append("kind3");
		strBuf.append(",").append("kind4");
		strBuf.append(",").append("vaccinated1");
		strBuf.append(",").append("vaccinated2");
		strBuf.append(",").append("vaccinated3");
		strBuf.append(",").append("vaccinated4");
		strBuf.append(",").append("memo");
		strBuf.append(",").append("schedule_date");
		strBuf.append(",").append("vaccination_date");
		strBuf.append(",").append("visible_flg");
		strBuf.append(" FROM ").append("vaccinationHistory");
		strBuf.append(" WHERE ").append("baby_id").append("=?");
		// A comparison yields 1 or 0, and DESC puts 1 first. Rows with a positive vaccination_date
		// therefore come first, in ascending date order. The remaining rows are ordered the same
		// way by schedule_date, and baby_vaccination_id breaks ties. For vaccination dates 5, 0
		// and 3 the result is 3, 5, then the 0 row.
		strBuf.append(" ORDER BY ").append("vaccination_date").append(">0 DESC");
		strBuf.append(",").append("vaccination_date").append(" ASC");
		strBuf.append(",").append("schedule_date").append(" >0 DESC,");
		strBuf.append("schedule_date").append(" ASC");
		strBuf.append(",").append("baby_vaccination_id").append(" ASC ");

		params.add(Integer.toString(babyId));

 		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strBuf.toString(),params.toArray(new String[params.size()]));

		while(cursor.moveToNext()){
			Map map = new HashMap();
			// The index i must follow the SELECT column order exactly. Adding or moving a column
			// means changing the select list and these reads together.
			int i=0;
			map.put("baby_id", cursor.getInt(i++));
			map.put("baby_vaccination_id", cursor.getInt(i++));
			map.put("default_flg", cursor.getString(i++));
			map.put("name", cursor.getString(i++));
			map.put("vaccination_kind", cursor.getString(i++));
			map.put("kind1", cursor.getString(i++));
			map.put("kind2", cursor.getString(i++));
			map.put("kind3", cursor.getString(i++));
			map.put("kind4", cursor.getString(i++));
			map.put("vaccinated1", cursor.getString(i++));
			map.put("vaccinated2", cursor.getString(i++));
			map.put("vaccinated3", cursor.getString(i++));
			map.put("vaccinated4", cursor.getString(i++));
			map.put("memo", cursor.getString(i++));
			map.put("schedule_date", cursor.getLong(i++));
			map.put("vaccination_date", cursor.getLong(i++));
			map.put("visible_flg", cursor.getString(i++));
			list.add(map);
		}

		cursor.close();
		return list;
	}

	/**
	 * 受診履歴情報を取得
	 * @param babyId
	 * @param babyVaccinationId
	 * @return
	 */
	public Map getVaccinationHistory(int babyId,int babyVaccinationId){
		// Returns an empty map, not null, when no row has this key pair. If several rows share the
		// pair, only the first one the cursor yields is used.
		Map map = new HashMap();
		List<String> params = new ArrayList<String>();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT");
		strBuf.append(" ").append("baby_id");
		strBuf.append(",").append("baby_vaccination_id");
		strBuf.append(",").append("default_flg");
		strBuf.append(",").append("name");
		strBuf.append(",").append("vaccination_kind");
		strBuf.append(",").append("kind1");
		strBuf.append(",").append("kind2");
		strBuf.append(",").append("kind3");
		strBuf.append(",").append("kind4");
		strBuf.append(",").append("vaccinated1");
		strBuf.append(",").append("vaccinated2");
		strBuf.append(",").append("vaccinated3");
		strBuf.append(",").append("vaccinated4");
		strBuf.append(",").append("memo");
		strBuf.append(",").append("schedule_date");
		strBuf.append(",").append("vaccination_date");
		strBuf.append(",").append("visible_flg");
		strBuf.append(" FROM ").append("vaccinationHistory");
		strBuf.append(" WHERE ").append("baby_id").append("=?");
		strBuf.append(" AND ").append("baby_vaccination_id").append("=?");

		params.add(Integer.toString(babyId));
		params.add(Integer.toString(babyVaccinationId));

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strBuf.toString(),params.toArray(new String[params.size()]));

		if(cursor.moveToNext()){
			int i=0;
			map.put("baby_id", cursor.getInt(i++));
			map.put("baby_vaccination_id", cursor.getInt(i++));
			map.put("default_flg", cursor.getString(i++));
			map.put("name", cursor.getString(i++));
			map.put("vaccination_kind", cursor.getString(i++));
			map.put("kind1", cursor.getString(i++));
			map.put("kind2", cursor.getString(i++));
			map.put("kind3", cursor.getString(i++));
			map.put("kind4", cursor.getString(i++));
			map.put("vaccinated1", cursor.getString(i++));
			map.put("vaccinated2", cursor.getString(i++));
			map.put("vaccinated3", cursor.getString(i++));
			map.put("vaccinated4", cursor.getString(i++));
			map.put("memo", cursor.getString(i++));
			map.put("schedule_date", cursor.getLong(i++));
			map.put("vaccination_date", cursor.getLong(i++));
			map.put("visible_flg", cursor.getString(i++));
		}
		cursor.close();
		return map;
	}

	/**
	 * 表示対象の受診済みの仕様一覧を取得
	 * @param babyId
	 * @return
	 */
	public List getVaccinationHistoryVisible(int babyId){
		List list = new ArrayList();
		List<String> params = new ArrayList<String>();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT");
		strBuf.append(" ").append("baby_id");
		strBuf.append(",").append("baby_vaccination_id");
		strBuf.append(",").append("default_flg");
		strBuf.append(",").append("name");
		strBuf.append(",").append("vaccination_kind");
		strBuf.append(",").append("kind1");
		strBuf.append(",").append("kind2");
		strBuf.append(",").append("kind3");
		strBuf.append(",").append("kind4");
		strBuf.append(",").append("vaccinated1");
		strBuf.append(",").append("vaccinated2");
		strBuf.append(",").append("vaccinated3");
		strBuf.append(",").append("vaccinated4");
		strBuf.append(",").append("memo");
		strBuf.append(",").append("schedule_date");
		strBuf.append(",").append("vaccination_date");
		strBuf.append(",").append("visible_flg");
		strBuf.append(" FROM ").append("vaccinationHistory");
		strBuf.append(" WHERE ").append("baby_id").append("=?");
		// Same columns and ordering as getVaccinationHistory, but only rows whose visible_flg is
		// exactly the text '1' are kept. A row set to any other value through
		// updateVaccinationHistoryVisible drops out.
		strBuf.append(" AND ").append("visible_flg").append("='1'");
		strBuf.append(" ORDER BY ").append("vaccination_date").append(">0 DESC");
		strBuf.append(",").append("vaccination_date").append(" ASC");
		strBuf.append(",").append("schedule_date").append(" >0 DESC,");
		strBuf.append("schedule_date").append(" ASC");
		strBuf.append(",").append("baby_vaccination_id").append(" ASC ");

		params.add(Integer.toString(babyId));

 		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strBuf.toString(),params.toArray(new String[params.size()]));

		while(cursor.moveToNext()){
			Map map = new HashMap();
			int i=0;
			map.put("baby_id", cursor.getInt(i++));
			map.put("baby_vaccination_id", cursor.getInt(i++));
			map.put("default_flg", cursor.getString(i++));
			map.put("name", cursor.getString(i++));
			map.put("vaccination_kind", cursor.getString(i++));
			map.put("kind1", cursor.getString(i++));
			map.put("kind2", cursor.getString(i++));
			map.put("kind3", cursor.getString(i++));
			map.put("kind4", cursor.getString(i++));
			map.put("vaccinated1", cursor.getString(i++));
			map.put("vaccinated2", cursor.getString(i++));
			map.put("vaccinated3", cursor.getString(i++));
			map.put("vaccinated4", cursor.getString(i++));
			map.put("memo", cursor.getString(i++));
			map.put("schedule_date", cursor.getLong(i++));
			map.put("vaccination_date", cursor.getLong(i++));
			map.put("visible_flg", cursor.getString(i++));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 受診済みの仕様を追加
	 */
	public void insertVaccinationHistory(int babyId,
			int babyVaccinationId,
			String defaultFlg,
			String name,
			String vaccinationKind,
			String kind1,
			String kind2,
			String kind3,
			String kind4,
			String vaccinated1,
			String vaccinated2,
			String vaccinated3,
			String vaccinated4,
			String memo,
			long scheduleDate,
			long vaccinationDate){
		SQLiteDatabase db = this.getWritableDatabase();
		// setTransactionSuccessful before endTransaction commits the insert. Without it,
		// endTransaction would roll the insert back.
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("baby_id",babyId);
		values.put("baby_vaccination_id",babyVaccinationId);
		values.put("default_flg",defaultFlg);
		values.put("name",name);
		values.put("vaccination_kind",vaccinationKind);
		values.put("kind1",kind1);
		values.put("kind2",kind2);
		values.put("kind3",kind3);
		values.put("kind4",kind4);
		values.put("vaccinated1",vaccinated1);
		values.put("vaccinated2",vaccinated2);
		values.put("vaccinated3",vaccinated3);
		values.put("vaccinated4",vaccinated4);
		values.put("memo",memo);
		values.put("schedule_date",scheduleDate);
		values.put("vaccination_date",vaccinationDate);
		// New rows always start visible, so they appear in getVaccinationHistoryVisible until
		// updateVaccinationHistoryVisible changes the flag.
		values.put("visible_flg","1");

		// Nothing here checks whether baby_vaccination_id is already used for this baby.
		// getMaxVaccinationHistoryId reports the largest id stored for that baby.
		db.insert("vaccinationHistory", null, values);

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 受診済みの仕様を更新
	 */
	public void updateVaccinationHistory(
			int babyId,
			int babyVaccinationId,
			String defaultFlg,
			String name,
			String vaccinationKind,
			String kind1,
			String kind2,
			String kind3,
			String kind4,
			String vaccinated1,
			String vaccinated2,
			String vaccinated3,
			String vaccinated4,
			String memo,
			long scheduleDate,
			long vaccinationDate){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();

		// Only the descriptive columns are set. baby_id and baby_vaccination_id pick the row and
		// are not changed, and visible_flg keeps its current value.
		values.put("default_flg",defaultFlg);
		values.put("name",name);
		values.put("vaccination_kind",vaccinationKind);
		values.put("kind1",kind1);
		values.put("kind2",kind2);
		values.put("kind3",kind3);
		values.put("kind4",kind4);
		values.put("vaccinated1",vaccinated1);
		values.put("vaccinated2",vaccinated2);
		values.put("vaccinated3",vaccinated3);
		values.put("vaccinated4",vaccinated4);
		values.put("memo",memo);
		values.put("schedule_date",scheduleDate);
		values.put("vaccination_date",vaccinationDate);

		// The where clause is built from the two ints, so no selection arguments are passed. A
		// pair that matches no row updates nothing and raises no error.
		db.update("vaccinationHistory",
				values,
				"baby_id" + "=" + babyId + " AND " + "baby_vaccination_id" + "=" + babyVaccinationId
				,null);

		db.setTransactionSuccessful();
		db.endTransaction();
		// Closes the helper's shared database; the next getReadableDatabase or getWritableDatabase
		// call reopens it.
		close();
	}

	/**
	 * Sets visible_flg on the record with both ids. Only the value "1" is matched by
	 * getVaccinationHistoryVisible, so any other string hides the record from that list.
	 */
	public void updateVaccinationHistoryVisible(int babyId,int babyVaccinationId,String flg){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("visible_flg",flg);

		db.update("vaccinationHistory",
				values,
				"baby_id" + "=" + babyId + " AND " + "baby_vaccination_id" + "=" + babyVaccinationId
				,null);

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * Removes the record matching both ids inside a transaction, then closes the helper. Rows of
	 * other babies sharing the same baby_vaccination_id stay.
	 */
	public void deleteVaccinationHistory(int babyId,int babyVaccinationId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("DELETE");
		strBuf.append(" FROM ").append("vaccinationHistory");
		strBuf.append(" WHERE ").append("baby_id").append("=").append(babyId);
		strBuf.append(" AND ").append("baby_vaccination_id").append("=").append(babyVaccinationId);
		db.execSQL(strBuf.toString());

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * Removes every vaccination record of the baby. Its babyHistory and conditionHistory rows are
	 * left in place.
	 */
	public void deleteVaccinationHistory(int babyId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("DELETE");
		strBuf.append(" FROM ").append("vaccinationHistory");
		strBuf.append(" WHERE ").append("baby_id").append("=").append(babyId);
		db.execSQL(strBuf.toString());

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * 成長記録Idの最大値を取得
	 * @return
	 */
	public int getMaxBabyHistoryId(){
		 // Unlike getMaxVaccinationHistoryId this takes no baby id, so the maximum spans every
		 // baby's growth records. It is 0 when the table is empty.
		 SQLiteDatabase db = this.getReadableDatabase();
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT ifnull(MAX(").append("baby_history_id").append("),0) AS maxId FROM ").append("babyHistory");

		Cursor cursor = db.rawQuery(strBuf.toString(),new String[]{});
		int id = 0;
		if(cursor.moveToNext()){
			id = cursor.getInt(0);
		}
		cursor.close();

		return id;
	}


	/**
	 * 成長記録一覧を取得
	 * @param babyId
	 * @return
	 */
	public List getBabyHistories(int babyId){
		List list = new ArrayList();
		List<String> params = new ArrayList<String>();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT");
		strBuf.append(" ").append("baby_id");
		strBuf.append(",").append("baby_history_id");
		strBuf.append(",").append("image");
		strBuf.append(",").append("memo");
		strBuf.append(",").append("history_date");
		strBuf.append(" FROM ").append("babyHistory");
		strBuf.append(" WHERE ").append("baby_id").append("=?");
		// Newest history_date first. Records on the same date are ordered by descending id, so the
		// higher id comes first.
		strBuf.append(" ORDER BY ").append("history_date").append(" DESC");
		strBuf.append(",").append("baby_history_id").append(" DESC ");

		params.add(Integer.toString(babyId));

 		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strBuf.toString(),params.toArray(new String[params.size()]));

		while(cursor.moveToNext()){
			Map map = new HashMap();
			int i=0;
			map.put("baby_id", cursor.getInt(i++));
			map.put("baby_history_id", cursor.getInt(i++));
			map.put("image", cursor.getString(i++));
			map.put("memo", cursor.getString(i++));
			map.put("history_date", cursor.getLong(i++));
			list.add(map);
		}

		cursor.close();
		return list;
	}

	/**
	 * 成長記録1件を取得
	 * @param babyHistoryId
	 * @return
	 */
	public Map getBabyHistory(int babyHistoryId){
		Map map = new HashMap();
		List<String> params = new ArrayList<String>();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT");
		strBuf.append(" ").append("baby_id");
		strBuf.append(",").append("baby_history_id");
		strBuf.append(",").append("image");
		strBuf.append(",").append("memo");
		strBuf.append(",").append("history_date");
		strBuf.append(" FROM ").append("babyHistory");
		// Matches on baby_history_id alone, without baby_id. It returns an empty map when nothing
		// matches, and only the first row when several share the id.
		strBuf.append(" WHERE ").append("baby_history_id").append("=?");

		params.add(Integer.toString(babyHistoryId));

 		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strBuf.toString(),params.toArray(new String[params.size()]));

		if(cursor.moveToNext()){
			int i=0;
			map.put("baby_id", cursor.getInt(i++));
			map.put("baby_history_id", cursor.getInt(i++));
			map.put("image", cursor.getString(i++));
			map.put("memo", cursor.getString(i++));
			map.put("history_date", cursor.getLong(i++));
		}

		cursor.close();
		return map;
	}

	/**
	 * 成長記録を追加
	 */
	public void insertBabyHistory(int babyId,
			int babyHistoryId,
			String imageName,
			String memo,
			long recordDate){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("baby_id",babyId);
		values.put("baby_history_id",babyHistoryId);
		// imageName is stored as text in the image column. Only the name is kept; no image data is
		// written here.
		values.put("image",imageName);
		values.put("memo",memo);
		values.put("history_date",recordDate);

		db.insert("babyHistory", null, values);

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 成長記録を更新
	 */
	public void updateBabyHistory(
			int babyId,
			int babyHistoryId,
			String imageName,
			String memo,
			long recordDate){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();

		// Only image, memo and date change. The row is matched by baby_id and baby_history_id
		// together, and a pair matching nothing changes no row.
		values.put("image",imageName);
		values.put("memo",memo);
		values.put("history_date",recordDate);

		db.update("babyHistory",
				values,
				"baby_id" + "=" + babyId + " AND " + "baby_history_id" + " = "+ babyHistoryId	,null);

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * Deletes the growth record matching both ids in a transaction and closes the helper. Any
	 * image the record names is not touched here.
	 */
	public void deleteBabyHistory(int babyId,int babyHistoryId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("DELETE");
		strBuf.append(" FROM ").append("babyHistory");
		strBuf.append(" WHERE ").append("baby_id").append(" = ").append(babyId);
		strBuf.append(" AND ").append("baby_history_id").append(" = ").append(babyHistoryId);
		db.execSQL(strBuf.toString());

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * 体調記録Idの最大値を取得
	 * @return
	 */
	public int getMaxConditionHistoryId(){
		 // Like getMaxBabyHistoryId, this spans all babies rather than one, and gives 0 for an
		 // empty table.
		 SQLiteDatabase db = this.getReadableDatabase();
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT ifnull(MAX(").append("condition_history_id").append("),0) AS maxId FROM ").append("conditionHistory");

		Cursor cursor = db.rawQuery(strBuf.toString(),new String[]{});
		int id = 0;
		if(cursor.moveToNext()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 体調記録一覧を取得
	 * @param babyId
	 * @return
	 */
	public List getConditionHistories(int babyId){
		List list = new ArrayList();
		List<String> params = new ArrayList<String>();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT");
		strBuf.append(" ").append("baby_id");
		strBuf.append(",").append("condition_history_id");
		strBuf.append(",").append("memo");
		strBuf.append(",").append("history_date");
		strBuf.append(" FROM ").append("conditionHistory");
		strBuf.append(" WHERE ").append("baby_id").append("=?");
		// Newest date first, with the higher condition_history_id first among records on the same
		// date.
		strBuf.append(" ORDER BY ").append("history_date").append(" DESC");
		strBuf.append(",").append("condition_history_id").append(" DESC ");

		params.add(Integer.toString(babyId));

 		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strBuf.toString(),params.toArray(new String[params.size()]));

		while(cursor.moveToNext()){
			Map map = new HashMap();
			int i=0;
			map.put("baby_id", cursor.getInt(i++));
			map.put("condition_history_id", cursor.getInt(i++));
			map.put("memo", cursor.getString(i++));
			map.put("history_date", cursor.getLong(i++));
			list.add(map);
		}

		cursor.close();
		return list;
	}


	/**
	 * 体調記録1件を取得
	 * @param conditionHistoryId
	 * @return
	 */
	public Map getConditionHistory(int conditionHistoryId){
		Map map = new HashMap();
		List<String> params = new ArrayList<String>();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT");
		strBuf.append(" ").append("baby_id");
		strBuf.append(",").append("condition_history_id");
		strBuf.append(",").append("memo");
		strBuf.append(",").append("history_date");
		strBuf.append(" FROM ").append("conditionHistory");
		// Looks up by condition_history_id only. It gives an empty map when no row matches.
		strBuf.append(" WHERE ").append("condition_history_id").append("=?");

		params.add(Integer.toString(conditionHistoryId));

 		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strBuf.toString(),params.toArray(new String[params.size()]));

		if(cursor.moveToNext()){
			int i=0;
			map.put("baby_id", cursor.getInt(i++));
			map.put("condition_history_id", cursor.getInt(i++));
			map.put("memo", cursor.getString(i++));
			map.put("history_date", cursor.getLong(i++));
		}

		cursor.close();
		return map;
	}

	/**
	 * 体調記録を追加
	 */
	public void insertConditionHistory(int babyId,
			int conditionHistoryId,
			String memo,
			long recordDate){
		// Stores the caller's id unchecked; a transaction wraps the single insert, which commits
		// at endTransaction.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("baby_id",babyId);
		values.put("condition_history_id",conditionHistoryId);
		values.put("memo",memo);
		values.put("history_date",recordDate);

		db.insert("conditionHistory", null, values);

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * 体調記録を更新
	 */
	public void updateConditionHistory(
			int babyId,
			int conditionHistoryId,
			String memo,
			long recordDate){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();

		// Only memo and history_date change; baby_id and condition_history_id select the row.
		values.put("memo",memo);
		values.put("history_date",recordDate);

		db.update("conditionHistory",
				values,
				"baby_id" + "=" + babyId + " AND " + "condition_history_id" + " = "+ conditionHistoryId
				,null);

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * Deletes the condition record matching both ids in a transaction, then closes the helper.
	 */
	public void deleteConditionHistory(int babyId,int conditionHistoryId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("DELETE");
		strBuf.append(" FROM ").append("conditionHistory");
		strBuf.append(" WHERE ").append("baby_id").append(" = ").append(babyId);
		strBuf.append(" AND ").append("condition_history_id").append(" = ").append(conditionHistoryId);
		db.execSQL(strBuf.toString());

		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}
}
