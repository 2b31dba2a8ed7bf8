// Stand-in for the authentication server the SDK talks to (the real server is not available
// here). A JDK com.sun.net.httpserver server on 127.0.0.1 (HTTP, or HTTPS with a given key store)
// that makes its RSA key pair (the "DID public key") and DSA key pair (the "DID sign public key")
// when built, issues one-use registration codes per organization, registers devices, answers the
// supported-version check, serves the terms agreement page and takes device information updates
// and token lifetime requests at the account URL. Other handlers are added with addHandler.
package net.teldalix.did.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AuthServer {

    public static final String BASE_PATH = "/did/";
    /** server_did: a registration code appended to it gives the registration URL, which is also the account URL. */
    public static final String REGISTRATION_PATH = BASE_PATH + "public/mobileServices/registration/";
    /** GET <VERSION_PATH><sdk version>/android answers {"supported": ...}. */
    public static final String VERSION_PATH = BASE_PATH + "public/rest/mobile/version/";
    /** A code appended to it gives the terms page, whose links are the SDK's agreement deep links. */
    public static final String AGREEMENT_PATH = BASE_PATH + "public/mobile-authentication-terms-agreement/";

    /** Response codes, as the SDK names them. */
    public static final String SUCCESS = "1020";
    public static final String INVALID_DATA = "96";
    public static final String PARAMETER_MISSING = "98";
    public static final String ACTIVATION_CODE_ALREADY_USED = "1002";
    public static final String ACTIVATION_CODE_NOT_FOUND = "1011";

    /** Authentication factor ids; 1 and 4 are the ones the SDK sends with push answers and inbox requests. */
    public static final int PUSH_AUTHENTICATION_FACTOR = 1;
    public static final int OTP_FACTOR = 2;
    public static final int PUSH_ALERT_FACTOR = 4;

    public static final String TLS_ALIAS = "did";

    private static final String AGREEMENT_LINK = "net.teldalix.did://agreement?";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();
    private final int port;
    private final KeyStore tlsKeyStore;
    private final char[] tlsPassword;
    private final KeyPair rsaKeyPair;
    private final KeyPair dsaKeyPair;
    private final Map<String, String> codeOrganizations = new HashMap<>();
    private final Map<String, DeviceRecord> devices = new LinkedHashMap<>();
    private final Map<String, HttpHandler> extraHandlers = new LinkedHashMap<>();
    private volatile String minimumSdkVersion = "7.0.0";
    private HttpServer server;

    /**
     * Plain HTTP. Port 0 takes a free port.
     */
    public AuthServer(int port) {
        this(port, null, null);
    }

    /**
     * HTTPS with the key entry TLS_ALIAS of the key store (see newTlsKeyStore).
     */
    public AuthServer(int port, KeyStore tlsKeyStore, char[] tlsPassword) {
        this.port = port;
        this.tlsKeyStore = tlsKeyStore;
        this.tlsPassword = tlsPassword;
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048);
            rsaKeyPair = rsa.generateKeyPair();
            // 1024 bits keeps the 160-bit q that SHA1withDSA needs.
            KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
            dsa.initialize(1024);
            dsaKeyPair = dsa.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        if (tlsKeyStore == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            server = httpsServer;
        }
        server.createContext(REGISTRATION_PATH, this::handleRegistration);
        server.createContext(VERSION_PATH, this::handleVersion);
        server.createContext(AGREEMENT_PATH, this::handleAgreement);
        for (Map.Entry<String, HttpHandler> handler : extraHandlers.entrySet()) {
            server.createContext(handler.getKey(), handler.getValue());
        }
        server.start();
    }

    /**
     * Waits for the requests in flight; without the server's lock, which their handlers take.
     */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    private SSLContext tlsContext() throws IOException {
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(tlsKeyStore, tlsPassword);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Serves requests under the path (longest matching path wins), also when added after start.
     */
    public synchronized void addHandler(String path, HttpHandler handler) {
        extraHandlers.put(path, handler);
        if (server != null) {
            server.createContext(path, handler);
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Full URL of a path of this server, e.g. getUrl(REGISTRATION_PATH).
     */
    public String getUrl(String path) {
        return (tlsKeyStore == null ? "http" : "https") + "://127.0.0.1:" + getPort() + path;
    }

    /** The value to give the SDK as server_did. */
    public String getServerDidUrl() {
        return getUrl(REGISTRATION_PATH);
    }

    public String getRegistrationUrl(String code) {
        return getUrl(REGISTRATION_PATH) + code;
    }

    public String getAgreementUrl(String code) {
        return getUrl(AGREEMENT_PATH) + code;
    }

    public void setMinimumSdkVersion(String minimumSdkVersion) {
        this.minimumSdkVersion = minimumSdkVersion;
    }

    public KeyPair getRsaKeyPair() {
        return rsaKeyPair;
    }

    public KeyPair getDsaKeyPair() {
        return dsaKeyPair;
    }

    /**
     * A new code for the organization; the first device that registers with it uses it up.
     */
    public synchronized String issueRegistrationCode(String organization) {
        String code = String.valueOf(100000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000L);
        codeOrganizations.put(code, organization);
        return code;
    }

    /** The device registered with the code, or null. */
    public synchronized DeviceRecord getDevice(String code) {
        return devices.get(code);
    }

    public synchronized List<DeviceRecord> getDevices() {
        return new ArrayList<>(devices.values());
    }

    /**
     * The envelope JSON ({"k","m","s"}) the server sends the device: k for the device's key, s by
     * the server's RSA key.
     */
    public Map<String, String> seal(DeviceRecord device, String json) {
        return Envelope.seal(json, device.publicKey, rsaKeyPair.getPrivate());
    }

    /**
     * Opens an envelope a device sent: decrypted with the server's RSA key and signed by a
     * registered device. Null when it can't be decrypted or no device signed it.
     */
    public Opened open(String body) {
        Map<String, String> envelope = parse(body, new TypeToken<Map<String, String>>() { }.getType());
        if (envelope == null) {
            return null;
        }
        for (DeviceRecord device : getDevices()) {
            String json = Envelope.open(envelope.get("k"), envelope.get("m"), envelope.get("s"), rsaKeyPair.getPrivate(), device.publicKey);
            if (json != null) {
                return new Opened(device, json);
            }
        }
        return null;
    }

    public static class Opened {
        public final DeviceRecord device;
        public final String json;

        Opened(DeviceRecord device, String json) {
            this.device = device;
            this.json = json;
        }
    }

    private void handleRegistration(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring(REGISTRATION_PATH.length());
        String body = readBody(exchange);
        Map<String, Object> fields = parse(body, new TypeToken<Map<String, Object>>() { }.getType());
        String answer;
        if (fields == null) {
            answer = answer(PARAMETER_MISSING, "PARAMETER_MISSING").toString();
        } else if (fields.containsKey("k")) {
            answer = updateDevice(code, body);
        } else {
            answer = registerDevice(code, body);
        }
        respond(exchange, 200, "application/json", answer);
    }

    private synchronized String registerDevice(String code, String body) {
        String organization = codeOrganizations.get(code);
        if (organization == null) {
            return answer(ACTIVATION_CODE_NOT_FOUND, "ACTIVATION_CODE_NOT_FOUND").toString();
        }
        if (devices.containsKey(code)) {
            return answer(ACTIVATION_CODE_ALREADY_USED, "ACTIVATION_CODE_ALREADY_USED").toString();
        }
        DeviceRequest request = parse(body, DeviceRequest.class);
        RSAPublicKey publicKey = request == null ? null : request.publicKey();
        if (publicKey == null || request.deviceInfo == null || request.deviceInfo.fingerprint == null
                || request.deviceInfo.phoneId == null) {
            return answer(PARAMETER_MISSING, "PARAMETER_MISSING").toString();
        }
        if (!Envelope.verify(request.deviceInfo.signature, request.deviceInfo.fingerprint, publicKey)) {
            return answer(INVALID_DATA, "INVALID_DATA").toString();
        }
        byte[] seed = new byte[20];
        RANDOM.nextBytes(seed);
        byte[] serial = new byte[6];
        RANDOM.nextBytes(serial);
        DeviceRecord device = new DeviceRecord(code, organization, publicKey, Envelope.toHex(seed), Envelope.toHex(serial), 6, 30);
        request.deviceInfo.copyTo(device);
        devices.put(code, device);
        JsonObject answer = answer(SUCCESS, "SUCCESS_OPERATION");
        answer.add("serviceDefinition", serviceDefinition(device));
        return answer.toString();
    }

    /**
     * The keys, the organization and the factors; the OTP factor's seedHash is the token JSON
     * encrypted with the device's RSA key.
     */
    private JsonObject serviceDefinition(DeviceRecord device) {
        JsonObject token = new JsonObject();
        token.addProperty("authenticationType", "TOTP");
        token.addProperty("timeStepSize", device.tokenTimeStepSize);
        token.addProperty("size", device.tokenSize);
        token.addProperty("serial", device.tokenSerial);
        token.addProperty("seed", device.tokenSeed);
        token.addProperty("clientName", device.organization);
        JsonObject otpDefinition = new JsonObject();
        otpDefinition.addProperty("seedHash", Envelope.rsaEncrypt(token.toString(), device.publicKey));

        JsonArray factors = new JsonArray();
        factors.add(factor(PUSH_AUTHENTICATION_FACTOR, "PUSH_AUTHENTICATION", null));
        factors.add(factor(PUSH_ALERT_FACTOR, "PUSH_ALERT", null));
        factors.add(factor(OTP_FACTOR, "OTP", otpDefinition));

        RSAPublicKey rsaPublicKey = (RSAPublicKey) rsaKeyPair.getPublic();
        JsonObject rsa = new JsonObject();
        rsa.addProperty("modulus", rsaPublicKey.getModulus().toString());
        rsa.addProperty("exponent", rsaPublicKey.getPublicExponent().toString());
        DSAPublicKey dsaPublicKey = (DSAPublicKey) dsaKeyPair.getPublic();
        JsonObject dsa = new JsonObject();
        dsa.addProperty("y", dsaPublicKey.getY().toString());
        dsa.addProperty("p", dsaPublicKey.getParams().getP().toString());
        dsa.addProperty("q", dsaPublicKey.getParams().getQ().toString());
        dsa.addProperty("g", dsaPublicKey.getParams().getG().toString());
        JsonObject securityDefinition = new JsonObject();
        securityDefinition.add("rsaPublicKeyEntity", rsa);
        securityDefinition.add("dsaPublicKeyEntity", dsa);

        JsonObject serviceDefinition = new JsonObject();
        serviceDefinition.add("securityDefinition", securityDefinition);
        serviceDefinition.addProperty("organizationName", device.organization);
        serviceDefinition.add("authenticationFactors", factors);
        serviceDefinition.add("additionalDefinitions", new JsonArray());
        return serviceDefinition;
    }

    private static JsonObject factor(int id, String name, JsonObject definition) {
        JsonObject factor = new JsonObject();
        factor.addProperty("id", id);
        factor.addProperty("name", name);
        factor.addProperty("status", "ENABLED");
        if (definition != null) {
            factor.add("definition", definition);
        }
        return factor;
    }

    /**
     * An envelope signed by the device registered with the code replaces its device information.
     */
    private synchronized String updateDevice(String code, String body) {
        DeviceRecord device = devices.get(code);
        if (device == null) {
            return answer(ACTIVATION_CODE_NOT_FOUND, "ACTIVATION_CODE_NOT_FOUND").toString();
        }
        Opened opened = open(body);
        if (opened == null || opened.device != device) {
            return answer(INVALID_DATA, "INVALID_DATA").toString();
        }
        DeviceRequest request = parse(opened.json, DeviceRequest.class);
        if (request != null && request.deviceInfo == null && request.fingerprint != null) {
            return tokenLifetime(device);
        }
        if (request == null || request.deviceInfo == null || request.deviceInfo.fingerprint == null) {
            return answer(PARAMETER_MISSING, "PARAMETER_MISSING").toString();
        }
        request.deviceInfo.copyTo(device);
        return answer(SUCCESS, "SUCCESS_OPERATION").toString();
    }

    /**
     * The answer to a soft OTP lifetime request (an envelope of {"fingerprint"} alone): the
     * device's token time step, {"factors": {"mobileTokens": {"timeStepSize": N}}}, sealed for it.
     */
    private String tokenLifetime(DeviceRecord device) {
        JsonObject mobileTokens = new JsonObject();
        mobileTokens.addProperty("timeStepSize", device.tokenTimeStepSize);
        JsonObject factors = new JsonObject();
        factors.add("mobileTokens", mobileTokens);
        JsonObject message = new JsonObject();
        message.add("factors", factors);
        return gson.toJson(seal(device, message.toString()));
    }

    private void handleVersion(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(VERSION_PATH.length()).split("/");
        JsonObject answer = new JsonObject();
        answer.addProperty("supported", parts.length == 2 && "android".equals(parts[1]) && isSupported(parts[0]));
        respond(exchange, 200, "application/json", answer.toString());
    }

    private boolean isSupported(String version) {
        try {
            String[] given = version.split("\\.");
            String[] minimum = minimumSdkVersion.split("\\.");
            for (int i = 0; i < Math.max(given.length, minimum.length); i++) {
                int a = i < given.length ? Integer.parseInt(given[i]) : 0;
                int b = i < minimum.length ? Integer.parseInt(minimum[i]) : 0;
                if (a != b) {
                    return a > b;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Accept links to the registration URL of the code, decline to "decline_agreement", both
     * Base64 in the query of the SDK's agreement deep link.
     */
    private void handleAgreement(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring(AGREEMENT_PATH.length());
        Base64.Encoder base64 = Base64.getEncoder();
        String accept = AGREEMENT_LINK + base64.encodeToString(getRegistrationUrl(code).getBytes(StandardCharsets.UTF_8));
        String decline = AGREEMENT_LINK + base64.encodeToString("decline_agreement".getBytes(StandardCharsets.UTF_8));
        String page = "<html><body><p>Terms and conditions of the mobile authentication service.</p>"
                + "<a id=\"accept\" href=\"" + accept + "\">Accept</a> "
                + "<a id=\"decline\" href=\"" + decline + "\">Decline</a></body></html>";
        respond(exchange, 200, "text/html; charset=utf-8", page);
    }

    /**
     * {"response": {"responseCodeType": code, "responseCodeTypeDescription": description}}
     */
    public static JsonObject answer(String code, String description) {
        JsonObject response = new JsonObject();
        response.addProperty("responseCodeType", code);
        response.addProperty("responseCodeTypeDescription", description);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        return body.toString("UTF-8");
    }

    public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private <T> T parse(String json, java.lang.reflect.Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A key store with a new self-signed certificate for 127.0.0.1 under TLS_ALIAS, made with the
     * JDK's keytool (which wants a password of at least 6 characters).
     */
    public static KeyStore newTlsKeyStore(char[] password) throws IOException, GeneralSecurityException {
        File dir = Files.createTempDirectory("did-tls").toFile();
        File file = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", TLS_ALIAS, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        try {
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, password);
            }
            return keyStore;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            file.delete();
            dir.delete();
        }
    }

    /**
     * Runs the server until the process ends. Settings (system properties): did.server.port
     * (default 0, a free port) and did.server.organization (default "Teldalix"), for which one
     * registration code is printed.
     */
    public static void main(String[] args) throws IOException {
        AuthServer server = new AuthServer(Integer.getInteger("did.server.port", 0));
        server.start();
        String organization = System.getProperty("did.server.organization", "Teldalix");
        System.out.println("server_did: " + server.getServerDidUrl());
        System.out.println("registration code for " + organization + ": " + server.issueRegistrationCode(organization));
    }

    /**
     * What a device sends at registration and update (the SDK's RegisterDeviceInfoRequest), or
     * for its token lifetime (SoftOTPUpdateRequestMessage).
     */
    private static class DeviceRequest {
        SecurityDefinition securityDefinition;
        DeviceInfo deviceInfo;
        /** Sent alone by a soft OTP lifetime request. */
        String fingerprint;

        RSAPublicKey publicKey() {
            if (securityDefinition == null || securityDefinition.rsaPublicKeyEntity == null) {
                return null;
            }
            try {
                RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(securityDefinition.rsaPublicKeyEntity.modulus),
                        new BigInteger(securityDefinition.rsaPublicKeyEntity.exponent));
                return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
            } catch (RuntimeException | GeneralSecurityException e) {
                return null;
            }
        }
    }

    private static class SecurityDefinition {
        RsaPublicKeyEntity rsaPublicKeyEntity;
    }

    private static class RsaPublicKeyEntity {
        String modulus;
        String exponent;
    }

    private static class DeviceInfo {
        String phoneId;
        String model;
        String os;
        String fingerprint;
        String signature;

        void copyTo(DeviceRecord device) {
            device.phoneId = phoneId;
            device.model = model;
            device.os = os;
            device.fingerprint = fingerprint;
        }
    }
}
