/*
 * Sends JSON requests and multipart uploads for device registration, transaction push and
 * confirmation, configuration, version queries and face and voice templates. JSON requests use
 * connections from HttpsConnectionManager, and uploads go through MultipartConnection. Public
 * methods wrap private request builders in try/catch blocks and turn a caught exception into a
 * fallback value: null, a ServerResponse with code 99, or the SERVICE_ERROR value. The POST paths
 * share one order: open the connection with POST and the connect timeout, set headers, write the
 * UTF-8 body, then read the status code and, depending on it, the body. The only instance state is
 * the Context used to obtain connections.
 */
package net.teldalix.did.application;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;

import net.teldalix.did.application.pinning.HttpsConnectionManager;
import net.teldalix.did.common.registration.payload.response.ResponseCode;
import net.teldalix.did.common.registration.payload.response.ServerResponse;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.firebase_service.payload.BusinessResponse;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

public class ConnectionHelper {

    private static final String TAG = ConnectionHelper.class.getName();

    /**
     * Connect timeout in milliseconds (7 s), set on every HttpURLConnection built in this class;
     * the 2 s read timeout below is set only on the transaction confirmation path.
     */
    private static final int TIME_OUT_CONNECTION = 7000;
    private static final int TIME_OUT_READING = 2000;
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String ACCEPT = "Accept";
    private static final String APPLICATION_VND_DETECTID_V6 = "application/vnd.detectid.v6";
    private static final String USER_AGENT = "user-agent";
    private static final String DETECT_ID = "DetectID";
    private static final String UTF_8 = "UTF-8";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String FACETEMPLATES = "FACETEMPLATES";

    /**
     * Code put into a ServerResponse when the update call yields no body; FAIL_RESPONSE_99 is used
     * instead when that call throws.
     */
    public static final String FAILED_OPERATION = "88";
    public static final String FAIL_RESPONSE_99 = "99";

    /**
     * Needed only to obtain the HttpsConnectionManager and MultipartConnection instances.
     */
    private Context myContext;

    /**
     * Every JSON request starts here, so all of them use the connection that
     * HttpsConnectionManager.getInstance hands out for the stored context.
     */
    private HttpURLConnection sslClient(String url) {
        return HttpsConnectionManager.getInstance(myContext).getHttpsURLConnection(url);
    }

    public ConnectionHelper(Context context) {
        myContext = context;
    }

    /**
     * Returns the raw body of a 200 or 500 reply to a registration POST sent with the v6 Accept
     * header. Returns null for any other status, or after an exception is logged.
     */
    public String postDeviceRegister(String urlCode, String deviceJson) {
        try {
            return getDeviceRegisterFromPostRequest(urlCode, deviceJson);
        } catch (Exception e) {
            LogUtils.logWarningWithPriority(getClass().getSimpleName(),
                    "postDeviceRegister",
                    e.getMessage(),
                    LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);

        }
        return null;
    }

    /**
     * Returns a ServerResponse parsed by Gson from the reply body, one built with code 88 when
     * there is no body, or one built with code 99 and the exception message when the request or
     * the Gson parsing throws.
     */
    public ServerResponse postUpdateDeviceRegister(String urlCode, String deviceJson, boolean useApiV7) {
        try {
            return getServerResponse(urlCode, deviceJson, useApiV7);
        } catch (Exception e) {
            LogUtils.logWarningWithPriority(getClass().getCanonicalName(),
                    "postUpdateDeviceRegister",
                    e.getMessage(),
                    LogMessagePriority.IMPORTANT_AND_NOT_URGENT);
            return getErrorServerResponse(FAIL_RESPONSE_99, e.getMessage());
        }
    }


    /**
     * Builds a response that carries only a code and a description, so callers read failures the
     * same way they read server answers.
     */
    private ServerResponse getErrorServerResponse(String codeType, String codeTypeDescription) {
        ServerResponse serverResponse = new ServerResponse();
        ResponseCode responseCode = new ResponseCode();
        responseCode.responseCodeType = codeType;
        responseCode.responseCodeTypeDescription = codeTypeDescription;
        serverResponse.response = responseCode;
        return serverResponse;
    }

