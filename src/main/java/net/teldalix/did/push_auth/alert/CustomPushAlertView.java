package net.teldalix.did.push_auth.alert;

/**
 * This interface is intended to be used
 * to implement a custom activity when
 * a push message is received.
 */
public interface CustomPushAlertView {

    /**
     * This method is invoked when the PUSH ALERT message
     * was received.
     *
     * @param subject representing the push alert message.
     * @param message representing the push alert message.
     */
    public void onPushAlertView(String subject, String message);
}
