/*
 * Loads the QR transaction screen's text and options from the app's private "preferences" store
 * into public fields. The constructor calls one getter per field. Each getter reads the store only
 * while its field is still null, and substitutes a placeholder in angle brackets when the key is
 * absent. After construction the fields hold cached values, so later changes to the store are not
 * seen unless a field is set back to null before its getter runs again.
 */
package net.teldalix.did.qr_auth.transaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each instance takes its snapshot when it is built, so create a new instance to pick up text
 * written to the store afterwards.
 */
public class QRCodeTransactionViewProperties {

    private Context myContext;
    /**
     * Must be assigned before any getter runs, because every getter reads from it.
     */
    private SharedPreferences preferences;

    /* Start - Transaction views properties - all strings initialized to null */
    public Boolean ENABLE_OFFLINE_CODE = null;

    public String CONFIRM = null;
    public String DECLINE = null;

    public String OFFLINE_CODE = null;


    /**
     * Each of these holds the message for one server response code, read from the key
     * "QR_SERVER_RESPONSE_CODE_" followed by that number.
     */
    public String SERVER_RESPONSE_CODE_96 = null;
    public String SERVER_RESPONSE_CODE_98 = null;
    public String SERVER_RESPONSE_CODE_99 = null;
    public String SERVER_RESPONSE_CODE_1002 = null;
    public String SERVER_RESPONSE_CODE_1012 = null;
    public String SERVER_RESPONSE_CODE_1020 = null;
    public String SERVER_RESPONSE_CODE_1001 = null;
    public String SERVER_RESPONSE_CODE_1021 = null;
    public String SERVER_RESPONSE_CODE_1022 = null;

    /* End - Transaction views properties - all strings initialized to null */
    @SuppressLint("NewApi")
    public QRCodeTransactionViewProperties(Context c) {
        this.myContext = c;
        // Opening the store comes first because the getter calls that follow depend on it; with
        // the calls reordered they would fail on a null preferences.
        this.preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Every field starts as null, so each getter call here does a real read and fills its
        // field exactly once.
        ENABLE_OFFLINE_CODE = getENABLE_OFFLINE_CODE();

        CONFIRM = getCONFIRM();
        DECLINE = getDECLINE();

        SERVER_RESPONSE_CODE_96 = getSERVER_RESPONSE_CODE_96();
        SERVER_RESPONSE_CODE_98 = getSERVER_RESPONSE_CODE_98();
        SERVER_RESPONSE_CODE_99 = getSERVER_RESPONSE_CODE_99();
        SERVER_RESPONSE_CODE_1001 = getSERVER_RESPONSE_CODE_1001();
        SERVER_RESPONSE_CODE_1002 = getSERVER_RESPONSE_CODE_1002();
        SERVER_RESPONSE_CODE_1012 = getSERVER_RESPONSE_CODE_1012();
        SERVER_RESPONSE_CODE_1020 = getSERVER_RESPONSE_CODE_1020();
        SERVER_RESPONSE_CODE_1021 = getSERVER_RESPONSE_CODE_1021();
        SERVER_RESPONSE_CODE_1022 = getSERVER_RESPONSE_CODE_1022();

        OFFLINE_CODE = getOFFLINE_CODE();
    }

    /**
     * An absent "showOfflineCode" key yields false, so the offline code stays disabled until a
     * value has been stored.
     */
    private Boolean getENABLE_OFFLINE_CODE() {
        if (ENABLE_OFFLINE_CODE == null) {
            ENABLE_OFFLINE_CODE = preferences.getBoolean("showOfflineCode", false);
        }

        return ENABLE_OFFLINE_CODE;
    }

    /**
     * The two-step fallback uses null as the store default and then swaps in the placeholder, so a
     * missing key gives "<QRCodeTransactionViewProperties.CONFIRM>".
     */
    private String getCONFIRM() {
        if (CONFIRM == null) {
            CONFIRM = preferences.getString("qr_transaction_confirm_text", null);
            if (CONFIRM == null) {
                CONFIRM = "<QRCodeTransactionViewProperties.CONFIRM>";
            }
        }
        return CONFIRM;
    }

