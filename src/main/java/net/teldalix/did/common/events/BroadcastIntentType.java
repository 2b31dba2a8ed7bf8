/*
 * Event kinds, each bound to a short string code returned by getValue; that code, not the constant
 * name, is the text callers get.
 */
package net.teldalix.did.common.events;

public enum BroadcastIntentType {
           UPDATE_DEVICE_INFORMATION("updateDevice"),
            CREATE_UNIQUE_FINGERPRINT("createUniqueFingerprint"),
            DECRYPT_WITH_LEGACY_FINGERPRINT_AND_ENCRYPT_WITH_NEW_FINGERPRINT("decryptAndEncrypt");

    private String value;

    private BroadcastIntentType(String code){
        value = code;
    }

    public String getValue() {
        return value;
    }
}
