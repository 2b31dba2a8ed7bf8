/*
 * Plain holder of four string fields and a list of AdditionalInfo entries, with no behavior.
 */
package net.teldalix.did.firebase_service.payload;

import java.util.List;

public class TransactionRequest {
    public String authorized;
    public String fingerprint;
    public String transactionId;
    public String authenticationFactor;
    public List<AdditionalInfo> additionalInfo;
}
