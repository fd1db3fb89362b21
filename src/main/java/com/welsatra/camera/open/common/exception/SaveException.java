/*
 * Unchecked exception for a failed photo save or capture, carrying a Type that chooses the
 * user-facing string resource and an optional wrapped cause. build turns any exception into one of
 * these, and getMessage resolves the text through the application context.
 */
package com.welsatra.camera.open.common.exception;

import android.content.Context;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;

public class SaveException extends RuntimeException {

	public static enum Type {
		UNKNOWN(R.string.gallery_failed_to_save),
		CANNOT_LOAD_IMAGE(R.string.gallery_failed_to_save),
		FILTER_FAIL_ON_PAUSE(R.string.failed_to_build_photo_on_pause),
		OUT_OF_MEMORY(R.string.exception_out_of_memory),
		CANNOT_FOUND_STORAGE(R.string.external_memory_error),
		STORAGE_MAX(R.string.exception_insufficient_camera_storage),
		CANNOT_BUILD_IMAGE(R.string.gallery_failed_to_save),
		JPEG_BUILD_FAIL(R.string.gallery_failed_to_save),
		TAKE_FAIL(R.string.failed_to_take_a_photo);
		
		private final int resId;
		
		private Type(int resId) {
			this.resId = resId;
		}
	}
	
	public Type type = Type.UNKNOWN;
	public Exception cause;
	
	public SaveException() {}
	public SaveException(Type type) {
		this.type = type;
	}
	
	/**
	 * Wrapping a SaveException copies its type and cause rather than nesting it.
	 */
	public SaveException(Exception e) {
		if (e instanceof SaveException) {
			SaveException se = (SaveException) e;
			this.type = se.type;
			this.cause = se.cause;
		} else {
			this.cause = e;
		}
	}
	
	@Override
	public String getMessage() {
		Context context = CameraApplication.getContext();
		String msg = context.getResources().getString(type.resId);
		// Four types share this generic string, so the ordinal and the cause's class are appended
		// to tell them apart; for example, JPEG_BUILD_FAIL with an IOException cause gives the
		// text, a newline and "(7, IOException)".
		if (type.resId == R.string.gallery_failed_to_save) {
			if (cause != null && cause.getClass() != null) {
				msg = String.format("%s\n(%d, %s)", msg, type.ordinal(), cause.getClass().getSimpleName());
			} else {
				msg = String.format("%s (%d)", msg, type.ordinal());
			}
		}
		return msg;
	}
	
	public static SaveException build(boolean willIgnore, Exception e) {
		if (willIgnore) {
			// Callers that pass true get null back and must handle it.
			return null;
		}

		if (e instanceof SaveException) {
			return (SaveException)e;
		}
		
		SaveException saveException = new SaveException(e);
		if (e instanceof OutOfMemoryException) {
			saveException.type = Type.OUT_OF_MEMORY;
		}
		return saveException;
	}
}
