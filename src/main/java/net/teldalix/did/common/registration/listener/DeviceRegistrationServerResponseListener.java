/*
 * RegistrationController calls it with the service error code when registration fails.
 */
package net.teldalix.did.common.registration.listener;

/**
 * Gets the server code of a device registration, e.g. "1020" on success.
 */
public interface DeviceRegistrationServerResponseListener {

    void onRegistrationServerResponse(String responseCode);
}
