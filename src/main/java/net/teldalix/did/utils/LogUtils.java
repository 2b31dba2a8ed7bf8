/*
 * Writes one warning or error entry as four consecutive log lines under the "--DID" tag: the
 * current time from TimeUtils, class and method, the message, and the priority code.
 */
package net.teldalix.did.utils;

import android.util.Log;

@Deprecated
public class LogUtils {

    private LogUtils() {
    }

    public static final String DID_TAG = "--DID";

    /**
     * The labels are padded to the same width so the values line up across the four lines.
     */
    private static final String DATE_LOG_MESSAGE = "Date          : ";
    private static final String CLASS_AND_METHOD_LOG_MESSAGE = "Class & method: ";
    private static final String LOG_MESSAGE = "Message       : ";
    private static final String PRIORITY_LOG_MESSAGE = "Priority      : ";

    /**
     * priority must be non-null, because getMessage is called on it after the first three lines
     * are already logged.
     */
    public static void logWarningWithPriority(String className, String methodName, String message, LogMessagePriority priority) {
        Log.w(DID_TAG, DATE_LOG_MESSAGE + TimeUtils.getFormattedCurrentDateAndTime());
        Log.w(DID_TAG, CLASS_AND_METHOD_LOG_MESSAGE + className + "." + methodName);
        Log.w(DID_TAG, LOG_MESSAGE + message);
        Log.w(DID_TAG, PRIORITY_LOG_MESSAGE + priority.getMessage());
    }

    public static void logErrorWithPriority(String className, String methodName, String message, LogMessagePriority priority) {
        Log.e(DID_TAG, DATE_LOG_MESSAGE + TimeUtils.getFormattedCurrentDateAndTime());
        Log.e(DID_TAG, CLASS_AND_METHOD_LOG_MESSAGE + className + "." + methodName);
        Log.e(DID_TAG, LOG_MESSAGE + message);
        Log.e(DID_TAG, PRIORITY_LOG_MESSAGE + priority.getMessage());
    }
}
