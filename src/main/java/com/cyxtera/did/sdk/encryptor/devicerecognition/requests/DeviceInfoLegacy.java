/*
 * Plain public fields with no checks; whoever builds one fills them before it is serialized.
 */
package com.cyxtera.did.sdk.encryptor.devicerecognition.requests;

/**
 * Device data sent to the server. signature is the SHA1withRSA signature of the fingerprint made
 * with the device private key.
 */
public class DeviceInfoLegacy {

    public String phoneId;
    public String model;
    public String os;
    public String fingerprint;
    public String signature;
}
