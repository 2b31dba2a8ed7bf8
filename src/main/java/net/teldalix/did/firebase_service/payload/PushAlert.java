/*
 * Plain holder of four strings: alert message ID, status, date and fingerprint.
 */
package net.teldalix.did.firebase_service.payload;

public class PushAlert {
    public String alertMsgId;
    public String status;
    public String date;
    public String fingerprint;
}
