/*
 * Plain data holder for a push alert: public mutable string fields, each paired with a tag
 * constant.
 */
package net.teldalix.did.push_auth.alert.model;

public class PushAlert {

    /**
     * Each tag constant holds the exact name of the field it pairs with.
     */
    public static final String statusTag = "status";
    public static final String alertMsgIdTag = "alertMsgId";
    public static final String fingerprintTag = "fingerprint";
    public static final String signatureTag = "signature";
    public static final String dateTag = "date";
    public static final String authenticationFactorTag = "authenticationFactor";

    public String status;
    public String alertMsgId;
    public String fingerprint;
    public String signature;
    public String date;
    public String authenticationFactor;
}
