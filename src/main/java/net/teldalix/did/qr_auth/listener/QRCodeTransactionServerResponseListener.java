package net.teldalix.did.qr_auth.listener;

/***
 * This interface provide the way to get the server response
 */
public interface QRCodeTransactionServerResponseListener {
    /**
     * The server response arrives as a raw string.
     */
    void onQRCodeTransactionResponse(String response);
}
