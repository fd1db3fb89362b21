/*
 * ServerErrorException that also supplies the store_not_found string resource for reporting the
 * failure to the user.
 */
package com.welsatra.camera.open.resource.exception;

import com.welsatra.camera.open.R;

public class StoreNotFoundException extends ServerErrorException implements AbleToGetErrorResId {
    private static final long serialVersionUID = -2739007116233714305L;

    @Override
    public int getErrorResId() {
        return R.string.store_not_found;
    }
}
