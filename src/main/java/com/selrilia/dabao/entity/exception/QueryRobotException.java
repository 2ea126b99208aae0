/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.selrilia.dabao.entity.exception;

public class QueryRobotException extends Exception {

    public QueryRobotException(String message) {
        super(message);
    }
}
