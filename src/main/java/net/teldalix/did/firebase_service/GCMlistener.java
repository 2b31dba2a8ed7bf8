/*
 * Callback interface that GCMController stores through setGcmListener.
 */
package net.teldalix.did.firebase_service;

public interface GCMlistener {
	void onFinsihLoadGCM();
}
