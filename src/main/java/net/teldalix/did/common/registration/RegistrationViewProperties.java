/*
 * Loads the registration dialog texts, and messages for several server response codes, from the
 * app's private "preferences" store into public string fields. The constructor opens the store and
 * fills each field through a private getter that reads its key only while the field is null. Every
 * field starts null, so each key is read exactly once, at construction. The fields therefore hold
 * a snapshot: an existing instance does not see later changes to the stored preferences, and
 * callers may overwrite the public fields.
 */
package net.teldalix.did.common.registration;

import android.content.Context;
import android.content.SharedPreferences;

public class RegistrationViewProperties {

    /**
     * These dialog texts use the same keys and defaults that DeviceRegistrationActivity reads for
     * its title, message and buttons.
     */
    public String TITLE;
    public String MESSAGE;
    public String CONFIRM;
    public String CANCEL;

    /**
     * Each message is stored under DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_ followed by the code
     * in the field name; for example, SERVER_RESPONSE_CODE_1014 reads key
     * DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1014.
     */
    public String SERVER_RESPONSE_CODE_98;
    public String SERVER_RESPONSE_CODE_99;
    public String SERVER_RESPONSE_CODE_1020;
    public String SERVER_RESPONSE_CODE_1002;
    public String SERVER_RESPONSE_CODE_1013;
    public String SERVER_RESPONSE_CODE_1010;
    public String SERVER_RESPONSE_CODE_1011;
    public String SERVER_RESPONSE_CODE_1012;
    public String SERVER_RESPONSE_CODE_1014;

    private Context myContext;
    /**
     * Opened once in the constructor and used only by the private getters below.
     */
    private SharedPreferences preferences;

    public RegistrationViewProperties (Context context){
        myContext = context;
        // The file name and MODE_PRIVATE match the activity's store, so both read the same values.
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        TITLE = getTITLE();
        MESSAGE = getMESSAGE();
        CONFIRM = getCONFIRM();
        CANCEL = getCANCEL();
        // Assignment order does not matter, because each getter touches only its own field and the
        // preferences.
        SERVER_RESPONSE_CODE_98 = getSERVER_RESPONSE_CODE_98();
        SERVER_RESPONSE_CODE_99 = getSERVER_RESPONSE_CODE_99();
        SERVER_RESPONSE_CODE_1002 = getSERVER_RESPONSE_CODE_1002();
        SERVER_RESPONSE_CODE_1010 = getSERVER_RESPONSE_CODE_1010();
        SERVER_RESPONSE_CODE_1011 = getSERVER_RESPONSE_CODE_1011();
        SERVER_RESPONSE_CODE_1012 = getSERVER_RESPONSE_CODE_1012();
        SERVER_RESPONSE_CODE_1013 = getSERVER_RESPONSE_CODE_1013();
        SERVER_RESPONSE_CODE_1014 = getSERVER_RESPONSE_CODE_1014();
        SERVER_RESPONSE_CODE_1020 = getSERVER_RESPONSE_CODE_1020();


    }

    /**
     * The null check always passes when called from the constructor, since the field is not yet
     * set. getString returns the placeholder default when the key is absent and throws
     * ClassCastException if a non-string value is stored under it.
     */
    private String getTITLE (){
        if (TITLE == null) {
            // Text title from properties
            TITLE = preferences.getString("registration_dialog_title", "<RegistrationViewProperties.TITLE>");
        }
        return TITLE;
    }

    private String getMESSAGE (){
        if (MESSAGE == null) {
            // Text message from properties
            MESSAGE = preferences.getString("registration_dialog_message", "<RegistrationViewProperties.MESSAGE>");
        }
        return MESSAGE;
    }

    private String getCONFIRM (){
        if (CONFIRM == null){
            // Text confirm button from properties
            CONFIRM = preferences.getString("registration_dialog_accept_button", "<RegistrationViewProperties.CONFIRM>");
        }
        return CONFIRM;
    }

    private String getCANCEL (){
        if (CANCEL == null){
        // Text cancel button from properties
        CANCEL = preferences.getString("registration_dialog_cancel_button", "<RegistrationViewProperties.CANCEL>");
        }
        return CANCEL;
    }

    /**
     * Same pattern as the dialog getters: the key is read once, and a placeholder naming this
     * field is used when the key is missing.
     */
    private String getSERVER_RESPONSE_CODE_98 (){
        if (SERVER_RESPONSE_CODE_98 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_98 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_98", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_98>");
        }
        return SERVER_RESPONSE_CODE_98;
    }

    private String getSERVER_RESPONSE_CODE_99 (){
        if (SERVER_RESPONSE_CODE_99 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_99 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_99", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
        }
        return SERVER_RESPONSE_CODE_99;
    }

    private String getSERVER_RESPONSE_CODE_1002 (){
        if (SERVER_RESPONSE_CODE_1002 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_1002 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1002", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1002>");
        }
        return SERVER_RESPONSE_CODE_1002;
    }

    private String getSERVER_RESPONSE_CODE_1010 (){
        if (SERVER_RESPONSE_CODE_1010 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_1010 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1010", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1010>");
        }
        return SERVER_RESPONSE_CODE_1010;
    }

    private String getSERVER_RESPONSE_CODE_1011 (){
        if (SERVER_RESPONSE_CODE_1011 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_1011 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1011", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1011>");
        }
        return SERVER_RESPONSE_CODE_1011;
    }

    private String getSERVER_RESPONSE_CODE_1012 (){
        if (SERVER_RESPONSE_CODE_1012 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_1012 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1012", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1012>");
        }
        return SERVER_RESPONSE_CODE_1012;
    }

    private String getSERVER_RESPONSE_CODE_1013 (){
        if (SERVER_RESPONSE_CODE_1013 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_1013 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1013", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1013>");
        }
        return SERVER_RESPONSE_CODE_1013;
    }

    private String getSERVER_RESPONSE_CODE_1014 (){
        if (SERVER_RESPONSE_CODE_1014 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_1014 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1014", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1014>");
        }
        return SERVER_RESPONSE_CODE_1014;
    }

    /**
     * Assigned last in the constructor although declared before 1002; the position has no effect
     * on the value.
     */
    private String getSERVER_RESPONSE_CODE_1020 (){
        if (SERVER_RESPONSE_CODE_1020 == null){
            // Server response message from properties
            SERVER_RESPONSE_CODE_1020 = preferences.getString("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1020", "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1020>");
        }
        return SERVER_RESPONSE_CODE_1020;
    }
}
