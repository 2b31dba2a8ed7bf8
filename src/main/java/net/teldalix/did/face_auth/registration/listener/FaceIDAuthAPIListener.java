package net.teldalix.did.face_auth.registration.listener;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.contracts.UploadUserFace;
import net.teldalix.did.face_auth.model.FaceMatchingResponse;
import net.teldalix.did.face_auth.model.GeneralFaceResponse;
import net.teldalix.did.face_auth.registration.FaceRegistrationContract;
import net.teldalix.faceid.authenticator.FaceIDAuthAPI;
import net.teldalix.faceid.authenticator.model.FaceIDAuthError;
import net.teldalix.faceid.authenticator.model.FaceStructure;
import net.teldalix.liveness.model.Gesture;
import net.teldalix.liveness.model.LivenessConfigProperties;

/**
 * Interface implementation for receiving photos from the library
 * FaceidAuth
 */
public class FaceIDAuthAPIListener extends FaceIDAuthAPI {
    /**
     * Takes the code from the context it was given.
     */
    private final Context context;
    private final FaceRegistrationContract.View view;
    private final TransactionInfo transactionInfo;
    private final Persistence persistence;
    private final FaceAuthenticationController faceAuthenticationController;

    public FaceIDAuthAPIListener(Context context, LivenessConfigProperties livenessConfigProperties, FaceRegistrationContract.View view,
                                 TransactionInfo transactionInfo, Persistence persistence, FaceAuthenticationController faceAuthenticationController) {
        super(context, livenessConfigProperties);
        this.context = context;
        this.view = view;
        this.transactionInfo = transactionInfo;
        this.persistence = persistence;
        this.faceAuthenticationController = faceAuthenticationController;
    }

    /**
     * Action in case of success, generate the object UploadUserFace
     * using the faceStructure from the library and send it through
     * the face registration process
     *
     * @param faceStructure A information structure about user face
     * @see FaceStructure
     */
    public void onSuccess(FaceStructure faceStructure) {
        faceStructure.getFaceTemplates().get(0).setMock("NEUTRAL");
        // Serialized after the first template is marked, so the upload carries the mock value.
        // UTF-8 JSON bytes are sent as the face file.
        byte[] arrayFace = fromStringToBytes(new Gson().toJson(faceStructure));
        String clientName = persistence.get("push_transaction_client_name", null);
        long clientDate = persistence.get("push_transaction_client_registration_date", 0L);
        String additionalInfo = persistence.get("ADDITIONAL_INFO_FACE", "");
        // Key-file account id in the form "name-date", e.g. "bank" and 1500 give "bank-1500". With
        // nothing stored it becomes "null-0".
        String accountID = String.format("%s-%s", clientName, clientDate);
        GeneralEncryptor generalEncryptor = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();

        // Both keys are read under the same account id. The DID public key and the device private
        // key are kept in separate files.
        RSAPublicKey pblDIDKey = generalEncryptor.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
        RSAPrivateKey prvDeviceKey = generalEncryptor.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

        // The transaction id and response URL come from the transaction this listener was built
        // for.
        UploadUserFace uploadUserFace = faceAuthenticationController.getUserFaceRegistrationForTransaction(pblDIDKey, prvDeviceKey, additionalInfo, transactionInfo.transactionID, arrayFace, transactionInfo.urlToResponse);
        faceAuthenticationController.sendFaceRegistrationProcess(uploadUserFace);

        // The view closes after the upload is handed to the controller, on every exit path of this
        // listener.
        view.close();
    }

    /**
     * Action in case of TIMEOUT
     *
     * @param gesture the gesture to make and did'nt make on time.
     */
    public void onTimeout(Gesture gesture) {
        view.close();
    }

    /**
     * Action in case of error; when the face is not found or the permission
     * is denied, the controller is notified
     *
     * @param faceIDAuthError The object of the error obtained from the FaceId processing
     * @see FaceIDAuthError
     */
    public void onError(FaceIDAuthError faceIDAuthError) {
        // Only a missing face or a denied permission reaches the controller. Every other error
        // type just closes the view.
        switch (faceIDAuthError.getErrorType()) {
            case FACE_NOT_FOUND:
            case PERMISSION_DENY:
                FaceMatchingResponse response = new GeneralFaceResponse();
                // The response carries only the transaction info, so the controller can tell which
                // transaction failed.
                response.setTransactionInfo(transactionInfo);
                faceAuthenticationController.onFaceNotFoundListener(response);
                break;
            default:
                break;
        }
        view.close();
    }

    /**
     * Action in case of SDK exit, close the view that the library
     * show.
     */
    public void onExit() {
        view.close();
    }

    /**
     * Encode the string to byte
     *
     * @param plainFaceStructure string to encode
     * @return byte[] string encoded
     */
    public byte[] fromStringToBytes(String plainFaceStructure) {
        // A fixed charset keeps the bytes the same whatever the device default encoding is.
        return plainFaceStructure.getBytes(Charset.forName("UTF-8"));
    }
}
