/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package com.garneno.wxjava.manager.exception;

public class WxServiceNotFoundException extends RuntimeException {
    public WxServiceNotFoundException(String message) {
        super(message);
    }
}