    /**
     * A null body (any status other than 200 or 500) and an empty body both map to code 88. Any
     * other text, including the newline appended after each line, is handed to Gson.
     */
    private ServerResponse getServerResponse(String urlcode, String deviceJson, boolean useApiV7) throws IOException {
        ServerResponse serverResponse;
        String serverResponseString = getServerResponseStringFromHttpConnection(urlcode, deviceJson, useApiV7);
        if (TextUtils.isEmpty(serverResponseString)) {
            serverResponse = getErrorServerResponse(FAILED_OPERATION, "");
        } else {
            serverResponse = new Gson().fromJson(serverResponseString, ServerResponse.class);
        }
        return serverResponse;
    }

    @Nullable
    private String getServerResponseStringFromHttpConnection(String urlCode, String deviceJson,
                                                             boolean useApiV7) throws IOException {
        HttpURLConnection httpUrlConClient = getHttpURLConnection(urlCode, APPLICATION_JSON);
        int httpResponseCode = getHttpResponseCode(deviceJson, useApiV7, httpUrlConClient);
        // The flag tells getStringResponse whether to read a body. For example, a 404 gives false
        // and so a null string, which getServerResponse turns into code 88.
        return getStringResponse(httpUrlConClient, httpResponseCode == HttpURLConnection.HTTP_OK || httpResponseCode == HttpURLConnection.HTTP_INTERNAL_ERROR);
    }

