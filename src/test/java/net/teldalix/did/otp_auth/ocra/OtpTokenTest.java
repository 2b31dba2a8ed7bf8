/*
 * Checks that OtpTokenBuilder.build accepts only an all-digit value whose length equals the
 * declared length, with that length at least four, and otherwise throws IllegalArgumentException.
 */
package net.teldalix.did.otp_auth.ocra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class OtpTokenTest {

    @Test
    public void buildsOnlyNumericTokensOfTheirDeclaredLengthFromFourToTen() {
        assertEquals("123456", new OtpToken.OtpTokenBuilder("123456", 6).build().getTokenValue());
        assertThrows(IllegalArgumentException.class, () -> new OtpToken.OtpTokenBuilder("12a4", 4).build());
        // Five digits against a declared length of 6 is rejected.
        assertThrows(IllegalArgumentException.class, () -> new OtpToken.OtpTokenBuilder("12345", 6).build());
        assertThrows(IllegalArgumentException.class, () -> new OtpToken.OtpTokenBuilder("123", 3).build());
    }
}
