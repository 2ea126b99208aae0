/*
 * Unchecked exception for wheel view errors; the constructors only pass an optional message and
 * cause to RuntimeException, so callers need no throws clause.
 */
package com.selrilia.dabao.app.main.life.util;

public class WheelViewException extends RuntimeException {
    public WheelViewException() {
    }

    public WheelViewException(String detailMessage) {
        super(detailMessage);
    }

    public WheelViewException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WheelViewException(Throwable throwable) {
        super(throwable);
    }
}
