/*
 * Deprecated request message carrying only a device fingerprint string, set once in the
 * constructor.
 */
package net.teldalix.did.otp_auth;

@Deprecated
public class SoftOTPUpdateRequestMessage {

	private final String fingerprint;

	
	public SoftOTPUpdateRequestMessage(String fingerprint)  {
		this.fingerprint = fingerprint;
	}
}
