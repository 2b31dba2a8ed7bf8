// Stand-in for the voice side of the authentication server (the real server is not available
// here). On an AuthServer and its PushServer it sends voice enrollment and authentication pushes
// and takes the SDK's voice uploads at their respondTo URLs: a multipart form whose JSON_MESSAGE is
// the envelope {k, m, s} and whose UTTERANCES are the WAV samples encrypted with the envelope's AES
// key; s signs the JSON followed by the samples. Voices are judged plainly: an authentication
// sample matches when its audio data equals that of one of the device's enrolled utterances.
package net.teldalix.did.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VoiceServer {

    public static final String ENROLLMENT_PATH = AuthServer.BASE_PATH + "public/mobileServices/voice/enrollment/";
    public static final String AUTHENTICATION_PATH = AuthServer.BASE_PATH + "public/mobileServices/voice/authentication/";

    /** Metadata classifiers, as the SDK's parsers read them. */
    public static final String VOICE_ENROLLMENT_REQUEST = "VOICE_ENROLLMENT_REQUEST";
    public static final String VOICE_AUTHENTICATION_REQUEST = "VOICE_AUTHENTICATION_REQUEST";

    /** Response codes; the SDK offers a new recording after NOT_MATCHED and INVALID_SAMPLE. */
    public static final String TRANSACTION_NOT_AVAILABLE = "1002";
    public static final String NOT_MATCHED = "1010";
    public static final String INVALID_SAMPLE = "1041";

    public static final int ENROLLMENT_UTTERANCES = 3;

    private final Gson gson = new Gson();
    private final AuthServer server;
    private final PushServer pushServer;
    private final Map<String, String> results = new HashMap<>();
    private final Map<DeviceRecord, List<byte[]>> enrollments = new HashMap<>();

    public VoiceServer(AuthServer server, PushServer pushServer) {
        this.server = server;
        this.pushServer = pushServer;
        server.addHandler(ENROLLMENT_PATH, exchange -> handleUpload(exchange, VOICE_ENROLLMENT_REQUEST));
        server.addHandler(AUTHENTICATION_PATH, exchange -> handleUpload(exchange, VOICE_AUTHENTICATION_REQUEST));
    }

    /** A voice enrollment push for the device; its data goes to the Firebase stand-in. */
    public PushServer.Sent sendEnrollment(DeviceRecord device, String title, String message) {
        return send(device, VOICE_ENROLLMENT_REQUEST, ENROLLMENT_PATH, title, message);
    }

    /** A voice authentication push for the device. */
    public PushServer.Sent sendAuthentication(DeviceRecord device, String title, String message) {
        return send(device, VOICE_AUTHENTICATION_REQUEST, AUTHENTICATION_PATH, title, message);
    }

    private PushServer.Sent send(DeviceRecord device, String classifier, String path, String title, String message) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("respondTo", server.getUrl(path));
        return pushServer.send(device, classifier, title, message, metadata);
    }

    /** The code the last upload for the push got, or null before any. */
    public synchronized String getResult(String id) {
        return results.get(id);
    }

    /** The device's enrolled utterances (WAV files), or null before an enrollment succeeds. */
    public synchronized List<byte[]> getEnrollment(DeviceRecord device) {
        return enrollments.get(device);
    }

    private void handleUpload(HttpExchange exchange, String classifier) throws IOException {
        Map<String, List<byte[]>> parts = multipart(exchange);
        AuthServer.respond(exchange, 200, "application/json", upload(parts, classifier).toString());
    }

    private synchronized JsonObject upload(Map<String, List<byte[]>> parts, String classifier) {
        Map<String, String> envelope = null;
        if (parts.containsKey("JSON_MESSAGE")) {
            envelope = parse(new String(parts.get("JSON_MESSAGE").get(0), StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
        }
        if (envelope == null || envelope.get("k") == null || envelope.get("m") == null || envelope.get("s") == null) {
            return AuthServer.answer(AuthServer.PARAMETER_MISSING, "PARAMETER_MISSING");
        }
        String aesKey = Envelope.rsaDecrypt(envelope.get("k"), server.getRsaKeyPair().getPrivate());
        String json = aesKey == null ? null : Envelope.aesDecrypt(envelope.get("m"), aesKey);
        List<byte[]> wavs = json == null ? null : decrypt(parts.containsKey("UTTERANCES") ? parts.get("UTTERANCES") : new ArrayList<byte[]>(), aesKey);
        DeviceRecord device = wavs == null ? null : signer(envelope.get("s"), json, wavs);
        if (device == null) {
            return AuthServer.answer(AuthServer.INVALID_DATA, "INVALID_DATA");
        }
        Upload upload = parse(json, Upload.class);
        if (upload == null || upload.transactionId == null) {
            return AuthServer.answer(AuthServer.PARAMETER_MISSING, "PARAMETER_MISSING");
        }
        PushServer.Sent request = pushServer.getSent(upload.transactionId);
        if (request == null || request.device != device || !classifier.equals(request.classifier)
                || AuthServer.SUCCESS.equals(results.get(request.id))) {
            return AuthServer.answer(TRANSACTION_NOT_AVAILABLE, "TRANSACTION_NOT_AVAILABLE");
        }
        String code;
        if (wavs.size() != (VOICE_ENROLLMENT_REQUEST.equals(classifier) ? ENROLLMENT_UTTERANCES : 1)) {
            code = AuthServer.PARAMETER_MISSING;
        } else if (!allWav(wavs)) {
            code = INVALID_SAMPLE;
        } else if (VOICE_ENROLLMENT_REQUEST.equals(classifier)) {
            enrollments.put(device, wavs);
            code = AuthServer.SUCCESS;
        } else {
            code = matches(enrollments.get(device), wavs.get(0)) ? AuthServer.SUCCESS : NOT_MATCHED;
        }
        results.put(request.id, code);
        return AuthServer.answer(code, code);
    }

    /** Each part decrypted with the key, or null when one can't be. */
    private static List<byte[]> decrypt(List<byte[]> parts, String aesKey) {
        List<byte[]> plain = new ArrayList<>();
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Envelope.fromHex(aesKey), "AES"));
            for (byte[] part : parts) {
                plain.add(cipher.doFinal(part));
            }
            return plain;
        } catch (Exception e) {
            return null;
        }
    }

    /** The registered device whose key signed the JSON followed by the samples, or null. */
    private DeviceRecord signer(String signature, String json, List<byte[]> wavs) {
        for (DeviceRecord device : server.getDevices()) {
            try {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(device.publicKey);
                verifier.update(json.getBytes(StandardCharsets.UTF_8));
                for (byte[] wav : wavs) {
                    verifier.update(wav);
                }
                if (verifier.verify(Base64.getMimeDecoder().decode(signature))) {
                    return device;
                }
            } catch (Exception e) {
                // Not this device's signature.
            }
        }
        return null;
    }

    /** 16-bit PCM WAV files, their RIFF and data sizes matching their lengths, with audio data. */
    private static boolean allWav(List<byte[]> wavs) {
        for (byte[] wav : wavs) {
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.length <= 44 || !"RIFF".equals(ascii(wav, 0)) || header.getInt(4) != wav.length - 8
                    || !"WAVE".equals(ascii(wav, 8)) || !"fmt ".equals(ascii(wav, 12)) || header.getShort(20) != 1
                    || header.getShort(34) != 16 || !"data".equals(ascii(wav, 36)) || header.getInt(40) != wav.length - 44) {
                return false;
            }
        }
        return true;
    }

    private static String ascii(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    private static boolean matches(List<byte[]> enrollment, byte[] wav) {
        if (enrollment != null) {
            for (byte[] utterance : enrollment) {
                if (Arrays.equals(Arrays.copyOfRange(utterance, 44, utterance.length), Arrays.copyOfRange(wav, 44, wav.length))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The parts of a multipart/form-data body by field name, in the order they came.
     */
    private static Map<String, List<byte[]>> multipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        body.write(exchange.getRequestBody().readAllBytes());
        byte[] data = body.toByteArray();
        Map<String, List<byte[]>> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.US_ASCII);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(data, delimiter, 0);
        // Each delimiter is followed by CRLF and the part's headers; the last one by "--".
        while (start >= 0 && start + delimiter.length + 2 <= data.length && data[start + delimiter.length] != '-') {
            int headersStart = start + delimiter.length + 2;
            int contentStart = indexOf(data, headersEnd, headersStart);
            int next = contentStart < 0 ? -1 : indexOf(data, delimiter, contentStart + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(data, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"") + 6;
            parts.computeIfAbsent(headers.substring(name, headers.indexOf('"', name)), key -> new ArrayList<>())
                    .add(Arrays.copyOfRange(data, contentStart + 4, next));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private <T> T parse(String json, java.lang.reflect.Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The SDK's TransactionRequest, as far as it is read. */
    private static class Upload {
        String transactionId;
    }
}
