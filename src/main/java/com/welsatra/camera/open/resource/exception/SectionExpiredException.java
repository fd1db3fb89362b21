/*
 * ServerErrorException subtype whose constructors only pass an optional message through to the
 * parent.
 */
package com.welsatra.camera.open.resource.exception;

public class SectionExpiredException extends ServerErrorException {
    private static final long serialVersionUID = -680979186706571456L;

    public SectionExpiredException(){
        super();
    }
    public SectionExpiredException(String message){
        super(message);
    }


}