    /**
     * Reads the body line by line and appends a newline after each line, so a two-line body "a"
     * and "b" becomes "a\nb\n". When the flag is false, nothing is read and null is returned.
     */
    private String getStringResponse(HttpURLConnection httpUrlConClient, boolean is200Or500) throws IOException {
        String serverResponseString = null;
        if (is200Or500) {
            StringBuilder result = new StringBuilder();
            // A 500 carries its body on the error stream; getInputStream throws for it.
            InputStream in = new BufferedInputStream(httpUrlConClient.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR
                    ? httpUrlConClient.getErrorStream() : httpUrlConClient.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            serverResponseString = result.toString();
        }
        return serverResponseString;
    }

    /**
     * The v7 Accept value has to be set before the body is written, because HttpURLConnection
     * rejects request properties once getOutputStream has connected. It replaces the
     * application/json value set in getHttpURLConnection.
     */
    private int getHttpResponseCode(String deviceJson, boolean useApiV7, HttpURLConnection httpUrlConClient) throws IOException {
        if (useApiV7){
            httpUrlConClient.setRequestProperty(ACCEPT, "application/vnd.detectid.v7+json");
        }

        // With a null body nothing is written, and getResponseCode still sends the request,
        // without content.
        if (deviceJson != null) {
            writeRequestBody(deviceJson, httpUrlConClient, UTF_8);

        }
        return httpUrlConClient.getResponseCode();
    }

    /**
     * Closing the writer also closes the connection's output stream, which ends the request body
     * before the status is read.
     */
    private void writeRequestBody(String transaccionInfo, HttpURLConnection httpUrlConClient, String charsetName) throws IOException {
        OutputStream os = httpUrlConClient.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(os, charsetName);
        osw.write(transaccionInfo);
        osw.flush();
        osw.close();
    }

    /**
     * Unlike getHttpURLConnectionForPostRequest, this sets all three headers itself. The second
     * argument is used only as the Accept value.
     */
    @NonNull
    private HttpURLConnection getHttpURLConnection(String urlCode, String aplicationJson) throws IOException {
        HttpURLConnection httpUrlConClient = sslClient(urlCode);
        httpUrlConClient.setDoOutput(true);
        httpUrlConClient.setRequestMethod(POST);
        httpUrlConClient.setConnectTimeout(TIME_OUT_CONNECTION);
        httpUrlConClient.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
        httpUrlConClient.setRequestProperty(ACCEPT, aplicationJson);
        httpUrlConClient.setRequestProperty(USER_AGENT, DETECT_ID);
        return httpUrlConClient;
    }

    /**
     * Returns the body of a 200 reply, or a TransactionResponse value mapped from the status. Any
     * exception becomes SERVICE_ERROR without being logged.
     */
    public String makeServiceCall(String transactionInfo, String server) {
        try {
            return getTransactionPushFromPostRequest(transactionInfo, server);
        } catch (Exception e) {
            return TransactionResponse.SERVICE_ERROR.getValue();
        }
    }

    /**
     * A non-200 status is logged inside processConfirmTransactionResponse. Both that case and any
     * exception, including a read timeout, give SERVICE_ERROR.
     */
    public String postConfirmTransaction(String transactionInfo, String server) {
        try {
            return getConfirmTransactionResponseFromPostRequest(transactionInfo, server);
        } catch (Exception e) {
            LogUtils.logWarningWithPriority(getClass().getSimpleName(),
                    "postConfirmTransaction",
                    e.getMessage(),
                    LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
        }
        return TransactionResponse.SERVICE_ERROR.getValue();
    }

    /**
     * The caller chooses the Accept header. The body is returned only for a 200 reply; any other
     * status or an exception gives null.
     */
    public String getConfigDetectId(String transaccionInfo, String server, String versionHeader) {
        try {
            return getConfigDetectIdResponseFromPostRequest(transaccionInfo, server, versionHeader);
        } catch (Exception e) {
            LogUtils.logWarningWithPriority(getClass().getSimpleName(),
                    "getConfigDetectId",
                    e.getMessage(),
                    LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
        }
        return null;
    }

    private String getConfigDetectIdResponseFromPostRequest(String transactionInfo, String server, String versionHeader) throws IOException {
        HttpURLConnection httpUrlConClient = getHttpURLConnectionForPostRequest(server);
        setDetectIdPostHeaders(httpUrlConClient, versionHeader);
        writeRequestBody(transactionInfo, httpUrlConClient);
        return processConfigDetectIdResponse(httpUrlConClient);
    }

    /**
     * Body reader shared by the other paths. It checks the status again itself, reading the error
     * stream for 500 and the input stream otherwise. Every caller checks the code first and calls
     * it only for 200, or for 200 or 500.
     */
    private String getResponse(HttpURLConnection httpUrlConClient) throws IOException {
        StringBuilder result = new StringBuilder();
        InputStream in = new BufferedInputStream(httpUrlConClient.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR
                ? httpUrlConClient.getErrorStream() : httpUrlConClient.getInputStream());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line).append("\n");
        }
        return result.toString();
    }

    /**
     * Uses the v6 Accept value and skips writing when the body is null, then hands the reply to
     * processPostResponse.
     */
    @Nullable
    private String getDeviceRegisterFromPostRequest(String urlCode, String deviceJson) throws IOException {
        HttpURLConnection httpUrlConClient = getHttpURLConnectionForPostRequest(urlCode);
        setDetectIdPostHeaders(httpUrlConClient, APPLICATION_VND_DETECTID_V6);
        if (deviceJson != null) {
            writeRequestBody(deviceJson, httpUrlConClient);
        }
        return processPostResponse(httpUrlConClient);
    }

    @Nullable
    private String getUpdateDeviceRegisterResponseFromPostRequest(String urlCode, String deviceJson) throws IOException {
        HttpURLConnection httpUrlConClient = getHttpURLConnectionForPostRequest(urlCode);
        setHeaders(httpUrlConClient);
        if (deviceJson != null) {
            writeRequestBody(deviceJson, httpUrlConClient);
        }
        return processPostResponse(httpUrlConClient);
    }

    /**
     * The read timeout is set only on this path: a reply that takes longer than 2 s to read
     * throws, and postConfirmTransaction turns that into SERVICE_ERROR.
     */
    private String getConfirmTransactionResponseFromPostRequest(String transactionInfo, String server) throws IOException {
        HttpURLConnection httpUrlConClient = getHttpURLConnectionForPostRequest(server);
        httpUrlConClient.setReadTimeout(TIME_OUT_READING);
        setHeaders(httpUrlConClient);
        writeRequestBody(transactionInfo, httpUrlConClient);
        return processConfirmTransactionResponse(httpUrlConClient);
    }

    private String getTransactionPushFromPostRequest(String transactionInfo, String server) throws IOException {
        HttpURLConnection httpUrlConClient = getHttpURLConnectionForPostRequest(server);
        setHeaders(httpUrlConClient);
        writeRequestBody(transactionInfo, httpUrlConClient);
        return processTransactionPushResponse(httpUrlConClient);
    }

    private void writeRequestBody(String transaccionInfo, HttpURLConnection httpUrlConClient) throws IOException {
        OutputStream os = httpUrlConClient.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(os, UTF_8);
        osw.write(transaccionInfo);
        osw.flush();
        osw.close();
    }

    @Nullable
    private String processConfigDetectIdResponse(HttpURLConnection httpUrlConClient) throws IOException {
        String response = null;
        int responseCode = httpUrlConClient.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            response = getResponse(httpUrlConClient);
        }
        return response;
    }

