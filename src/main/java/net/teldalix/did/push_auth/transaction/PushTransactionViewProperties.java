/*
 * Loads the texts, icon resource ids and quick-action toggle for push transaction notifications
 * from the app-private "preferences" store, together with the message for each server response
 * code. The constructor opens the store and then calls every getter once, copying each result into
 * the public field of the same name. Each getter other than the code 96 one reads its key only
 * while its field is null. Values are therefore fixed when the instance is built, and a new
 * instance is needed to pick up later preference changes.
 */
package net.teldalix.did.push_auth.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushTransactionViewProperties {

    private Context myContext;
    /**
     * Same store name that TransactionTaskPush reads its response messages from, with the same key
     * names, so both classes see one set of values.
     */
    private SharedPreferences preferences;

    /**
     * Needs a non-null context. The preferences must be assigned before the getter calls below,
     * because each getter reads from them.
     */
    public PushTransactionViewProperties(Context currentContext) {
        this.myContext = currentContext;
        preferences = this.myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Each field is still null at this point, so its getter takes the read branch and fills
        // the field. The returned value is then assigned back to that same field.
        this.NOTIFICATION_ICON_RESOURCE = getNOTIFICATION_ICON_RESOURCE();
        this.CONFIRM = getCONFIRM();
        this.DECLINE = getDECLINE();
        this.CONFIRM_ICON_RESOURCE = getCONFIRM_ICON_RESOURCE();
        this.DECLINE_ICON_RESOURCE = getDECLINE_ICON_RESOURCE();
        this.ENABLE_NOTIFICATION_QUICK_ACTIONS = getENABLE_NOTIFICATION_QUICK_ACTIONS();

        // The response code messages are loaded here, so the public fields can be used directly
        // without calling the getters.
        this.SERVER_RESPONSE_CODE_96 = getSERVER_RESPONSE_CODE_96();
        this.SERVER_RESPONSE_CODE_98 = getSERVER_RESPONSE_CODE_98();
        this.SERVER_RESPONSE_CODE_1012 = getSERVER_RESPONSE_CODE_1012();
        this.SERVER_RESPONSE_CODE_1002 = getSERVER_RESPONSE_CODE_1002();

        this.SERVER_RESPONSE_CODE_1020 = getSERVER_RESPONSE_CODE_1020();
        this.SERVER_RESPONSE_CODE_1001 = getSERVER_RESPONSE_CODE_1001();
        this.SERVER_RESPONSE_CODE_1021 = getSERVER_RESPONSE_CODE_1021();
        this.SERVER_RESPONSE_CODE_1022 = getSERVER_RESPONSE_CODE_1022();
        this.SERVER_RESPONSE_CODE_99 = getSERVER_RESPONSE_CODE_99();
    }

    /* -- Notification configuration    */

    public Integer NOTIFICATION_ICON_RESOURCE;
    /**
     * Returns the notification icon's drawable id. It is never null after the first call, since
     * every branch stores an int.
     */
    private Integer getNOTIFICATION_ICON_RESOURCE() {
        if(NOTIFICATION_ICON_RESOURCE == null) {
            NOTIFICATION_ICON_RESOURCE = preferences.getInt("icon_push_notification", 0);
            // 0 is getInt's default here, so 0 stands for no stored icon, and a stored 0 is
            // handled the same way. If the app itself has no icon, applicationInfo.icon is also 0
            // and that 0 is kept.
            if(NOTIFICATION_ICON_RESOURCE == 0) {
                // No configured icon: fall back to the application icon
                PackageManager packageManager = myContext.getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    // Looks up this app's own package; if the lookup fails, the catch assigns the
                    // framework warning drawable instead.
                    applicationInfo = packageManager.getApplicationInfo(myContext.getPackageName(), 0);
                    NOTIFICATION_ICON_RESOURCE = applicationInfo.icon;
                } catch (PackageManager.NameNotFoundException e) {
                    // Framework drawable used as last resort
                    NOTIFICATION_ICON_RESOURCE = android.R.drawable.stat_sys_warning;
                    e.printStackTrace();
                }
            }
        }
        // Once the field is set, later calls return it without touching preferences or the package
        // manager.
        return NOTIFICATION_ICON_RESOURCE;
    }

    public String CONFIRM;
    private String getCONFIRM() {
        if(CONFIRM == null) {
            // A missing key yields a placeholder naming this field instead of null, so the field
            // holds a string after the first call.
            CONFIRM = preferences.getString("confirm_text", "<PushTransactionViewProperties.CONFIRM>");
        }
        return CONFIRM;
    }

    public String DECLINE;
    private String getDECLINE() {
        if(DECLINE == null) {
            // Same placeholder scheme as the confirm text, keyed on "decline_text".
            DECLINE = preferences.getString("decline_text", "<PushTransactionViewProperties.DECLINE>");
        }
        return DECLINE;
    }

    public Integer CONFIRM_ICON_RESOURCE;
    private Integer getCONFIRM_ICON_RESOURCE() {
        if(CONFIRM_ICON_RESOURCE == null) {
            // No fallback here: a missing key leaves 0, unlike the notification icon above.
            CONFIRM_ICON_RESOURCE = preferences.getInt("push_notification_confirm_icon", 0);
        }
        return CONFIRM_ICON_RESOURCE;
    }

    public Integer DECLINE_ICON_RESOURCE;
    private Integer getDECLINE_ICON_RESOURCE() {
        if(DECLINE_ICON_RESOURCE == null) {
            // Likewise 0 when the key is missing, with no application icon fallback.
            DECLINE_ICON_RESOURCE = preferences.getInt("push_notification_decline_icon", 0);
        }
        return DECLINE_ICON_RESOURCE;
    }

    public Boolean ENABLE_NOTIFICATION_QUICK_ACTIONS;
    private Boolean getENABLE_NOTIFICATION_QUICK_ACTIONS() {
        if(ENABLE_NOTIFICATION_QUICK_ACTIONS == null) {
            // Defaults to true, so quick actions stay on unless the key is stored as false.
            ENABLE_NOTIFICATION_QUICK_ACTIONS = preferences.getBoolean("enable_push_compat_button_action", true);
        }
        return ENABLE_NOTIFICATION_QUICK_ACTIONS;
    }


    /* -- Business response server codes       */

    public String SERVER_RESPONSE_CODE_96;
    /**
     * Reads no preference key and returns the field as it stands. It holds only what is assigned
     * to it directly.
     */
    public String getSERVER_RESPONSE_CODE_96() {
        return SERVER_RESPONSE_CODE_96;
    }

    /**
     * 98> PARAMETER_MISSING
     * */
    public String SERVER_RESPONSE_CODE_98;
    public String getSERVER_RESPONSE_CODE_98() {
        if(SERVER_RESPONSE_CODE_98 == null) {
            // Same key that TransactionTaskPush reads for PARAMETER_MISSING; each getter below
            // follows the same pattern with its own code number in the key.
            SERVER_RESPONSE_CODE_98 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_98", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_98>");
        }
        return SERVER_RESPONSE_CODE_98;
    }

    /**
     * 1012> EXPIRED_TRANSACTION
     * */
    public String SERVER_RESPONSE_CODE_1012;
    public String getSERVER_RESPONSE_CODE_1012() {
        if(SERVER_RESPONSE_CODE_1012 == null) {
            SERVER_RESPONSE_CODE_1012 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1012", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");
        }
        return SERVER_RESPONSE_CODE_1012;
    }

    /**
     * 1002> TRANSACTION_NOT_AVAILABLE
     * */
    public String SERVER_RESPONSE_CODE_1002;
    public String getSERVER_RESPONSE_CODE_1002() {
        if(SERVER_RESPONSE_CODE_1002 == null) {
            SERVER_RESPONSE_CODE_1002 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1002", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");
        }
        return SERVER_RESPONSE_CODE_1002;
    }

    /**
     * 1020> SUCCESS_TRANSACTION
     * */
    public String SERVER_RESPONSE_CODE_1020;
    public String getSERVER_RESPONSE_CODE_1020() {
        if(SERVER_RESPONSE_CODE_1020 == null) {
            SERVER_RESPONSE_CODE_1020 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1020", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
        }
        return SERVER_RESPONSE_CODE_1020;
    }

    /**
     * 1001> AUTH_FACTOR_NOT_ENABLED
     * */
    public String SERVER_RESPONSE_CODE_1001;
    public String getSERVER_RESPONSE_CODE_1001() {
        if(SERVER_RESPONSE_CODE_1001 == null) {
            SERVER_RESPONSE_CODE_1001 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1001", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1001>");
        }
        return SERVER_RESPONSE_CODE_1001;
    }

    /**
     * 1021> CLIENT_BLOCKED_BY_ADMIN
     * */
    public String SERVER_RESPONSE_CODE_1021;
    public String getSERVER_RESPONSE_CODE_1021() {
        if(SERVER_RESPONSE_CODE_1021 == null) {
            SERVER_RESPONSE_CODE_1021 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1021", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");
        }
        return SERVER_RESPONSE_CODE_1021;
    }

    /**
     * 1022> CLIENT_BLOCKED_BY_SYS
     * */
    public String SERVER_RESPONSE_CODE_1022;
    public String getSERVER_RESPONSE_CODE_1022() {
        if(SERVER_RESPONSE_CODE_1022 == null) {
            SERVER_RESPONSE_CODE_1022 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1022", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
        }
        return SERVER_RESPONSE_CODE_1022;
    }

    /**
     * 99> SERVICE_ERROR
     * */
    public String SERVER_RESPONSE_CODE_99;
    public String getSERVER_RESPONSE_CODE_99() {
        if(SERVER_RESPONSE_CODE_99 == null) {
            SERVER_RESPONSE_CODE_99 = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_99", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
        }
        return SERVER_RESPONSE_CODE_99;
    }

}
