/*
 * Caches the EditPreference settings (stamp and text-stamp handle toggles, GNB animation, text
 * input size) in memory on top of EditPreferenceImpl. Getters load a value the first time it is
 * needed, using null or -1.0f as the not-read marker. Setters schedule the storage write plus a
 * DECO_PREFERENCE settings broadcast as one HandyExecutor task, then update the cache on the
 * calling thread. refresh() re-reads the boolean settings in a HandyExecutor task, and the
 * watermark calls bypass the cache entirely.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;

import com.welsatra.camera.open.common.receiver.SettingsChangedReceiver;
import com.welsatra.camera.open.edit.watermark.WatermarkType;
import com.welsatra.common.android.utils.helper.HandyExecutor;

public class EditPreferenceAsyncImpl implements EditPreference, Refreshable { 

    static EditPreferenceAsyncImpl instance;
    /**
     * Must be set with setContext before the first instance() call; it is passed to
     * EditPreferenceImpl and used for every settings broadcast.
     */
    static Context context;
    EditPreferenceImpl impl ;
    /**
     * Boxed so null marks a value not yet read from storage.
     */
    Boolean enableLeftStampHandle;
    Boolean enableBottomStampHandle;
    Boolean enableGNBAnimation;
    Boolean enableLeftTextStampHandle;
    Boolean enableBottomTextStampHandle;
    float textStampInputSize = -1.0f; // -1 : 아직 읽어오지 않은 상태
    

    EditPreferenceAsyncImpl() {
        impl = new EditPreferenceImpl(context);
    }

    /**
     * Creates the singleton lazily; the constructor takes the static context as it stands at that
     * moment.
     */
    public static EditPreferenceAsyncImpl instance() {
        if (instance == null)
            instance = new EditPreferenceAsyncImpl();
        return instance;
    }

    public static void setContext(Context context) {
        EditPreferenceAsyncImpl.context = context;
    }

    @Override
    public void refresh() {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                enableLeftStampHandle = impl.getLeftStampHandleEnable();
                enableBottomStampHandle = impl.getBottomStampHandleEnable();
                enableGNBAnimation = impl.getGNBAnimationEnable();
            	enableLeftTextStampHandle = impl.getLeftTextStampHandleEnable();
            	enableBottomTextStampHandle = impl.getBottomTextStampHandleEnable();
            }
        });
    }
    
    @Override
    public void sendBroadcast() {
        SettingsChangedReceiver.sendBroadcast(context, SettingsChangedReceiver.SettingsType.DECO_PREFERENCE);
    }

    @Override
    public boolean getLeftStampHandleEnable() {
        if (enableLeftStampHandle == null) {
        	enableLeftStampHandle = impl.getLeftStampHandleEnable();
        }
        return enableLeftStampHandle;
    }

    /**
     * The cache is assigned after the task is scheduled, on the caller's thread, so a getter
     * called right after this returns the new value even if the write has not run yet.
     */
    @Override
    public void setLeftStampHandleEnable(final boolean enableHandle) {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                impl.setLeftStampHandleEnable(enableHandle);
                sendBroadcast();
            }
        });
        enableLeftStampHandle = enableHandle;
    }

    
    @Override
    public boolean getBottomStampHandleEnable() {
        if (enableBottomStampHandle == null) {
        	enableBottomStampHandle = impl.getBottomStampHandleEnable();
        }
        return enableBottomStampHandle;
    }
    /**
     * Same pattern as setLeftStampHandleEnable: write and broadcast in one task, cache updated by
     * the caller.
     */
    @Override
    public void setBottomStampHandleEnable(final boolean enableHandle) {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                impl.setBottomStampHandleEnable(enableHandle);
                sendBroadcast();
            }
        });
        enableBottomStampHandle = enableHandle;
    }

    @Override
    public boolean getGNBAnimationEnable() {
        if (enableGNBAnimation == null) {
        	enableGNBAnimation = impl.getGNBAnimationEnable();
        }
        return enableGNBAnimation;
    }

    /**
     * The parameter shadows the field, so the final assignment needs this.
     */
    @Override
    public void setGNBAnimationEnable(final boolean enableGNBAnimation) {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                impl.setGNBAnimationEnable(enableGNBAnimation);
                sendBroadcast();
            }
        });
        this.enableGNBAnimation = enableGNBAnimation;
    }

    @Override
    public boolean getLeftTextStampHandleEnable() {
        if (enableLeftTextStampHandle == null) {
        	enableLeftTextStampHandle = impl.getLeftTextStampHandleEnable();
        }
        return enableLeftTextStampHandle;
    }

    /**
     * Same shadowing as in setGNBAnimationEnable, so the cache assignment also needs this.
     */
    @Override
    public void setLeftTextStampHandleEnable(final boolean enableLeftTextStampHandle) {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                impl.setLeftTextStampHandleEnable(enableLeftTextStampHandle);
                sendBroadcast();
            }
        });
        this.enableLeftTextStampHandle = enableLeftTextStampHandle;
    }
    
    @Override
    public boolean getBottomTextStampHandleEnable() {
        if (enableBottomTextStampHandle == null) {
        	enableBottomTextStampHandle = impl.getBottomTextStampHandleEnable();
        }
        return enableBottomTextStampHandle;
    }

    @Override
    public void setBottomTextStampHandleEnable(final boolean enableBottomTextStampHandle) {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                impl.setBottomTextStampHandleEnable(enableBottomTextStampHandle);
                sendBroadcast();
            }
        });
        this.enableBottomTextStampHandle = enableBottomTextStampHandle;
    }

    @Override
    public float getTextStampInputSize() {
        // -1.0f is the not-read marker, so a stored size of exactly -1.0f would send every call
        // back to storage.
        if (textStampInputSize == -1.0f) {
        	textStampInputSize = impl.getTextStampInputSize();
        }
        return textStampInputSize;
    }

    @Override
    public void setTextStampInputSize(final float textInputSize) {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                impl.setTextStampInputSize(textInputSize);
                sendBroadcast();
            }
        });
        // Assigned on the caller's thread right after scheduling, so getTextStampInputSize returns
        // the new size at once.
        textStampInputSize = textInputSize;
    }

    /**
     * The watermark choice is neither cached nor broadcast; each call goes straight to
     * EditPreferenceImpl on the caller's thread.
     */
    @Override
    public WatermarkType getLastWatermark() {
        return impl.getLastWatermark();
    }

    @Override
    public boolean getLastWatermarkIsBlack() {
        return impl.getLastWatermarkIsBlack();
    }

    @Override
    public void setLastWatermark(WatermarkType watermarkType, boolean isBlack) {
        // Written synchronously, unlike the other setters, and with no settings broadcast.
        impl.setLastWatermark(watermarkType, isBlack);
    }


}
