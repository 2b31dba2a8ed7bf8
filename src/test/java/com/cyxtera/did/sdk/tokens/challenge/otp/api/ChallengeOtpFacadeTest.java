/*
 * Checks the OCRA generator against published answers, and checks the two error callbacks of
 * generateOtpTokenFromAlphaNumericChallengeQuestion. The helper collects every reported error in
 * serverErrors or clientErrors. Each error test asserts that the token is the empty string and
 * that only the expected list grew.
 */
package com.cyxtera.did.sdk.tokens.challenge.otp.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ChallengeOtpFacadeTest {

    private static final String KEY20 = "3132333435363738393031323334353637383930";
    /**
     * 64 bytes in hex: three 20-byte copies plus 4 more bytes, sized for the SHA512 suite.
     */
    private static final String KEY64 = KEY20 + KEY20 + KEY20 + "31323334";
    /** RFC 6287 appendix C: time 2008-03-25 12:06:00 UTC in minutes. */
    private static final long T_MINUTES = 0x132d0b6L;

    private final List<String> serverErrors = new ArrayList<>();
    private final List<String> clientErrors = new ArrayList<>();

    @Test
    public void matchesRfc6287TimeBasedAlphanumericQuestionVectors() throws Exception {
        // RFC 6287 C.3, OCRA-1:HOTP-SHA512-8:QA10-T1M: the published suite closest to the one used
        // (alphanumeric question plus time step); the hash is read from the suite.
        String[] questions = {"SIG1000000", "SIG1100000", "SIG1200000", "SIG1300000", "SIG1400000"};
        String[] expected = {"77537423", "31970405", "10235557", "95213541", "65360607"};
        for (int i = 0; i < questions.length; i++) {
            assertEquals(expected[i], ChallengeOtpFacade.generateOcra(
                    "OCRA-1:HOTP-SHA512-8:QA10-T1M", KEY64, questions[i], T_MINUTES));
        }
    }

    @Test
    public void badQuestionsGoToTheClientArgumentsCallback() throws Exception {
        // A null question and one containing a hyphen both fail, and both are reported as client
        // argument errors.
        for (String question : new String[]{null, "SIG-1000"}) {
            assertEquals("", generate(KEY20, question, 30, 6));
        }
        assertEquals(2, clientErrors.size());
        assertEquals(0, serverErrors.size());
    }

    @Test
    public void badTokenParametersGoToTheServerParametersCallback() throws Exception {
        // A seed that is not hex, a 90-second time step and an 11-digit size are each rejected as
        // server parameter errors.
        assertEquals("", generate("not-hex", "SIG10000", 30, 6));
        assertEquals("", generate(KEY20, "SIG10000", 90, 6));
        assertEquals("", generate(KEY20, "SIG10000", 30, 11));
        assertEquals(3, serverErrors.size());
        assertEquals(0, clientErrors.size());
    }

    private String generate(String seed, String question, int timeStep, int size) throws Exception {
        ChallengeOtpParameters parameters =
                new ChallengeOtpParameters(seed, question, new Date(T_MINUTES * 60000), timeStep, size);
        return new ChallengeOtpFacade().generateOtpTokenFromAlphaNumericChallengeQuestion(parameters,
                serverErrors::add, clientErrors::add);
    }
}
