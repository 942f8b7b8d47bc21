/*
 * Base for table-specific data access objects: each instance takes the shared helper from
 * AdDataManagement and opens its writable database during construction, subclasses convert between
 * rows and entities, and the helpers run work inside a transaction that commits only if no
 * exception escapes.
 */
package com.lanveria.boyaaad.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveria.boyaaad.admanager.AdDataManagement;

public abstract class Dao {
	/**
	 * Evaluated when a subclass is constructed, so AdDataManagement must already hold its helper
	 * by then.
	 */
	protected DBHelper dbHelper = AdDataManagement.getInstance().getDBHelper();
	protected SQLiteDatabase db = dbHelper.getWritableDatabase();

	public abstract EntityModel parseEntity(Cursor cursor);

	public abstract ContentValues parseValues(EntityModel entity);

	protected Long getLong(Cursor cursor, String fieldName) {
		return cursor.getLong(cursor.getColumnIndex(fieldName));
	}

	protected Integer getInt(Cursor cursor, String fieldName) {
		return cursor.getInt(cursor.getColumnIndex(fieldName));
	}

	protected String getString(Cursor cursor, String fieldName) {
		return cursor.getString(cursor.getColumnIndex(fieldName));
	}

	protected void doWork(IDoWork work) {
		try {
			db.beginTransaction();
			work.dowork();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	protected void doQueryWork(IDoQueryWork work, String sql,
			String[] selectionArgs) {
		Cursor cursor = null;
		try {
			db.beginTransaction();
			cursor = db.rawQuery(sql, selectionArgs);
			work.doquerywork(cursor);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the transaction ends, even when the query or callback
			// failed.
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
	}

	protected interface IDoWork {
		void dowork();
	}

	protected interface IDoQueryWork {
		void doquerywork(Cursor cursor);
	}

}
