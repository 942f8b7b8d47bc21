/*
 * Maps report events between LocalReportEntity objects and rows of the report table, using the
 * writable database opened by Dao. Writes wrap their insert or delete in an explicit transaction
 * and turn any exception into a printed stack trace. Reads build a fresh list from a cursor and
 * return whatever was collected when the query fails. Column names come from
 * DBHelper.TB_AD_REPORET, the same constants used by the CREATE statement.
 */
package com.lanveria.boyaaad.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanveria.boyaaad.dao.DBHelper;
import com.lanveria.boyaaad.dao.Dao;
import com.lanveria.boyaaad.dao.EntityModel;
import com.lanveria.boyaaad.dao.LocalReportEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and reads ad report events in tb_lanveria_adreport through the shared database.
 */
public class LocalEventDao extends Dao {

	@Override
	public EntityModel parseEntity(Cursor cursor) {
		// The id column is not read, so entities returned by the queries carry no row id.
		LocalReportEntity entity = new LocalReportEntity();
		entity.setEvent_type(getString(cursor, DBHelper.TB_AD_REPORET.EVENT_TYPE));
		entity.setEvent_time(getLong(cursor, DBHelper.TB_AD_REPORET.EVENT_TIME));
		entity.setAdset_id(getString(cursor, DBHelper.TB_AD_REPORET.ADSET_ID));
		entity.setAdgroup_id(getString(cursor, DBHelper.TB_AD_REPORET.ADGROUP_ID));
		entity.setAdcampaign_id(getString(cursor, DBHelper.TB_AD_REPORET.ADCAMPAIGN_ID));
		return entity;
	}

	@Override
	public ContentValues parseValues(EntityModel entity) {
		// Only LocalReportEntity instances are accepted; any other EntityModel causes a
		// ClassCastException here.
		LocalReportEntity localReportEntity = (LocalReportEntity) entity;
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.TB_AD_REPORET.EVENT_TYPE, localReportEntity.getEvent_type());
		cv.put(DBHelper.TB_AD_REPORET.EVENT_TIME, localReportEntity.getEvent_time());
		cv.put(DBHelper.TB_AD_REPORET.ADSET_ID, localReportEntity.getAdset_id());
		cv.put(DBHelper.TB_AD_REPORET.ADGROUP_ID, localReportEntity.getAdgroup_id());
		cv.put(DBHelper.TB_AD_REPORET.ADCAMPAIGN_ID, localReportEntity.getAdcampaign_id());
		return cv;
	}

	public long saveLocalReportEntity(LocalReportEntity localReportEntity) {
		// Stays -1 when insert reports failure or an exception is caught; otherwise it becomes the
		// new row's id.
		long id = -1;
		try {
			db.beginTransaction();
			try {
				id = db.insert(DBHelper.TB_AD_REPORET.TABLE_LANVERIA_AD_NAME, null,
						parseValues(localReportEntity));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public ArrayList<LocalReportEntity> getAllLocalReportEntityList() {
		ArrayList<LocalReportEntity> localReportEntityList = new ArrayList<LocalReportEntity>();
		try {
			String sql = "select * from "
					+ DBHelper.TB_AD_REPORET.TABLE_LANVERIA_AD_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					LocalReportEntity localReportEntity = (LocalReportEntity) this
							.parseEntity(cursor);
					localReportEntityList.add(localReportEntity);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		// Any exception during the query or parsing yields the rows collected so far, usually an
		// empty list.
		return localReportEntityList;
	}

	public ArrayList<LocalReportEntity> getAllLocalReportEntityList(String type) {
		ArrayList<LocalReportEntity> localReportEntityList = new ArrayList<LocalReportEntity>();
		try {
			String where = DBHelper.TB_AD_REPORET.EVENT_TYPE + "=?";
			// Binding the type as an argument avoids quoting it; a null type fails at binding, the
			// exception is caught, and an empty list is returned.
			String[] selectionArgs = {type};
			Cursor cursor = db.query(
					DBHelper.TB_AD_REPORET.TABLE_LANVERIA_AD_NAME, null, where, selectionArgs, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					LocalReportEntity localReportEntity = (LocalReportEntity) this
							.parseEntity(cursor);
					localReportEntityList.add(localReportEntity);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return localReportEntityList;
	}

	public long saveLocalReportEntityList(
			List<LocalReportEntity> localReportEntityList) {
		// Returns the id of the last inserted row, or -1 for an empty list.
		long id = -1;
		try {
			// One transaction covers the whole batch, so an exception in any insert rolls back
			// every row of it, while an insert that merely returns -1 does not stop the loop.
			db.beginTransaction();
			try {
				for (int i = 0; i < localReportEntityList.size(); i++) {
					id = db.insert(DBHelper.TB_AD_REPORET.TABLE_LANVERIA_AD_NAME,
							null, parseValues(localReportEntityList.get(i)));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public void clearAllData(){
		try {
			db.beginTransaction();
			try {
				// A null where clause deletes every row; AUTOINCREMENT keeps its counter, so new
				// ids continue above the highest one ever used.
				db.delete(DBHelper.TB_AD_REPORET.TABLE_LANVERIA_AD_NAME, null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long deleteDataByType(String type) {
		try {
			String where = DBHelper.TB_AD_REPORET.EVENT_TYPE + "=?";
			String[] whereValues = { type };
			db.beginTransaction();
			try {
				db.delete(DBHelper.TB_AD_REPORET.TABLE_LANVERIA_AD_NAME, where, whereValues);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The count returned by delete is discarded, so this reports 0 however many rows matched.
		return 0;
	}

}
