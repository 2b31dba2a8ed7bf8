package net.teldalix.did.qr_auth.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Listener notified when a QR Code transaction is scanned
 */
public interface QRCodeScanTransactionListener {

    /**
     * Receives the transaction details obtained from a scanned code.
     */
    void onScanQRCodeTransaction(TransactionInfo didTransactionInfo);
}
