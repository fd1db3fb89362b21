/*
 * Process-wide holder of the camera SQLite database and one DAO object for each table. The DAOs
 * are given the container and reach the database through getDB, after doLazyLoad has opened it
 * with retries on SQLiteException. setContext has to run before the first instance() call, because
 * the helper field is built from the static context when the container is constructed. transaction
 * wraps a caller's work in begin, commit and end, setUserHash pushes a hashed user key into the
 * history DAOs, and close releases the database and the helper.
 */
package com.welsatra.camera.open.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.rx.SafeAction1;
import com.welsatra.camera.open.resource.dao.CleanUpReservedMyStampDao;
import com.welsatra.camera.open.resource.dao.CleanUpReservedMyStampDaoImpl;
import com.welsatra.camera.open.resource.dao.DateTimeFontDao;
import com.welsatra.camera.open.resource.dao.DateTimeFontDaoImpl;
import com.welsatra.camera.open.resource.dao.DownloadedFontDao;
import com.welsatra.camera.open.resource.dao.DownloadedFontDaoImpl;
import com.welsatra.camera.open.resource.dao.EditNewmarkDao;
import com.welsatra.camera.open.resource.dao.EditNewmarkDaoImpl;
import com.welsatra.camera.open.resource.dao.ExternalLinkedAppDao;
import com.welsatra.camera.open.resource.dao.FontHistoryDao;
import com.welsatra.camera.open.resource.dao.FontHistoryDaoImpl;
import com.welsatra.camera.open.resource.dao.FontMetaDao;
import com.welsatra.camera.open.resource.dao.FontMetaDaoImpl;
import com.welsatra.camera.open.resource.dao.FrameSectionDetailDao;
import com.welsatra.camera.open.resource.dao.FrameSectionDetailItemDao;
import com.welsatra.camera.open.resource.dao.GenericSectionMetaDao;
import com.welsatra.camera.open.resource.dao.GenericSectionMetaDaoImpl;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.dao.KeyValueDao;
import com.welsatra.camera.open.resource.dao.KeyValueDaoImpl;
import com.welsatra.camera.open.resource.dao.LineInviteDao;
import com.welsatra.camera.open.resource.dao.NewMarkDao;
import com.welsatra.camera.open.resource.dao.NewMarkDaoImpl;
import com.welsatra.camera.open.resource.dao.PromotionDao;
import com.welsatra.camera.open.resource.dao.PurchaseDao;
import com.welsatra.camera.open.resource.dao.PurchaseDaoImpl;
import com.welsatra.camera.open.resource.dao.SectionDetailDao;
import com.welsatra.camera.open.resource.dao.SectionMetaDao;
import com.welsatra.camera.open.resource.dao.SectionMetaDaoImpl;
import com.welsatra.camera.open.resource.dao.StampSectionDetailDao;
import com.welsatra.camera.open.resource.dao.StampSectionDetailItemDao;
import com.welsatra.camera.open.resource.dao.StickerDao;
import com.welsatra.camera.open.resource.dao.TextHistoryDao;
import com.welsatra.camera.open.resource.dao.TextHistoryDaoImpl;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.lang.LogObject;

public class DBContainer implements DBLazyLoadable {

	private static final LogObject LOG = new LogObject(DBLogTag.TAG);

	/**
	 * A failed open is retried until the counter passes this value. Starting at 0, that allows 7
	 * attempts in all with 6 sleeps, about 1.8 seconds of waiting, before the exception is thrown.
	 */
	private static final int MAX_RETRY = 5;
	/**
	 * Milliseconds, as taken by SystemClock.sleep.
	 */
	private static final int SLEEP = 300;

	static final String DB_NAME = "pickcamera.db";

	private static DBContainer instance;

	/**
	 * Read by the dbHelper initializer during construction. If instance() ran before setContext,
	 * the existing container keeps the helper it built then.
	 */
	static Context context;
	CameraDBOpenHelper dbHelper = new CameraDBOpenHelper(context);
	/**
	 * Null until open succeeds, and set back to null by close, so the next doLazyLoad reopens.
	 */
	SQLiteDatabase db;

	public HistoryDao historyDao;
	public DateTimeFontDao dateTimeFontDao;

	public SectionMetaDao stampSectionMetaDao;
	public SectionMetaDao frameSectionMetaDao;

	public SectionDetailDao stampSectionDetailDao;
	public SectionDetailDao frameSectionDetailDao;

	public StampSectionDetailItemDao stampSectionDetailItemDao;
	public FrameSectionDetailItemDao frameSectionDetailItemDao;

	public GenericSectionMetaDao genercSectionMetaDao;
	public TextHistoryDao textHistoryDao;

	public DownloadedFontDao downloadedFontDao;
	public FontHistoryDao fontHistoryDao;
	public CleanUpReservedMyStampDao cleanUpReservedMyStampDao;
	public FontMetaDao fontMetaDao;

	public NewMarkDao newMarkDao;

	public PurchaseDao purchaseDao;

	public KeyValueDao keyValueDao;

	public LineInviteDao lineInviteDao;

