/*
 * configureTOPT counts the whole steps since the epoch and passes that counter to TokenTOPT, while
 * getCurrentIntervalTime measures how far into that same step the clock is.
 */
package net.teldalix.did.otp_auth.totp;

/**
 * Time-based OTP over time steps given in milliseconds.
 */
public class TOTPController {

    /**
     * The token of the current time step for a hex seed.
     */
    public String configureTOPT(String seed, long timeStepMillis, int tokenLength) {
        // E.g. at 65000 ms with a 30000 ms step the counter is 2, and getCurrentIntervalTime
        // reports 5000.
        return new TokenTOPT(seed, tokenLength).generateTOPT(System.currentTimeMillis() / timeStepMillis);
    }

    /**
     * Milliseconds already elapsed in the current time step.
     */
    public long getCurrentIntervalTime(long timeStepMillis) {
        return System.currentTimeMillis() % timeStepMillis;
    }
}
