/*
 * Defines the SQLite "purchase" table, one row per product id holding a purchase status, a date
 * and an optional section summary, along with the Status enum whose integer values fill the status
 * column. populate drops and recreates the table, while upgradeForSectionSummary adds the summary
 * column to an older table in place. Status is passed between components as a Parcelable using its
 * ordinal, which is separate from the integer stored in the database.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public class PurchaseTable implements PopulatableTable {

	private static final LogObject LOG = new LogObject("database");

	public static final String TABLE_NAME = "purchase";

	/**
	 * Each status pairs its stored integer with whether it counts as owned: PURCHASED and RESTORED
	 * do, NOT_PAID and ABUSED do not.
	 */
	public enum Status implements Parcelable {
		NOT_PAID(0, false), 
		
		PURCHASED(1, true), 
		
		RESTORED(2, true), 
		
		ABUSED(3, false);
		
		
		public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<PurchaseTable.Status>() {

			public Status createFromParcel(Parcel in) {
				// Reads back the ordinal written by writeToParcel, so reordering the constants
				// changes how already parceled statuses decode.
				return Status.values()[in.readInt()];
			}

			public Status[] newArray(int size) {
				return new Status[size];
			}
		};
		
		/**
		 * Filled once at class load so that forValue maps a stored integer back to its constant in
		 * one lookup; an integer with no constant, such as 7, gives null.
		 */
		private static final Map<Integer, Status> valueAndStatusMap = new HashMap<Integer, Status>();

		static {
			for (Status value : Status.values()) {
				valueAndStatusMap.put(value.value, value);
			}
		}

		private final int value;
		private final boolean effectivlyPurchased;

		private Status(int value, boolean purchased) {
			this.value = value;
			this.effectivlyPurchased = purchased;
		}

		@Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public boolean isEffectivlyPurchased() {
			return this.effectivlyPurchased;
		}

		public static Status forValue(int value) {
			return valueAndStatusMap.get(value);
		}
	}

	public static class COLUMNS implements BaseColumns {
		public static final String PRODUCT_ID = "product_id";
		public static final String STATUS = "status";
		public static final String DATE = "date";
		public static final String SECTION_SUMMARY = "section_summary";
	}

	@Override
	public void populate(SQLiteDatabase db) {
		// Dropping the table first means every existing purchase row is lost when populate runs.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
				COLUMNS._ID + " INTEGER PRIMARY KEY, " + 
				COLUMNS.PRODUCT_ID + " TEXT NOT NULL, " +
				COLUMNS.STATUS + " INTEGER DEFAULT " + Status.NOT_PAID.getValue() + ", " +
				COLUMNS.DATE + " LONG DEFAULT 0, " +
				COLUMNS.SECTION_SUMMARY + " TEXT NULL, " +
				"UNIQUE(" + COLUMNS.PRODUCT_ID + ") );");
	}
	
	public static void upgradeForSectionSummary(SQLiteDatabase db) {
		// Catching SQLException lets this run on a table that already has the column; the failure
		// is only logged as a warning.
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " 
						+ COLUMNS.SECTION_SUMMARY + " TEXT NULL;");
		} catch(SQLException e) {
			LOG.warn(e);
		}
	}
	
	@Override
	public String toString() {
		return TABLE_NAME;
	}
}
