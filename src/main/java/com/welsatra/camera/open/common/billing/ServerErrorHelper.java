/*
 * Turns a server error JSON object into a thrown exception. optString yields empty strings for a
 * missing code or message.
 */
package com.welsatra.camera.open.common.billing;

import com.welsatra.camera.open.resource.model.ServerError;

import org.json.JSONObject;

public class ServerErrorHelper {
    static final int CLIENT_INVALID_TIME_ERROR = 4097;

    /**
     * Never returns normally: it always ends by throwing what ServerError builds.
     */
    public static void buildException(JSONObject serverErrorJson) throws Exception{
        final ServerError serverError = new ServerError();
        serverError.code = serverErrorJson.optString("code");
        serverError.message = serverErrorJson.optString("message");
        throw serverError.buildException();
    }
}
