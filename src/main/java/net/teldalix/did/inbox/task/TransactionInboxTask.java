/*
 * Fetches one page of an account's transaction inbox and turns the reply into TransactionInfo
 * objects for a listener. connectionRequest builds a JSON payload and signs it with the device
 * private key. It then AES-encrypts the payload, RSA-encrypts the AES key for the DID public key
 * and posts the result. validateServerResponse takes the returned string and sorts bare status
 * strings from JSON replies. On success it opens each entry by decrypting its key and content and
 * checking its signature. Both halves read the same key files, found under an account id built
 * from the account's organization name and registration date.
 */
package net.teldalix.did.inbox.task;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import net.teldalix.did.application.exceptions.DecryptionException;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.encryptor.legacy.api.RsaException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.inbox.listener.TransactionInfoListener;
import net.teldalix.did.inbox.payload.BusinessResponseInbox;
import net.teldalix.did.inbox.payload.PayLoadInbox;
import net.teldalix.did.inbox.payload.PayloadResponse;
import net.teldalix.did.inbox.payload.PushRegistry;

public class TransactionInboxTask implements IGenericTask<String> {

    /**
     * A whole-body reply meaning there are no records; it is handled like response code 1011.
     */
    private static final String NOT_FOUND = "NOT_FOUND";
    /**
     * Code passed to onResponseFail when a page after the first comes back without records.
     */
    private static final String FAIL_RESPONSE = "1011";
    private static final String FAIL_RESPONSE_99 = "99";
    private static final String FAIL_RESPONSE_98 = "98";
    private static final String FAIL_RESPONSE_96 = "96";
    private static final String SUCCESS_RESPONSE_1020 = "1020";
    private static final String SUCCESS_RESPONSE_1011 = "1011";
    /**
     * The id is the organization name and the registration date joined by a dash, so organization
     * "org" with date 42 gives "org-42".
     */
    private static final String ACCOUNT_ID_FORMAT = "%s-%s";

    private Context context;
    private final Persistence persistence;
    private ConnectionHelper connectionHelper;
    private TransactionInfoListener transactionInfoListener;
    private final GeneralEncryptor encryptor;
    private String serverUrl;
    /**
     * Page number starting at 1; an empty reply counts as success only on page 1.
     */
    private int page;
    /**
     * Stamped on every decoded entry; BIOMETRICS also enables the classifier mapping.
     */
    private TransactionInfo.TransactionType transactionType;
    private Account account;
    private String finalAuthenticationFactor;
    private final DeviceRecognition deviceRecognition;

    /**
     * Only stores its collaborators and builds its own ConnectionHelper from the context; nothing
     * is sent until connectionRequest runs.
     */
    public TransactionInboxTask(Context context, String finalAuthenticationFactor, Account account, String serverUrl, int page, TransactionInfo.TransactionType transactionType, TransactionInfoListener transactionInfoListener, GeneralEncryptor generalEncryptor, DeviceRecognition deviceRecognition, Persistence persistence) {

        this.context = context;
        this.connectionHelper = new ConnectionHelper(context);

        this.finalAuthenticationFactor = finalAuthenticationFactor;
        this.serverUrl = serverUrl;
        this.page = page;
        this.transactionInfoListener = transactionInfoListener;
        this.transactionType = transactionType;
        this.account = account;
        this.encryptor = generalEncryptor;
        this.deviceRecognition = deviceRecognition;
        this.persistence = persistence;

    }

    /**
     * Sends the push inbox request to the server when a client name is stored.
     * The payload holds the device fingerprint and the authentication factor; it is
     * signed with the device private key, AES-encrypted, and the AES key is encrypted
     * with the DID public key.
     *
     * @return serverResponse: The server Response String, or null if no client name is stored
     */
    @Override
    public String connectionRequest() {
        String serverResponse = null;

        // A fresh AES key is drawn on every call, so each request body is encrypted under its own
        // key.
        String aesKey = encryptor.generateRandomAESkey();

        String clientName = persistence.get("push_transaction_client_name", null);

        // With no stored client name nothing is sent and null is returned; validateServerResponse
        // reports a null reply as failure "99".
        if (clientName != null) {
            String accountID = String.format(ACCOUNT_ID_FORMAT, account.organizationName, account.registrationDate);
            RSAPublicKey pblDIDKey = encryptor.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
            RSAPrivateKey prvDeviceKey = encryptor.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

            BusinessRequest businessRequest = new BusinessRequest();

            PayLoadInbox payLoadInbox = new PayLoadInbox();
            // The fingerprint is computed for the same account id that selects the key files.
            payLoadInbox.fingerprint = SdkInjector.getSdkInjector(context).buildDeviceRecognition().getDeviceFingerprintForServiceRequest(accountID);
            payLoadInbox.externalIdentifier = "";
            payLoadInbox.authenticationFactor = finalAuthenticationFactor;

            businessRequest.m = new Gson().toJson(payLoadInbox);

            // Signing has to come before the next line, which overwrites m with ciphertext; the
            // signature therefore covers the plaintext JSON.
            businessRequest.s = encryptor.rsaSigning(businessRequest.m, prvDeviceKey);
            businessRequest.m = encryptor.encryptAESData(businessRequest.m, aesKey);
            // The AES key is sent RSA-encrypted with the DID public key, so the body can only be
            // opened with the matching private key.
            businessRequest.k = encryptor.rsaEncrypt(aesKey, pblDIDKey);

            serverResponse = connectionHelper.makeServiceCall(new Gson().toJson(businessRequest), serverUrl);
        }
        return serverResponse;
    }

