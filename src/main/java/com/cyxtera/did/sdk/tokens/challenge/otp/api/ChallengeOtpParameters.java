/*
 * Immutable input for one challenge code; the date reference is kept as passed. The facade rejects
 * a step of zero or less and a size outside 4 to 10, and a null date throws there.
 */
package com.cyxtera.did.sdk.tokens.challenge.otp.api;

import java.util.Date;

/**
 * Input of a challenge OTP: the token's hex seed, time step (seconds) and size (digits), the
 * challenge question and the instant the code is for.
 */
public class ChallengeOtpParameters {

    private final String seed;
    private final String question;
    /**
     * Only its milliseconds are read, at the moment the code is made.
     */
    private final Date date;
    private final int timeStepSize;
    private final int tokenSize;

    public ChallengeOtpParameters(String seed, String question, Date date, int timeStepSize, int tokenSize) {
        this.seed = seed;
        this.question = question;
        this.date = date;
        this.timeStepSize = timeStepSize;
        this.tokenSize = tokenSize;
    }

    public String getSeed() {
        return seed;
    }

    public String getQuestion() {
        return question;
    }

    public Date getDate() {
        return date;
    }

    public int getTimeStepSize() {
        return timeStepSize;
    }

    public int getTokenSize() {
        return tokenSize;
    }
}