	public ExternalLinkedAppDao externalAppLinkedDao;

	public PromotionDao promotionDao;

	public StickerDao stickerDao;

	public EditNewmarkDao editNewmarkDao;

	/**
	 * Stores the context first so the singleton created next builds its helper with it.
	 */
	public static void setContext(Context context) {
		DBContainer.context = context;
		instance();
	}

	public static DBContainer instance() {
		if (instance == null) {
			instance = new DBContainer();
		}
		return instance;
	}

	/**
	 * Calls delete on each DAO in the order listed; what each delete removes is decided inside the
	 * DAO.
	 */
	public void delete() {
		historyDao.delete();
		dateTimeFontDao.delete();
		stampSectionMetaDao.delete();
		frameSectionMetaDao.delete();
		stampSectionDetailItemDao.delete();
		frameSectionDetailItemDao.delete();
		genercSectionMetaDao.delete();
		textHistoryDao.delete();
		downloadedFontDao.delete();
		fontHistoryDao.delete();
		cleanUpReservedMyStampDao.delete();
		fontMetaDao.delete();
		newMarkDao.delete();
		purchaseDao.delete();
		externalAppLinkedDao.delete();
		stickerDao.delete();
	}

	/**
	 * Only wires up the DAOs, and no database is opened here. The stamp and frame section meta
	 * DAOs are the same implementation, told apart by ResourceType.
	 */
	public DBContainer() {
		historyDao = new HistoryDao(this);
		dateTimeFontDao = new DateTimeFontDaoImpl(this);

		stampSectionMetaDao = new SectionMetaDaoImpl(this, ResourceType.STAMP);
		frameSectionMetaDao = new SectionMetaDaoImpl(this, ResourceType.FRAME);

		stampSectionDetailDao = new StampSectionDetailDao(this);
		frameSectionDetailDao = new FrameSectionDetailDao(this);

		stampSectionDetailItemDao = new StampSectionDetailItemDao(this);
		frameSectionDetailItemDao = new FrameSectionDetailItemDao(this);

		genercSectionMetaDao = new GenericSectionMetaDaoImpl(this);
		textHistoryDao = new TextHistoryDaoImpl(this);

		downloadedFontDao = new DownloadedFontDaoImpl(this);
		fontHistoryDao = new FontHistoryDaoImpl(this);
		cleanUpReservedMyStampDao = new CleanUpReservedMyStampDaoImpl(this);
		fontMetaDao = new FontMetaDaoImpl(this);

		newMarkDao = new NewMarkDaoImpl(this);

		purchaseDao = new PurchaseDaoImpl(this);

		keyValueDao = new KeyValueDaoImpl(this);

		lineInviteDao = new LineInviteDao(this);

		externalAppLinkedDao = new ExternalLinkedAppDao(this);

		promotionDao = new PromotionDao(this);

		stickerDao = new StickerDao(this);

		editNewmarkDao = new EditNewmarkDaoImpl(this);
	}

	@Override
	public synchronized void doLazyLoad() {
		open();
	}

	@Override
	public SQLiteDatabase getDB() {
		AssertException.assertNotNull(db);
		return db;
	}

	boolean isOpened() {
		return db != null && db.isOpen();
	}

	void open() {
		if (isOpened() == true) {
			return;
		}
		LOG.debug("DBContainer.open");

		getWritableDatabase(0);
	}

	/**
	 * Retries by recursion, sleeping between attempts, and rethrows the last SQLiteException once
	 * retry exceeds MAX_RETRY.
	 */
	private void getWritableDatabase(int retry) {
		// Without a helper the method returns quietly and db stays as it was.
		if (dbHelper == null) {
			return;
		}
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			if (retry > MAX_RETRY) {
				throw e;
			}
			SystemClock.sleep(SLEEP);
			getWritableDatabase(retry + 1);
		}
	}

	/**
	 * A null hash becomes 0, and the same int is given to all three history DAOs.
	 */
	public void setUserHash(String userHash) {
		int userHashCode = userHash == null ? 0 : userHash.hashCode();
		HistoryDao.setUserHash(userHashCode);
		TextHistoryDaoImpl.setUserHash(userHashCode);
		FontHistoryDaoImpl.setUserHash(userHashCode);
	}

	/**
	 * Does nothing when there is no open database. Close errors are only logged, and db is cleared
	 * either way.
	 */
	public void close() {
		if (db == null || db.isOpen() == false) {
			return;
		}
		LOG.debug("DBContainer.close");
		try {
			db.close();
			if(dbHelper != null){
				dbHelper.close();
			}
		} catch (Exception e) {
			LOG.warn(e);
		}
		db = null;
	}

	/**
	 * Returns true only when the runner finishes without throwing. Any exception is printed and
	 * gives false, and endTransaction in finally rolls the work back whenever
	 * setTransactionSuccessful was not reached.
	 */
	public boolean transaction(SafeAction1<DBContainer> runner) {
		try {
			doLazyLoad();

			getDB().beginTransaction();
			runner.call(this);
			getDB().setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				getDB().endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
