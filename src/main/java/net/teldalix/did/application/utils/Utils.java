package net.teldalix.did.application.utils;

import android.content.Context;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

public class Utils {
	
	private static final String TAG = Utils.class.getSimpleName();
	private static final String SPLIT_REGEX = "=";

	/**
	 * Returns the second field of an "=" split, trimmed, or "" when there is none or the input is
	 * null. Example: "token = abc" gives "abc".
	 */
	public static String getTokenFromConfigUrl(String stringValue) {
		String tokenValue = "";

		try {
			tokenValue = stringValue.split(SPLIT_REGEX)[1].trim();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return tokenValue;
	}

    /**
     * Builds the url used to check whether this SDK version is supported by the server
     * @return the url, or null if no server is stored or it can't be built
     */
    public static String getUrlToCheckSupportVersion(Context context, Persistence persistence) {
        // <server>public/rest/mobile/version/<sdk version>/<os>
        String urlSupportedVersion = null;
        try {
            String urlServer;
            urlServer = persistence.get("server_did", null);
            if (urlServer == null) {
                return null;
            }
            String didPublicValue = "public";
			String suportedVersion = "7.3.0";
			String mobileOs = "android";

            urlSupportedVersion = new StringBuilder()
				.append(urlServer.split(didPublicValue)[0])
				.append("public/rest/mobile/version/").append(suportedVersion)
				.append("/").append(mobileOs)
				.toString();

        } catch (Exception e) {
            Log.e("Error", "Exception on split server url - Utils");
        }
        return urlSupportedVersion;
    }
}
