/*
 * On each broadcast, fetches the stored accounts using the current device fingerprint key and, if
 * there is at least one, runs UpdatePhoneIDAccounts with a registration controller through a
 * GenericTask.
 */
package net.teldalix.did.common.events.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;

import java.util.List;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.push_auth.compatibility.UpdatePhoneIDAccounts;

public class UpdateDeviceInfoReceiver extends BroadcastReceiver implements Receiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceRecognition deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
        // Fetched first since getAccounts takes it as its argument.
        String key = deviceRecognition.getDeviceFingerprintKey();
        List<Account> accounts = SdkInjector.getSdkInjector(context).buildAccountController()
                .getAccounts(key);
        // With no accounts nothing is built or run, so the registration controller is only created
        // when there is something to update.
        if(!accounts.isEmpty()){
            RegistrationController registrationController = SdkInjector.getSdkInjector(context)
                    .buildRegistrationController();
            new GenericTask<>(new UpdatePhoneIDAccounts(registrationController)).execute();
        }


    }
}
