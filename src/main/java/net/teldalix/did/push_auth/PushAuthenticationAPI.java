/*
 * Public entry point of the push authentication feature. It turns app calls into two kinds of
 * work: writes to a shared Persistence key-value store and calls into a PushAuthController. Enable
 * flags and view properties are only stored, under keys from PushAuthenticationPreferences, while
 * listener and custom view setters pass straight through to the controller. The three response
 * methods first check a TransactionInfo, then copy its details into the store, and only then hand
 * the ID and response URL to the controller, so the stored keys already describe the current item
 * when the controller runs. Both collaborators come in through the constructor and are shared, not
 * owned.
 */
package net.teldalix.did.push_auth;

import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import java.util.Map;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.alert.CustomPushAlertView;
import net.teldalix.did.push_auth.alert.PushAlertViewProperties;
import net.teldalix.did.push_auth.alert.listener.PushAlertOpenListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertReceivedListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertStatusListener;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;
import net.teldalix.did.push_auth.transaction.CustomPushTransactionView;
import net.teldalix.did.push_auth.transaction.PushTransactionViewProperties;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionOpenListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionReceivedListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionServerResponseListener;

/**
 * Keeps no state of its own besides the two injected collaborators, so all settings and listeners
 * live in the controller and the store.
 */
public class PushAuthenticationAPI {
    /**
     * Must be non-null, since every delegating method calls it without a check.
     */
    private final PushAuthController pushAuthController;
    /**
     * Key-value store written under PushAuthenticationPreferences keys, also used without null
     * checks.
     */
    private final Persistence persistence;

    public PushAuthenticationAPI(PushAuthController pushAuthController,
                                 Persistence persistence) {
        this.pushAuthController = pushAuthController;
        this.persistence = persistence;
    }

    /**
     * Enable Server Response Alerts Received For Push Transactions
     *
     * @param enable decides the visibility
     */
    public void enablePushTransactionServerResponseAlerts(boolean enable) {
        // Stored as a plain boolean flag and nothing else happens here, so the setting only takes
        // effect where this key is read later; the last call wins.
        this.persistence.put(PushAuthenticationPreferences.SHOW_PUSH_TRANSACTION_NOTIFICATION_SP, enable);

    }

    /**
     * Activate basic push transaction dialog
     *
     * @param enable decides the visibility
     */
    public void enablePushTransactionDefaultDialog(boolean enable) {
        // Same pattern, one boolean under SHOW_PUSH_TRANSACTION_DIALOG_SP.
        this.persistence.put(PushAuthenticationPreferences.SHOW_PUSH_TRANSACTION_DIALOG_SP, enable);
    }

    /**
     * Activate basic push alert dialog
     *
     * @param enable decides the visibility
     */
    public void enablePushAlertDefaultDialog(boolean enable) {
        // Push alert counterpart of the transaction dialog flag, kept under its own key so the two
        // dialogs are toggled independently.
        this.persistence.put(PushAuthenticationPreferences.SHOW_PUSH_ALERT_DIALOG_SP, enable);

    }

    /**
     * Set Listener to obtain the Server Response Results
     * @param pushTransactionResponseListener defines pushTransactionResponseListener to set
     */
    public void setPushTransactionServerResponseListener(PushTransactionServerResponseListener pushTransactionResponseListener){
        // Pure pass-through with no local copy, so the controller alone decides what a second call
        // or a null listener does.
        this.pushAuthController.setPushTransactionServerResponseListener(pushTransactionResponseListener);
    }

    /**
     * Set Listener notified when a push transaction is received
     * @param pushTransactionReceivedListener defines pushTransactionReceivedListener to set
     */

    public void setPushTransactionReceivedListener( PushTransactionReceivedListener pushTransactionReceivedListener) {
        // The controller method is named setReceivePushTransactionListener; keep that mapping in
        // step if either side is renamed.
        this.pushAuthController.setReceivePushTransactionListener(pushTransactionReceivedListener);
    }

    /**
     * Set Listener for push transaction actions
     * @param pushTransactionActionListener defines pushTransactionActionListener to set
     */
    public void setPushTransactionActionListener(PushTransactionActionListener pushTransactionActionListener){
        this.pushAuthController.setPushTransactionActionListener(pushTransactionActionListener);
    }

