/*
 * On each broadcast it receives, asks the injected DeviceRecognition for the device fingerprint
 * key; the returned key is not stored or passed on, so the receiver's effect is whatever that call
 * does.
 */
package net.teldalix.did.common.events.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;

import net.teldalix.did.dependencyinjection.SdkInjector;

public class CreateUniqueFingerprintReceiver extends BroadcastReceiver implements Receiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceRecognition deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
        deviceRecognition.getDeviceFingerprintKey();
    }
}
