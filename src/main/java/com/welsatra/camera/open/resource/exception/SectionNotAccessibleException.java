/*
 * ServerErrorException that also supplies the contents_not_accessible_error string resource for
 * reporting the failure to the user.
 */
package com.welsatra.camera.open.resource.exception;

import com.welsatra.camera.open.R;

public class SectionNotAccessibleException extends ServerErrorException implements AbleToGetErrorResId {
    private static final long serialVersionUID = 9187940576809487017L;

    @Override
    public int getErrorResId() {
        return R.string.contents_not_accessible_error;
    }
}
