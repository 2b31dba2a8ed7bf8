/*
 * Callback the host implements to learn each account's update result.
 */
package net.teldalix.did.common.listener;

/**
 * Gets, for each account, the server code of the device information update.
 */
public interface UpdateDeviceInformationListener {

    void onCompleted(String accountId, String responseCode);
}
