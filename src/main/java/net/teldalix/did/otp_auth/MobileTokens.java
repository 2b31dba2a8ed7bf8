/*
 * Gson model for the mobileTokens JSON object, carrying the token time step size inside Factors.
 */
package net.teldalix.did.otp_auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Deprecated
public class MobileTokens {

    /**
     * Stays 0 when the JSON lacks this key, because Gson leaves primitives at their default.
     */
    @SerializedName("timeStepSize")
    @Expose
    private int timeStepSize;

    /**
     * 
     * @return
     *     The timeStepSize
     */
    public int getTimeStepSize() {
        return timeStepSize;
    }

    /**
     * 
     * @param timeStepSize
     *     The timeStepSize
     */
    public void setTimeStepSize(int timeStepSize) {
        this.timeStepSize = timeStepSize;
    }
}
