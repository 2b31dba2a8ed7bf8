/*
 * Runs a full-screen Android screen that records a set number of voice clips for enrollment, then
 * hands the transaction to the voice authentication controller. onCreate reads preferences and the
 * launching intent's extras and builds the view tree in code. It then shows that content, a
 * server-response dialog, or finishes at once when the dialog preference is off. The record button
 * starts a clip, and either a second press or updateTimerThread after the configured time stops
 * it; both stop paths advance attemptProgress and, on reaching attemptCount, notify the recording
 * listener, start the registration task and finish. Lifecycle callbacks stop a running recording
 * and cancel the pending auto-stop, and the shared preferences editor must exist before
 * buildTransactionInfo or a dialog button uses it.
 */
package net.teldalix.did.voice_auth.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.voice_auth.RecordManager;
import net.teldalix.did.voice_auth.VoiceAuthPref;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;

public class VoiceRegistrationActivity extends Activity {


    /**
     * Set to this activity in onCreate, and used for view constructors and the singleton lookups.
     */
    private Context myContext;
    // Extras keys of the server response dialog
    public static final String RETRY_KEY ="retry";
    public static final String TOAST_KEY ="toast";

    // Record flags
    private boolean isRecording = false;
    // Max attempts needed to registration
    private int attemptCount = VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS;
    // Attemp's counter
    private int attemptProgress = 0;
    // Progress bar attemps till registration
    private ProgressBar progress;
    // Recording functionality
    private Button recordButton;
    // Attempts counter label
    private TextView attempView;
    // Colors of interface
    private SharedPreferences preferences;
    /**
     * Colors are hex strings that Color.parseColor reads each time the button switches state; a
     * stored value it cannot parse throws IllegalArgumentException.
     */
    private String startBackgroundColor;
    private String stopBackgroundColor;
    private String startTextColor;
    private String stopTextColor;
    // Show main content
    private boolean showContent;
    // Save dialog status
    private SharedPreferences.Editor editor;

    // Time configuration
    private int time;
    /**
     * Keeps the configured seconds as text for the message; time itself is turned into
     * milliseconds, for example 10 becomes "10" and 10000.
     */
    private String timeSeconds;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread and updateTimerThread may touch views.
     */
    private Handler customHandler = new Handler();
    private ScrollView scrollContent;

    // TransactionInfo
    private TransactionInfo transactionInfo;

    /**
     * The order of steps matters: the editor is created before buildTransactionInfo uses it, and
     * setupTime fills timeSeconds before the message view is built. configLayoutParams also calls
     * requestWindowFeature before any setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        myContext = this;
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();

        enableRegistrationDialog();

        buildTransactionInfo(bundle);

        setupTime();

        TableLayout.LayoutParams params = configLayoutParams();

        activeNotificationListener();

        showAlertDialogOrFinish(bundle, params);
    }

    /**
     * With the dialog preference off the activity finishes without showing anything; a server
     * dialog appears only when extras exist.
     */
    private void showAlertDialogOrFinish(Bundle bundle, TableLayout.LayoutParams params) {
        if (isEnableVoiceAlertDialog()){
            if(bundle!=null){
                showAlertDialog(bundle);
            }

            configContent(params);

        }else{
            finish();
        }
    }

    private void configContent(TableLayout.LayoutParams params) {
        if(showContent){
            setContentView(scrollContent,params);
        }
    }

