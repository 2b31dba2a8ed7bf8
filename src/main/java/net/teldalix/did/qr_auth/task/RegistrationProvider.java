/*
 * Operations that device registration delegates. EnrollmentTask calls generateAppKeys, then
 * getDeviceInfo, postDeviceRegister and resolveServerRegistrationResponse, passing the same keys
 * and URL through. It then calls getMessage and onActivationCodeProcessed with the result.
 * QRCodeAuthenticationAPI exposes an instance through getRegistrationController.
 */
package net.teldalix.did.qr_auth.task;

import com.cyxtera.did.sdk.encryptor.model.AccountPairKey;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.registration.payload.response.ServerResponse;
import net.teldalix.did.common.registration.qr.QRCodeRegistrationContent;

public interface RegistrationProvider {

    String getMessage(String activationCode);
    AccountPairKey generateAppKeys();
    String getDeviceInfoForUpdate(Account account, String urlWithToken, AccountPairKey keys);
    String getDeviceInfo(String urlWithToken, AccountPairKey keys);
    String postDeviceRegister(String urlWithToken, String deviceJson);
    ServerResponse resolveServerRegistrationResponse(AccountPairKey keys, long registrationDate, String urlWithToken, String registrationServerResponse, int method);
    void onActivationCodeProcessed();
    void cancelUpdateAlarm();
    void updatePhoneIdAccounts();
    void registerDeviceTask(String urlCode, int method);
    void onRegistrationError();
    QRCodeRegistrationContent jsonToLicenseRegistration(String json);
    boolean regIDValidation();
}
