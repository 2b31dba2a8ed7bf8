/*
 * Holds one voice registration as public mutable fields, with no behaviour of its own. It also has
 * string constants naming every field except AESkey, so callers fill and read the fields directly.
 */
package net.teldalix.did.voice_auth.registration;

import java.io.File;
import java.util.List;

public class VoiceRegistration {

    // String tags
    public static final String fingerprintTag = "fingerprint";
    public static final String voiceDataTag = "voiceData";
    public static final String transactionIdTag = "transactionId";
    public static final String signatureTag = "signature";
    public static final String authenticationFactorTag = "authenticationFactor";

    public String fingerprint;
    public List<File> voiceData;
    public String transactionId;
    public String signature;
    public String authenticationFactor;
    public String AESkey;



}