    /**
     * Pass-through like the other listener setters; nothing is written to the store.
     */
    public void setPushTransactionOpenListener(PushTransactionOpenListener pushTransactioNOpenListener){
        this.pushAuthController.setPushTransactionOpenListener(pushTransactioNOpenListener);
    }

    /**
     * Sets visual {@link CustomPushTransactionView} TO push transcation
     * @param customPushTransactionView define {@link CustomPushTransactionView} to display
     */
    public void setCustomPushTransactionView(CustomPushTransactionView customPushTransactionView ){
        // The custom view goes only to the controller; unlike the view properties below, it is not
        // written to the store.
        this.pushAuthController.setCustomPushTransactionView(customPushTransactionView);
    }

    /**
     * Confirm push transaction
     *
     * @param transactionInfo The object contains transaction information to response
     */
    public void confirmPushTransactionAction(TransactionInfo transactionInfo) {

        // A null argument is logged at debug level and ignored, with no exception and no
        // controller call, so the caller gets no failure signal.
        if (transactionInfo != null) {

            // Only PUSH_AUTHENTICATION items are accepted here; a PUSH_ALERT item is logged and
            // dropped and has to go through approvePushAlertAction instead.
            if (transactionInfo.type == TransactionInfo.TransactionType.PUSH_AUTHENTICATION) {
                // These six writes come before the controller call so the stored subject, message,
                // ID, URL and client details already match this transaction when the controller
                // runs. Each key holds one value, so they overwrite whatever an earlier
                // transaction stored.
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP, transactionInfo.message);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_ID_SP, transactionInfo.transactionID);
                this.persistence.put(PushAuthenticationPreferences.TARGET_URL_SP, transactionInfo.urlToResponse);
                // account is read directly, so the TransactionInfo must carry a non-null account;
                // otherwise a NullPointerException is thrown here after the first four keys were
                // already written.
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_NAME_SP, transactionInfo.account.organizationName);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, transactionInfo.account.registrationDate);
                // Only the ID and the response URL are passed on; the other fields reach later
                // code solely through the store. The third argument is the constant true, as in
                // the decline path.
                this.pushAuthController.confirmPushTransactionAction(

                        transactionInfo.transactionID,
                        transactionInfo.urlToResponse,
                        true
                );
            } else {
                Log.d(PushAuthenticationPreferences.TAG, "Invalid TransactionType");
            }
        } else {
            Log.d(PushAuthenticationPreferences.TAG, "DIDtransactionInfo is null");
        }

    }

    /**
     * Decline push transaction
     *
     * @param transactionInfo The object contains transaction information to response
     */
    public void declinePushTransactionAction(TransactionInfo transactionInfo) {

        if (transactionInfo != null) {

            if (transactionInfo.type == TransactionInfo.TransactionType.PUSH_AUTHENTICATION) {
                // Same six writes as confirmation, under the same keys, so a decline replaces
                // whatever a prior confirm stored.
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP, transactionInfo.message);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_ID_SP, transactionInfo.transactionID);
                this.persistence.put(PushAuthenticationPreferences.TARGET_URL_SP, transactionInfo.urlToResponse);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_NAME_SP, transactionInfo.account.organizationName);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, transactionInfo.account.registrationDate);
                // Mirrors confirmPushTransactionAction except for the controller method called;
                // keep both in step when changing the stored fields.
                this.pushAuthController.declinePushTransactionAction(
                        transactionInfo.transactionID,
                        transactionInfo.urlToResponse,
                        true
                );
            } else {
                Log.d(PushAuthenticationPreferences.TAG, "Invalid TransactionType");
            }
        } else {
            Log.d(PushAuthenticationPreferences.TAG, "DIDtransactionInfo is null");
        }
    }

    /**
     * Approving push alert
     *
     * @param transactionInfo The object contains alert information to response
     */
    public void approvePushAlertAction(TransactionInfo transactionInfo) {

        // Null input is logged and ignored, as in the transaction methods.
        if (transactionInfo != null) {

            // Accepts only PUSH_ALERT items, the reverse of the check in the transaction methods.
            if (transactionInfo.type == TransactionInfo.TransactionType.PUSH_ALERT) {

                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP, transactionInfo.message);
                // The ID goes to PUSH_TRANSACTION_ALERT_ID_SP rather than PUSH_TRANSACTION_ID_SP,
                // so alert and transaction IDs are kept apart. Subject, message, URL and client
                // fields share keys with push transactions and hold whichever item was handled
                // last.
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_ALERT_ID_SP, transactionInfo.transactionID);
                this.persistence.put(PushAuthenticationPreferences.TARGET_URL_SP, transactionInfo.urlToResponse);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_NAME_SP, transactionInfo.account.organizationName);
                this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, transactionInfo.account.registrationDate);
                // Unlike confirm and decline, the status is passed explicitly as
                // PushAlertStatus.APPROVED and the URL comes last. This class offers no decline
                // path for alerts.
                this.pushAuthController.respondingPushAlertStatusTask(transactionInfo.transactionID, PushAlertStatus.APPROVED, transactionInfo.urlToResponse);

            } else {
                Log.d(PushAuthenticationPreferences.TAG, "Invalid TransactionType");
            }
        } else {
            Log.d(PushAuthenticationPreferences.TAG, "DIDtransactionInfo is null");
        }
    }

    /**
     * The alert listener setters below pass straight to the controller, mirroring the transaction
     * ones.
     */
    public void setPushAlertOpenListener(PushAlertOpenListener pushAlertOpenListener){
        this.pushAuthController.setPushAlertOpenListener(pushAlertOpenListener);
    }

    public void setPushAlertStatusListener(PushAlertStatusListener pushAlertStatusListener){
        this.pushAuthController.setPushAlertStatusListener(pushAlertStatusListener);
    }

    /**
     * On the controller side this is setReceivePushAlertListener.
     */
    public void setPushAlertReceivedListener( PushAlertReceivedListener pushAlertReceivedListener) {
        this.pushAuthController.setReceivePushAlertListener(pushAlertReceivedListener);
    }

    /**
     * Set Visual of Push Alert with receiving an Push Alert
     *
     * @param customPushAlertView defines the {@link CustomPushAlertView} to the customize push alert layout
     */
    public void setCustomPushAlertView( CustomPushAlertView customPushAlertView) {
        // Like the transaction custom view, this is only handed to the controller.
        this.pushAuthController.setCustomPushAlertView(customPushAlertView);
    }

    /**
     * Sets push alert properties for visualization
     *
     * @param pushAlertViewProperties defines the {@link PushAlertViewProperties} to the push alert layout
     */
    public void setPushAlertViewProperties(PushAlertViewProperties pushAlertViewProperties) {

        // A null properties object is logged and leaves every stored alert view setting untouched.
        if (pushAlertViewProperties != null) {
            // NOTIFICATION_ICON_RESOURCE is a boxed Integer. A value is unboxed and stored, while
            // null deletes the key, so an earlier icon does not linger. Example: set an icon, then
            // pass properties whose icon is null, and no icon key remains.
            if (pushAlertViewProperties.NOTIFICATION_ICON_RESOURCE != null) {
                this.persistence.put(PushAuthenticationPreferences.PUSH_ALERT_ICON_NOTIFICATION_SP, pushAlertViewProperties.NOTIFICATION_ICON_RESOURCE.intValue());
            } else {

                this.persistence.remove(PushAuthenticationPreferences.PUSH_ALERT_ICON_NOTIFICATION_SP);
            }
            // Written every time, without the put-or-remove handling used for the icon.
            this.persistence.put(PushAuthenticationPreferences.CUSTOM_PUSH_ALERT_APPROVE_BUTTON_TEXT_SP, pushAlertViewProperties.APPROVE);
        } else {
            Log.d(PushAuthenticationPreferences.TAG, "PushViewAlertProperties null");
        }

    }

    /**
     * Sets push transaction properties for visualization
     *
     * @param pushTransactionViewProperties defines the {@link PushTransactionViewProperties} to the customize push layout
     */
    public void setPushTransactionViewProperties(PushTransactionViewProperties pushTransactionViewProperties) {

        // Null input is logged and changes nothing stored.
        if (pushTransactionViewProperties != null) {

            // Each optional boxed field follows one rule: a value means put the unboxed value, and
            // null means remove the key. The store therefore mirrors the latest properties object
            // for these keys.
            if (pushTransactionViewProperties.NOTIFICATION_ICON_RESOURCE != null) {
                this.persistence.put(PushAuthenticationPreferences.PUSH_ICON_NOTIFICATION_SP, pushTransactionViewProperties.NOTIFICATION_ICON_RESOURCE.intValue());
            } else {
                this.persistence.remove(PushAuthenticationPreferences.PUSH_ICON_NOTIFICATION_SP);
            }
            // Button texts are written as given, without the put-or-remove handling of the boxed
            // fields.
            this.persistence.put(PushAuthenticationPreferences.CONFIRM_BUTTON_TEXT_SP, pushTransactionViewProperties.CONFIRM);
            this.persistence.put(PushAuthenticationPreferences.DECLINE_BUTTON_TEXT_SP, pushTransactionViewProperties.DECLINE);
            if (pushTransactionViewProperties.CONFIRM_ICON_RESOURCE != null) {
                this.persistence.put(PushAuthenticationPreferences.PUSH_CONFIRM_ICON_NOTIFICATION_SP, pushTransactionViewProperties.CONFIRM_ICON_RESOURCE.intValue());
            } else {
                this.persistence.remove(PushAuthenticationPreferences.PUSH_CONFIRM_ICON_NOTIFICATION_SP);
            }
            if (pushTransactionViewProperties.DECLINE_ICON_RESOURCE != null) {
                this.persistence.put(PushAuthenticationPreferences.PUSH_DECLINE_ICON_NOTIFICATION_SP, pushTransactionViewProperties.DECLINE_ICON_RESOURCE.intValue());
            } else {
                this.persistence.remove(PushAuthenticationPreferences.PUSH_DECLINE_ICON_NOTIFICATION_SP);
            }
            // Boxed Boolean with the same put-or-remove rule, stored under
            // ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP, whose name differs from the property name.
            if (pushTransactionViewProperties.ENABLE_NOTIFICATION_QUICK_ACTIONS != null) {
                this.persistence.put(PushAuthenticationPreferences.ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP, pushTransactionViewProperties.ENABLE_NOTIFICATION_QUICK_ACTIONS.booleanValue());
            } else {
                this.persistence.remove(PushAuthenticationPreferences.ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP);
            }
            // One text per server response code, each under the key named for the same code; for
            // example, SERVER_RESPONSE_CODE_98 goes to PUSH_TRANSACTION_SERVER_RESPONSE_CODE_98.
            // Adding a code needs a property field, a key constant and a matching line here.
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_96, pushTransactionViewProperties.SERVER_RESPONSE_CODE_96);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_98, pushTransactionViewProperties.SERVER_RESPONSE_CODE_98);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_99, pushTransactionViewProperties.SERVER_RESPONSE_CODE_99);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1001, pushTransactionViewProperties.SERVER_RESPONSE_CODE_1001);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1002, pushTransactionViewProperties.SERVER_RESPONSE_CODE_1002);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1012, pushTransactionViewProperties.SERVER_RESPONSE_CODE_1012);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1020, pushTransactionViewProperties.SERVER_RESPONSE_CODE_1020);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1021, pushTransactionViewProperties.SERVER_RESPONSE_CODE_1021);
            this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1022, pushTransactionViewProperties.SERVER_RESPONSE_CODE_1022);
        } else {
            Log.d(PushAuthenticationPreferences.TAG, "PushViewTransactionProperties null");
        }
    }

    /**
     * Set additional information for the push transaction response
     *
     * @param pushAuthenticationResponseAdditionalInfo additional information passed to the controller
     */
    public void setPushAuthenticationResponseAdditionalInfo(Map<String ,String > pushAuthenticationResponseAdditionalInfo){
        // Handed to the controller as is; this class keeps no copy and does not write it to the
        // store.
        this.pushAuthController.setPushAuthenticationResponseAdditionalInfo(pushAuthenticationResponseAdditionalInfo);
    }

    /**
     * Returns the {@link PushAuthController } used by this API
     *
     * @return {@link PushAuthController }
     */
    public PushAuthController getPushAuthController() {
        // Returns the same instance passed to the constructor, so callers can reach controller
        // methods this class does not wrap, sharing state with it.
        return pushAuthController;
    }
}
