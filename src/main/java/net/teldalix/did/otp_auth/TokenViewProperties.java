/*
 * Loads the token view's styling from the "preferences" SharedPreferences at construction: text
 * color, progress bar color and background color, bar height and rounded corners. Each value falls
 * back to a default when its key is unset: black as hex text, the colors in OTPAuthPreferences, a
 * height of 50 and no rounded corners. The public fields can then be changed and passed to
 * OTPAuthenticationAPI.setTokenViewProperties, which writes them back under the same key names.
 */
package net.teldalix.did.otp_auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class TokenViewProperties {

    /**
     * The fields start null, so each getter, called from the constructor, sees them unset and
     * reads preferences.
     */
    public String FONT_COLOR = null;
    public String PROGRESS_BAR_COLOR = null;
    public String PROGRES_BAR_BACKGROUND_COLOR = null;
    public Integer PROGRESS_BAR_HEIGHT = null;
    public Boolean PROGRESS_BAR_ROUND_CORNERS = null;

    private SharedPreferences preferences;

    public TokenViewProperties(Context applicationContext) {
        this.preferences = applicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        FONT_COLOR = getFONT_COLOR();
        PROGRESS_BAR_COLOR = getPROGRESS_BAR_COLOR();
        PROGRES_BAR_BACKGROUND_COLOR = getPROGRES_BAR_BACKGROUND_COLOR();
        PROGRESS_BAR_HEIGHT = getHeight();
        PROGRESS_BAR_ROUND_CORNERS = getRoundCorners();
    }

    private String getFONT_COLOR() {
        if (this.FONT_COLOR == null) {
            this.FONT_COLOR = this.preferences.getString(OTPAuthPreferences.CUSTOM_COLOR_TEXT_SP,
                    Integer.toHexString(Color.BLACK));
        }
        return this.FONT_COLOR;
    }

    private String getPROGRESS_BAR_COLOR() {
        if (this.PROGRESS_BAR_COLOR == null) {
            this.PROGRESS_BAR_COLOR = this.preferences
                    .getString(OTPAuthPreferences.CUSTOM_COLOR_PROGRESS_BAR_SP,
                            OTPAuthPreferences.TOKEN_PROGRESS_BAR_COLOR_VALUE);
        }
        return this.PROGRESS_BAR_COLOR;
    }

    private String getPROGRES_BAR_BACKGROUND_COLOR() {
        if (this.PROGRES_BAR_BACKGROUND_COLOR == null) {
            this.PROGRES_BAR_BACKGROUND_COLOR = this.preferences
                    .getString(OTPAuthPreferences.CUSTOM_COLOR_BACKGROUND_PROGRESS_BAR_SP,
                            OTPAuthPreferences.TOKEN_PROGRESS_BAR_BACKGROUND_COLOR_VALUE);
        }
        return this.PROGRES_BAR_BACKGROUND_COLOR;
    }

    private int getHeight() {
        if (this.PROGRESS_BAR_HEIGHT == null) {
            // Height defaults to 50 when no height was stored, or when OTPAuthenticationAPI
            // removed it for a null value.
            this.PROGRESS_BAR_HEIGHT = this.preferences.getInt(OTPAuthPreferences.CUSTOM_HEIGHT_PROGRESS_BAR_SP, 50);
        }
        return this.PROGRESS_BAR_HEIGHT;
    }

    private boolean getRoundCorners() {
        if (this.PROGRESS_BAR_ROUND_CORNERS == null) {
            this.PROGRESS_BAR_ROUND_CORNERS = preferences.getBoolean(OTPAuthPreferences.CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP, false);
        }
        return this.PROGRESS_BAR_ROUND_CORNERS;
    }
}