    /**
     * When both keys are present the retry dialog wins; with neither, no dialog is shown.
     */
    private void showAlertDialog(Bundle bundle) {
        if(bundle.containsKey(RETRY_KEY)){
            // The cancel-labelled text becomes the positive button, which finishes the activity,
            // while the retry-labelled negative button only closes the dialog and leaves the
            // recording screen in place.
            configAlertDialogBuilder(
                    preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_TITLE>"),
                    bundle.getString(RETRY_KEY),
                    preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL","<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>"),
                    preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY","<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_RETRY>")).create().show();
        }else if(bundle.containsKey(TOAST_KEY)){

            showContent = false;

            configAlertDialogBuilder(
                    preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_TITLE>"),
                    bundle.getString(TOAST_KEY),
                    preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK","<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_OK>")).create().show();
        }
    }

    /**
     * Builds on the three-argument overload; a non-empty fourth label adds a negative button whose
     * empty listener just lets the dialog close, and an empty label leaves it out.
     */
    private AlertDialog.Builder configAlertDialogBuilder(String title, String message, String positiveButtonMessage, String negativeButtonMessage) {

        AlertDialog.Builder alertDialogBuilder = configAlertDialogBuilder(title, message, positiveButtonMessage);

        if(!negativeButtonMessage.isEmpty()){
            alertDialogBuilder.setNegativeButton(negativeButtonMessage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {

                }
            });
        }
        return alertDialogBuilder;
    }

    /**
     * The dialog is not cancelable, so only its buttons close it, and the positive button always
     * ends the activity.
     */
    private AlertDialog.Builder configAlertDialogBuilder(String title, String message, String positiveButtonMessage) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonMessage,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // commit writes synchronously, so the cleared flag is stored before
                        // finish, unlike the asynchronous apply in enableRegistrationDialog.
                        editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
                        editor.commit();
                        dialog.cancel();
                        finish();
                    }
                });
        return alertDialogBuilder;
    }

    private void activeNotificationListener() {
        // The controller is told the screen opened only when an open listener is registered.
        if (VoiceAuthenticationController.getInstance(myContext).voiceRegistrationOpenListener != null) {
            VoiceAuthenticationController.getInstance(myContext).onVoiceRegistrationNotificationOpen();
        }
    }

    private boolean isEnableVoiceAlertDialog() {
        // Defaults to true, so the screen shows unless the preference was explicitly stored as
        // false.
        return preferences.getBoolean("show_voice_registration_dialog", true);
    }

    /**
     * Builds the whole view tree, wires the button and returns the outer params;
     * requestWindowFeature must come before setContentView, which Android otherwise rejects with
     * an exception.
     */
    @NonNull
    private TableLayout.LayoutParams configLayoutParams() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = getDisplaySize(display).x;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        TableLayout.LayoutParams    params = new TableLayout.LayoutParams
                (TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(20,20,20,20);
        // Colors must be loaded before buttonGUIConfiguration parses them.
        configColors();

        // Content
        LinearLayout content;
        content = new LinearLayout(myContext);
        // A minimum of the screen width makes the content span the display.
        content.setMinimumWidth(width);
        content.setOrientation(LinearLayout.VERTICAL);
        // The order of addView calls sets the order on screen, from top to bottom.
        content.addView(titleGUIConfiguration());
        content.addView(messageGUIConfiguration());
        content.addView(attempGUIConfiguration());
        content.addView(progressGUIConfiguration());
        content.addView(buttonGUIConfiguration());

        scrollContent = new ScrollView(myContext);
        scrollContent.setLayoutParams(params);
        scrollContent.addView(content);

        // This runs after buttonGUIConfiguration, because that call is what creates recordButton.
        buttonConfiguration();

        showContent = true;
        return params;
    }

    private void configColors() {
        startBackgroundColor = preferences.getString("voice_enrollment_start_record_background", "#cbd707");
        stopBackgroundColor = preferences.getString("voice_enrollment_stop_record_background", "#d43e3f");
        startTextColor = preferences.getString("voice_enrollment_start_record_color", "#FFFFFF");
        stopTextColor = preferences.getString("voice_enrollment_stop_record_color", "#FFFFFF");
    }

    private void setupTime() {
        // For example, a stored 10 gives timeSeconds "10" and a time of 10000 ms for the auto-stop
        // delay.
        time = preferences.getInt("MAX_RECORDING_TIME", VoiceAuthPref.maxtimerecording);
        timeSeconds = String.valueOf(time);
        time = time * 1000;
    }

    private void buildTransactionInfo(Bundle bundle) {
        if(bundle != null){
            // A missing key yields an empty string, which Gson parses to null; malformed JSON
            // makes fromJson throw instead.
            String jsonTransaction = bundle.getString("voice_enrollment_object", "");

            Gson gson = new Gson();

            this.transactionInfo = gson.fromJson(jsonTransaction, TransactionInfo.class);
            if (transactionInfo != null) {
                // The upload is signed with the enrollment's own account.
                editor.putString("push_transaction_client_name", transactionInfo.account.organizationName);
                // The account name and registration date are committed synchronously, before the
                // view is built.
                editor.putLong("push_transaction_client_registration_date", transactionInfo.account.registrationDate);
                editor.commit();
            }
        }
    }

    /**
     * Creates the shared editor and marks the re-record dialog flag true; apply saves it
     * asynchronously.
     */
    private void enableRegistrationDialog() {
        editor = preferences.edit();
        editor.putBoolean("ENABLE_RERECODER_DIALOG", true);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private TextView titleGUIConfiguration() {
        String title = preferences.getString("voice_enrollment_title","<VoiceRegistrationViewProperties.TITLE>");
        TableLayout.LayoutParams params =  new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,20,20,20);
        TextView titleView = new TextView(myContext);
        titleView.setLayoutParams(params);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setText(title);
        return titleView;
    }

    private TextView messageGUIConfiguration() {
        // When no message is stored, the default template is formatted with the recording time in
        // seconds.
        String message = preferences.getString("voice_enrollment_message", null);
        if (message == null) {
            message = String.format("<VoiceRegistrationViewProperties.MESSAGE>", this.timeSeconds);
        }

        TableLayout.LayoutParams params =  new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,20,20,20);
        TextView messageView = new TextView(myContext);
        messageView.setLayoutParams(params);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(20);
        messageView.setVerticalScrollBarEnabled(true);
        messageView.setText(message);
        return messageView;
    }

    /**
     * Shows completed over required clips, for example "0/3" at start, and both stop paths update
     * it.
     */
    private TextView attempGUIConfiguration() {

        TableLayout.LayoutParams params =  new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(20,20,20,5);
        attempView = new TextView(myContext);
        attempView.setLayoutParams(params);
        attempView.setTextColor(Color.WHITE);
        attempView.setTextSize(30);
        attempView.setGravity(Gravity.CENTER);
        attempView.setText(attemptProgress+"/"+attemptCount);
        return attempView;
    }

    /**
     * A horizontal bar keeps its default maximum of 100, so the stop paths pass a percentage; a
     * zero height with weight 1 gives it the leftover space.
     */
    private ProgressBar progressGUIConfiguration() {
        TableLayout.LayoutParams params =  new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, 0);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        params.setMargins(20,5,20,50);
        progress = new ProgressBar(myContext, null, android.R.attr.progressBarStyleHorizontal);
        progress.setLayoutParams(params);
        return progress;
    }

    private LinearLayout buttonGUIConfiguration() {

        String buttonText = preferences.getString("voice_enrollment_start_record", "<VoiceRegistrationViewProperties.START>");

        LinearLayout buttonContent = new LinearLayout(myContext);

        TableLayout.LayoutParams params =  new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,20,20,20);
        params.weight = 1;
        // A zero width with weight 1 makes the button fill its wrapper row.
        params.width = 0;

        recordButton = new Button(myContext);

        recordButton.setLayoutParams(params);
        recordButton.setTextSize(20);
        recordButton.setText(buttonText);
        recordButton.setTextColor(Color.parseColor(startTextColor));
        recordButton.setLines(1);
        recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));

        buttonContent.addView(recordButton);
        return buttonContent;
    }

    /**
     * super.onBackPressed already finishes the activity; an active clip is stopped here with
     * attemptCount as its index.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (isRecording) {
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }

        finish();

    }

    private void buttonConfiguration() {
        // Each press flips between starting and stopping a clip, and the completion check runs
        // after either branch.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String buttonText;

                if(!isRecording){
                    buttonText = preferences.getString("voice_enrollment_stop_record", "<VoiceRegistrationViewProperties.STOP>");
                    isRecording = true;

                    RecordManager.getInstance(myContext).startRecording();

                    recordButton.setText(buttonText);
                    recordButton.setTextColor(Color.parseColor(stopTextColor));
                    recordButton.setBackgroundColor(Color.parseColor(stopBackgroundColor));
                    // Schedules the auto-stop after time milliseconds in case the user never
                    // presses stop.
                    customHandler.postDelayed(updateTimerThread,time);
                }
                else{

                    isRecording = false;
                    // Cancels the pending auto-stop so it cannot end the next clip early.
                    customHandler.removeCallbacks(updateTimerThread);

                    buttonText = preferences.getString("voice_enrollment_start_record", "<VoiceRegistrationViewProperties.START>");

                    // The clip is stopped with the index it was recorded under before the counter
                    // moves on.
                    RecordManager.getInstance(myContext).stopRecording(attemptProgress);
                    attemptProgress++;

                    recordButton.setText(buttonText);
                    // Integer division: with 3 required clips, the second stop gives 2*100/3 = 66
                    // and the third gives 100.
                    progress.setProgress(attemptProgress*100/attemptCount);
                    attempView.setText(attemptProgress+"/"+attemptCount);
                    recordButton.setTextColor(Color.parseColor(startTextColor));
                    recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
                }

                // Only a stop can bring the counter to attemptCount, and then the screen finishes,
                // so a later press never starts an extra clip.
                if(attemptProgress==attemptCount){

                    if(VoiceAuthenticationController.getInstance(myContext).getVoiceRegistrationRecordingListener()!=null){
                        VoiceAuthenticationController.getInstance(myContext)
                                .getVoiceRegistrationRecordingListener()
                                .onVoiceRegistrationFinishRecording();
                    }

                    // The listener is notified even without a transaction, but the registration
                    // task needs a transaction id.
                    if (transactionInfo != null && transactionInfo.transactionID != null){
                        VoiceAuthenticationController.getInstance(myContext).voiceRegistrationTask(transactionInfo.transactionID, transactionInfo.urlToResponse);
                    }

                    finish();

                }

            }
        });
    }


    /**
     * Auto-stop posted by the start press; it repeats the manual stop path and does nothing if the
     * user already stopped the clip.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            if(isRecording){
                // Removes any other queued copy so a single clip cannot be counted twice.
                customHandler.removeCallbacks(updateTimerThread);

                String buttonText;
                buttonText = preferences.getString("voice_enrollment_start_record", "<VoiceRegistrationViewProperties.START>");

                RecordManager.getInstance(myContext).stopRecording(attemptProgress);
                isRecording = false;
                attemptProgress++;
                recordButton.setText(buttonText);
                progress.setProgress(attemptProgress*100/attemptCount);
                attempView.setText(attemptProgress+"/"+attemptCount);
                recordButton.setTextColor(Color.parseColor(startTextColor));
                recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));

                // The same completion handling as a manual stop: notify the listener, start the
                // task when an id exists, and finish.
                if(attemptProgress==attemptCount){
                    if(VoiceAuthenticationController.getInstance(myContext).getVoiceRegistrationRecordingListener()!=null){
                        VoiceAuthenticationController.getInstance(myContext)
                                .getVoiceRegistrationRecordingListener()
                                .onVoiceRegistrationFinishRecording();
                    }

                    if (transactionInfo != null && transactionInfo.transactionID != null){
                        VoiceAuthenticationController.getInstance(myContext).voiceRegistrationTask(transactionInfo.transactionID, transactionInfo.urlToResponse);
                    }

                    finish();
                }
            }
        }

    };


    /**
     * Leaving the screen aborts a recording in progress and cancels its auto-stop so the timer
     * cannot fire later. The button then starts the clip again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(isRecording){
            customHandler.removeCallbacks(updateTimerThread);
            // attemptProgress is left unchanged, so the aborted clip is not counted.
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
            isRecording = false;
            recordButton.setText(preferences.getString("voice_enrollment_start_record", "<VoiceRegistrationViewProperties.START>"));
            recordButton.setTextColor(Color.parseColor(startTextColor));
            recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause normally clears isRecording first, so this acts only if recording is still
        // flagged.
        if(isRecording){
            customHandler.removeCallbacks(updateTimerThread);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // As in onDestroy, this runs only when onPause left recording flagged; isRecording is not
        // reset here.
        if(isRecording){
            customHandler.removeCallbacks(updateTimerThread);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }
    }

    // Swallows touches that fall outside the window bounds
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // The decor view's hit rectangle is compared with the event's window coordinates.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            // Returning true marks the touch as handled, so no view receives it.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

}
