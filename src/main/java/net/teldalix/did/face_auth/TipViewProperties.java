/*
 * Loads the tip settings (enabled flag, resource id and time value) from the private "preferences"
 * store into public fields when constructed.
 */
package net.teldalix.did.face_auth;

import android.content.Context;
import android.content.SharedPreferences;

public class TipViewProperties {

    public boolean IS_ENABLED;
    public int RESOURCE_ID;
    public long TIME;

    private SharedPreferences preferences;

    public TipViewProperties(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        IS_ENABLED = isENABLED();
        RESOURCE_ID = getRESOURCE_ID();
        TIME = getTIME();
    }

    /**
     * Unlike the other two readers, this one has no cached-value check and defaults to true, so
     * tips are on when the key was never written.
     */
    private boolean isENABLED() {
        IS_ENABLED = preferences.getBoolean("TIPS_ENABLED", true);
        return IS_ENABLED;
    }

    private int getRESOURCE_ID() {
        if (RESOURCE_ID == 0) {
            RESOURCE_ID = preferences.getInt("TIPS_RESPURCE_ID", 0);
        }
        return RESOURCE_ID;
    }

    private long getTIME() {
        if (TIME == 0) {
            TIME = preferences.getLong("TIPS_TIME", 0);
        }
        return TIME;
    }

}
