// Stand-in for the authentication server's device registry (the real server is not available
// here): what the server keeps of a device registered with one of its codes.
package net.teldalix.did.stubs.server;

import java.security.interfaces.RSAPublicKey;

public class DeviceRecord {

    /** The registration code the device used; its account URL ends with it. */
    public final String code;
    public final String organization;
    public final RSAPublicKey publicKey;

    /** Sent at registration and replaced by each device information update. */
    public volatile String fingerprint;
    public volatile String phoneId;
    public volatile String model;
    public volatile String os;

    /** The OTP token handed to the device: hex seed, serial, digits and time step in seconds. */
    public final String tokenSeed;
    public final String tokenSerial;
    public final int tokenSize;
    public volatile int tokenTimeStepSize;

    public DeviceRecord(String code, String organization, RSAPublicKey publicKey, String tokenSeed,
                        String tokenSerial, int tokenSize, int tokenTimeStepSize) {
        this.code = code;
        this.organization = organization;
        this.publicKey = publicKey;
        this.tokenSeed = tokenSeed;
        this.tokenSerial = tokenSerial;
        this.tokenSize = tokenSize;
        this.tokenTimeStepSize = tokenTimeStepSize;
    }
}
