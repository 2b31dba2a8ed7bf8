// Stand-in for the QR side of the authentication server (the real server is not available here).
// On a PushServer it makes the text of a QR transaction for a device: the envelope {k, m, s} of a
// push transaction that is not delivered. The device answers it at its respondTo URL as it answers
// a push transaction, and the PushServer keeps that answer.
package net.teldalix.did.stubs.server;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class QrServer {

    private final Gson gson = new Gson();
    private final PushServer push;

    public QrServer(PushServer push) {
        this.push = push;
    }

    /** A new transaction for the device; its text is what the QR code shows. */
    public QrTransaction newTransaction(DeviceRecord device, String title, String message) {
        PushServer.Sent sent = push.sendTransaction(device, title, message);
        Map<String, String> envelope = new HashMap<>(sent.data);
        envelope.remove("b");
        return new QrTransaction(sent, gson.toJson(envelope));
    }

    /**
     * A QR transaction: the push transaction that records the device's answer, and the QR code's text.
     */
    public static class QrTransaction {
        public final PushServer.Sent sent;
        public final String text;

        QrTransaction(PushServer.Sent sent, String text) {
            this.sent = sent;
            this.text = text;
        }
    }
}
