/*
 * Reports whether the ringer mode is normal, so silent and vibrate modes both count as unable to
 * sound.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;
import android.media.AudioManager;

public class AudioHelper {
	public static boolean canSound(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return android.media.AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode();
	}
}
