/*
 * Builds the intent that opens the agreement screen for a QR registration of type 1.
 */
package net.teldalix.did.common.registration.qr;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import net.teldalix.did.common.registration.agreement.AgreementActivity;

public class QRCodeDeviceRegistrationActivityHelper {
    @NonNull
    Intent getTermsAndConditionsIntent(Context context, String data) {
        Intent i = new Intent();
        // FLAG_ACTIVITY_NEW_TASK allows the intent to be started from any Context, including one
        // that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, AgreementActivity.class);
        // Passes the scanned data under "agreementURL" and always sets the registration method to
        // 1, the value used for QR registrations.
        i.putExtra("agreementURL", data);
        i.putExtra("registration_method", 1);
        return i;
    }
}
