package net.teldalix.did.face_auth.task;

import android.content.Context;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.registration.listener.FaceIDReceiveConfig;

/**
 * This class is responsible for obtaining the configuration from the server to configure the
 * faceid behavior
 */
public class FaceIDGetConfigTask implements IGenericTask<String> {
    private ConnectionHelper connectionHelper;
    private FaceIDReceiveConfig faceIDReceiveConfig;
    private String jsonTransaction;

    private String urlServer;
    private String versionHeader;

    private FaceAuthenticationController faceAuthenticationController;
    private boolean isRegistration;
    private final Persistence persistence;


    /**
     * Constructor of the class
     *
     * @param context                     Object to obtain the context in which it is executing the activity
     * @param urlServer                   Url of server to make the request
     * @param jsonTransaction             Object that contains the data of the transaction
     * @param faceIDReceiveConfig         Listener notified about the result of the configuration request
     * @param isRegistration              Indicates if a registration server is required for this request
     * @param versionHeader               Version to send to the request headers
     * @param persistence                 Persistence where the configuration is saved
     * @param faceAuthenticationController Controller that has methods for general process
     */
    public FaceIDGetConfigTask(Context context, String urlServer, String jsonTransaction, FaceIDReceiveConfig faceIDReceiveConfig, boolean isRegistration, String versionHeader, Persistence persistence, FaceAuthenticationController faceAuthenticationController) {
        // Each task gets its own ConnectionHelper built from the given context.
        this.connectionHelper = new ConnectionHelper(context);
        this.faceIDReceiveConfig = faceIDReceiveConfig;
        this.jsonTransaction = jsonTransaction;
        this.faceAuthenticationController = faceAuthenticationController;
        this.isRegistration = isRegistration;
        this.urlServer = urlServer;
        this.versionHeader = versionHeader;
        this.persistence = persistence;
    }

    /**
     * Action to communicate with the service to get the FaceId configuration.
     *
     * @return Returns the configuration
     */
    @Override
    public String connectionRequest() {
        // Logs the version header at info level before each request.
        Log.i("Config Task", versionHeader);
        // The transaction JSON is the request body. The version header is sent with it to
        // urlServer.
        return connectionHelper.getConfigDetectId(this.jsonTransaction, urlServer, versionHeader);
    }

    /**
     * Validates the action to save the necessary information
     */
    @Override
    public void validateServerResponse(String result) {
        // Parsing and saving are left to the controller, and the listener and isRegistration are
        // passed on unchanged. This task keeps nothing from the response.
        faceAuthenticationController.setFaceIDPreferencesFromConfig(result, persistence, faceIDReceiveConfig, this.isRegistration);
    }
}
