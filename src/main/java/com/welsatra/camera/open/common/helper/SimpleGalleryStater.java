/*
 * Opens the album gallery screen from an activity, with an exit transition chosen by
 * AnimationType, and keeps one result-check flag across instance-state saves. Launch errors caught
 * by start() go to the listener, which defaults to a no-op so no null check is needed.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.enums.StartMode;
import com.welsatra.camera.open.gallery.util.GalleryIntentBuilder;

public class SimpleGalleryStater {
	
	public enum AnimationType {
		Normal,
		Gesture
	}
	
	public interface SimpleGalleryListener {
		public void onError(Exception exception);
		public void onCancel();
	}
	
	private class NullSimpleGalleryListener implements SimpleGalleryListener {

		@Override
		public void onError(Exception exception) {
			
		}

		@Override
		public void onCancel() {
			
		}
	}
	private SimpleGalleryListener listener = new NullSimpleGalleryListener();
	
	private final Activity owner;
	/**
	 * The bundle key under which the flag is saved and restored.
	 */
	private final String KEY_CHECK_RESULT = "KEY.SIMPLE.isNeedToCheckResult"; 
	private boolean isNeedToCheckResult;
	private AnimationType animationType;
	
	public SimpleGalleryStater(Activity owner) {
		this.owner = owner;
	}
	
	/**
	 * Records the animation type that startLineGallery's switch reads. Calling start() alone
	 * reuses the type set by an earlier call.
	 */
	public void start(AnimationType animationType) {
		this.animationType = animationType;
		start();
	}
	
	public void start() {
		try {
			startLineGallery();
		} catch (Exception e) {
			listener.onError(e);
		}
	}
	
	/**
	 * Clears the result-check flag, then starts the gallery with direct open, an animated start
	 * and StartMode.NONE.
	 */
	public void startLineGallery() {
		isNeedToCheckResult = false;
		Intent galleryIntent = new GalleryIntentBuilder.Builder(owner, GalleryType.ALBUM)
				.isDirectOpen(true)
				.isStartWithAnimation(true)
				.startMode(StartMode.NONE)
				.build();
		
		// An exit animation of 0 means the outgoing activity plays no exit animation.
		int exitAnim = 0;
		switch (animationType) {
		case Normal: 
			exitAnim = R.anim.gallery_start_exit;
			break;
		case Gesture: 
			exitAnim = R.anim.gallery_start_exit_without_scale;
			break;
		default:
			break;
		}
		
		owner.startActivity(galleryIntent);
		// Must come right after startActivity to override that transition.
		owner.overridePendingTransition(R.anim.gallery_start_enter, exitAnim);
	}
	
	public void onSaveInstanceState(Bundle instanceState) {
		instanceState.putBoolean(KEY_CHECK_RESULT, isNeedToCheckResult); 
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		isNeedToCheckResult = savedInstanceState.getBoolean(KEY_CHECK_RESULT);
	}
	
	public void setListener(SimpleGalleryListener listener) {
		this.listener = listener;
	}
}
