/*
 * Unchecked exception for server-reported failures; it carries a ServerError whose text becomes
 * its toString, and checkError turns an empty result into a thrown exception.
 */
package com.welsatra.camera.open.resource.exception;

import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.model.ServerError;

import jp.naver.android.common.exception.InvalidResponseException;

public class ServerErrorException extends RuntimeException {
    private static final long serialVersionUID = 5367734979368603320L;
    /**
     * Starts as a fresh ServerError, so toString has an object to print until setServerError
     * replaces it.
     */
    private ServerError serverError = new ServerError();

    public ServerErrorException(){
        super();
    }
    public ServerErrorException(String detailMessage){
        super(detailMessage);
    }

    public void setServerError(ServerError serverError) {
        this.serverError = serverError;
    }

    @Override
    public String toString() {
        return serverError.toString();
    }

    /**
     * Returns quietly when the container has data; otherwise throws the exception built by its
     * error, or InvalidResponseException when the server sent neither data nor error.
     */
    public static void checkError(ResultContainer resultContainer) {
        if (resultContainer.isEmpty() == false) {
            return;
        }
        ServerError error = resultContainer.error;
        if (error != null) {
            throw error.buildException();
        }

        throw new InvalidResponseException("server data empty");
    }
}
