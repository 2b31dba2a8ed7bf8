/*
 * Reacts to broadcasts by checking for a network connection and whether the device fingerprint has
 * been updated, and looks among running services for UpdateDeviceInformationService. Connectivity
 * is tested first, so the SDK injector is consulted only when a network is up; the warning log is
 * written on every broadcast.
 */
package net.teldalix.did.common.events.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;

import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.services.UpdateDeviceInformationService;

public class NetworkChangeReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        if(checkInternet(context) && hasNotUpdatedFingerprint(context)){
            startService(context);
        }
        LogUtils.logWarningWithPriority(getClass().getCanonicalName(),"onReceive","Updating device information", LogMessagePriority.IMPORTANT_AND_NOT_URGENT);
    }

    private void startService(Context context) {
        if (isUpdateDeviceInformationServiceNotRunning(context)) {
        }
    }

    private boolean isUpdateDeviceInformationServiceNotRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for all running services; a match on the fully qualified
            // class name means an instance is already running.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (UpdateDeviceInformationService.class.getName().equals(service.service.getClassName())) {
                    return false;
                }
            }
        }
        // A missing ActivityManager counts as not running.
        return true;
    }

    private boolean hasNotUpdatedFingerprint(Context context) {
        DeviceRecognition deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
        // Inverted so that the condition in onReceive reads as the fingerprint still needing an
        // update.
        return !deviceRecognition.hasUpdatedFingerprint();
    }

    private boolean checkInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isConnected(connectivityManager);
    }

    private boolean isConnected(ConnectivityManager connectivityManager) {
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected; no active network, or no
            // ConnectivityManager, gives false.
            isConnected =  activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return isConnected;
    }
}
