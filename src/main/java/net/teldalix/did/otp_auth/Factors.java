/*
 * Gson model for a "factors" JSON object holding a MobileTokens entry;
 * SoftOTPUpdateResponseMessage nests it.
 */
package net.teldalix.did.otp_auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Deprecated
public class Factors {

    /**
     * Maps the JSON key mobileTokens and stays null when that key is absent.
     */
    @SerializedName("mobileTokens")
    @Expose
    private MobileTokens mobileTokens;

    /**
     * 
     * @return
     *     The mobileTokens
     */
    public MobileTokens getMobileTokens() {
        return mobileTokens;
    }

    /**
     * 
     * @param mobileTokens
     *     The mobileTokens
     */
    public void setMobileTokens(MobileTokens mobileTokens) {
        this.mobileTokens = mobileTokens;
    }

}
