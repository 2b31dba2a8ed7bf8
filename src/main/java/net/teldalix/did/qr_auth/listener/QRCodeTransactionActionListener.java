package net.teldalix.did.qr_auth.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Listener notified when a QR Code transaction is confirmed or declined
 */

public interface QRCodeTransactionActionListener {

    /**
     * One callback per outcome: confirm here, decline below.
     */
    void onConfirmQRCodeTransaction(TransactionInfo transactionInfo);

    void onDeclineQRCodeTransaction(TransactionInfo transactionInfo);
}
