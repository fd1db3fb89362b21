/*
 * Saves captured photos and edited photos. A fresh capture goes straight to shared storage. An
 * edited bitmap is first written to a private temp JPEG, then may be delivered to the URI an
 * outside app supplied, and is then copied to shared storage under a "deco" name. saveEditedAsync
 * chains two background tasks on the save executor, and isAvailableSaveExternal decides whether
 * the second one runs, so the listener hears exactly one completion per call. The internal-saved
 * flag and the last shared-storage path info survive instance-state saves through onSaveState and
 * onRestoreState.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.welsatra.camera.open.common.exception.SaveException;
import com.welsatra.camera.open.common.helper.CameraImageCaptureHelper;
import com.welsatra.camera.open.common.model.SavedImageInfo;
import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.shooting.controller.SaveRequest;
import com.welsatra.camera.open.shooting.model.ExifInfo;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.MediaScanHelper;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.io.OutputStream;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class PhotoBitmapOperatorImpl implements PhotoBitmapOperator {
	
	/**
	 * Bundle keys shared by onSaveState and onRestoreState; the two methods must keep using the
	 * same keys.
	 */
	private static final String KEY_INTERNAL_DECO_SAVED = "internalEditSaved";
	private static final String KEY_SAVED_INFO = "savedInfo";
	
	/**
	 * Base name of the private temp JPEG. getFileNameByExternalRequest appends "_external" for
	 * outside-app requests, so the two modes never overwrite each other's file.
	 */
	private static final String TEMP_COMBINED_PHOTO_FILENAME = "tmp_combined_photo";

	protected static final LogObject LOG = new LogObject("njapp");
	
	private MediaScanHelper mediaScanHelper;
	private boolean isExternalRequest;
	/**
	 * Set once the edited bitmap has reached the temp file. A repeat save can then skip rewriting
	 * it when the listener reports no change.
	 */
	private boolean internalEditSaved;
	
	/**
	 * Reset to false at the start of every saveEditedAsync, then set from the result of the copy
	 * to shared storage.
	 */
	private boolean externalEditSaved;
	/**
	 * Latches true after the first successful copy to shared storage and is never cleared
	 * afterwards.
	 */
	private boolean externalEditSavedOnce;
	
	private SavePreference savePreference;
	
	private Context context;
	
	/**
	 * Target set by setImageCaptureUriFromExternalApp; when non-null, the edited photo is also
	 * delivered there.
	 */
	private Uri imgCaptureUriFromExternalApp;
	
	private SavedImageInfo lastOriginalSavedImageInfo;
	
	/**
	 * Path and URI of the last copy to shared storage; replaced by onRestoreState when a bundle is
	 * given.
	 */
	private PathInfo savedInfo = new PathInfo();
	
	public PhotoBitmapOperatorImpl(final Context context, final boolean isExternalRequest, final Bundle savedInstanceState) {
		this.context = context;
		this.mediaScanHelper = new MediaScanHelper(context.getApplicationContext());
		this.savePreference = SavePreferenceAsyncImpl.instance();
		this.isExternalRequest = isExternalRequest;
		// Runs after the field initializers, so a restored bundle overrides the default savedInfo
		// and the saved flag.
		onRestoreState(savedInstanceState);
	}
	
	public PhotoBitmapOperatorImpl(final Context context, final boolean isExternalRequest) {
		this(context, isExternalRequest, null);
	}
	
	private String getCombineFileName() {
		return getFileNameByExternalRequest(TEMP_COMBINED_PHOTO_FILENAME);
	}
	
	private String getFileNameByExternalRequest(final String fileName) {
		if (isExternalRequest) {
			return fileName + "_external";
		}
		return fileName;
	}
	
	@Override
	public void saveTaken(final SaveRequest saveRequest, final ExifInfo exifInfo) {
		// A blank path means StoragePathUtil has no storage to offer, so nothing is written.
		if (StringUtils.isBlank(StoragePathUtil.getStoragePath(savePreference.getSaveLocationType()))) {
			throw new SaveException(SaveException.Type.CANNOT_FOUND_STORAGE);
		}
		
		final Pair<String, Uri> pair = CameraBitmapSaver.saveImageToExternal(context, saveRequest, SavePreference.PhotoType.ORIGINAL, exifInfo);
		
		// Keeps the filtered bitmap together with the saved location and orientation, for
		// getLastOriginalSavedImageInfo to return later.
		lastOriginalSavedImageInfo = new SavedImageInfo(pair.second, pair.first, exifInfo.getOrientation(), saveRequest.filteredBitmap);
		
		mediaScanHelper.scan(pair.first);
	}
	
	@Override
	public SavedImageInfo getLastOriginalSavedImageInfo() {
		return lastOriginalSavedImageInfo;
	}
	
	private void saveToExteranlAppPath() {
		try {
			// First tries a file copy of the temp JPEG to the path of the outside app's URI. Any
			// exception falls back to saveDirectly, which decodes the temp file and writes through
			// the content resolver instead.
			CameraImageCaptureHelper.copyImgeFileToExternalAppFolder(getInternalPhotoPath(), imgCaptureUriFromExternalApp.getPath());
		} catch (Exception e) {
			saveDirectly();
		}
	}
	
	private void saveDirectly() {
		final SafeBitmap safe = loadDecoratedPhoto();
		final Bitmap saveBitmap = safe.getBitmap();
		// A failed decode leaves the target untouched.
		if (saveBitmap == null) { 
			return; 
		}
		try {
			final OutputStream os = context.getContentResolver().openOutputStream(imgCaptureUriFromExternalApp);
			// Re-encodes at JPEG quality 100. Write errors are swallowed, and the bitmap is
			// released in finally either way.
			saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (Exception e) {
		} finally {
			safe.release();
		}
	}
	
	@Override
	public void saveEditedAsync(
			final Bitmap bitmap,
			final PhotoSaveEventListener listener,
			final ExifInfo exifInfo,
			final boolean ableToSaveImageInExternal) {
		
		// Size reported to the listener; it stays 0 x 0 when bitmap is null.
		int width = 0;
		int height = 0;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		
		// Cleared before the task starts, so isExternalEditSaved reads false until this round's
		// copy succeeds.
		externalEditSaved = false;
		
		final int saveWidth = width;
		final int saveHeight = height;
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() {
				// Returns success without rewriting the temp file or redelivering to the outside
				// app; onResult still runs and may copy the older file to shared storage.
				if (internalEditSaved && !listener.isChanged()) {
					return true;
				}
				
				CameraBitmapSaver.saveBitmapToInternal(context, bitmap, getCombineFileName(), Bitmap.CompressFormat.JPEG, SavePreference.PhotoType.DECORATED, exifInfo);
				// Set only after the write returns, so an exception from the saver leaves it
				// false.
				internalEditSaved = true;
				
				if (imgCaptureUriFromExternalApp != null) {
					saveToExteranlAppPath();
				}
				
				return true;
			}
			
			@Override
			public void onResult(final boolean success, final Exception exception) {
				SaveException e = SaveException.build(success, exception);
				// Starts the second task only when isAvailableSaveExternal agrees; otherwise that
				// method has already notified the listener.
				if (isAvailableSaveExternal(listener, saveWidth, saveHeight, e, ableToSaveImageInExternal)) {
					saveEditedPhotoToExternal(listener, saveWidth, saveHeight);
				}
			}

		}).executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
	}
	
	/**
	 * Returns true only when there was no error, the caller allows saving to shared storage, the
	 * listener reports a change and a storage path exists. Every false branch notifies the
	 * listener itself, passing e, which can be non-null only in the first branch. So each
	 * saveEditedAsync call ends in exactly one onPhotoSaveComplete, from here or from
	 * saveEditedPhotoToExternal.
	 */
	private boolean isAvailableSaveExternal(final PhotoSaveEventListener listener, final int width, final int height, final SaveException e, final boolean ableToSaveImageInExternal) {
		if (e != null) {
			listener.onPhotoSaveComplete(e, width, height);	
			return false;
		}
		
		if (!ableToSaveImageInExternal) {
			listener.onPhotoSaveComplete(e, width, height);
			return false;
		}
		
		if (!listener.isChanged()) {
			listener.onPhotoSaveComplete(e, width, height);
			return false;
		}
		
		if (StringUtils.isBlank(StoragePathUtil.getStoragePath(savePreference.getSaveLocationType()))) {
			listener.onPhotoSaveComplete(e, width, height);
			return false;
		}
		return true;
	}
	
	private void saveEditedPhotoToExternal(final PhotoSaveEventListener listener, final int width, final int height) {
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() {
				// Copies the temp JPEG written by the first task; "deco" plus the JPEG extension
				// is handed to the saver as the name to use.
				savedInfo = CameraBitmapSaver.copyInternalBitmapToExternal(
														context,
														getInternalPhotoPath(),
														"deco" + CameraBitmapSaver
																.getFilenameExtension(Bitmap.CompressFormat.JPEG));
				// An empty path means the copy produced no file, which is reported as STORAGE_MAX.
				if (StringUtils.isEmpty(savedInfo.path)) {
					throw new SaveException(SaveException.Type.STORAGE_MAX);
				}
				mediaScanHelper.scan(savedInfo.path);
				return true;
			}
			
			@Override
			public void onResult(final boolean success, final Exception exception) {
				// Once true this stays true, while externalEditSaved below reflects only the
				// latest round.
				if (!externalEditSavedOnce) {
					externalEditSavedOnce = success;
				}
				externalEditSaved = success;
				listener.onPhotoSaveComplete(SaveException.build(success, exception), width, height);
				
			}
		}).executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
	}
	
	@Override 
	public boolean isInternalEditSaved() { 
		return internalEditSaved; 
	}
	
	@Override 
	public boolean isExternalEditSaved() { 
		return externalEditSaved; 
	}
	
	@Override
	public String getInternalPhotoPath() {
		// The writer in saveEditedAsync and the readers (the file copies and loadDecoratedPhoto)
		// all build the path here, so they always agree on the file.
		return PlatformUtils.getInternalFilesDir().getAbsolutePath() + "/" + getCombineFileName();
	}
	
	@Override
	public Uri getSavedUri() { 
		return savedInfo.uri;
	}
	
	private SafeBitmap loadDecoratedPhoto() {
		return CameraBitmapDecoder.decodeFile(getInternalPhotoPath(), "PhotoBitmapOperatorImpl.loadDecoratedPhoto()", 3);
	}
	
	@Override
	public void setImageCaptureUriFromExternalApp(Uri imgCaptureUriFromExternalApp) {
		this.imgCaptureUriFromExternalApp = imgCaptureUriFromExternalApp;
	}
	
	@Override
	public void onRestoreState(final Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		
		internalEditSaved = savedInstanceState.getBoolean(KEY_INTERNAL_DECO_SAVED);
		// Replaces savedInfo with whatever the bundle holds under KEY_SAVED_INFO.
		savedInfo = savedInstanceState.getParcelable(KEY_SAVED_INFO);
	}
	
	@Override
	public void onSaveState(final Bundle outState) {
		outState.putBoolean(KEY_INTERNAL_DECO_SAVED, internalEditSaved);
		outState.putParcelable(KEY_SAVED_INFO, savedInfo);
	}
}
