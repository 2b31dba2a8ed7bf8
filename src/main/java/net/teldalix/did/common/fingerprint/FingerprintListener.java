/*
 * Callback through which FingerprintController forwards a fingerprint success or failure.
 */
package net.teldalix.did.common.fingerprint;

public interface FingerprintListener {
	void onSuccessFingerprint();
	void onFailedFingerprint();
}
