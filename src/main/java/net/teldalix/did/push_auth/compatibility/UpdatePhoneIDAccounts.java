/*
 * Task run through GenericTask that asks RegistrationController to refresh the phone ID accounts;
 * PushManager starts it after a payload fails decryption.
 */
package net.teldalix.did.push_auth.compatibility;

import android.util.Log;

import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.common.registration.RegistrationController;

public class UpdatePhoneIDAccounts implements IGenericTask<Void> {

    private static final String TAG = UpdatePhoneIDAccounts.class.getName();

    private final RegistrationController registrationController;

    public UpdatePhoneIDAccounts(RegistrationController registrationController){
        this.registrationController = registrationController;
    }

    @Override
    public Void connectionRequest() {
        Log.i(TAG, "try to update information account on DID");
        registrationController.updatePhoneIdAccounts();
        // Returns null as the Void result; validateServerResponse has nothing to check and does
        // nothing.
        return null;
    }

    @Override
    public void validateServerResponse(Void connectionResponse) {

    }
}
