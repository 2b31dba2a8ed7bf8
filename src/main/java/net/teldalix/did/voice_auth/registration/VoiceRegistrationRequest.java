/*
 * Carries a registration request's fingerprint, transaction id, signature, authentication factor
 * and a map of extra string pairs as public fields.
 */
package net.teldalix.did.voice_auth.registration;

import java.util.Map;

public class VoiceRegistrationRequest {
    public Map<String, String> additionalInfo;
    public String fingerprint;
    public String transactionId;
    public String signature;
    public String authenticationFactor;


}
