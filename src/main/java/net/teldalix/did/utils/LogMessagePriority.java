/*
 * Priority levels, each carrying a one-letter code that LogUtils prints on the priority line.
 */
package net.teldalix.did.utils;

@Deprecated
public enum LogMessagePriority {

    IMPORTANT_AND_URGENT("A"),IMPORTANT_AND_NOT_URGENT("B"),NOT_IMPORTANT_AND_URGENT("C"),NOT_IMPORTANT_NOT_URGENT("D");

    private String message;

    LogMessagePriority(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
