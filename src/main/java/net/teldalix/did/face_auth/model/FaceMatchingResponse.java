/*
 * Base of every face-match result type; it carries the TransactionInfo that the factory attaches
 * after deserialization. It leaves getResponse to subclasses, which may return a narrower
 * FaceResponse type.
 */
package net.teldalix.did.face_auth.model;

import net.teldalix.did.common.transaction.TransactionInfo;

public abstract class FaceMatchingResponse {

    private TransactionInfo transactionInfo;

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public abstract FaceResponse getResponse();

    public FaceMatchingResponse setTransactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
        return this;
    }

}
