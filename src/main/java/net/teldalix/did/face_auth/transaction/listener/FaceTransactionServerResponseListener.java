/*
 * Two overloads, one for the raw code string and one for the parsed result; an implementer must
 * supply both, and a call with a bare null argument would be ambiguous.
 */
package net.teldalix.did.face_auth.transaction.listener;

import net.teldalix.did.face_auth.model.FaceMatchingResponse;

public interface FaceTransactionServerResponseListener {
    /**
     * Receives the server's response code as a string.
     */
    void onFaceTransactionServerResponse(String response);

    /**
     * Receives the parsed response; its concrete class tells matched, not matched, blocked or
     * general apart.
     */
    void onFaceTransactionServerResponse(FaceMatchingResponse response);
}
