// Stand-in for the QR side of the authentication server (the real server is not available here).
// On an AuthServer it makes the text of a QR transaction for a device (the envelope {k, m, s} of a
// PUSH_AUTHENTICATION business message, as a push carries it) and takes the signed answer at the
// transaction's respondTo URL.
package net.teldalix.did.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QrServer {

    /** A QR transaction's respondTo is this URL followed by its id. */
    public static final String TRANSACTION_PATH = AuthServer.BASE_PATH + "public/mobileServices/qr/transaction/";
    public static final String TRANSACTION_NOT_AVAILABLE = "1002";

    private final Gson gson = new Gson();
    private final AuthServer server;
    private final Map<String, QrTransaction> transactions = new HashMap<>();

    public QrServer(AuthServer server) {
        this.server = server;
        server.addHandler(TRANSACTION_PATH, this::handleAnswer);
    }

    /** A new transaction for the device; its text is what the QR code shows. */
    public synchronized QrTransaction newTransaction(DeviceRecord device, String title, String message) {
        String id = UUID.randomUUID().toString();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("id", id);
        metadata.addProperty("classifier", "PUSH_AUTHENTICATION");
        metadata.addProperty("respondTo", server.getUrl(TRANSACTION_PATH) + id);
        JsonObject text = new JsonObject();
        text.addProperty("title", title);
        text.addProperty("body", message);
        JsonObject payLoad = new JsonObject();
        payLoad.add("message", text);
        JsonObject businessMessage = new JsonObject();
        businessMessage.add("metadata", metadata);
        businessMessage.add("payLoad", payLoad);
        QrTransaction transaction = new QrTransaction(id, device, gson.toJson(server.seal(device, businessMessage.toString())));
        transactions.put(id, transaction);
        return transaction;
    }

    /** The transaction with the id, or null. */
    public synchronized QrTransaction getTransaction(String id) {
        return transactions.get(id);
    }

    /**
     * A QR transaction and what the device answered to it.
     */
    public static class QrTransaction {
        public final String id;
        public final DeviceRecord device;
        /** The QR code's text. */
        public final String text;
        /** Null until answered. */
        public volatile Boolean authorized;
        public final Map<String, String> additionalInfo = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        QrTransaction(String id, DeviceRecord device, String text) {
            this.id = id;
            this.device = device;
            this.text = text;
        }
    }

    private void handleAnswer(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring(TRANSACTION_PATH.length());
        AuthServer.Opened opened = server.open(AuthServer.readBody(exchange));
        AuthServer.respond(exchange, 200, "application/json", answer(id, opened).toString());
    }

    /**
     * Verified answers of the device the transaction was made for are kept; an unknown, foreign or
     * already answered transaction is not available.
     */
    private synchronized JsonObject answer(String id, AuthServer.Opened opened) {
        if (opened == null) {
            return AuthServer.answer(AuthServer.INVALID_DATA, "INVALID_DATA");
        }
        Answer answer;
        try {
            answer = gson.fromJson(opened.json, Answer.class);
        } catch (JsonParseException e) {
            answer = null;
        }
        if (answer == null || answer.transactionId == null || answer.authorized == null || answer.fingerprint == null) {
            return AuthServer.answer(AuthServer.PARAMETER_MISSING, "PARAMETER_MISSING");
        }
        QrTransaction transaction = transactions.get(id);
        if (transaction == null || transaction.device != opened.device || !id.equals(answer.transactionId)
                || transaction.authorized != null) {
            return AuthServer.answer(TRANSACTION_NOT_AVAILABLE, "TRANSACTION_NOT_AVAILABLE");
        }
        if (answer.additionalInfo != null) {
            for (KeyValue info : answer.additionalInfo) {
                transaction.additionalInfo.put(info.key, info.value);
            }
        }
        transaction.authorized = "true".equals(answer.authorized);
        return AuthServer.answer(AuthServer.SUCCESS, "SUCCESS_OPERATION");
    }

    /** The SDK's TransactionRequest. */
    private static class Answer {
        String authorized;
        String fingerprint;
        String transactionId;
        List<KeyValue> additionalInfo;
    }

    private static class KeyValue {
        String key;
        String value;
    }
}
