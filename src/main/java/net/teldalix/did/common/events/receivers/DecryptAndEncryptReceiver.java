/*
 * On each broadcast, builds the device recognition, account, persistence and encryptor objects
 * through SdkInjector, creates a Tokens instance from the persistence and encryptor, and stores
 * the current and legacy fingerprint keys in fields. It then calls the account, token and key
 * steps in that fixed order on the receiving thread, with the fields as their shared inputs.
 */
package net.teldalix.did.common.events.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.cyxtera.did.sdk.tokens.tokens.api.TokensFactory;

import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.dependencyinjection.SdkInjector;

public class DecryptAndEncryptReceiver extends BroadcastReceiver implements Receiver {

    private DeviceRecognition deviceRecognition;
    private AccountController accountController;
    private Tokens tokenController;
    /**
     * Assigned in onReceive before any of the three steps is invoked, and overwritten on every
     * broadcast.
     */
    private String key;
    private String legacyKey;


    @Override
    public void onReceive(Context context, Intent intent) {
        deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
        accountController = SdkInjector.getSdkInjector(context).buildAccountController();
        Persistence persistence = SdkInjector.getSdkInjector(context).buildPersistence();
        GeneralEncryptor enryptor = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
        tokenController = TokensFactory.getNewTokensInstance(persistence, enryptor);
        key = deviceRecognition.getDeviceFingerprintKey();
        legacyKey = deviceRecognition.getLegacyFingerprintKey();
        decryptAndEncryptAccounts();
        decryptAndEncryptTokens();
        decryptAndEncryptKeys(context);
    }

    private void decryptAndEncryptAccounts() {
    }

    private void decryptAndEncryptTokens() {
    }

    private void decryptAndEncryptKeys(Context context) {
    }
}