    private String getDECLINE() {
        if (DECLINE == null) {
            DECLINE = preferences.getString("qr_transaction_decline_text", null);
            if (DECLINE == null) {
                DECLINE = "<QRCodeTransactionViewProperties.DECLINE>";
            }
        }
        return DECLINE;
    }

    /**
     * This is the only public getter. Once the constructor has filled OFFLINE_CODE, it returns the
     * cached value without touching the store again.
     */
    public String getOFFLINE_CODE() {
        if (OFFLINE_CODE == null) {
            OFFLINE_CODE = preferences.getString("qr_offilne_code_guid", null);

            if (OFFLINE_CODE == null) {
                OFFLINE_CODE = "<QRCodeTransactionViewProperties.OFFLINE_CODE>";
            }
        }

        return OFFLINE_CODE;
    }


    /**
     * TransactionTaskQR reads these same keys and placeholders straight from preferences, so a key
     * or default changed here must also change there to keep the messages in step.
     */
    private String getSERVER_RESPONSE_CODE_96() {
        if (SERVER_RESPONSE_CODE_96 == null) {
            SERVER_RESPONSE_CODE_96 = preferences.getString("QR_SERVER_RESPONSE_CODE_96", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_96>");
        }
        return SERVER_RESPONSE_CODE_96;
    }

    private String getSERVER_RESPONSE_CODE_98() {
        if (SERVER_RESPONSE_CODE_98 == null) {
            SERVER_RESPONSE_CODE_98 = preferences.getString("QR_SERVER_RESPONSE_CODE_98", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_98>");
        }
        return SERVER_RESPONSE_CODE_98;
    }

    private String getSERVER_RESPONSE_CODE_99() {
        if (SERVER_RESPONSE_CODE_99 == null) {
            SERVER_RESPONSE_CODE_99 = preferences.getString("QR_SERVER_RESPONSE_CODE_99", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
        }
        return SERVER_RESPONSE_CODE_99;
    }

    private String getSERVER_RESPONSE_CODE_1002() {
        if (SERVER_RESPONSE_CODE_1002 == null) {
            SERVER_RESPONSE_CODE_1002 = preferences.getString("QR_SERVER_RESPONSE_CODE_1002", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");
        }
        return SERVER_RESPONSE_CODE_1002;
    }

    private String getSERVER_RESPONSE_CODE_1012() {
        if (SERVER_RESPONSE_CODE_1012 == null) {
            SERVER_RESPONSE_CODE_1012 = preferences.getString("QR_SERVER_RESPONSE_CODE_1012", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");
        }
        return SERVER_RESPONSE_CODE_1012;
    }

    private String getSERVER_RESPONSE_CODE_1020() {
        if (SERVER_RESPONSE_CODE_1020 == null) {
            SERVER_RESPONSE_CODE_1020 = preferences.getString("QR_SERVER_RESPONSE_CODE_1020", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
        }
        return SERVER_RESPONSE_CODE_1020;
    }

    private String getSERVER_RESPONSE_CODE_1001() {
        if (SERVER_RESPONSE_CODE_1001 == null) {
            // The default differs in prefix from the others, but TransactionTaskQR uses the same
            // default string for code 1001, so both places fall back to identical text.
            SERVER_RESPONSE_CODE_1001 = preferences.getString("QR_SERVER_RESPONSE_CODE_1001", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1001>");
        }
        return SERVER_RESPONSE_CODE_1001;
    }

    private String getSERVER_RESPONSE_CODE_1021() {
        if (SERVER_RESPONSE_CODE_1021 == null) {
            SERVER_RESPONSE_CODE_1021 = preferences.getString("QR_SERVER_RESPONSE_CODE_1021", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");
        }
        return SERVER_RESPONSE_CODE_1021;
    }

    private String getSERVER_RESPONSE_CODE_1022() {
        if (SERVER_RESPONSE_CODE_1022 == null) {
            SERVER_RESPONSE_CODE_1022 = preferences.getString("QR_SERVER_RESPONSE_CODE_1022", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
        }
        return SERVER_RESPONSE_CODE_1022;
    }

}
