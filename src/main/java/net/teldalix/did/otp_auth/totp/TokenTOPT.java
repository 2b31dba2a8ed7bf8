/*
 * Formats the step number as upper-case hex, so 26 becomes "1A", and passes it to
 * TOPT_OATH.generateTOTP along with the seed and the digit count as text.
 */
package net.teldalix.did.otp_auth.totp;

import java.util.Locale;

@Deprecated
public class TokenTOPT {

    private String seed;
    private int tokenLength;

    public TokenTOPT(String _seed, int _tokenLength) {
        this.seed = _seed;
        this.tokenLength = _tokenLength;
    }

    public String generateTOPT(long stepTime) {

        String stepHex = Long.toHexString(stepTime).toUpperCase(Locale.getDefault());
        return TOPT_OATH.generateTOTP(seed, stepHex, String.valueOf(tokenLength));
    }

}
