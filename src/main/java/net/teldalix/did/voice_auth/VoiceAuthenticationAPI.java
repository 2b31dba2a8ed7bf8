/*
 * Wraps voice enrollment and voice authentication behind one object that an app builds from a
 * Context. Recording calls go to the RecordManager singleton. Uploads and listener wiring go to
 * VoiceAuthenticationController. Dialog texts, alert switches and the current transaction are
 * written to the private "preferences" file through one editor kept for the object's life.
 * Registration runs in order: record samples with the start/stop pair until
 * VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS are stored, then call sendVoiceRegistrationAction, which
 * uploads them using the enrollment object already saved in preferences. Authentication records
 * one sample with its own start/stop pair and passes its TransactionInfo straight to
 * sendVoiceTransactionAction.
 */
package net.teldalix.did.voice_auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationViewProperties;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationOpenListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationReceivedListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationServerResponseListener;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionViewProperties;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionOpenListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionReceivedListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionServerResponseListener;

public class VoiceAuthenticationAPI {

    //Voice
    private Context myContext;
    /**
     * Every upload, listener registration and data lookup in this class is delegated to this
     * controller; the API itself keeps no listener references.
     */
    private VoiceAuthenticationController voiceController;
    private SharedPreferences preferences;
    /**
     * One editor is created here and reused by every setter below; each setter ends with commit(),
     * which writes synchronously, so values are on disk when the method returns.
     */
    private SharedPreferences.Editor editor;

    public VoiceAuthenticationAPI(Context context) {

        myContext = context;
        // VoicePushController opens this same file name and reads the notification icon keys
        // written by the view property setters below.
        preferences = myContext.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        editor = preferences.edit();
        voiceController = VoiceAuthenticationController.getInstance(myContext);
    }

    /**
     * Starts a registration sample only while fewer than VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS
     * samples are stored. If the limit were 3 and 3 samples were stored, nothing is recorded and
     * false is returned until clearRegistrationVoiceSamples empties the store. Otherwise the
     * result is whatever RecordManager.startRecording reports.
     */
    public boolean startVoiceRegistrationRecording(){
        boolean validRecord = false;

        int attempt = getStoredRegistrationVoiceSamplesCount();

        if (attempt < VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS){
            validRecord = RecordManager.getInstance(myContext).startRecording();
        }else {
            Log.d("VOICE_AUTH_API","Max registration audio recorded, clean the registration voice and try again ");
            validRecord = false;
        }

        if (!validRecord){
            attempt = -1;
        }
        return validRecord;
    }

    /**
     * Applies the same cap as the start method, then passes the count of samples already stored to
     * stopRecording: the first stop passes 0, the second 1, and so on. A false result means either
     * the cap was reached or RecordManager reported a failed recording.
     */
    public boolean stopVoiceRegistrationRecording(){
        boolean validRecord = false;

        int attempt = getStoredRegistrationVoiceSamplesCount();

        if (attempt < VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS){
            validRecord = RecordManager.getInstance(myContext).stopRecording(attempt);
        }else {
            Log.d("VOICE_AUTH_API","Max registration audio recorded, clean the registration voice and try again ");
            validRecord = false;
        }
        if (!validRecord){
            attempt = -1;
        }
        return validRecord;
    }

    /**
     * sendVoiceRegistrationAction
     * this method should be called to send the user record to the server to initiate the enrollment
     * process.
     */
    public boolean sendVoiceRegistrationAction(){
        // Cleared before anything else, so the flag is off even when no enrollment object is found
        // and the method returns false.
        editor.putBoolean("ENABLE_RERECODER_DIALOG",false);
        editor.commit();
        TransactionInfo voiceTransactionInfo = null;
        Gson gson = new Gson();
        // The enrollment transaction is not passed in: it must already be saved as JSON under
        // "voice_enrollment_object". When the key is absent, the default is parsed, Gson yields
        // null, and the null branch logs and returns false.
        String json_voice_transaction_info = preferences.getString("voice_enrollment_object","");
        voiceTransactionInfo = gson.fromJson(json_voice_transaction_info,TransactionInfo.class);

        if (voiceTransactionInfo != null){

            // The upload is signed with the enrollment's own account.
            editor.putString("push_transaction_client_name", voiceTransactionInfo.account.organizationName);
            editor.putLong("push_transaction_client_registration_date", voiceTransactionInfo.account.registrationDate);
            editor.commit();
            // Returns whatever voiceRegistrationTask reports for the stored transaction ID and
            // response URL, after the account values above are committed.
            return voiceController.voiceRegistrationTask(voiceTransactionInfo.transactionID,voiceTransactionInfo.urlToResponse);
        }else {
            Log.d("VOICE_AUTH_API","Null transaction Id");
            return false;
        }
    }

