// Stand-in for the face side of the authentication server (the real server is not available here).
// On an AuthServer and its PushServer it sends face enrollment and face authentication pushes,
// answers the face configuration request, stores the template of an enrollment upload and judges
// an authentication upload plainly: matched when its template equals the enrolled one, not matched
// otherwise, and blocked after MAX_ATTEMPTS misses in a row. Its handlers are added with
// AuthServer.addHandler.
package net.teldalix.did.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FaceServer {

    /** The config URL of a face push is this path with "?token=" and the server's config token. */
    public static final String CONFIG_PATH = AuthServer.BASE_PATH + "public/mobileServices/face/config";
    /** The respondTo of face enrollment and face authentication pushes. */
    public static final String ENROLLMENT_PATH = AuthServer.BASE_PATH + "public/mobileServices/face/enrollment";
    public static final String AUTHENTICATION_PATH = AuthServer.BASE_PATH + "public/mobileServices/face/authentication";

    /** Metadata classifiers, as the SDK's parsers read them. */
    public static final String FACE_ENROLLMENT_REQUEST = "FACE_ENROLLMENT_REQUEST";
    public static final String FACE_AUTHENTICATION_REQUEST = "FACE_AUTHENTICATION_REQUEST";

    /** Answer codes, as the SDK's face responses name them. */
    public static final String FACE_NOT_MATCHED = "1010";
    public static final String USER_BLOCKED_BY_THE_SYSTEM = "1021";
    /** The TransactionStatus of a face push whose upload the server accepted. */
    public static final int BIOMETRIC_AUTHENTICATION_SUCCESS = 1028;

    /** Misses in a row that block the device's face authentication. */
    public static final int MAX_ATTEMPTS = 3;

    /** The gestures and time (seconds) of the configuration; v7 pushes name their own gestures. */
    private static final String[] CONFIG_GESTURES = {"NEUTRAL", "SMILE"};
    private static final int CHALLENGE_DURATION = 10;

    private final Gson gson = new Gson();
    private final AuthServer server;
    private final PushServer pushServer;
    private final String configToken = UUID.randomUUID().toString();
    private final Map<DeviceRecord, String> enrolledTemplates = new HashMap<>();
    private final Map<DeviceRecord, Integer> misses = new HashMap<>();

    public FaceServer(AuthServer server, PushServer pushServer) {
        this.server = server;
        this.pushServer = pushServer;
        server.addHandler(CONFIG_PATH, this::handleConfig);
        server.addHandler(ENROLLMENT_PATH, this::handleEnrollment);
        server.addHandler(AUTHENTICATION_PATH, this::handleAuthentication);
    }

    /**
     * A face push (classifier FACE_ENROLLMENT_REQUEST or FACE_AUTHENTICATION_REQUEST) for the
     * device; its data map is in the result. Gestures (GestureType ids) and channel make it a v7
     * push; both null give a v6 push.
     */
    public PushServer.Sent send(DeviceRecord device, String classifier, String title, String message, int[] gestures, String channel) {
        JsonObject config = new JsonObject();
        config.addProperty("url", server.getUrl(CONFIG_PATH) + "?token=" + configToken);
        JsonObject metadata = new JsonObject();
        metadata.add("config", config);
        metadata.addProperty("respondTo", server.getUrl(FACE_ENROLLMENT_REQUEST.equals(classifier) ? ENROLLMENT_PATH : AUTHENTICATION_PATH));
        if (gestures != null) {
            metadata.add("gestures", gson.toJsonTree(gestures));
        }
        if (channel != null) {
            metadata.addProperty("channel", channel);
        }
        return pushServer.send(device, classifier, title, message, metadata);
    }

    /**
     * Makes the template the device's enrolled face and clears its misses.
     */
    public synchronized void enroll(DeviceRecord device, String template) {
        enrolledTemplates.put(device, template);
        misses.remove(device);
    }

    /** The device's enrolled template, or null. */
    public synchronized String getEnrolledTemplate(DeviceRecord device) {
        return enrolledTemplates.get(device);
    }

    /**
     * A configuration request signed by a registered device, to a URL with the config token, gets
     * {"response", "factors": {"face": {"enrollment", "authentication"}}}; a wrong token gets 403.
     */
    private void handleConfig(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        AuthServer.Opened opened = server.open(AuthServer.readBody(exchange));
        if (query == null || !query.equals("token=" + configToken)) {
            AuthServer.respond(exchange, 403, "application/json", "");
            return;
        }
        JsonObject answer;
        if (opened == null) {
            answer = AuthServer.answer(AuthServer.INVALID_DATA, "INVALID_DATA");
        } else {
            JsonObject face = new JsonObject();
            face.add("enrollment", flowConfig());
            face.add("authentication", flowConfig());
            JsonObject factors = new JsonObject();
            factors.add("face", face);
            answer = AuthServer.answer(AuthServer.SUCCESS, "SUCCESS_OPERATION");
            answer.add("factors", factors);
        }
        AuthServer.respond(exchange, 200, "application/json", answer.toString());
    }

    private static JsonObject flowConfig() {
        JsonArray gestures = new JsonArray();
        for (String gestureType : CONFIG_GESTURES) {
            JsonObject gesture = new JsonObject();
            gesture.addProperty("selfieGestureType", gestureType);
            gestures.add(gesture);
        }
        JsonObject blink = new JsonObject();
        blink.addProperty("enabled", false);
        JsonObject config = new JsonObject();
        config.add("gestures", gestures);
        config.addProperty("challengeDuration", CHALLENGE_DURATION);
        config.add("blink", blink);
        return config;
    }

    /**
     * Answers in plain JSON, as the SDK reads enrollment answers.
     */
    private void handleEnrollment(HttpExchange exchange) throws IOException {
        AuthServer.respond(exchange, 200, "application/json", enrollment(upload(exchange)).toString());
    }

    private synchronized JsonObject enrollment(Upload upload) {
        JsonObject refused = check(upload, FACE_ENROLLMENT_REQUEST);
        if (refused != null) {
            return refused;
        }
        enroll(upload.device, upload.template);
        upload.push.status = BIOMETRIC_AUTHENTICATION_SUCCESS;
        return AuthServer.answer(AuthServer.SUCCESS, "SUCCESS_OPERATION");
    }

    /**
     * Answers in an envelope sealed for the device, as the SDK decrypts authentication answers.
     * An unreadable upload, whose device is unknown, gets a plain answer.
     */
    private void handleAuthentication(HttpExchange exchange) throws IOException {
        Upload upload = upload(exchange);
        String answer = authentication(upload).toString();
        if (upload != null) {
            answer = gson.toJson(server.seal(upload.device, answer));
        }
        AuthServer.respond(exchange, 200, "application/json", answer);
    }

    private synchronized JsonObject authentication(Upload upload) {
        JsonObject refused = check(upload, FACE_AUTHENTICATION_REQUEST);
        if (refused != null) {
            return refused;
        }
        String enrolled = enrolledTemplates.get(upload.device);
        if (enrolled == null) {
            return AuthServer.answer(PushServer.AUTH_FACTOR_NOT_ENABLED, "AUTH_FACTOR_NOT_ENABLED");
        }
        int missed = misses.containsKey(upload.device) ? misses.get(upload.device) : 0;
        if (missed >= MAX_ATTEMPTS) {
            return blocked(null);
        }
        boolean match = enrolled.equals(upload.template);
        missed = match ? 0 : missed + 1;
        misses.put(upload.device, missed);

        JsonObject authenticationInfo = new JsonObject();
        authenticationInfo.addProperty("similarity", match ? 1.0 : 0.0);
        authenticationInfo.addProperty("match", match);
        if (missed >= MAX_ATTEMPTS) {
            return blocked(authenticationInfo);
        }
        JsonObject answer = match ? AuthServer.answer(AuthServer.SUCCESS, "FACE_MATCHED")
                : AuthServer.answer(FACE_NOT_MATCHED, "FACE_NOT_MATCHED");
        answer.getAsJsonObject("response").addProperty("attempts", MAX_ATTEMPTS - missed);
        answer.add("authenticationInfo", authenticationInfo);
        if (match) {
            upload.push.status = BIOMETRIC_AUTHENTICATION_SUCCESS;
        }
        return answer;
    }

    /**
     * authenticationInfo is given on the miss that blocks, and left out once blocked.
     */
    private static JsonObject blocked(JsonObject authenticationInfo) {
        JsonObject globalLock = new JsonObject();
        globalLock.addProperty("code", Integer.parseInt(USER_BLOCKED_BY_THE_SYSTEM));
        globalLock.addProperty("description", "USER_BLOCKED_BY_THE_SYSTEM");
        globalLock.addProperty("generationDate", System.currentTimeMillis());
        JsonObject answer = AuthServer.answer(USER_BLOCKED_BY_THE_SYSTEM, "USER_BLOCKED_BY_THE_SYSTEM");
        if (authenticationInfo != null) {
            answer.add("authenticationInfo", authenticationInfo);
        }
        answer.add("globalLock", globalLock);
        return answer;
    }

    /**
     * Null when the upload is of a face push of the classifier sent to its device; otherwise the
     * answer refusing it.
     */
    private static JsonObject check(Upload upload, String classifier) {
        if (upload == null) {
            return AuthServer.answer(AuthServer.INVALID_DATA, "INVALID_DATA");
        }
        if (upload.template == null) {
            return AuthServer.answer(AuthServer.PARAMETER_MISSING, "PARAMETER_MISSING");
        }
        if (upload.push == null || !classifier.equals(upload.push.classifier) || upload.push.device != upload.device) {
            return AuthServer.answer(PushServer.TRANSACTION_NOT_AVAILABLE, "TRANSACTION_NOT_AVAILABLE");
        }
        return null;
    }

    /**
     * What a face upload carries once opened.
     */
    private static class Upload {
        DeviceRecord device;
        PushServer.Sent push;
        String template;
    }

    /**
     * Opens the SDK's face upload: the multipart field JSON_MESSAGE holds {k, m, s} (k the AES key
     * for the server's RSA key, m the request JSON), the FACETEMPLATES file the face JSON
     * AES-encrypted with the same key, and s a registered device's signature of the JSON followed
     * by the face JSON. Null when it can't be opened or no device signed it.
     */
    private Upload upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        Sealed sealed = parse(parts.containsKey("JSON_MESSAGE")
                ? new String(parts.get("JSON_MESSAGE"), StandardCharsets.UTF_8) : null, Sealed.class);
        String aesKey = sealed == null || sealed.k == null ? null : Envelope.rsaDecrypt(sealed.k, server.getRsaKeyPair().getPrivate());
        String json = aesKey == null || sealed.m == null ? null : Envelope.aesDecrypt(sealed.m, aesKey);
        byte[] face = json == null || !parts.containsKey("FACETEMPLATES") ? null : aesDecrypt(parts.get("FACETEMPLATES"), aesKey);
        if (face == null) {
            return null;
        }
        byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);
        byte[] signed = new byte[jsonBytes.length + face.length];
        System.arraycopy(jsonBytes, 0, signed, 0, jsonBytes.length);
        System.arraycopy(face, 0, signed, jsonBytes.length, face.length);
        for (DeviceRecord device : server.getDevices()) {
            if (verify(sealed.s, signed, device)) {
                Upload upload = new Upload();
                upload.device = device;
                FaceRequest request = parse(json, FaceRequest.class);
                upload.push = request == null || request.transactionId == null ? null : pushServer.getSent(request.transactionId);
                FaceStructure faceStructure = parse(new String(face, StandardCharsets.UTF_8), FaceStructure.class);
                if (faceStructure != null && faceStructure.faceTemplates != null && !faceStructure.faceTemplates.isEmpty()) {
                    upload.template = faceStructure.faceTemplates.get(0).template;
                }
                return upload;
            }
        }
        return null;
    }

    private static boolean verify(String base64Signature, byte[] content, DeviceRecord device) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(device.publicKey);
            signature.update(content);
            return signature.verify(Base64.getMimeDecoder().decode(base64Signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] aesDecrypt(byte[] data, String hexKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Envelope.fromHex(hexKey), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The parts of a multipart/form-data body by field name (the last part of a name wins).
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        if (at < 0) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(contentType.substring(at + "boundary=".length())))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private <T> T parse(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The SDK's BusinessRequest. */
    private static class Sealed {
        String k;
        String m;
        String s;
    }

    /** The SDK's TransactionRequest, as far as read here. */
    private static class FaceRequest {
        String transactionId;
    }

    /** The face engine's FaceStructure the SDK uploads. */
    private static class FaceStructure {
        List<FaceTemplate> faceTemplates = new ArrayList<>();
    }

    private static class FaceTemplate {
        String template;
    }
}
