/*
 * Stores purchases whose server confirmation or consumption has not finished in a SQLite table
 * keyed by order id, so that FailLogRestoreAsyncTask can retry them. insertOrUpdate adds a full
 * row stamped with the current time or, if the order id already exists, changes only its step.
 * deleteByOrderId removes a row, and the select methods rebuild ConfirmInfoGoogleV3 and
 * PurchaseDbData objects from rows. Each operation opens its own writable database handle, and the
 * public methods are synchronized on the helper instance.
 */
package com.welsatra.common.android.billing.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.google.model.ConfirmInfoGoogleV3;
import com.welsatra.common.android.billing.google.model.PurchaseDbData;

import java.util.ArrayList;

public final class BillingDBHelper extends SQLiteOpenHelper {
	private static final String BILLING_DB = "billing_pref.db";
	/**
	 * Raising this version makes onUpgrade drop and recreate the table, losing any pending rows.
	 */
	private static final int BILLING_DB_VER = 2;
	private static BillingLog log = new BillingLog("billing_plugin_google");
	
	public BillingDBHelper(Context context) {
		super(context, BILLING_DB, null, BILLING_DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.debug("drop table!!");
		// There is no migration: every upgrade starts from an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + GOOGLE_PURCHASE_TABLE);
		
		createTable(db);
	}

	public synchronized void deleteTable() {

		SQLiteDatabase sqLiteDatabase = null;
		try {

			sqLiteDatabase = getWritableDatabase();

			dropTable(sqLiteDatabase);
			createTable(sqLiteDatabase);

		} catch (SQLiteException dbEx) {
			// nothing to do
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}
	}
	
	public synchronized void insertOrUpdate(PurchaseDbData purchaseData) {
		ConfirmInfoGoogleV3 ci = purchaseData.ci;
		int purchaseStep = purchaseData.purchaseStep;

		SQLiteDatabase db;

		String where = BillingPrefColumns.COL_ORDER_ID + "=?";
		// String.valueOf turns a null order id into the text "null", which is then matched as a
		// literal value.
		String[] whereArgs = new String[] { String.valueOf(ci.nhnOrderId) };

		Cursor cursor;

		try {
			db = getWritableDatabase();

			cursor = db.query(GOOGLE_PURCHASE_TABLE, new String[] { BillingPrefColumns.COL_ORDER_ID }, where, whereArgs,
					null, null, null);

		} catch (Exception ex) {
			log.error("insertOrUpdate query error ", ex);
			return;
		}

		// An existing row keeps its original data and purchase time and only its step changes; for
		// example, step 3 becomes 4 after a successful confirm.
		if (cursor != null && cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put(BillingPrefColumns.COL_PURCHASE_STEP, purchaseStep);

			db.update(GOOGLE_PURCHASE_TABLE, values, where, whereArgs);

		} else {
			ContentValues values = new ContentValues();

			values.put(BillingPrefColumns.COL_ORDER_ID, ci.nhnOrderId);
			values.put(BillingPrefColumns.COL_PRODUCT_ID, ci.productId);
			values.put(BillingPrefColumns.COL_USER_ID, ci.userId);
			values.put(BillingPrefColumns.COL_CONFIRM_URL, ci.url);
			values.put(BillingPrefColumns.COL_SIGNED_DATA, ci.signedData);
			values.put(BillingPrefColumns.COL_SIGNATURE, ci.signature);
			values.put(BillingPrefColumns.COL_PURCHASE_TOKEN, ci.purchaseToken);
			values.put(BillingPrefColumns.COL_IAB_VERSION, ci.iabVersion);
			values.put(BillingPrefColumns.COL_CONSUMABLE, ci.consumable ? 1	: 0);
			values.put(BillingPrefColumns.COL_PURCHASE_STEP, purchaseStep);
			// The purchase time is set once, at first insert, and the restore task's age check
			// measures from it.
			values.put(BillingPrefColumns.COL_PURCHASE_TIME, System.currentTimeMillis());

			try {
				// The primary key on order id makes a duplicate insert throw; the error is logged
				// and the existing row is left as it was.
				db.insertOrThrow(GOOGLE_PURCHASE_TABLE, null, values);

			} catch (Exception ex) {
				log.error("insertOrUpdate insert", ex);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		if (db != null) {
			db.close();
		}
	}

	public synchronized void deleteByOrderId(String orderId) {

		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();

			String where = BillingPrefColumns.COL_ORDER_ID + "=?";

			// Deleting an order id that has no row changes nothing.
			db.delete(GOOGLE_PURCHASE_TABLE, where, new String[] { String.valueOf(orderId) });

		} catch (SQLiteException ex) {
			log.error("deleteByOrderId", ex);

		} finally {

			if (db != null) {
				db.close();
			}
		}
	}	
	
	public synchronized ArrayList<PurchaseDbData> selectByProductId(String productId) {

		String where = BillingPrefColumns.COL_PRODUCT_ID + "=?";

		return selectQuery(where, new String[] { String.valueOf(productId) });
	}
	
	public synchronized ArrayList<PurchaseDbData> selectAll() {
		return selectQuery(null);
	} 
	
	/**
	 * The where text is used as given with no arguments, so it must carry any values itself; null
	 * selects every row.
	 */
	public synchronized ArrayList<PurchaseDbData> selectQuery(String where) {
		return selectQuery(where, null);
	}

	/**
	 * Not synchronized itself; it is reached only through the synchronized public select methods.
	 * A query error yields an empty list.
	 */
	private ArrayList<PurchaseDbData> selectQuery(String where, String[] whereArgs) {
		ArrayList<PurchaseDbData> resultList = new ArrayList<PurchaseDbData>();

		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = getWritableDatabase();

			cursor = db.query(GOOGLE_PURCHASE_TABLE, BillingPrefColumns.PROJECTION_ALL, where, whereArgs, null,
					null, null);

		} catch (SQLiteException ex) {
			log.error("selectQuery", ex);
			return resultList;
		}

		if (cursor == null) {
			if (db != null) {
				db.close();
			}
			return resultList;
		}

		// Every column looked up here is in PROJECTION_ALL, so each index is valid for this
		// cursor.
		int colOrderId = cursor.getColumnIndex(BillingPrefColumns.COL_ORDER_ID);
		int colProductId = cursor.getColumnIndex(BillingPrefColumns.COL_PRODUCT_ID);
		int colUserId = cursor.getColumnIndex(BillingPrefColumns.COL_USER_ID);
		int colPurchaseStep = cursor.getColumnIndex(BillingPrefColumns.COL_PURCHASE_STEP);
		int colConfirmUrl = cursor.getColumnIndex(BillingPrefColumns.COL_CONFIRM_URL);
		int colSignedData = cursor.getColumnIndex(BillingPrefColumns.COL_SIGNED_DATA);
		int colSignature = cursor.getColumnIndex(BillingPrefColumns.COL_SIGNATURE);
		int colIabVersion = cursor.getColumnIndex(BillingPrefColumns.COL_IAB_VERSION);
		int colToken = cursor.getColumnIndex(BillingPrefColumns.COL_PURCHASE_TOKEN);
		int colConsumable = cursor.getColumnIndex(BillingPrefColumns.COL_CONSUMABLE);

		int COL_PURCHASE_TIME = cursor.getColumnIndex(BillingPrefColumns.COL_PURCHASE_TIME);
		
		while (cursor.moveToNext()) {
			
			String orderId = cursor.getString(colOrderId);
			String productId = cursor.getString(colProductId);
			String userId = cursor.getString(colUserId);
			String url = cursor.getString(colConfirmUrl);
			String signedData = cursor.getString(colSignedData);
			String signature = cursor.getString(colSignature);
			// The PG is not stored, so every row is read back as PG.GOOGLE.
			PG pg = PG.GOOGLE;
			String iabVersion = cursor.getString(colIabVersion);
			String token = cursor.getString(colToken);
			// insertOrUpdate stores this as 1 or 0; any nonzero value reads as true.
			boolean consumable = cursor.getInt(colConsumable) != 0;
							
			int purchaseStep = cursor.getInt(colPurchaseStep);
			
			long purchaseTime = cursor.getLong(COL_PURCHASE_TIME);
			
			ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(url, orderId, userId, signedData, signature, pg, iabVersion, productId, token, consumable);
			
			PurchaseDbData data = new PurchaseDbData(ci, purchaseStep, purchaseTime);

			resultList.add(data);
		}

		cursor.close();
		db.close();

		return resultList;
	}

	
	private void createTable(SQLiteDatabase db) {
		// order_id is the primary key, so the table holds at most one row per order.
		db.execSQL("CREATE TABLE " + GOOGLE_PURCHASE_TABLE + " (" + BillingPrefColumns.COL_ORDER_ID
				+ " STRING PRIMARY KEY," + BillingPrefColumns.COL_PRODUCT_ID + " STRING,"
				+ BillingPrefColumns.COL_USER_ID + " STRING," + BillingPrefColumns.COL_CONFIRM_URL + " STRING,"
				+ BillingPrefColumns.COL_SIGNED_DATA + " STRING," 
				+ BillingPrefColumns.COL_SIGNATURE + " STRING,"
				+ BillingPrefColumns.COL_PURCHASE_TOKEN + " STRING,"
				+ BillingPrefColumns.COL_IAB_VERSION + " STRING,"
				+ BillingPrefColumns.COL_CONSUMABLE + " INTEGER," 
				+ BillingPrefColumns.COL_PURCHASE_STEP + " INTEGER,"
				+ BillingPrefColumns.COL_PURCHASE_TIME + " LONG);");
	}
	
	private void dropTable(SQLiteDatabase db) {
		String querySting = "DROP TABLE IF EXISTS " + GOOGLE_PURCHASE_TABLE;
		log.debug(querySting);
		
		db.execSQL(querySting);
	}

	private static final String GOOGLE_PURCHASE_TABLE = "google_purchase";

	/**
	 * Column names shared by table creation, inserts and reads; PROJECTION_ALL lists all eleven
	 * stored columns.
	 */
	private static final class BillingPrefColumns implements BaseColumns {
		public static final String COL_ORDER_ID = "order_id";
		public static final String COL_PRODUCT_ID = "product_id";
		public static final String COL_USER_ID = "user_id";
		public static final String COL_CONFIRM_URL = "confirm_url";
		public static final String COL_SIGNED_DATA = "signed_data";
		public static final String COL_SIGNATURE = "signature";
		public static final String COL_PURCHASE_TOKEN = "token";
		public static final String COL_IAB_VERSION = "iab_version";
		public static final String COL_CONSUMABLE = "consumable";
		public static final String COL_PURCHASE_STEP = "purchase_step";
		public static final String COL_PURCHASE_TIME = "purchase_time";
		
		public static final String[] PROJECTION_ALL = { COL_ORDER_ID, COL_PRODUCT_ID, COL_USER_ID, COL_CONFIRM_URL, COL_SIGNED_DATA,
			COL_SIGNATURE, COL_PURCHASE_TOKEN, COL_IAB_VERSION, COL_CONSUMABLE, COL_PURCHASE_STEP, COL_PURCHASE_TIME};
		}
	
	/**
	 * Plain value holder with public fields, plus a constructor that sets all three.
	 */
	public static class PurchasePrefData {
		public long notiId;
		public String notiJsonData;
		public long notiReadTimestamp;

		public PurchasePrefData() {
		}

		public PurchasePrefData(long notiId, String notiJsonData,
				long notiReadTimestamp) {
			this.notiId = notiId;
			this.notiJsonData = notiJsonData;
			this.notiReadTimestamp = notiReadTimestamp;
		}
	}
}
