package com.welsatra.camera.open.crop.helper;

import android.app.Activity;
import android.content.Intent;

import com.welsatra.camera.open.activity.param.RequestConst;

import jp.naver.android.commons.lang.LogObject;

/**
 * Handles results for request codes REQ_EDIT and REQ_PICK_PICTURE_FROM_CAMERA_FOR_EDIT by forwarding
 * them to the owner and finishing it.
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
            if ((requestCode == RequestConst.REQ_EDIT) || (requestCode == RequestConst.REQ_PICK_PICTURE_FROM_CAMERA_FOR_EDIT)) {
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
        
        // In the gallery flow, REQ_EDIT is forwarded with any result code and possibly null data, and
        // REQ_PICK_PICTURE_FROM_CAMERA_FOR_EDIT is not handled.
        if (requestCode == RequestConst.REQ_EDIT) {
            owner.setResult(resultCode, data);
            owner.finish();
            consumed = true;
        }
        
        return consumed;
    }
}
