package com.welsatra.camera.open.crop.helper;

import android.app.Activity;
import android.content.Intent;

import jp.naver.android.commons.lang.LogObject;

/**
 * Handles results for request codes 9001 and 9002 by forwarding them to the owner and finishing
 * it.
 */
public class CameraResultChainHelper {
    public static final LogObject LOG = new LogObject("ActivityResultChain");
    
    public CameraResultChainHelper(Activity owner) {
        this.owner = owner;
    }

    private Activity owner;

    public boolean onActivityResultAtCamera(int requestCode, int resultCode, Intent data) {
        boolean consumed = false;
        if (data != null) {
            // In the camera flow, only an OK result with data is forwarded; anything else is left
            // to other handlers.
            if ((requestCode == 9001) || (requestCode == 9002)) {
                if (resultCode == Activity.RESULT_OK) {
                    owner.setResult(resultCode, data);
                    owner.finish();
                    consumed = true;
                }
            }
        }
        
        return consumed;
    }

    public boolean onActivityResultAtGallery(int requestCode, int resultCode, Intent data) {
        boolean consumed = false;
        
        // In the gallery flow, 9001 is forwarded with any result code and possibly null data, and
        // 9002 is not handled.
        if (requestCode == 9001) {
            owner.setResult(resultCode, data);
            owner.finish();
            consumed = true;
        }
        
        return consumed;
    }
}
