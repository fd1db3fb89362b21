/*
 * Takes an image path sent by another app in an intent, decodes and shrinks that image on a
 * background task behind a progress dialog, and saves it as a stamp in a section tied to the
 * calling package. The constructor checks the intent and fixes the history type, section title and
 * section id. execute then runs preExecute on the task, which loads the bitmap and records the
 * section title. Only if that succeeds does postExecute run, building the save parameters and
 * reporting the outcome to the listener. Packages listed in AuthPackage get their own section and
 * the title from the intent; every other caller shares one common section.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.ExternalLinkedAppDao;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class PhotoStampRegister {
	public static final LogObject LOG = new LogObject("PhotoStampRegister");
	
	private static final String ACTION_NAME = "com.welsatra.camera.open.REGISTER_PHOTO_STAMP";
	/**
	 * Longest side a loaded image may keep; larger images are scaled down so this side is exactly
	 * this long.
	 */
	private static final int MAX_LONG_SIDE_LENGTH = 600;
	/**
	 * Number of decode attempts, with the sample size doubling each time: 1, 2, 4, up to 64.
	 */
	private static final int MAX_TRY_DECODE_COUNT = 7;

	private static final String NSTAT_AREACODE = "exe";
	private static final String NSTAT_GDID_COMMON_APP = "common";
	
	/**
	 * Stands in for the calling package in section ids, link records and stats. getCallingPackage
	 * is null when the activity was not started for a result.
	 */
	private static final String NOT_NULL_PACKAGE_NAME = "not.null.package.name";
	// intent extras for REGISTER_PHOTO_STAMP
	private static final String EXTRA_IMAGE_PATH = "imagePath";
	private static final String EXTRA_SECTION_TITLE = "sectionTitle";

	private Context owner;
	private HistoryType historyType;
	private Bitmap bitmap;
	
	private String packageName;
	private String photoPath;
	private String sectionTitle;
	private long sectionId;
	
	public static boolean isActionInterested(String actionName) {  
	    return ACTION_NAME.equals(actionName);
	}

	/**
	 * On a malformed intent it returns early, leaving historyType and sectionTitle null.
	 * hasWellFormedIntentValue then fails, and execute reports false to its listener.
	 */
	public PhotoStampRegister(Activity activity, Intent intent) {
		owner = activity;
		packageName = activity.getCallingPackage();
		
		if(intent == null 
				|| !intent.hasExtra(EXTRA_IMAGE_PATH) 
				|| !intent.hasExtra(EXTRA_SECTION_TITLE)) {
			
			CustomToastHelper.showWarn(activity, "Err : not-well-formed-intent");
			return;
		}
		
		// the calling package may be unknown
		if(StringUtils.isEmpty(packageName)) {
			packageName = NOT_NULL_PACKAGE_NAME;
		}
		
		photoPath = intent.getStringExtra(EXTRA_IMAGE_PATH);
		
		// Authorized callers keep their own title and get a section id derived from the package
		// name. Other callers get the shared title resource and the base common section id.
		if(AuthPackage.isAuthPackage(packageName)) {
			historyType = HistoryType.MYSTAMP_PHOTO_AUTH_ON;
			sectionTitle = intent.getStringExtra(EXTRA_SECTION_TITLE);
			sectionId = makeSectionId(packageName);
		} else {
			historyType = HistoryType.MYSTAMP_PHOTO_AUTH_OFF;
			sectionTitle =  activity.getResources().getString(R.string.external_photo_stamp_common_title);
			sectionId = makeSectionId(null);
		}
	}

	/**
	 * The command's onResult runs after the dialog is dismissed. postExecute is reached only when
	 * preExecute returned true; otherwise the listener gets false directly.
	 */
	public void execute(final Context context, final MyStampHelper.OnMyStampSaveCompletedListener listener) {
		new SimpleProgressAsyncTask(context, new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				return preExecute();
			}

			@Override
			public void onResult(boolean success, Exception exception) {
				if(!success) {
					listener.onSaveCompleted(false);
					return;
				}
				postExecute(context, listener);
			}
		}).executeOnMultiThreaded();
	}

	/**
	 * PhotoStampRegister를 통해 마이빌스가 저장된 history 연동 통계값
	 */
	public static String getNstatGdidOnPaste(HistoryType historyType, String packageName) {
		// Both conditions must hold, so an authorized package recorded under
		// MYSTAMP_PHOTO_AUTH_OFF still falls back to the "_appcoop_common" id.
		if(HistoryType.MYSTAMP_PHOTO_AUTH_ON.equals(historyType) && AuthPackage.isAuthPackage(packageName)) {
			return String.format("_appcoop_%s", packageName);
		} else {
			return String.format("_appcoop_%s", NSTAT_GDID_COMMON_APP);
		}
	}
	
	/**
	 * makeSectionId never returns less than the common section id, so the range check fails only
	 * when the constructor left sectionId at 0.
	 */
	private boolean hasWellFormedIntentValue() {
		return historyType != null && sectionTitle != null
				&& sectionId >= GenericSectionType.EXTERNAL_COMMON_STAMP_PHOTO_HISTORY.getSectionId();
	}
	
	// AsyncTask preExecute
	private boolean preExecute() {
		if(!hasWellFormedIntentValue()) {
			return false;
		}
		
		// Stored in the field so that postExecute, which runs after the background step, can wrap
		// the same bitmap.
		bitmap = loadBitmap();
		
		if(bitmap == null) {
			return false;
		} 
		
		updateSectionTitle();
		
		return true;
	}

	// AsyncTask postExecute
	private void postExecute(final Context context, final MyStampHelper.OnMyStampSaveCompletedListener listener) {
		if(!hasWellFormedIntentValue()) {
			return;
		}
		
		if(bitmap == null) {
			return;
		}

		Date now = new Date();
		// The timestamp is formatted with Locale.ENGLISH so its digits stay ASCII whatever the
		// device locale is.
		final String historyTitle = "mystamp_"+new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(now);
		final SafeBitmap sourceBitmap = new SafeBitmap(bitmap, historyTitle);
		
		MyStampHelper.MyStampParam param = new MyStampHelper.MyStampParam.Builder(historyType, sourceBitmap.uri)
							.setSafeBitmap(sourceBitmap)
							.setMakeThumb(true)
							.setSectionTitle(sectionTitle)
							.setSectionId(sectionId)
							.setPackageName(packageName)
							.build();
		
		// The stats event is sent whether or not the save succeeded, and only then is the caller's
		// listener told the result.
		MyStampHelper.save(param, new MyStampHelper.OnMyStampSaveCompletedListener() {
			@Override
			public void onSaveCompleted(boolean success) {
				// nStat value for app cooperation analysis
				NStatHelper.sendEvent(NSTAT_AREACODE, "appcooperation", packageName);
				listener.onSaveCompleted(success);
			}
		});
	}
	
	/**
	 * Writes the package, section id and title to the linked-app DAO before the stamp is saved, so
	 * the section exists with its title.
	 */
	private void updateSectionTitle() {
		ExternalLinkedAppDao.ExternalAppLinkedInfo info = new ExternalLinkedAppDao.ExternalAppLinkedInfo(packageName, sectionId);
		info.setSectionTitle(sectionTitle);
		DBContainer.instance().externalAppLinkedDao.add(info);
	}
	
	private Bitmap loadBitmap() {
		File photoFile = new File(photoPath);
		// Files under this app's private data directory are refused, so an intent cannot make the
		// app load its own files.
		if(isInAppDataDir(photoFile)) {
			CustomToastHelper.showWarn(owner, "Err : file not accessible");
			return null;
		}
		
		if(!photoFile.exists()) {
			CustomToastHelper.showWarn(owner, "Err : file not exist");
			return null;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		int tryCount = 0;
		int sampleSizeCount = 1;
		Bitmap bitmap = null;
		// Each pass reads the bounds, decodes at the current sample size and scales if needed. An
		// OutOfMemoryError is logged and the loop retries at twice the sample size. Example: a
		// 1200×800 image gives a scale of min(600/1200, 600/800) = 0.5 and ends as 600×400 on the
		// first pass.
		while(bitmap == null && tryCount++ < MAX_TRY_DECODE_COUNT) {
	    	try {
	        	options.inSampleSize = sampleSizeCount;
		    	options.inJustDecodeBounds = true;
				BitmapFactoryEx.decodeFile(photoPath, options);
				int width = options.outWidth;
				int height = options.outHeight;
		    	options.inJustDecodeBounds = false;
				bitmap = BitmapFactoryEx.decodeFile(photoPath, options);
				float scale = 1;
				if(width> MAX_LONG_SIDE_LENGTH || height > MAX_LONG_SIDE_LENGTH) {
					scale = getTargetScale(width, height, MAX_LONG_SIDE_LENGTH, MAX_LONG_SIDE_LENGTH);
				}
				LOG.debug("[loadBitmap] bitmap.width:"+width+", bitmap.height:"+height+", scale:"+scale);
				bitmap = getResizeBitmap(bitmap, scale);
			} catch (OutOfMemoryError e) {
				LOG.warn("Err : fail to decode bitmap :" + e.getLocalizedMessage()); 
			} finally {
				// retry with a smaller sample
				sampleSizeCount = sampleSizeCount * 2;
			}
		}
		return bitmap;
	}
	
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(owner.getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Both paths are canonical, so ".." and symbolic links are resolved first. The
			// separator check keeps a sibling directory whose name merely begins with the data
			// directory name from matching.
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			LOG.warn(e);
			// A path that cannot be resolved is treated as inside the data directory, so loading
			// is refused.
			return true;
		}
	}
	
	private Bitmap getResizeBitmap(Bitmap bitmap, float scale) {
		if(scale != 1) {
			Bitmap resizedBitmap = BitmapEx.createScaledBitmap(bitmap,(int)(bitmap.getWidth() * scale),(int)(bitmap.getHeight() * scale),true);
			// The source is recycled once the scaled copy exists, so only the returned bitmap may
			// be used afterwards.
			bitmap.recycle();
			return resizedBitmap;
		} else {
			return bitmap;
		}
	}
	
	/**
	 * Taking the smaller ratio fits both sides inside the target while keeping the aspect ratio.
	 */
	private float getTargetScale(int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
		float widthRatio = (float)targetWidth/(float)srcWidth;
		float heightRatio = (float)targetHeight/(float)srcHeight;
		return Math.min(widthRatio, heightRatio);
	}
	
	private long makeSectionId(String packageName) {
		long common = GenericSectionType.EXTERNAL_COMMON_STAMP_PHOTO_HISTORY.getSectionId(); 
		if(StringUtils.isEmpty(packageName)) {
			return common;
		} else {
			// Masking the sign bit keeps the offset non-negative. A hashCode of -5 becomes
			// 2147483643, so the id never falls below the common id.
			return common + (packageName.hashCode() & 0x7FFFFFFF); 
		}
	}
	
	/**
	 * Packages here are matched by exact string, and a null package never matches because
	 * equals(null) is false.
	 */
	private enum AuthPackage {
		TEST_APP_1("lc.test.auth.a"),
		TEST_APP_2("lc.test.auth.b"),
		LINE_PLAY("jp.naver.lineplay.android");

		String packageName;
		
		private AuthPackage(String packageName) {
			this.packageName = packageName;
		}
		
		public static boolean isAuthPackage(String pack) {
			for(AuthPackage auth : AuthPackage.values()) {
				if(auth.packageName.equals(pack)) {
					return true;
				}
			}
			return false;
		}
	}

}
