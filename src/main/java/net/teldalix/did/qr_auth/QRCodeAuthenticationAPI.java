package net.teldalix.did.qr_auth;

import static net.teldalix.did.qr_auth.QRCodeAuthenticationPreferences.*;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import java.util.Map;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionServerResponseListener;
import net.teldalix.did.qr_auth.task.RegistrationProvider;
import net.teldalix.did.qr_auth.transaction.QRCodeScanActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionViewProperties;

/***
 * Principal Class, allow to access to the SDK function from an other app to perform a transaction by a QR Code
 */
public class QRCodeAuthenticationAPI {

    private Context myContext;
    private final AccountController accountController;
    private final Persistence persistence;
    private final RegistrationProvider registrationProvider;
    private final QRCodeAuthController qrCodeAuthController;

    public QRCodeAuthenticationAPI(Context myContext, AccountController accountController, Persistence persistence,
                                   RegistrationProvider registrationProvider, QRCodeAuthController qrCodeAuthController) {
        this.myContext = myContext;
        this.accountController = accountController;
        this.persistence = persistence;
        this.registrationProvider = registrationProvider;
        this.qrCodeAuthController = qrCodeAuthController;
    }

    /**
     * This function open the QRCode scan activity
     */
    public void scanQRCodeTransactionCode(Account account) {
        String accountJSON = accountController.accountToJson(account);
        Intent intent = new Intent();
        // Required when myContext is not an Activity, such as an application context; without it
        // startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(myContext, QRCodeScanActivity.class);
        // The scan activity gets the account only as this JSON string, read back under the same
        // key.
        intent.putExtra(ACCOUNT_QR_ACTIVE_INTENT, accountJSON);
        myContext.startActivity(intent);
    }

    /**
     * Indicate if the default server response alerts are visible or no
     *
     * @param visible : show response alert
     */
    public void enableQRCodeTransactionServerResponseAlerts(boolean visible) {
        // Only stored; the flag takes effect when the response alert code next reads it.
        persistence.put(SHOW_QR_TRANSACTION_RESPONSE_ALERTS_SP, visible);
    }

    /***
     * If the app want to manage the response alerts, it should to implements this interface
     *
     * @param transactionResponseListener QRCodeTransactionServerResponseListener
     */
    public void setQRCodeTransactionServerResponseListener(QRCodeTransactionServerResponseListener transactionResponseListener) {
        qrCodeAuthController.setQRCodeTransactionServerResponseListener(transactionResponseListener);
    }

    /**
     * @param transactionActionListener listener called when a QR Code transaction is confirmed or declined
     */
    public void setQRCodeTransactionActionListener(QRCodeTransactionActionListener transactionActionListener) {
        qrCodeAuthController.setQRCodeTransactionActionListener(transactionActionListener);
    }

    /**
     * Sets the listener notified when a QR Code transaction is scanned
     *
     * @param qrCodeScanTransactionListener listener call when a QR Code is scanned
     */
    public void setQRCodeScanTransactionListener(QRCodeScanTransactionListener qrCodeScanTransactionListener) {
        qrCodeAuthController.setQRCodeScanTransactionListener(qrCodeScanTransactionListener);
    }

    /**
     * This function provide a way tp programmatically accept a request
     *
     * @param didtransactionInfo did transaction info
     */
    public void confirmQRCodeTransactionAction(TransactionInfo didtransactionInfo) {
        // Persists every field before confirming, overwriting the last transaction. A null account
        // fails after the first five writes, leaving those keys half updated and sending nothing.
        persistence.put(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, didtransactionInfo.subject);
        persistence.put(QR_TRANSACTION_MESSAGE_SP, didtransactionInfo.message);
        persistence.put(QR_TRANSACTION_ID_SP, didtransactionInfo.transactionID);
        persistence.put(TARGET_URL_SP, didtransactionInfo.urlToResponse);
        persistence.put(OFFLINE_CODE_SP, didtransactionInfo.transactionOfflineCode);
        //Additional data
        persistence.put(QR_TRANSACTION_CLIENT_NAME_SP, didtransactionInfo.account.organizationName);
        persistence.put(QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, didtransactionInfo.account.registrationDate);
        // Confirms with the values from the argument, not the ones just stored.
        qrCodeAuthController.confirmPushTransaction(didtransactionInfo.transactionID, didtransactionInfo.urlToResponse);
    }

