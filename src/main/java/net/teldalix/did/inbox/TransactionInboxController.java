/*
 * Builds the inbox URL for a transaction type and launches a TransactionInboxTask to fetch one
 * page. Each type reads its base URL from persistence, appends paging and date-range parameters,
 * and sets the authentication factor code passed to the task. When the base URL is missing, the
 * listener is failed with code 99 and the empty string stops the request.
 */
package net.teldalix.did.inbox;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.inbox.listener.TransactionInfoListener;
import net.teldalix.did.inbox.task.TransactionInboxTask;

public class TransactionInboxController {

    /**
     * Code passed to onResponseFail when a type's service URL is not configured.
     */
    private final String FAIL_RESPONSE = "99";
    private Context myContext;
    private final DeviceRecognition deviceRecognition;
    private final GeneralEncryptor encryptor;
    private final Persistence persistence;
    /**
     * Factor codes per type: 4 for alerts, 1 for push authentication, 20 for biometrics.
     */
    private final String PUSH_ALERT_AUTHENTICATOR_FACTOR = "4";
    private final String PUSH_AUTHENTICATION_AUTHENTICATOR_FACTOR = "1";
    private final String BIOMETRICS_AUTHENTICATOR_FACTOR = "20";
    /**
     * Mutable instance state that getFinalUrlToInboxService writes just before the task reads it.
     * It holds the factor from the most recent successful URL build.
     */
    private String authenticationFactor;

    public TransactionInboxController(Context myContext,
                                      Persistence persistence,
                                      GeneralEncryptor encryptor,
                                      DeviceRecognition deviceRecognition) {

        this.myContext = myContext;
        this.persistence = persistence;
        this.encryptor = encryptor;
        this.deviceRecognition = deviceRecognition;
    }

    public void getAllTransactionsByType(Account account,
                                         TransactionInfo.TransactionType transactionType,
                                         int pageNumber,
                                         TransactionInfoListener transactionInfoListener){

        // Has to run before the task is created, because it also sets authenticationFactor.
        String finalUrlToInboxService = getFinalUrlToInboxService(account, transactionType, pageNumber, transactionInfoListener);
        // Without a URL the listener has already been told; no request is made.
        if (finalUrlToInboxService.isEmpty()) {
            return;
        }
        GenericTask<String> inboxTransactionTask = new GenericTask<>(new TransactionInboxTask(myContext, authenticationFactor, account, finalUrlToInboxService, pageNumber, transactionType, transactionInfoListener, encryptor, deviceRecognition, persistence));
        inboxTransactionTask.execute();
    }

    private String getFinalUrlToInboxService(Account account, TransactionInfo.TransactionType transactionType, int pageNumber, TransactionInfoListener transactionInfoListener) {

        // Page size is fixed at 10. For example, page 2 gives
        // "?pageNumber=2&pageSize=10&registrationDateInitRange=<account.registrationDate>&registrationDateEndRange=<current
        // time in ms>".
        String inboxServiceUrl = "?pageNumber=" + pageNumber + "&pageSize=" + 10 + "&registrationDateInitRange=" + account.registrationDate + "&registrationDateEndRange=" + System.currentTimeMillis();

        // A null transactionType throws NullPointerException here. Any type not listed returns an
        // empty string without notifying the listener.
        switch (transactionType) {

            case PUSH_ALERT :
                // The empty default means setupTransactionInbox has not stored this URL.
                String pushAlertServiceUrl = persistence.get("push_inbox_url_alert", "");

                // On failure, authenticationFactor keeps whatever an earlier call left, but the
                // empty URL stops the request before it is used.
                if (pushAlertServiceUrl.isEmpty()) {
                    transactionInfoListener.onResponseFail(FAIL_RESPONSE);
                } else {
                    authenticationFactor = PUSH_ALERT_AUTHENTICATOR_FACTOR;
                    pushAlertServiceUrl += inboxServiceUrl;
                }

                return pushAlertServiceUrl;

            case PUSH_AUTHENTICATION :
                String pushAuthenticationServiceUrl = persistence.get("push_inbox_url_auth", "");

                if (pushAuthenticationServiceUrl.isEmpty()) {
                    transactionInfoListener.onResponseFail(FAIL_RESPONSE);
                } else {
                    pushAuthenticationServiceUrl += inboxServiceUrl;
                    authenticationFactor = PUSH_AUTHENTICATION_AUTHENTICATOR_FACTOR;
                }
                return pushAuthenticationServiceUrl;

            case BIOMETRICS :
                String biometricsServiceUrl = persistence.get("push_inbox_url_bio", "");

                if (biometricsServiceUrl.isEmpty()) {
                    transactionInfoListener.onResponseFail(FAIL_RESPONSE);
                } else {
                    biometricsServiceUrl += inboxServiceUrl;
                    authenticationFactor = BIOMETRICS_AUTHENTICATOR_FACTOR;
                }

                return biometricsServiceUrl;
        }

        return "";
    }
}
