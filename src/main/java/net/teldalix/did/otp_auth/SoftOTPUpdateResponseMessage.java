/*
 * Gson model for the top level of a soft OTP update response; its factors object leads to
 * MobileTokens and the time step size.
 */
package net.teldalix.did.otp_auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Deprecated
public class SoftOTPUpdateResponseMessage {

    @SerializedName("factors")
    @Expose
    private Factors factors;

    /**
     * 
     * @return
     *     The factors
     */
    public Factors getFactors() {
        return factors;
    }

    /**
     * 
     * @param factors
     *     The factors
     */
    public void setFactors(Factors factors) {
        this.factors = factors;
    }

}
