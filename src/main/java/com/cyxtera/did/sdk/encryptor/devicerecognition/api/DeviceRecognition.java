/*
 * RecoverSoftOTPLifetimeCallback asks this for one account's fingerprint by its clientId; the
 * factory hands out the application's DeviceRecognition class through this interface.
 */
package com.cyxtera.did.sdk.encryptor.devicerecognition.api;

/**
 * Device fingerprint and the keys derived from it.
 */
public interface DeviceRecognition {

    String getDeviceFingerprint();

    String getDeviceFingerprintKey();

    String getLegacyFingerprintKey();

    /**
     * True when every stored account carries its "-updatedAccountTag", that is when the server
     * already knows the current fingerprint for all of them.
     */
    boolean hasUpdatedFingerprint();

    /**
     * The fingerprint the server knows for the account "organization-registrationDate".
     */
    String getDeviceFingerprintForServiceRequest(String accountId);
}
