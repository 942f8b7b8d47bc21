/*
 * Opens the SQLite database file boyaaad.db and defines its single report table. The nested class
 * holds the table and column names and builds the CREATE statement, which both onCreate and
 * onUpgrade execute, so the schema is defined in one place.
 */
package com.lanveria.boyaaad.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "boyaaad.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with an older value.
	 */
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If execSQL throws, endTransaction runs without the success mark and the table creation
		// is rolled back.
		db.beginTransaction();
		try {
			db.execSQL(TB_AD_REPORET.getCreateTableSQL());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			// The table is dropped before being recreated, so every stored report row is lost on
			// any version change.
			db.execSQL("DROP TABLE IF EXISTS " + TB_AD_REPORET.TABLE_LANVERIA_AD_NAME);
			db.execSQL(TB_AD_REPORET.getCreateTableSQL());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 上报数据表
	 */

	public static class TB_AD_REPORET {
		//表名
		public static final String TABLE_LANVERIA_AD_NAME = "tb_lanveria_adreport";
		//主键id
		public static final String ID = "id";
		/**
		 * These names are used both in the CREATE statement and by LocalEventDao when building
		 * ContentValues and reading cursors, so a rename must match the schema already on disk or
		 * bump VERSION.
		 */
		public static final String ADSET_ID = "adset_id";
		public static final String ADGROUP_ID = "adgroup_id";
		public static final String ADCAMPAIGN_ID = "adcampaign_id";
		public static final String EVENT_TYPE = "event_type";
		public static final String EVENT_TIME = "event_time";

		/**
		 * Produces " CREATE TABLE tb_lanveria_adreport(id integer PRIMARY KEY
		 * AUTOINCREMENT,adcampaign_id char,...,event_time long)". Under SQLite affinity rules,
		 * "char" columns store text and "long" gets NUMERIC affinity.
		 */
		public static String getCreateTableSQL() {
			StringBuilder buffer = new StringBuilder();
			buffer.append(" CREATE TABLE ").append(TABLE_LANVERIA_AD_NAME)
					.append("(").append(ID)
					.append(" integer PRIMARY KEY AUTOINCREMENT,")

					.append(ADCAMPAIGN_ID).append(" char,")

					.append(ADSET_ID).append(" char,")

					.append(ADGROUP_ID).append(" char,")
					
					.append(EVENT_TYPE).append(" char,")
					
					.append(EVENT_TIME).append(" long")

					.append(")");
			return buffer.toString();
		}
	}
}
