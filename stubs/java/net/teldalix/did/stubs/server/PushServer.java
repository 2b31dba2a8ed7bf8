// Stand-in for the push side of the authentication server (the real server is not available
// here). On an AuthServer it builds the push data maps (k, m, s, b) the SDK decrypts, keeps what it
// sent, takes the signed answers to transactions and the statuses of alerts at their respondTo
// URLs, and serves the inbox pages from what it sent. Its handlers are added with
// AuthServer.addHandler; push data can be built once the server is started (respondTo holds its
// port).
package net.teldalix.did.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer {

    /** A transaction's respondTo is this URL followed by its id; alerts likewise. */
    public static final String TRANSACTION_PATH = AuthServer.BASE_PATH + "public/mobileServices/push/transaction/";
    public static final String ALERT_PATH = AuthServer.BASE_PATH + "public/mobileServices/push/alert/";
    /** The inbox of a type is this URL followed by the type. */
    public static final String INBOX_PATH = AuthServer.BASE_PATH + "public/mobileServices/push/inbox/";
    public static final String INBOX_AUTH = "auth";
    public static final String INBOX_ALERT = "alert";
    public static final String INBOX_BIO = "bio";

    /** Metadata classifiers, as the SDK's parsers read them. */
    public static final String PUSH_AUTHENTICATION = "PUSH_AUTHENTICATION";
    public static final String PUSH_ALERT = "PUSH_ALERT";

    /** Response codes, as the SDK names them. */
    public static final String AUTH_FACTOR_NOT_ENABLED = "1001";
    public static final String TRANSACTION_NOT_AVAILABLE = "1002";
    public static final String NO_RECORDS = "1011";

    /** Transaction statuses, as the SDK's TransactionStatus codes. */
    public static final int PUSH_AUTHENTICATION_CONFIRMED = 1010;
    public static final int PUSH_AUTHENTICATION_PENDING = 1011;
    public static final int PUSH_AUTHENTICATION_DECLINED = 1012;
    public static final int PUSH_ALERT_SENT = 2010;
    public static final int PUSH_ALERT_ARRIVED = 2012;
    public static final int PUSH_ALERT_SEEN = 2013;
    public static final int PUSH_ALERT_APPROVED = 2014;
    public static final int BIOMETRIC_AUTHENTICATION_PENDING = 1020;

    /** The authentication factor each inbox type is asked with. */
    private static final Map<String, String> INBOX_FACTORS = new HashMap<>();

    static {
        INBOX_FACTORS.put(INBOX_AUTH, String.valueOf(AuthServer.PUSH_AUTHENTICATION_FACTOR));
        INBOX_FACTORS.put(INBOX_ALERT, String.valueOf(AuthServer.PUSH_ALERT_FACTOR));
        INBOX_FACTORS.put(INBOX_BIO, "20");
    }

    private final Gson gson = new Gson();
    private final AuthServer server;
    private final List<Sent> sent = new ArrayList<>();

    public PushServer(AuthServer server) {
        this.server = server;
        server.addHandler(TRANSACTION_PATH, this::handleTransactionAnswer);
        server.addHandler(ALERT_PATH, this::handleAlertStatus);
        server.addHandler(INBOX_PATH, this::handleInbox);
    }

    /** The URL to give the SDK's setupTransactionInbox for a type (INBOX_AUTH, INBOX_ALERT, INBOX_BIO). */
    public String getInboxUrl(String type) {
        return server.getUrl(INBOX_PATH) + type;
    }

    /** A push transaction (v6) for the device. */
    public Sent sendTransaction(DeviceRecord device, String title, String message) {
        return send(device, PUSH_AUTHENTICATION, title, message, null);
    }

    /** A push alert (v6) for the device. */
    public Sent sendAlert(DeviceRecord device, String title, String message) {
        return send(device, PUSH_ALERT, title, message, null);
    }

    /**
     * A push of the classifier for the device. The members of extraMetadata (may be null) are added
     * to the metadata: "gestures" and "channel" together make it a v7 push, "config" ({"url"}) is
     * what face pushes carry, "respondTo" replaces the transaction URL.
     */
    public synchronized Sent send(DeviceRecord device, String classifier, String title, String message,
                                  JsonObject extraMetadata) {
        String id = UUID.randomUUID().toString();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("id", id);
        metadata.addProperty("classifier", classifier);
        metadata.addProperty("respondTo", server.getUrl(PUSH_ALERT.equals(classifier) ? ALERT_PATH : TRANSACTION_PATH) + id);
        if (extraMetadata != null) {
            for (Map.Entry<String, JsonElement> member : extraMetadata.entrySet()) {
                metadata.add(member.getKey(), member.getValue());
            }
        }
        JsonObject text = new JsonObject();
        text.addProperty("title", title);
        text.addProperty("body", message);
        JsonObject payLoad = new JsonObject();
        payLoad.add("message", text);
        JsonObject businessMessage = new JsonObject();
        businessMessage.add("metadata", metadata);
        businessMessage.add("payLoad", payLoad);

        int status = PUSH_AUTHENTICATION.equals(classifier) ? PUSH_AUTHENTICATION_PENDING
                : PUSH_ALERT.equals(classifier) ? PUSH_ALERT_SENT : BIOMETRIC_AUTHENTICATION_PENDING;
        Sent push = new Sent(id, device, classifier, System.currentTimeMillis(), status,
                server.seal(device, businessMessage.toString()));
        sent.add(push);
        push.data.put("b", String.valueOf(openCount(device)));
        return push;
    }

    /** What was sent with the id, or null. */
    public synchronized Sent getSent(String id) {
        for (Sent push : sent) {
            if (push.id.equals(id)) {
                return push;
            }
        }
        return null;
    }

    /** The badge: the device's transactions not answered and alerts not seen yet. */
    private int openCount(DeviceRecord device) {
        int count = 0;
        for (Sent push : sent) {
            if (push.device == device && (push.status == PUSH_AUTHENTICATION_PENDING || push.status == PUSH_ALERT_SENT
                    || push.status == PUSH_ALERT_ARRIVED || push.status == BIOMETRIC_AUTHENTICATION_PENDING)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A push sent and what the device answered to it.
     */
    public static class Sent {
        public final String id;
        public final DeviceRecord device;
        public final String classifier;
        public final long date;
        /** k, m, s and b: the data map to hand to the Firebase stand-in. */
        public final Map<String, String> data;
        /** A TransactionStatus code; answers and alert statuses move it on. */
        public volatile int status;
        /** A transaction's answer: null until answered. */
        public volatile Boolean authorized;
        /** The additional information sent with a transaction's answer. */
        public final Map<String, String> additionalInfo = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        /** An alert's statuses (ARRIVED, SEEN, APPROVED) in the order they came. */
        public final List<String> alertStatuses = Collections.synchronizedList(new ArrayList<String>());

        Sent(String id, DeviceRecord device, String classifier, long date, int status, Map<String, String> data) {
            this.id = id;
            this.device = device;
            this.classifier = classifier;
            this.date = date;
            this.status = status;
            this.data = data;
        }
    }

    private void handleTransactionAnswer(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring(TRANSACTION_PATH.length());
        AuthServer.Opened opened = server.open(AuthServer.readBody(exchange));
        AuthServer.respond(exchange, 200, "application/json", answerTransaction(id, opened).toString());
    }

    /**
     * Verified answers of the device the transaction was sent to are kept; an unknown, foreign or
     * already answered transaction is not available.
     */
    private synchronized JsonObject answerTransaction(String id, AuthServer.Opened opened) {
        if (opened == null) {
            return AuthServer.answer(AuthServer.INVALID_DATA, "INVALID_DATA");
        }
        TransactionAnswer answer = parse(opened.json, TransactionAnswer.class);
        if (answer == null || answer.transactionId == null || answer.authorized == null || answer.fingerprint == null) {
            return AuthServer.answer(AuthServer.PARAMETER_MISSING, "PARAMETER_MISSING");
        }
        Sent transaction = getSent(id);
        if (transaction == null || !PUSH_AUTHENTICATION.equals(transaction.classifier) || transaction.device != opened.device
                || !id.equals(answer.transactionId) || transaction.authorized != null) {
            return AuthServer.answer(TRANSACTION_NOT_AVAILABLE, "TRANSACTION_NOT_AVAILABLE");
        }
        if (!String.valueOf(AuthServer.PUSH_AUTHENTICATION_FACTOR).equals(answer.authenticationFactor)) {
            return AuthServer.answer(AUTH_FACTOR_NOT_ENABLED, "AUTH_FACTOR_NOT_ENABLED");
        }
        if (answer.additionalInfo != null) {
            for (KeyValue info : answer.additionalInfo) {
                transaction.additionalInfo.put(info.key, info.value);
            }
        }
        transaction.authorized = "true".equals(answer.authorized);
        transaction.status = transaction.authorized ? PUSH_AUTHENTICATION_CONFIRMED : PUSH_AUTHENTICATION_DECLINED;
        return AuthServer.answer(AuthServer.SUCCESS, "SUCCESS_OPERATION");
    }

    private void handleAlertStatus(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring(ALERT_PATH.length());
        AuthServer.Opened opened = server.open(AuthServer.readBody(exchange));
        AuthServer.respond(exchange, 200, "application/json", alertStatus(id, opened).toString());
    }

    private synchronized JsonObject alertStatus(String id, AuthServer.Opened opened) {
        if (opened == null) {
            return AuthServer.answer(AuthServer.INVALID_DATA, "INVALID_DATA");
        }
        AlertStatus status = parse(opened.json, AlertStatus.class);
        if (status == null || status.alertMsgId == null || status.status == null || status.fingerprint == null) {
            return AuthServer.answer(AuthServer.PARAMETER_MISSING, "PARAMETER_MISSING");
        }
        Sent alert = getSent(id);
        if (alert == null || !PUSH_ALERT.equals(alert.classifier) || alert.device != opened.device || !id.equals(status.alertMsgId)) {
            return AuthServer.answer(TRANSACTION_NOT_AVAILABLE, "TRANSACTION_NOT_AVAILABLE");
        }
        int code;
        switch (status.status) {
            case "ARRIVED":
                code = PUSH_ALERT_ARRIVED;
                break;
            case "SEEN":
                code = PUSH_ALERT_SEEN;
                break;
            case "APPROVED":
                code = PUSH_ALERT_APPROVED;
                break;
            default:
                return AuthServer.answer(AuthServer.INVALID_DATA, "INVALID_DATA");
        }
        alert.alertStatuses.add(status.status);
        // The statuses are sent from separate tasks; a late ARRIVED does not undo SEEN.
        alert.status = Math.max(alert.status, code);
        return AuthServer.answer(AuthServer.SUCCESS, "SUCCESS_OPERATION");
    }

    /**
     * Unknown type: 404; not signed by a registered device: 422; page, page size or the type's
     * factor missing: 400 (the SDK reports these as 99, 96 and 98). Otherwise the page of what was
     * sent to the device, newest first; past the last page the code is NO_RECORDS.
     */
    private void handleInbox(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring(INBOX_PATH.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        AuthServer.Opened opened = server.open(AuthServer.readBody(exchange));
        InboxRequest request = opened == null ? null : parse(opened.json, InboxRequest.class);
        int page = positive(query.get("pageNumber"));
        int size = positive(query.get("pageSize"));
        if (!INBOX_FACTORS.containsKey(type)) {
            AuthServer.respond(exchange, 404, "application/json", "");
        } else if (opened == null) {
            AuthServer.respond(exchange, 422, "application/json", "");
        } else if (request == null || page == 0 || size == 0 || !INBOX_FACTORS.get(type).equals(request.authenticationFactor)) {
            AuthServer.respond(exchange, 400, "application/json", "");
        } else {
            AuthServer.respond(exchange, 200, "application/json", inboxPage(opened.device, type, page, size));
        }
    }

    /**
     * {"m": "<{response, registries, pagination} as a string>"}; each registry carries the k, m and
     * s of the push and its status.
     */
    private synchronized String inboxPage(DeviceRecord device, String type, int page, int size) {
        List<Sent> records = new ArrayList<>();
        for (int i = sent.size() - 1; i >= 0; i--) {
            Sent push = sent.get(i);
            if (push.device == device && isOfType(push.classifier, type)) {
                records.add(push);
            }
        }
        int totalPages = (records.size() + size - 1) / size;
        JsonObject payload;
        if (page > totalPages) {
            payload = AuthServer.answer(NO_RECORDS, "NO_RECORDS");
        } else {
            payload = AuthServer.answer(AuthServer.SUCCESS, "SUCCESS_OPERATION");
            JsonArray registries = new JsonArray();
            for (Sent push : records.subList((page - 1) * size, Math.min(page * size, records.size()))) {
                JsonObject registry = new JsonObject();
                registry.addProperty("status", push.status);
                registry.addProperty("registrationDate", push.date);
                registry.addProperty("k", push.data.get("k"));
                registry.addProperty("m", push.data.get("m"));
                registry.addProperty("s", push.data.get("s"));
                registries.add(registry);
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("totalPages", totalPages);
            pagination.addProperty("totalRecords", records.size());
            payload.add("registries", registries);
            payload.add("pagination", pagination);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("m", payload.toString());
        return reply.toString();
    }

    private static boolean isOfType(String classifier, String type) {
        switch (type) {
            case INBOX_AUTH:
                return PUSH_AUTHENTICATION.equals(classifier);
            case INBOX_ALERT:
                return PUSH_ALERT.equals(classifier);
            default:
                return classifier.endsWith("_AUTHENTICATION_REQUEST");
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        }
        return query;
    }

    /** The number, or 0 when it is missing or not a positive number. */
    private static int positive(String number) {
        try {
            return Math.max(Integer.parseInt(number), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private <T> T parse(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The SDK's TransactionRequest. */
    private static class TransactionAnswer {
        String authorized;
        String fingerprint;
        String transactionId;
        String authenticationFactor;
        List<KeyValue> additionalInfo;
    }

    private static class KeyValue {
        String key;
        String value;
    }

    /** The SDK's PushAlert. */
    private static class AlertStatus {
        String alertMsgId;
        String status;
        String fingerprint;
    }

    /** The SDK's PayLoadInbox. */
    private static class InboxRequest {
        String authenticationFactor;
    }
}
