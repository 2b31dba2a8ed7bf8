/*
 * Feeds FaceMatchingResponseFactory JSON replies that differ in response code and extra sections,
 * and checks which FaceMatchingResponse subclass comes back and that the given TransactionInfo
 * stays on it.
 */
package net.teldalix.did.face_auth.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import net.teldalix.did.common.transaction.TransactionInfo;

public class FaceMatchingResponseFactoryTest {

    private static final String MATCH_INFO = ", \"authenticationInfo\": {\"similarity\": 1.0, \"match\": true}";
    private static final String LOCK = ", \"globalLock\": {\"code\": 1021, \"description\": \"locked\", \"generationDate\": 5}";

    /**
     * Builds a reply with the given code and 2 attempts, with rest appended after the response
     * object; json("1002", "") gives the response section alone.
     */
    private static String json(String code, String rest) {
        return "{\"response\": {\"responseCodeType\": \"" + code + "\", \"attempts\": 2}" + rest + "}";
    }

    @Test
    public void choosesTheResponseClassByCodeAndBlockedSubtypeByAuthenticationInfo() {
        TransactionInfo transactionInfo = new TransactionInfo();

        FaceMatchingResponse matched = FaceMatchingResponseFactory.buildFaceMatchingResponse(json("1020", MATCH_INFO), transactionInfo);
        assertEquals(FaceMatchedResponse.class, matched.getClass());
        assertEquals(2, ((FaceMatchedResponse) matched).getResponse().getAttempts());
        assertSame(transactionInfo, matched.getTransactionInfo());

        assertEquals(FaceNotMatchedResponse.class,
                FaceMatchingResponseFactory.buildFaceMatchingResponse(json("1010", MATCH_INFO), transactionInfo).getClass());
        // Code 1021 with authenticationInfo and globalLock gives UserHasBeenBlockedResponse, whose
        // generation date 5 is read from LOCK.
        UserBlockResponse hasBeenBlocked = (UserBlockResponse) FaceMatchingResponseFactory.buildFaceMatchingResponse(json("1021", MATCH_INFO + LOCK), transactionInfo);
        assertEquals(UserHasBeenBlockedResponse.class, hasBeenBlocked.getClass());
        assertEquals(5, hasBeenBlocked.getGlobalLock().getGenerationDate());
        // Code 1022 with only globalLock gives UserAlreadyBlockedResponse.
        assertEquals(UserAlreadyBlockedResponse.class,
                FaceMatchingResponseFactory.buildFaceMatchingResponse(json("1022", LOCK), transactionInfo).getClass());
        // 1002 is none of the other codes here and comes back as GeneralFaceResponse.
        assertEquals(GeneralFaceResponse.class,
                FaceMatchingResponseFactory.buildFaceMatchingResponse(json("1002", ""), transactionInfo).getClass());
    }
}
