/*
 * Registers the device with a server from a URL code and reports the resulting activation code.
 * connectionRequest gets keys from RegistrationProvider, builds the device JSON, posts it and
 * resolves the reply into a ServerResponse. validateServerResponse takes that response, which may
 * be null, shows a toast if registration alerts are enabled and forwards the code to the listener.
 * A null response takes a separate error path that reports SERVICE_ERROR.
 */
package net.teldalix.did.qr_auth.task;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import com.cyxtera.did.sdk.encryptor.model.AccountPairKey;

import java.util.Date;

import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.common.registration.listener.DeviceRegistrationServerResponseListener;
import net.teldalix.did.common.registration.model.RegistrationServerResponse;
import net.teldalix.did.common.registration.payload.response.ServerResponse;

public class EnrollmentTask implements IGenericTask<ServerResponse> {

    private final Context myContext;
    private final String urlCode;
    /**
     * Not used by this class; it is passed unchanged to resolveServerRegistrationResponse.
     */
    private final int method;
    private final DeviceRegistrationServerResponseListener registrationListener;
    private final RegistrationProvider registrationProvider;
    private final Persistence persistence;

    public EnrollmentTask(Context myContext, String urlCode, int method, DeviceRegistrationServerResponseListener registrationListener, RegistrationProvider registrationProvider) {
        this.myContext = myContext;
        this.urlCode = urlCode;
        this.method = method;
        this.registrationListener = registrationListener;
        this.registrationProvider = registrationProvider;
        // Separate persistence instance, read here only for the showRegistrationResponseAlerts
        // flag.
        persistence = PersistenceFactory.getNewPersistenceInstance(myContext);
    }

    @Override
    public ServerResponse connectionRequest() {
        // Stays null when urlCode is null or empty or when the post returns null.
        // validateServerResponse then takes the notifyServiceError path.
        ServerResponse registrationResponse = null;
        String registrationServerResponse;
        if (urlCode != null && !urlCode.isEmpty()) {
            AccountPairKey keys = registrationProvider.generateAppKeys();
            // Registration time in epoch milliseconds, taken before the network post and passed to
            // the resolver with the keys it belongs to.
            long registrationDate = new Date().getTime();
            String deviceJson = registrationProvider.getDeviceInfo(urlCode, keys);
            registrationServerResponse = registrationProvider.postDeviceRegister(urlCode, deviceJson);
            if (registrationServerResponse != null) {
                registrationResponse = registrationProvider.resolveServerRegistrationResponse(keys, registrationDate, urlCode, registrationServerResponse, method);
            }
        }
        return registrationResponse;
    }

    @Override
    public void validateServerResponse(ServerResponse serverResponse) {
        // Any exception from processing (toast, provider or listener) is logged as a warning and
        // swallowed, so the listener may not be notified.
        try {
            processActivationCode(serverResponse);
        } catch (Exception e) {
            LogUtils.logWarningWithPriority(getClass().getCanonicalName(), "validateServerResponse", e.getMessage(), LogMessagePriority.IMPORTANT_AND_NOT_URGENT);
        }
    }

    private void processActivationCode(ServerResponse serverResponse){
        // A non-null response without a code still takes this branch. The toast text is looked up
        // with the raw code, which may be null, while the listener gets SERVICE_ERROR instead of
        // null.
        if (serverResponse != null){
            String activationServerCode = getActivationServerCode(serverResponse);
            String messageResponse = registrationProvider.getMessage(activationServerCode);
            // Defaults to true, so toasts show unless the flag was stored as false.
            boolean showNotification = persistence.get("showRegistrationResponseAlerts", true);
            if (messageResponse != null && showNotification) {
                Toast.makeText(myContext, messageResponse, Toast.LENGTH_SHORT).show();
            }
            // Called for every non-null response, even one with no code, and always before the
            // listener.
            registrationProvider.onActivationCodeProcessed();
            onRegistrationServerResponse(activationServerCode);
        }else {
            notifyServiceError();
        }
    }

    private void onRegistrationServerResponse(String activationServerCode) {
        if (registrationListener != null) {
            // Replaces a null code so the listener never receives null.
            if (activationServerCode == null) {
                activationServerCode = RegistrationServerResponse.SERVICE_ERROR.getValue();
            }
            registrationListener.onRegistrationServerResponse(activationServerCode);
        }
    }

    @Nullable
    private String getActivationServerCode(ServerResponse serverResponse) {
        // No response object means no code, the same as a response that carries none.
        String activationServerCode = serverResponse.response != null ? serverResponse.response.responseCodeType : null;
        // Only logs; the caller decides how to handle the null code.
        if (activationServerCode == null){
            LogUtils.logWarningWithPriority(getClass().getCanonicalName(), "validateServerResponse", "Error to register Device by bad Url Format or unable server conection", LogMessagePriority.IMPORTANT_AND_NOT_URGENT);
        }
        return activationServerCode;
    }

    private void notifyServiceError() {
        // Follows the same toast rule and listener call as the success path, but the code is fixed
        // to SERVICE_ERROR and onActivationCodeProcessed is not called.
        String activationServerCode = RegistrationServerResponse.SERVICE_ERROR.getValue();
        String messageResponse = registrationProvider.getMessage(activationServerCode);
        boolean showNotification = persistence.get("showRegistrationResponseAlerts", true);
        if (messageResponse != null && showNotification) {
            Toast.makeText(myContext, messageResponse, Toast.LENGTH_SHORT).show();
        }

        if (registrationListener != null) {
            registrationListener.onRegistrationServerResponse(activationServerCode);
        }
    }
}