    /**
     * This function provide a way tp programmatically decline a request
     *
     * @param didtransactionInfo did  transaction info
     */
    public void declineQRCodeTransactionAction(TransactionInfo didtransactionInfo) {
        persistence.put(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, didtransactionInfo.subject);
        persistence.put(QR_TRANSACTION_MESSAGE_SP, didtransactionInfo.message);
        persistence.put(QR_TRANSACTION_ID_SP, didtransactionInfo.transactionID);
        persistence.put(TARGET_URL_SP, didtransactionInfo.urlToResponse);
        persistence.put(OFFLINE_CODE_SP, didtransactionInfo.transactionOfflineCode);
        //Additional data
        persistence.put(QR_TRANSACTION_CLIENT_NAME_SP, didtransactionInfo.account.organizationName);
        persistence.put(QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, didtransactionInfo.account.registrationDate);
        // Unlike confirm, the ID is read back from persistence after being written above; the null
        // default applies only if that entry is missing.
        qrCodeAuthController.declinePushTransaction(persistence.get(QR_TRANSACTION_ID_SP, null), didtransactionInfo.urlToResponse);
    }

    /**
     * Indicate if the default alert for the QR Code transaction is showed o not
     *
     * @param visible : true show the default QR transaction dialog
     */
    public void enableQRCodeTransactionDefaultDialog(boolean visible) {
        persistence.put(SHOW_QR_TRANSACTION_DIALOG_SP, visible);
    }

    /***
     *Custom view for the Confirmation or decline action for QR CODE
     * @param viewProperties QRCodeTransactionViewProperties
     */
    public void setQRCodeTransactionViewProperties(QRCodeTransactionViewProperties viewProperties) {
        // A null argument changes no stored setting; it is only logged.
        if (viewProperties != null) {
            // A null flag removes the key, so readers use their own default instead of a stored
            // false.
            if (viewProperties.ENABLE_OFFLINE_CODE != null) {
                persistence.put(SHOW_OFFLINE_CODE, viewProperties.ENABLE_OFFLINE_CODE.booleanValue());
            } else {
                persistence.remove(SHOW_OFFLINE_CODE);
            }
            // Remaining fields are stored as given, including nulls.
            persistence.put(CONFIRM_BUTTON_TEXT_SP, viewProperties.CONFIRM);
            persistence.put(DECLINE_BUTTON_TEXT_SP, viewProperties.DECLINE);
            persistence.put(QR_SERVER_RESPONSE_CODE_96, viewProperties.SERVER_RESPONSE_CODE_96);
            persistence.put(QR_SERVER_RESPONSE_CODE_98, viewProperties.SERVER_RESPONSE_CODE_98);
            persistence.put(QR_SERVER_RESPONSE_CODE_99, viewProperties.SERVER_RESPONSE_CODE_99);
            persistence.put(QR_SERVER_RESPONSE_CODE_1001, viewProperties.SERVER_RESPONSE_CODE_1001);
            persistence.put(QR_SERVER_RESPONSE_CODE_1002, viewProperties.SERVER_RESPONSE_CODE_1002);
            persistence.put(QR_SERVER_RESPONSE_CODE_1012, viewProperties.SERVER_RESPONSE_CODE_1012);
            persistence.put(QR_SERVER_RESPONSE_CODE_1020, viewProperties.SERVER_RESPONSE_CODE_1020);
            persistence.put(QR_SERVER_RESPONSE_CODE_1021, viewProperties.SERVER_RESPONSE_CODE_1021);
            persistence.put(QR_SERVER_RESPONSE_CODE_1022, viewProperties.SERVER_RESPONSE_CODE_1022);
            //Property for the QR Code library
            persistence.put(OFFLINE_CODE_GUID, viewProperties.OFFLINE_CODE);
        } else {
            Log.d(TAG, "QRCodeTransactionViewProperties null");
        }
    }

    /*
        Additional info for the response
    * */
    public void setQRAuthenticationResponseAdditionalInfo(Map<String, String> additionalInfoMap) {
        qrCodeAuthController.setQRAuthenticationResponseAdditionalInfo(additionalInfoMap);
    }

    /**
     * Returns the provider passed to the constructor.
     */
    public RegistrationProvider getRegistrationController() {
        return registrationProvider;
    }

    /**
     * Pure pass-through: unlike confirmQRCodeTransactionAction, nothing is persisted first.
     */
    public void confirmPushTransaction(String transactionID, String targetURL) {
        qrCodeAuthController.confirmPushTransaction(transactionID, targetURL);
    }

    /**
     * Pure pass-through: unlike declineQRCodeTransactionAction, nothing is persisted first.
     */
    public void declinePushTransaction(String transactionID, String targetURL) {
        qrCodeAuthController.declinePushTransaction(transactionID, targetURL);
    }

    public QRCodeAuthController getQRCodeAuthController() {
        return qrCodeAuthController;
    }

    public void qrAuthenticationProcess(Account account, String qrCodeValue) {
        qrCodeAuthController.QRAuthenticationProcess(account, qrCodeValue);
    }
}
