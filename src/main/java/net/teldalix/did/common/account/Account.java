/*
 * Holds one account's organization, user name, registration time and method, and six on/off flags
 * for authentication or alert features. The string tags give a key for each of these ten fields
 * plus one for a token.
 */
package net.teldalix.did.common.account;

import android.content.Context;

public class Account {

    /**
     * These keys are static but not final, so any code can reassign them at runtime.
     */
    static public String ORGANIZATION_NAME_TAG = "clientName";
    static public String USER_NAME_TAG = "username";
    static public String REGISTRATION_DATE_TAG = "registrationDate";
    static public String REGISTRATION_METHOD_TAG = "registrationMethod";
    static public String ACTIVE_PUSH_AUTH_TAG = "activePushAuth";
    static public String ACTIVE_QR_AUTH_TAG = "activeQRAuth";
    static public String ACTIVE_OTP_AUTH_TAG = "activeOTPAuth";
    static public String ACTIVE_PUSH_ALERT_TAG = "activePushAlert";
    static public String ACTIVE_VOICE_AUTH_TAG = "activeVOICEAuth";
    static public String ACTIVE_FACE_AUTH_TAG = "activeFACEAuth";
    static public String TOKEN_NAME_TAG = "token";

    public String organizationName;
    public String username;

    //Registration Date timestamps
    public long registrationDate;

    // Registration methods:
    //url_code = 0;
    //qr_code = 1;
    public int registrationMethod;

    public boolean activePushAuth;

    public boolean activeQRAuth;

    public boolean activeOTPAuth;

    public boolean activePushAlert;

    /**
     * All six flags start false: these two are set explicitly and the other four get Java's
     * default value.
     */
    public boolean activeVoiceAuth = false;

    public boolean activeFaceAuth = false;

    public Account() {
    }

    /**
     * Maps registrationMethod to a label, for example 0 gives "URL code" and 1 gives "QR code".
     * Any other value returns an empty string.
     */
    public String getRegistrationMethodName(Context myContext) {
        String result = "";

        if (this.registrationMethod == 0) {
            result  = "URL code";
        }else if (this.registrationMethod == 1) {
            result  = "QR code";
        }

        return result;
    }
}