    @Nullable
    private String processPostResponse(HttpURLConnection httpUrlConClient) throws IOException {
        String response = null;
        int responseCode = httpUrlConClient.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            response = getResponse(httpUrlConClient);
        }
        return response;
    }

    private String processConfirmTransactionResponse(HttpURLConnection httpUrlConClient) throws IOException {
        int responseCode = httpUrlConClient.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return getResponse(httpUrlConClient);
        }
        LogUtils.logWarningWithPriority(getClass().getSimpleName(),
                "postConfirmTransaction",
                "responseCode = " + responseCode,
                LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
        return TransactionResponse.SERVICE_ERROR.getValue();
    }


    /**
     * Default header set with Accept application/json. The registration and config paths call
     * setDetectIdPostHeaders directly to pass another Accept value.
     */
    private void setHeaders(HttpURLConnection httpUrlConClient) {
        setDetectIdPostHeaders(httpUrlConClient, APPLICATION_JSON);
    }

    /**
     * Must run before writeRequestBody, because headers can no longer be set once getOutputStream
     * has connected.
     */
    private void setDetectIdPostHeaders(HttpURLConnection httpUrlConClient, String acceptMiddleware) {
        httpUrlConClient.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
        httpUrlConClient.setRequestProperty(ACCEPT, acceptMiddleware);
        httpUrlConClient.setRequestProperty(USER_AGENT, DETECT_ID);
    }

    @NonNull
    private HttpURLConnection getHttpURLConnectionForPostRequest(String server) throws ProtocolException {
        HttpURLConnection httpUrlConClient = sslClient(server);
        httpUrlConClient.setConnectTimeout(TIME_OUT_CONNECTION);
        httpUrlConClient.setDoOutput(true);
        httpUrlConClient.setRequestMethod(POST);
        return httpUrlConClient;
    }

    /**
     * Used only for the version query. It sets no user-agent and no output; the GET itself is sent
     * by getResponseCode in tryGetSupportedVersionAvailable.
     */
    @NonNull
    private HttpURLConnection getHttpURLConnectionForGetRequest(String server) throws ProtocolException {
        HttpURLConnection httpUrlConClient = sslClient(server);
        httpUrlConClient.setConnectTimeout(TIME_OUT_CONNECTION);
        httpUrlConClient.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
        httpUrlConClient.setRequestProperty(ACCEPT, APPLICATION_VND_DETECTID_V6);
        httpUrlConClient.setRequestMethod(GET);
        return httpUrlConClient;
    }

    /**
     * Maps the status as follows: 200 gives the body, 400 gives PARAMETER_MISSING, 422 gives
     * INVALID_DATA, and 500 or any other code gives SERVICE_ERROR, with only the other codes
     * logged. Being protected, the mapping can be overridden by a subclass.
     */
    protected String processTransactionPushResponse(HttpURLConnection httpUrlConClient) throws IOException {
        int responseCode = httpUrlConClient.getResponseCode();

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                return getResponse(httpUrlConClient);
            case HttpURLConnection.HTTP_BAD_REQUEST:
                return TransactionResponse.PARAMETER_MISSING.getValue();
            // HttpURLConnection defines no constant for 422, hence the literal.
            case 422:
                return TransactionResponse.INVALID_DATA.getValue();
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return TransactionResponse.SERVICE_ERROR.getValue();

            default:
                LogUtils.logWarningWithPriority(getClass().getSimpleName(),
                        "processTransactionPushResponse",
                        "responseCode = " + responseCode,
                        LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
                return TransactionResponse.SERVICE_ERROR.getValue();
        }
    }

    /**
     * Sends the JSON text under JSON_MESSAGE and each file under FACETEMPLATES. When finish
     * returns the text "406", the upload is rebuilt through getInstanceWithoutHeaders and sent
     * once more, and that second result is returned as is.
     */
    public String uploadUserFace(String stringBody, List<File> faceData, String server) {
        try {

            MultipartConnection multipart = buildMultiPartConnection(stringBody, faceData, server, FACETEMPLATES);
            String response = multipart.finish();
            // Only IOException is caught in this method, so other exceptions from
            // MultipartConnection reach the caller.
            if (response.equals(String.valueOf(HttpURLConnection.HTTP_NOT_ACCEPTABLE))) {
                multipart = buildMultiPartConnectionWithoutHeader(stringBody, faceData, server, FACETEMPLATES);
                response = multipart.finish();
            }

            return response;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return TransactionResponse.SERVICE_ERROR.getValue();
        }
    }

    /**
     * Goes straight to the connection built without headers, skipping the first attempt that
     * uploadUserFace makes.
     */
    public String uploadUserFaceWithoutHeader(String stringBody, List<File> faceData, String server) {
        try {
            MultipartConnection multipart = buildMultiPartConnectionWithoutHeader(stringBody, faceData, server, FACETEMPLATES);
            return multipart.finish();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return TransactionResponse.SERVICE_ERROR.getValue();
        }
    }

    /**
     * The form field is added before the files. An empty list leaves the loop unused, so only the
     * JSON field is attached.
     */
    @NonNull
    private MultipartConnection buildMultiPartConnection(String stringBody, List<File> faceData, String server, String fileName) throws IOException {
        MultipartConnection multipart = MultipartConnection.getInstance(server, UTF_8, myContext);
        multipart.addFormField("JSON_MESSAGE", stringBody);
        for (File uploadFile : faceData){
            addMultiPartFile(multipart, uploadFile, fileName);
        }
        return multipart;
    }

    @NonNull
    private MultipartConnection buildMultiPartConnectionWithoutHeader(String stringBody, List<File> faceData, String server, String fileName) throws IOException {
        MultipartConnection multipart = MultipartConnection.getInstanceWithoutHeaders(server, UTF_8, myContext);
        multipart.addFormField("JSON_MESSAGE", stringBody);
        for (File uploadFile : faceData){
            addMultiPartFile(multipart, uploadFile, fileName);
        }
        return multipart;
    }

    /**
     * A file that fails to attach is logged and skipped, so the upload still goes ahead with the
     * remaining parts.
     */
    private void addMultiPartFile(MultipartConnection multipart, File uploadFile, String fileName) {
        try {
            multipart.addFilePart(fileName, uploadFile);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the response code type parsed as an int. On an IOException it returns
     * SERVICE_ERROR's value parsed with Integer.valueOf. Parse failures inside tryUploadUserVoice
     * are not caught here.
     */
    public int uploadUserVoice(String stringBody, List<File> voiceData, String server) {
        try {
            return tryUploadUserVoice(stringBody, voiceData, server);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return Integer.valueOf(TransactionResponse.SERVICE_ERROR.getValue());
        }
    }

    /**
     * Voice files go under UTTERANCES on the header-less connection. The reply is parsed by Gson
     * into a BusinessResponse, and its responseCodeType string is read as a decimal int; for
     * example "1020" gives 1020.
     */
    private int tryUploadUserVoice(String stringBody, List<File> voiceData, String server) throws IOException {
        MultipartConnection multipart = buildMultiPartConnectionWithoutHeader(stringBody, voiceData, server, "UTTERANCES");
        String response = multipart.finish();
        BusinessResponse responseCode = new Gson().fromJson(response, BusinessResponse.class);
        return Integer.parseInt(responseCode.response.responseCodeType);
    }

    /**
     * Any exception, including a timeout, yields null, the same result as a non-200 status.
     */
    public String getSupportedVersionAvailable(String server){
        try{
            return tryGetSupportedVersionAvailable(server);
        }catch (Exception e){
            return null;
        }
    }

    @Nullable
    private String tryGetSupportedVersionAvailable(String server) throws IOException {
        String response = null;
        HttpURLConnection httpUrlConClient = getHttpURLConnectionForGetRequest(server);
        int responseCode = httpUrlConClient.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            response = getResponse(httpUrlConClient);
        }
        return response;
    }
}
