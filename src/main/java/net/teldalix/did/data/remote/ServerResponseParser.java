package net.teldalix.did.data.remote;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.firebase_service.payload.BusinessResponse;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

public class ServerResponseParser {

    /**
     * Package-private constructor. The class is used through its static method.
     */
    ServerResponseParser() {
    }

    /**
     * Returns the numeric responseCodeType from the JSON body. Malformed JSON, an empty body, a
     * body without the response object and a non-numeric code are mapped to 99.
     */
    public static int parseResponseCodeOr99(String serverResponse) {
        int responseCodeType = 0;
        try {
            BusinessResponse businessResponse = new Gson().fromJson(serverResponse, BusinessResponse.class);
            responseCodeType = Integer.parseInt(businessResponse.response.responseCodeType);
        } catch (NumberFormatException | JsonSyntaxException | NullPointerException e) {
            LogUtils.logWarningWithPriority(ServerResponseParser.class.getSimpleName(), "parseResponseCodeOr99", "Json parsing error", LogMessagePriority.IMPORTANT_AND_NOT_URGENT);
            // The fallback 99 is read from SERVICE_ERROR, so the two stay in step.
            responseCodeType = Integer.valueOf(TransactionResponse.SERVICE_ERROR.getValue());
        }
        return responseCodeType;
    }
}