    /**
     * Validates the server response: known error codes and empty or null responses
     * are reported as failures, anything else is parsed as the push inbox response.
     *
     * @param serverResponse: a String, the Server response.
     */
    @Override
    public void validateServerResponse(String serverResponse) {

        // Every path below reports through the listener; the catch clauses map exceptions thrown
        // while parsing or decrypting to failure "99".
        try {
            List<TransactionInfo> lstTransactions = new ArrayList<>();
            int totalNumberOfPages = 0;
            int totalRecords = 0;

            // A null reply makes this switch throw NullPointerException, which the first catch
            // clause turns into failure "99".
            switch (serverResponse) {
                case NOT_FOUND:
                    // Example: NOT_FOUND on page 1 gives an empty list with 0 pages and 0 records;
                    // NOT_FOUND on page 3 gives failure "1011".
                    if (page == 1) {
                        transactionInfoListener.onResponseSuccessful(lstTransactions, totalNumberOfPages, totalRecords);
                    } else {
                        transactionInfoListener.onResponseFail(FAIL_RESPONSE);
                    }
                    break;
                // Bare codes 99, 98 and 96 are passed to the listener unchanged.
                case FAIL_RESPONSE_99:
                    transactionInfoListener.onResponseFail(serverResponse);
                    break;
                case FAIL_RESPONSE_98:
                    transactionInfoListener.onResponseFail(serverResponse);
                    break;
                case FAIL_RESPONSE_96:
                    transactionInfoListener.onResponseFail(serverResponse);
                    break;
                // An empty body is reported with the empty string as its failure code.
                case "":
                    LogUtils.logWarningWithPriority(this.getClass().getSimpleName(), "validateServerResponse", "empty serverResponse", LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
                    transactionInfoListener.onResponseFail(serverResponse);
                    break;
                // Any other string is treated as a JSON reply.
                default:
                    processPushInboxServerResponse(serverResponse, lstTransactions, totalRecords, totalNumberOfPages);
            }

        } catch (NullPointerException e) {
            // This also catches a missing field met while parsing, such as an absent response or
            // pagination object, so both cases become failure "99".
            LogUtils.logWarningWithPriority(this.getClass().getSimpleName(), "validateServerResponse", "null serverResponse", LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
            transactionInfoListener.onResponseFail(FAIL_RESPONSE_99);
        } catch (JsonSyntaxException e) {
            // A response that is not valid JSON is reported as a generic failure
            transactionInfoListener.onResponseFail(FAIL_RESPONSE_99);
        } catch (DecryptionException e) {
            // Raised by getDecryptKey when an entry's AES key cannot be RSA-decrypted; the whole
            // page then fails with "99".
            transactionInfoListener.onResponseFail(FAIL_RESPONSE_99);
        }
    }

    /**
     * Parses the outer reply, then its inner m as PayloadResponse, and selects success, empty page
     * or failure from the inner response code.
     */
    private void processPushInboxServerResponse(String serverResponse, List<TransactionInfo> lstTransactions, int totalRecords, int totalNumberOfPages) {

        String accountID = String.format(ACCOUNT_ID_FORMAT, account.organizationName, account.registrationDate);
        RSAPrivateKey prvDeviceKey = encryptor.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
        RSAPublicKey pblDIDKey = encryptor.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");

        Gson gson = new Gson();

        // Gson returns null for input that holds only whitespace, and that case is reported as
        // failure "99" further down.
        BusinessResponseInbox businessResponseInbox = gson.fromJson(serverResponse, BusinessResponseInbox.class);

        if (businessResponseInbox != null) {
            // The inner m is parsed straight as JSON with no decryption; only each registry's own
            // content is encrypted.
            PayloadResponse payloadResponse = gson.fromJson(businessResponseInbox.m, PayloadResponse.class);
            if (SUCCESS_RESPONSE_1020.equals(payloadResponse.response.responseCodeType)) {
                // The totals come from the pagination block; for example, totalPages 4 and
                // totalRecords 37 are passed on as 4 and 37.
                totalNumberOfPages = payloadResponse.pagination.totalPages;
                totalRecords = payloadResponse.pagination.totalRecords;

                // Fills lstTransactions in place before the listener receives it.
                createTransactionInfoListFromPayloadResponse(lstTransactions, prvDeviceKey, pblDIDKey, payloadResponse);

                transactionInfoListener.onResponseSuccessful(lstTransactions, totalNumberOfPages, totalRecords);
            } else {
                // Code 1011 follows the same page-1 rule as NOT_FOUND.
                if (SUCCESS_RESPONSE_1011.equals(payloadResponse.response.responseCodeType)) {
                    if (page == 1) {
                        transactionInfoListener.onResponseSuccessful(lstTransactions, totalNumberOfPages, totalRecords);
                    } else {
                        transactionInfoListener.onResponseFail(FAIL_RESPONSE);
                    }
                } else {
                    // Any other code is passed on as the failure description.
                    transactionInfoListener.onResponseFail(payloadResponse.response.responseCodeType);
                }
            }
        } else {
            transactionInfoListener.onResponseFail(FAIL_RESPONSE_99);
        }
    }

    /**
     * Decodes each registry in server order and appends one TransactionInfo per entry that passes
     * the checks. The list can therefore be shorter than the registries and than
     * pagination.totalRecords.
     */
    private void createTransactionInfoListFromPayloadResponse(List<TransactionInfo> lstTransactions, RSAPrivateKey prvDeviceKey, RSAPublicKey pblDIDKey, PayloadResponse payloadResponse) {
        for (PushRegistry pushRegistry : payloadResponse.registries) {
            TransactionInfo transactionInfo = new TransactionInfo();

            // An entry that lacks its content or its key is skipped without any report.
            if (pushRegistry.m != null && pushRegistry.k != null) {
                // The entry's AES key is recovered with the device private key; a failure here
                // throws and abandons the rest of the page.
                String decryptKey = getDecryptKey(prvDeviceKey, pushRegistry);

                String metaDataString = encryptor.decryptAESData(pushRegistry.m, decryptKey);

                // An entry whose signature the DID key does not verify is left out, as a push is.
                if (!encryptor.rsaValidateSigning(pushRegistry.s, metaDataString, pblDIDKey)) {
                    continue;
                }

                // The decrypted plaintext is the same BusinessMessage JSON that a push delivers; a
                // missing payLoad or metadata throws NullPointerException, reported as "99".
                BusinessMessage businessMessage = new Gson().fromJson(metaDataString, BusinessMessage.class);

                transactionInfo.subject = businessMessage.payLoad.message.title;
                transactionInfo.message = businessMessage.payLoad.message.body;
                transactionInfo.transactionID = businessMessage.metadata.id;
                transactionInfo.urlToResponse = businessMessage.metadata.respondTo;
                // The timestamp is taken from the registry's registrationDate, not from the
                // message.
                transactionInfo.timeStamp = pushRegistry.registrationDate;
                transactionInfo.account = account;
                transactionInfo.type = this.transactionType;
                transactionInfo.gestures = businessMessage.metadata.gestures;
                transactionInfo.channel = businessMessage.metadata.channel;

                if (transactionType == TransactionInfo.TransactionType.BIOMETRICS) {
                    // A classifier other than these three leaves biometricTransactionType
                    // unassigned here; a null classifier throws NullPointerException.
                    switch (businessMessage.metadata.classifier) {
                        case "VOICE_AUTHENTICATION_REQUEST":
                            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.VOICE_AUTHENTICATION;
                            break;
                        case "FACE_AUTHENTICATION_REQUEST":
                            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.FACE_AUTENTICATION;
                            break;
                        case "FACE_LIVENESS_AUTHENTICATION_REQUEST":
                            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.FACE_LIVENESS_AUTENTICATION;
                            break;
                    }
                } else {
                    transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.NONE;
                }

                // The registry's numeric status is mapped through
                // TransactionInfo.TransactionStatus.getDIDStatus.
                transactionInfo.status = TransactionInfo.TransactionStatus.getDIDStatus(pushRegistry.status);
                lstTransactions.add(transactionInfo);
            }
        }
    }

    /**
     * Rewraps the checked RsaException as the unchecked DecryptionException, which
     * validateServerResponse catches and reports as "99".
     */
    private String getDecryptKey(RSAPrivateKey prvDeviceKey, PushRegistry pushRegistry) {
        try {
            return encryptor.rsaDecrypt(pushRegistry.k, prvDeviceKey);
        } catch (RsaException e) {
            throw new DecryptionException(e.getMessage());
        }
    }
}
