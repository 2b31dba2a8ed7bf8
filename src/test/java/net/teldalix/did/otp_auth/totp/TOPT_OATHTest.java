/*
 * Checks generateTOTP against the SHA-1 test vectors of RFC 6238, passing the time step as an
 * upper-case hex string and the digit count as a string.
 */
package net.teldalix.did.otp_auth.totp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TOPT_OATHTest {

    private static final String RFC6238_SHA1_SEED = "3132333435363738393031323334353637383930";

    @Test
    public void matchesTheSha1TestVectorsOfRfc6238() {
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] tokens = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        for (int i = 0; i < times.length; i++) {
            // The step is the time divided by 30 in hex: 59 gives 1, and 1111111109 gives
            // 37037036, which is 23523EC.
            String step = Long.toHexString(times[i] / 30).toUpperCase();
            assertEquals(tokens[i], TOPT_OATH.generateTOTP(RFC6238_SHA1_SEED, step, "8"));
        }
        // Step 1 with six digits gives the last six digits of the eight-digit token for time 59.
        assertEquals("287082", TOPT_OATH.generateTOTP(RFC6238_SHA1_SEED, "1", "6"));
    }
}