    /**
     * Checks, in order, that the transaction exists, that it is of type VOICE_AUTHENTICATION and
     * that it has an ID. Each failure logs its own message and returns false without writing
     * anything to preferences, so a transaction of any other biometric type is rejected even when
     * its ID is set.
     */
    public boolean sendVoiceTransactionAction(TransactionInfo transactionInfo){

        if (transactionInfo != null){

            if (transactionInfo.biometricTransactionType == TransactionInfo.BiometricTransactionType.VOICE_AUTHENTICATION){

                if (transactionInfo.transactionID != null){

                    // The upload is signed with the transaction's own account; a retry screen
                    // reopens this transaction.
                    editor.putString("push_transaction_client_name", transactionInfo.account.organizationName);
                    editor.putLong("push_transaction_client_registration_date", transactionInfo.account.registrationDate);
                    // The whole transaction is saved as JSON under
                    // VoiceAuthPref.VOICE_AUTHENTICATION_OBJECT and replaces any earlier one, so
                    // only the latest transaction can be read back.
                    editor.putString(VoiceAuthPref.VOICE_AUTHENTICATION_OBJECT, new Gson().toJson(transactionInfo));
                    editor.commit();
                    // The commit above runs before voiceAuthenticationTask, so the account values
                    // and saved object are on disk when the upload starts.
                    return voiceController.voiceAuthenticationTask(transactionInfo.transactionID,transactionInfo.urlToResponse);

                }else {
                    Log.d("VOICE_AUTH_API","Null transaction Id");
                    return false;
                }

            }else {
                Log.d("VOICE_AUTH_API","Invalid TransactionType");
                return false;
            }
        }else {
            Log.d("VOICE_AUTH_API","DIDtransactionInfo is null");
            return false;
        }
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * startVoiceTransactionRecording
     * this method starts the recording for authentication .
     */
    public boolean startVoiceTransactionRecording(){

        // Unlike the registration start, authentication has no sample cap and reads no stored
        // count; each call simply asks RecordManager to record.
        return RecordManager.getInstance(myContext).startRecording();
    }

    /**
     * stopVoiceTransactionRecording
     * this method stops the recording for authentication .
     */
    public boolean stopVoiceTransactionRecording(){

        // Passes -1 where the registration stop passes the stored sample count, which is 0 or
        // more.
        return RecordManager.getInstance(myContext).stopRecording(-1);
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * clearRegistrationVoiceSamples
     * this method deletes the stored registration voice samples.
     */
    public void clearRegistrationVoiceSamples(){

        // Call this once the cap is reached: the registration start/stop methods refuse new
        // samples while the stored count is at VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS, as their
        // log message says.
        RecordManager.getInstance(myContext).deleteRegistrationFiles();
    }

    /**
     * clearTransactionVoiceSample
     * this method deletes the stored authentication voice sample.
     */
    public void clearTransactionVoiceSample(){

        RecordManager.getInstance(myContext).deleteAuthenticationFiles();
    }

    public int getStoredRegistrationVoiceSamplesCount(){

        // Both registration start and stop read this count to enforce the cap, and stop also
        // passes it on as the sample's index.
        return RecordManager.getInstance(myContext).getRegistrationVoiceCount();
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * displayVoiceRegistrationDialog
     * this method will display the dialog for the user to register with voice.
     */
    public void displayVoiceRegistrationDialog() {

        Intent myIntent = new Intent();
        // Needed because myContext may be an application or service context, and starting an
        // activity from a non-Activity context requires a new task.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setClass(myContext, VoiceRegistrationActivity.class);
        myContext.startActivity(myIntent);
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * setVoiceRegistrationServerResponseListener
     * @param registrationServerResponseListener
     */
    public void setVoiceRegistrationServerResponseListener(VoiceRegistrationServerResponseListener registrationServerResponseListener){

        // The listener setters from here on only forward to the controller; the API object keeps
        // no reference of its own.
        voiceController.setVoiceRegistrationServerResponseListener(registrationServerResponseListener);
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * setVoiceTransactionServerResponseListener
     * @param transactionServerResponseListener
     */
    public void setVoiceTransactionServerResponseListener(VoiceTransactionServerResponseListener transactionServerResponseListener){

        voiceController.setVoiceTransactionServerResponseListener(transactionServerResponseListener);
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * setVoiceRegistrationReceivedListener
     * @param voiceRegistrationRequestListener
     */
    public void setVoiceRegistrationReceivedListener(VoiceRegistrationReceivedListener voiceRegistrationRequestListener){

        voiceController.setVoiceRegistrationReceivedListener(voiceRegistrationRequestListener);
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * setVoiceTransactionReceivedListener
     * @param voiceAuthenticationReceivedListener
     */
    public void setVoiceTransactionReceivedListener(VoiceTransactionReceivedListener voiceAuthenticationReceivedListener){

        // Forwards to setVoiceAuthenticationRequestListener, the controller's name for the
        // transaction received listener.
        voiceController.setVoiceAuthenticationRequestListener(voiceAuthenticationReceivedListener);
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * enableVoiceRegistrationServerResponseAlerts
     * @param enable
     */
    public void enableVoiceRegistrationServerResponseAlerts(boolean enable){

        // Saved under ENABLE_REGISTRATION_NOTIFICATION and committed at once, so the choice
        // persists across app restarts until it is set again.
        editor.putBoolean("ENABLE_REGISTRATION_NOTIFICATION", enable);
        editor.commit();
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * enableVoiceTransactionServerResponseAlerts
     * @param enable
     */
    public void enableVoiceTransactionServerResponseAlerts(boolean enable){

        // Saved under ENABLE_AUTHENTICATION_NOTIFICATION with the same immediate commit as the
        // registration switch.
        editor.putBoolean("ENABLE_AUTHENTICATION_NOTIFICATION", enable);
        editor.commit();
    }

    //////////////////////////////////////////// VOICE ///////////////////////////////////////////
    /**
     * displayVoiceAuthenticationDialog
     * this method will display the dialog for the user to authenticate with voice.
     */
    public void displayVoiceAuthenticationDialog() {

        Intent myIntent = new Intent();
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same new-task launch as the registration dialog, targeting VoiceTransactionActivity
        // instead.
        myIntent.setClass(myContext, VoiceTransactionActivity.class);
        myContext.startActivity(myIntent);

    }

    /**
     * getVoiceInfoForRegistration
     * method that will return that array with the transaction info;
     * please check the different preferences entries to know the correct that that will
     * return
     */
    public String[] getVoiceInfoForRegistration() {
        return voiceController.getVoiceEnrollmentData();
    }
    /**
     * getVoiceInfoForAuthentication
     * method that will return the transaction info;
     * please check the different preferences entries to know the correct that that will
     * return
     */
    public String getVoiceInfoForAuthentication() {
        return voiceController.getVoiceTransactionData();
    }

    /**
     * setVoiceRegistrationViewProperties
     * this method let the app configure the voice registration dialog
     */
    public void setVoiceRegistrationViewProperties(VoiceRegistrationViewProperties viewProperties){

        // Each string field is written as given; passing null to putString removes the key, so a
        // null text leaves no stored value. The icon and the recording limit are checked
        // explicitly and removed when null.
        editor.putString("voice_enrollment_title",viewProperties.TITLE);
        editor.putString("voice_enrollment_message",viewProperties.MESSAGE);
        editor.putString("voice_enrollment_start_record",viewProperties.START);
        editor.putString("voice_enrollment_stop_record",viewProperties.STOP);
        editor.putString("voice_enrollment_start_record_color",viewProperties.START_TEXT_COLOR);
        editor.putString("voice_enrollment_stop_record_color",viewProperties.STOP_TEXT_COLOR);
        editor.putString("voice_enrollment_start_record_background",viewProperties.START_BUTTON_COLOR);
        editor.putString("voice_enrollment_stop_record_background",viewProperties.STOP_BUTTON_COLOR);
        if (viewProperties.NOTIFICATION_ICON_RESOURCE != null){
            // VoicePushController reads this key for the registration notification's small icon;
            // after the key is removed, its lookup returns 0 and the notification uses the app
            // icon.
            editor.putInt("icon_voice_notification",viewProperties.NOTIFICATION_ICON_RESOURCE);
        }else {
            editor.remove("icon_voice_notification");
        }
        if (viewProperties.MAX_RECORDING_TIME != null){
            // Only limits of 3 or more are stored. For example, 5 is saved, while 2 is logged and
            // leaves whatever limit was stored before, because it is neither written nor removed.
            if (viewProperties.MAX_RECORDING_TIME >= 3){
                editor.putInt("MAX_RECORDING_TIME", viewProperties.MAX_RECORDING_TIME);
                editor.commit();
            }else {
                Log.d("VOICE_AUTH_API","Minimum time 3 seconds");
            }
        }else {
            editor.remove("MAX_RECORDING_TIME");
        }
        ////////////////////////////// SERVER RESPONSE //////////////////////////////////////
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_98", viewProperties.SERVER_RESPONSE_CODE_98);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_99", viewProperties.SERVER_RESPONSE_CODE_99);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1041", viewProperties.SERVER_RESPONSE_CODE_1041);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1002", viewProperties.SERVER_RESPONSE_CODE_1002);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1012", viewProperties.SERVER_RESPONSE_CODE_1012);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1040", viewProperties.SERVER_RESPONSE_CODE_1040);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1014", viewProperties.SERVER_RESPONSE_CODE_1014);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1011", viewProperties.SERVER_RESPONSE_CODE_1011);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1020", viewProperties.SERVER_RESPONSE_CODE_1020);
        ////////////////////////////////////////////////////////////////////////////////////////
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK",viewProperties.SERVER_RESPONSE_DIALOG_OK);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY",viewProperties.SERVER_RESPONSE_DIALOG_RETRY);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE",viewProperties.SERVER_RESPONSE_DIALOG_TITLE);
        editor.putString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL",viewProperties.SERVER_RESPONSE_DIALOG_CANCEL);

        // This single commit writes every pending change, including the removals above; a valid
        // MAX_RECORDING_TIME was already committed earlier.
        editor.commit();
    }
    /**
     * setVoiceTransactionViewProperties
     * this method let the app configure the voice authentication dialog
     */
    public void setVoiceTransactionViewProperties(VoiceTransactionViewProperties viewProperties){

        // Mirrors the registration setter with voice_authentication_ keys. The recording limit
        // goes under MAX_AUTHENTICATION__RECORDING_TIME, with a double underscore, so readers must
        // use that exact key.
        editor.putString("voice_authentication_title",viewProperties.TITLE);
        editor.putString("voice_authentication_message",viewProperties.MESSAGE);
        editor.putString("voice_authentication_start_record",viewProperties.START);
        editor.putString("voice_authentication_stop_record",viewProperties.STOP);
        editor.putString("voice_authentication_start_record_color",viewProperties.START_TEXT_COLOR);
        editor.putString("voice_authentication_stop_record_color",viewProperties.STOP_TEXT_COLOR);
        editor.putString("voice_authentication_start_record_background",viewProperties.START_BUTTON_COLOR);
        editor.putString("voice_authentication_stop_record_background",viewProperties.STOP_BUTTON_COLOR);
        if (viewProperties.NOTIFICATION_ICON_RESOURCE != null){
            // VoicePushController reads this key for the authentication notification's small icon,
            // falling back to the app icon when it is absent.
            editor.putInt("icon_voice_authentication_notification",viewProperties.NOTIFICATION_ICON_RESOURCE);
        }else {
            editor.remove("icon_voice_authentication_notification");
        }
        if (viewProperties.MAX_RECORDING_TIME != null){
            // Same rule as registration: a value below 3 is logged and the previously stored limit
            // stays.
            if (viewProperties.MAX_RECORDING_TIME >= 3){
                editor.putInt("MAX_AUTHENTICATION__RECORDING_TIME", viewProperties.MAX_RECORDING_TIME);
                editor.commit();
            }else {
                Log.d("VOICE_AUTH_API","Minimum time 3 seconds");
            }
        }else {
            editor.remove("MAX_AUTHENTICATION__RECORDING_TIME");
        }
        ////////////////////////////// SERVER RESPONSE //////////////////////////////////////
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_98", viewProperties.SERVER_RESPONSE_CODE_98);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_99", viewProperties.SERVER_RESPONSE_CODE_99);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1010", viewProperties.SERVER_RESPONSE_CODE_1010);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1002", viewProperties.SERVER_RESPONSE_CODE_1002);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1011", viewProperties.SERVER_RESPONSE_CODE_1011);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1012", viewProperties.SERVER_RESPONSE_CODE_1012);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1040", viewProperties.SERVER_RESPONSE_CODE_1040);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1041", viewProperties.SERVER_RESPONSE_CODE_1041);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1043", viewProperties.SERVER_RESPONSE_CODE_1043);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1021", viewProperties.SERVER_RESPONSE_CODE_1021);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1022", viewProperties.SERVER_RESPONSE_CODE_1022);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020", viewProperties.SERVER_RESPONSE_CODE_1020);
        ////////////////////////////////////////////////////////////////////////////////////////
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK",viewProperties.SERVER_RESPONSE_DIALOG_OK);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_RETRY",viewProperties.SERVER_RESPONSE_DIALOG_RETRY);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE",viewProperties.SERVER_RESPONSE_DIALOG_TITLE);
        editor.putString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_CANCEL",viewProperties.SERVER_RESPONSE_DIALOG_CANCEL);

        editor.commit();
    }

    ////////////////////////// VOICE ///////////////////////////
    /**
     * setVoiceRegistrationOpenListener
     *
     * @param voiceRegistrationOpenListener is a listener that will give more control to the library
     ***/
    public void setVoiceRegistrationOpenListener(VoiceRegistrationOpenListener voiceRegistrationOpenListener){

        voiceController.setVoiceRegistrationOpenNotificationListener(voiceRegistrationOpenListener);
    }

    ////////////////////////// VOICE ///////////////////////////
    /**
     * setVoiceTransactionOpenListener
     *
     * @param voiceTransactionOpenListener is a listener that will give more control to the library
     ***/
    public void setVoiceTransactionOpenListener(VoiceTransactionOpenListener voiceTransactionOpenListener){

        voiceController.setVoiceTransactionOpenNotificationListener(voiceTransactionOpenListener);
    }

    ////////////////////////////////////// VOICE ///////////////////////////////////////////////
    /**
     * enableVoiceTransactionDefaultDialog
     * @param enable whether the default authentication dialog is shown
     */
    public void enableVoiceTransactionDefaultDialog(boolean enable){

        // Only persists the switch; no dialog is opened or closed by this call.
        editor.putBoolean("show_voice_authentication_dialog",enable);
        editor.commit();
    }
    ////////////////////////////////////// VOICE ///////////////////////////////////////////////
    /**
     * enableVoiceRegistrationDefaultDialog
     * @param enable whether the default registration dialog is shown
     */
    public void enableVoiceRegistrationDefaultDialog(boolean enable){

        // Likewise only persisted; it has effect when the flag is next read.
        editor.putBoolean("show_voice_registration_dialog",enable);
        editor.commit();
    }
    /**
     * setVoiceAuthenticationResponseAdditionalInfo
     * this method add additional information to the transaction response
     *
     * @param info
     */
    public void setVoiceAuthenticationResponseAdditionalInfo(Map<String, String> info){
        // The map goes straight to the controller; the API does no checking of its own.
        voiceController.setVoiceAuthenticationResponseAdditionalInfo(info);
    }

}
