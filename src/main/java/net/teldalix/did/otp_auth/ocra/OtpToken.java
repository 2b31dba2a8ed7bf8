/*
 * Holds a numeric one-time code with its expected length. Instances come from OtpTokenBuilder,
 * which checks that the value is all digits and exactly as long as the expected length, which must
 * be between 4 and 10, before it creates the object. EMPTY stands for no code: it reports isEmpty
 * true, an empty value and length zero, and ChallengeOtpApi returns it when generation fails with
 * a key or algorithm error.
 */
package net.teldalix.did.otp_auth.ocra;

import android.support.annotation.NonNull;

import net.teldalix.did.application.utils.NotNullObject;

public class OtpToken extends NotNullObject {
    private String token;
    private long tokenLength;

    /**
     * Empty Token which reports empty object
     */
    public static final OtpToken EMPTY = new OtpToken() {
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public String getTokenValue() {
            return "";
        }

        @Override
        public long getTokenLength() {
            return 0;
        }
    };

    /**
     * Every built token answers false here, so isEmpty alone tells a real code apart from EMPTY.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    public String getTokenValue() {
        return token;
    }

    public void setTokenValue(String token) {
        this.token = token;
    }

    public long getTokenLength() {
        return tokenLength;
    }

    public void setTokenLength(long tokenLength) {
        this.tokenLength = tokenLength;
    }

    /**
     * Builder for the OtpToken objects.
     */
    public static class OtpTokenBuilder {
        private String token;
        private long tokenLength;

        private OtpTokenBuilder() {
            // not used
        }

        /**
         * Create the OtpTokenBuilder with required parameters.
         *
         * @param token               The token
         * @param expectedTokenLength The length of token
         */
        public OtpTokenBuilder(String token, long expectedTokenLength) {
            this.token = token;
            tokenLength = expectedTokenLength;
        }

        /**
         * Example: expected length 6 accepts "123456" but rejects "12345", and lengths 3 or 11 are
         * rejected whatever the value is.
         */
        private static boolean isTokenLengthNotValid(String token, long tokenLength) {
            return tokenLength < 4
                    || tokenLength > 10
                    || token.length() != tokenLength;
        }

        /**
         * Build the OtpToken object instance.
         *
         * @return The OtpToken instance
         */
        public OtpToken build() {
            validateTokenValues();
            return getOtpTokenInstance();
        }

        @NonNull
        private OtpToken getOtpTokenInstance() {
            OtpToken otpToken = new OtpToken();
            otpToken.setTokenValue(token);
            otpToken.setTokenLength(tokenLength);
            return otpToken;
        }

        private void validateTokenValues() {
            // matches needs the whole string to be digits, so an empty value fails here, and a
            // null value throws NullPointerException.
            String tokenValidationRegex = "\\d+";
            if (!token.matches(tokenValidationRegex))
                throw new IllegalArgumentException("The token must contain only numbers");
            // This runs only after the digit check passes, so "12a4" is reported as non-numeric
            // rather than by its length.
            if (isTokenLengthNotValid(token, tokenLength))
                throw new IllegalArgumentException(
                        "The token must have a length in the range of [4-10] "
                                + "but the received value was: " + tokenLength);
        }
    }
}
