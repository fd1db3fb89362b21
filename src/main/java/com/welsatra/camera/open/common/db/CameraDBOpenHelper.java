/*
 * Opens and versions the camera SQLite database through SQLiteOpenHelper. A fresh database goes
 * through the same versioned chain of table steps as an upgrade, using a sentinel old version of
 * -1 so that every creation step runs, and then the history table is created. An upgrade first
 * drops the legacy tables, then replays only the steps whose version threshold is above the stored
 * version, then adjusts a preference. The blocks in createOrUpgradeTables and
 * upgradeTablesBelowVersion8 run top to bottom, and later in-place steps expect tables made by
 * earlier ones.
 */
package com.welsatra.camera.open.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsatra.camera.open.common.db.table.CleanUpReservedMyStampTable;
import com.welsatra.camera.open.common.db.table.DateTimeFontTable;
import com.welsatra.camera.open.common.db.table.DownloadedFontTable;
import com.welsatra.camera.open.common.db.table.EditNewmarkTable;
import com.welsatra.camera.open.common.db.table.ExternalLinkedAppTable;
import com.welsatra.camera.open.common.db.table.FontHistoryTable;
import com.welsatra.camera.open.common.db.table.FontMetaTable;
import com.welsatra.camera.open.common.db.table.FrameDetailTable;
import com.welsatra.camera.open.common.db.table.FrameSectionDetailItemTable;
import com.welsatra.camera.open.common.db.table.FrameSectionDetailTable;
import com.welsatra.camera.open.common.db.table.FrameSectionMetaTable;
import com.welsatra.camera.open.common.db.table.GenericSectionMetaTable;
import com.welsatra.camera.open.common.db.table.HistoryTable;
import com.welsatra.camera.open.common.db.table.KeyValueTable;
import com.welsatra.camera.open.common.db.table.LineInviteTable;
import com.welsatra.camera.open.common.db.table.NewMarkTable;
import com.welsatra.camera.open.common.db.table.OldTables;
import com.welsatra.camera.open.common.db.table.PopulatableTable;
import com.welsatra.camera.open.common.db.table.PromotionCompletedTable;
import com.welsatra.camera.open.common.db.table.PromotionProductTable;
import com.welsatra.camera.open.common.db.table.PurchaseTable;
import com.welsatra.camera.open.common.db.table.StampSectionDetailItemTable;
import com.welsatra.camera.open.common.db.table.StampSectionDetailTable;
import com.welsatra.camera.open.common.db.table.StampSectionMetaTable;
import com.welsatra.camera.open.common.db.table.StickerTable;
import com.welsatra.camera.open.common.db.table.TextHistoryTable;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CameraDBOpenHelper extends SQLiteOpenHelper {

	private static final LogObject LOG = new LogObject(DBLogTag.TAG);

	/**
	 * Old version passed when the database is new. Being below every real version, it lets each
	 * "oldVersion < N" block run, while guards of the form "oldVersion >
	 * OLD_DB_VERSION_FROM_CREATE" skip the in-place upgrade calls on a fresh database.
	 */
	static final int OLD_DB_VERSION_FROM_CREATE = -1;
	/**
	 * SQLiteOpenHelper compares this with the stored version and calls onUpgrade when it is
	 * higher, so a new schema step needs a new threshold block and a raised value here.
	 */
	static final int DB_VERSION = 21;
	static final String DB_NAME = "pickcamera.db";

	public CameraDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (AppConfig.isDebug()) {
			LOG.info("CameraDBOpenHelper.onCreate");
		}

		createOrUpgradeTables(db, OLD_DB_VERSION_FROM_CREATE);
		HistoryTable.createHistoryTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Anything that is not a forward upgrade returns without touching tables or preferences.
		if (oldVersion >= newVersion) {
			return;
		}

		if (AppConfig.isDebug()) {
			LOG.info("CameraDBOpenHelper.onUpgrade oldVersion = " + oldVersion + ", newVersion = " + newVersion);
		}

		// Legacy tables are dropped before the chain runs, and IF EXISTS keeps this harmless when
		// a table is absent.
		execMultipleSQL(db, "DROP TABLE IF EXISTS ", OldTables.tableNames);

		createOrUpgradeTables(db, oldVersion);
		upgradePreference(oldVersion);
	}

	/**
	 * Each item is appended to the header and run as its own statement, so an empty array runs
	 * nothing.
	 */
	private void execMultipleSQL(SQLiteDatabase db, String sqlHeader, String[] items) {
		for (String item: items) {
			db.execSQL(sqlHeader + item);
		}
	}

	/**
	 * Each block fires when the stored version is below its threshold. For example, old version 15
	 * skips every block up to "< 15" and runs the LineInvite, ExternalLinkedApp, Promotion,
	 * Sticker and "< 21" blocks, in that order.
	 */
	private void createOrUpgradeTables(SQLiteDatabase db, int oldVersion) {
		upgradeTablesBelowVersion8(db, oldVersion);

		if (oldVersion < 10) {
			populateTables(db,
					new NewMarkTable()
			);
		}
		if (oldVersion < 11) {
			populateTables(db,
					new PurchaseTable()
			);
		}
		// Only versions 8 to 11 get this step; a fresh database (-1) or one below 8 gets the
		// downloaded font table from the "< 8" populate instead.
		if (8 <= oldVersion && oldVersion < 12) {
			// downloaded font change case
			DownloadedFontTable.upgradeForFontFormat(db);
		}

		// The lower bound leaves out fresh creation, where the "< 6" and "< 11" populates have
		// just made these tables.
		if (oldVersion < 14 && oldVersion > OLD_DB_VERSION_FROM_CREATE) {
			PurchaseTable.upgradeForSectionSummary(db);
			StampSectionMetaTable.upgradeTableForSectionIndex(db);
		}

		if (oldVersion < 15) {
			if (oldVersion > OLD_DB_VERSION_FROM_CREATE) {
				StampSectionMetaTable.upgradeTableForFoldedItemNameAndSerialValidated(db);
				TextHistoryTable.upgradeForFontSize(db);
				GenericSectionMetaTable.upgradeTableForFoldedItemName(db);
			}

			populateTables(db,
					new FrameSectionMetaTable(),
					new FrameDetailTable(),
					new FrameSectionDetailItemTable(),
					new KeyValueTable()
			);
		}

		if (oldVersion < 16) {
			populateTables(db, new LineInviteTable());
		}

		if (oldVersion < 17) {
			populateTables(db, new ExternalLinkedAppTable());
		}

		if (oldVersion < 18) {
			populateTables(db,
					new PromotionCompletedTable(),
					new PromotionProductTable()
			);
		}

		if (oldVersion < 19) {
			populateTables(db, new StickerTable());
		}

		if (oldVersion < 21) {
			populateTables(db,
					new StampSectionDetailTable(),
					new FrameSectionDetailTable(),
					new EditNewmarkTable()
			);
		}

		// Runs on every path, including creation with -1, and passes the old version so
		// HistoryTable can choose its own steps.
		HistoryTable.upgradeHistoryTable(db, oldVersion);
	}

	/**
	 * Besides the steps below version 8, this also holds the version 8, version 9 and version 19
	 * in-place steps.
	 */
	private void upgradeTablesBelowVersion8(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 6) {
			populateTables(db,
					new StampSectionDetailItemTable(),
					new DateTimeFontTable(),
					new StampSectionMetaTable(),
					new GenericSectionMetaTable()
			);
		}
		if (oldVersion < 7) {
			populateTables(db,
					new TextHistoryTable()
			);
		}
		// Only a database stored at exactly 7 already has the text history table; below 7 it is
		// created by the block above.
		if (oldVersion == 7) {
			TextHistoryTable.upgradeForFontType(db);
		}

		if (oldVersion < 8) {
			populateTables(db,
					new DownloadedFontTable(),
					new FontHistoryTable(),
					new CleanUpReservedMyStampTable(),
					new FontMetaTable()
			);
		}

		// Matches stored versions 7 and 8 only.
		if (7 <= oldVersion && oldVersion < 9) {
			TextHistoryTable.upgradeForFontFormat(db);
		}
		if (oldVersion == 8) {
			FontHistoryTable.upgradeForFontFormat(db);
		}
		// Only a database stored at exactly 19 gets this; older ones get the sticker table from
		// the "< 19" populate, which runs after this method.
		if (oldVersion == 19) {
			StickerTable.upgradeForDownloadedDate(db);
		}
	}

	/**
	 * Tables are populated in argument order, and the log line is written only in debug builds.
	 */
	private void populateTables(SQLiteDatabase db, PopulatableTable ... tables) {
		for (PopulatableTable table: tables) {
			if (AppConfig.isDebug()) {
				LOG.debug("CameraDBOpenHelper.populateTable " + table);
			}
			table.populate(db);
		}
	}

	/**
	 * An upgrade from below version 10 writes a fixed latest version code into the basic
	 * preferences after the tables are done.
	 */
	private void upgradePreference(int oldVersion) {
		if (oldVersion < 10) {
			BasicPreferenceAsyncImpl.instance().setLatestVersionCode(27);
		}
	}
}
