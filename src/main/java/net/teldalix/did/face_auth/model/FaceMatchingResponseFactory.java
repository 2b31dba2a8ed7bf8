/*
 * Turns the server's face-match JSON into the matching FaceMatchingResponse subtype. The code
 * inside the "response" object is read first and mapped through FaceResponseCode. The whole JSON
 * is then deserialized again into the class chosen for that code, and the caller's TransactionInfo
 * is attached last. Two further entry points skip the code lookup: one builds a fixed code-99
 * general response with no JSON, and the other always deserializes into GeneralFaceResponse.
 */
package net.teldalix.did.face_auth.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.teldalix.did.common.transaction.TransactionInfo;

public class FaceMatchingResponseFactory {

    private static final String RESPONSE = "response";
    private static final String AUTHENTICATION_INFO = "authenticationInfo";

    private FaceMatchingResponseFactory() {
    }

    public static FaceMatchingResponse buildFaceMatchingResponse(String jsonFaceResponse, TransactionInfo transactionInfo) {
        Gson gson = new Gson();
        FaceMatchingResponse faceMatchingResponse;

        // For a response whose responseCodeType is "1010", the code maps to FACE_NOT_MATCHED_CODE
        // and a FaceNotMatchedResponse is built. A code not in the enum, such as 99, falls to the
        // default branch and yields a GeneralFaceResponse.
        switch (getResponseCode(jsonFaceResponse, gson)) {
            case FACE_MATCHED_CODE:
                faceMatchingResponse = gson.fromJson(jsonFaceResponse, FaceMatchedResponse.class);
                break;
            case FACE_NOT_MATCHED_CODE:
                faceMatchingResponse = gson.fromJson(jsonFaceResponse, FaceNotMatchedResponse.class);
                break;
            case USER_BLOCKED_CODE:
            case USER_BLOCKED_BY_THE_SYSTEM_CODE:
                faceMatchingResponse = buildUserBlockedResponse(jsonFaceResponse);
                break;
            default:
                faceMatchingResponse = gson.fromJson(jsonFaceResponse, GeneralFaceResponse.class);
                break;
        }

        // Set after the switch so every branch gets it; it replaces any transactionInfo that Gson
        // filled from the JSON.
        faceMatchingResponse.setTransactionInfo(transactionInfo);
        return faceMatchingResponse;
    }

    /**
     * The cast requires the top-level JSON to be an object. responseCodeType must be a decimal
     * integer string, or Integer.parseInt throws NumberFormatException.
     */
    private static FaceResponseCode getResponseCode(String jsonFaceResponse, Gson gson) {
        JsonParser parser = new JsonParser();
        JsonObject jObject = (JsonObject) parser.parse(jsonFaceResponse);
        JsonElement jsonElement = jObject.get(RESPONSE);
        FaceResponse faceResponse = gson.fromJson(jsonElement, FaceResponse.class);
        return FaceResponseCode.retrieveByCode(Integer.parseInt(faceResponse.getResponseCodeType()));
    }

    private static UserBlockResponse buildUserBlockedResponse(String jsonFaceResponse) {
        Gson gson = new Gson();
        UserBlockResponse faceMatchingResponse;
        // This is a plain text search on the raw JSON, so the key name appearing anywhere selects
        // UserHasBeenBlockedResponse; without it, UserAlreadyBlockedResponse is used.
        if (jsonFaceResponse.contains(AUTHENTICATION_INFO)) {
            faceMatchingResponse = gson.fromJson(jsonFaceResponse, UserHasBeenBlockedResponse.class);
        } else {
            faceMatchingResponse = gson.fromJson(jsonFaceResponse, UserAlreadyBlockedResponse.class);
        }
        return faceMatchingResponse;
    }

    /**
     * Builds a GeneralFaceResponse with code "99" and a fixed description without reading any
     * JSON.
     */
    public static FaceMatchingResponse buildFaceMatchingResponse99(TransactionInfo transactionInfo) {
        FaceResponse faceResponse = new FaceResponse();
        faceResponse.setResponseCodeType("99");
        faceResponse.setResponseCodeTypeDescription("For any other case, or error on the server. A serious error occurred on the server or a communication problem occurred between the application and the server.");

        GeneralFaceResponse faceMatchingResponse = new GeneralFaceResponse();
        faceMatchingResponse.setTransactionInfo(transactionInfo);
        faceMatchingResponse.setResponse(faceResponse);
        return faceMatchingResponse;
    }

    /**
     * Skips the code lookup and always deserializes into GeneralFaceResponse before attaching the
     * transaction info.
     */
    public static FaceMatchingResponse buildGeneralFaceMatchingResponse(String jsonFaceResponse, TransactionInfo transactionInfo) {
        Gson gson = new Gson();
        GeneralFaceResponse faceMatchingResponse = gson.fromJson(jsonFaceResponse, GeneralFaceResponse.class);

        faceMatchingResponse.setTransactionInfo(transactionInfo);
        return faceMatchingResponse;
    }
}
