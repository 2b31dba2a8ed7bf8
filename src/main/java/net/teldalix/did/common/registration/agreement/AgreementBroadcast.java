/*
 * Handles an incoming link that carries a Base64-encoded agreement answer in its query string,
 * either closing the screen when the decoded text signals a decline or passing it to the
 * registration controller. onCreate loads the shared preferences and the controller before
 * processIntent runs, because processIntent needs both. If decoding fails, one trailing '=' is
 * removed and decoding is tried once more, and a second failure shows a toast and closes the
 * activity.
 */
package net.teldalix.did.common.registration.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import net.teldalix.did.DetectID;
import net.teldalix.did.qr_auth.task.RegistrationProvider;

public class AgreementBroadcast extends Activity {
    private Context myContext;
    private SharedPreferences preferences;
    /**
     * Static handle to the live instance, so other code can reach this activity while it is open;
     * onDestroy resets it.
     */
    public static Activity agreementActivity;
    RegistrationProvider registrationController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            agreementActivity = this;
            myContext = this;
            preferences = myContext.getSharedPreferences("preferences", MODE_PRIVATE);
            registrationController = DetectID.sdk(myContext.getApplicationContext()).QR_API.getRegistrationController();

            processIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points to this instance, so a newer instance that has
        // already replaced it keeps its handle.
        if (agreementActivity == this) {
            agreementActivity = null;
        }
    }

    void processIntent(Intent intent) {
        Uri data = intent.getData();
        // Only the query part of the URI is read, and the whole query is treated as the Base64
        // payload.
        String url = data.getQuery();
        try{
            byte[] decodeContent = Base64.decode(url.getBytes(), Base64.DEFAULT);
            url = new String (decodeContent);
            Log.d("AGREEMENT", url);
            // Any decoded text that contains "decline_agreement" closes the screen without
            // registering; all other text is sent on as the registration data.
            if(url.contains("decline_agreement")){
                finish();
            }else{
                // The registration method is read from preferences and defaults to 0 when it was
                // never stored.
                int method = preferences.getInt("registration_method", 0);
                registrationController.registerDeviceTask(url, method);
            }

        }
        catch (Exception e) {
            // Retry the decoding without a trailing padding character
            if (url != null && url.endsWith("=")) {
                // Drops one padding character before the second attempt, so "abc=" is decoded as
                // "abc".
                url = url.substring(0, url.length() - 1);
            }

            try{
                byte[] decodeContent = Base64.decode(url.getBytes(), Base64.DEFAULT);
                url = new String (decodeContent);
                Log.d("AGREEMENT", url);
                if(url.contains("decline_agreement")){
                    finish();
                }else{
                    int method = preferences.getInt("registration_method", 0);
                    registrationController.registerDeviceTask(url, method);
                }

            }
            catch (Exception ex) {
                // The second default string is shown as-is when no server message for code 99 has
                // been stored.
                String notValidCodeMessage = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_99", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
                Toast.makeText(myContext, notValidCodeMessage, Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                finish();
            }
        }
    }
    }
