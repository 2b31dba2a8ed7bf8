/*
 * Shows a voice-recording screen for a pending transaction. onCreate parses the transaction JSON
 * from the intent extras and stores it in preferences, then builds a title, a message and a record
 * button from preference strings. It then shows that layout, a retry or notice dialog, or finishes
 * at once when the dialog preference is off. The button toggles recording through RecordManager; a
 * second tap or the timer posted for the maximum recording time stops it, notifies the
 * controller's recording listener, starts the controller's authentication task and finishes. The
 * isRecording flag is shared by the button, the timer and the lifecycle callbacks, which stop a
 * recording still running when the screen is left.
 */
package net.teldalix.did.voice_auth.transaction;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.voice_auth.RecordManager;
import net.teldalix.did.voice_auth.VoiceAuthPref;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;

public class VoiceTransactionActivity extends Activity {

    public static final String RETRY_KEY = "retry";
    public static final String TOAST_KEY = "toast";
    NotificationManager mNotificationManager;
    /**
     * Each stop path checks this flag, so RecordManager is told to stop only while a recording is
     * believed to be running.
     */
    private boolean isRecording = false;
    private Context myContext;
    /**
     * Passed to stopRecording when the screen is left mid-recording; nothing in this class assigns
     * it, so it stays -1.
     */
    private int attemptCount = -1;
    private Button recordButton;
    /**
     * Hex colour strings read in configColors and passed to Color.parseColor, which throws if a
     * stored preference is not a valid colour.
     */
    private String stopBackgroundColor, startBackgroundColor, startTextColor, stopTextColor;
    /**
     * Created during field initialisation on the activity's main thread, so the posted timer
     * Runnable runs there and may update the button.
     */
    private Handler customHandler = new Handler();
    private ScrollView scrollContent;
    /**
     * Set true once the layout is built; the notice dialog clears it so that only the dialog
     * appears.
     */
    private boolean showContent;
    private SharedPreferences preferences;
    /**
     * Created in enableRegistrationDialog; buildTransactionInfo and the dialog's positive button
     * both write through it, so it must exist before either runs.
     */
    private SharedPreferences.Editor editor;
    /**
     * Holds seconds read from preferences until setupTime multiplies it into the milliseconds
     * postDelayed expects.
     */
    private int time;
    /**
     * Unscaled seconds as text, used by the default message.
     */
    private String timeSeconds;
    private TransactionInfo transactionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        myContext = this;
        mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs first because it creates the editor that buildTransactionInfo writes with.
        enableRegistrationDialog();
        buildTransactionInfo(bundle);
        // Must precede configLayoutParams, whose message view formats timeSeconds.
        setupTime();
        // Builds the layout and sets showContent true before the dialog logic, so a notice dialog
        // can still clear the flag; its requestWindowFeature call also has to come before any
        // setContentView.
        TableLayout.LayoutParams params = configLayoutParams();
        activeNotificationListener();
        showAlertDialogOrFinish(bundle, params);
    }

    private void showAlertDialogOrFinish(Bundle bundle, TableLayout.LayoutParams params) {
        // A missing extras bundle skips the dialog and shows the layout alone; with the preference
        // off the activity closes before any content is set.
        if (isEnableVoiceAlertDialog()) {
            if (bundle != null) {
                showAlertDialog(bundle);
            }
            configContent(params);
        } else {
            finish();
        }
    }

    private void activeNotificationListener() {
        // The controller hears about the opened notification only when the extras held a parsable
        // transaction and an open listener is registered.
        if (transactionInfo != null && VoiceAuthenticationController.getInstance(myContext).voiceTransactionOpenListener != null) {
            VoiceAuthenticationController.getInstance(myContext).onVoiceTransactionNotificationOpen(transactionInfo);
        }
    }

    private void configContent(TableLayout.LayoutParams params) {
        if (showContent) {
            setContentView(scrollContent, params);
        }
    }

    private boolean isEnableVoiceAlertDialog() {
        // A missing key counts as enabled.
        return preferences.getBoolean("show_voice_authentication_dialog", true);
    }

    private void showAlertDialog(@NonNull Bundle bundle) {
        // A retry extra takes precedence over a notice extra. Here the CANCEL label goes on the
        // positive button, which finishes the activity, and the RETRY label on the negative
        // button, which only dismisses the dialog and leaves the layout for another recording.
        if (bundle.containsKey(RETRY_KEY)) {
            configAlertDialogBuilder(preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_TITLE>"),
                    bundle.getString(RETRY_KEY),
                    preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_CANCEL", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>"),
                    preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_RETRY", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_RETRY>")).create().show();
        } else if (getIntent().getExtras().containsKey(TOAST_KEY)) {
            // The notice dialog's only button finishes the activity, so the layout is not shown
            // behind it.
            showContent = false;
            configAlertDialogBuilder(preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_TITLE>"),
                    bundle.getString(TOAST_KEY),
                    preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_OK>")).create().show();
        }
    }

    private AlertDialog.Builder configAlertDialogBuilder(String title, String message, String positiveButtonMessage, String negativeButtonMessage) {
        AlertDialog.Builder alertDialogBuilder = configAlertDialogBuilder(title, message, positiveButtonMessage);
        // An empty label leaves out the negative button, so the dialog then offers only the
        // finishing positive button.
        if (!negativeButtonMessage.isEmpty()) {
            // The empty handler relies on AlertDialog dismissing itself after a button click, so
            // the dialog closes while the activity stays open.
            alertDialogBuilder.setNegativeButton(negativeButtonMessage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        }
        return alertDialogBuilder;
    }

    private AlertDialog.Builder configAlertDialogBuilder(String title, String message, String positiveButtonMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the flag that enableRegistrationDialog set at creation, then
                        // closes the dialog and the activity.
                        editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
                        editor.commit();
                        dialog.cancel();
                        finish();
                    }
                });
        return alertDialogBuilder;
    }

    @NonNull
    private TableLayout.LayoutParams configLayoutParams() {
        Display display = getWindowManager().getDefaultDisplay();
        // The display width becomes the column's minimum width, so the layout spans the screen.
        int width = getDisplaySize(display).x;
        // Android accepts window features only before content is added; setContentView runs later,
        // in configContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colours must be loaded before buttonGUIConfiguration parses the start colours.
        configColors();
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                TableLayout.LayoutParams.FILL_PARENT);
        params.setMargins(20, 20, 20, 20);
        LinearLayout content = new LinearLayout(myContext);
        content.setMinimumWidth(width);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleGUIConfiguration());
        content.addView(messageGUIConfiguration());
        content.addView(buttonGUIConfiguration());
        scrollContent = new ScrollView(myContext);
        scrollContent.setLayoutParams(params);
        scrollContent.addView(content);
        // Depends on recordButton, which buttonGUIConfiguration created above.
        buttonConfiguration();
        showContent = true;
        return params;
    }

    private void configColors() {
        startBackgroundColor = preferences.getString("voice_authentication_start_record_background", "#cbd707");
        stopBackgroundColor = preferences.getString("voice_authentication_stop_record_background", "#d43e3f");
        startTextColor = preferences.getString("voice_authentication_start_record_color", "#FFFFFF");
        stopTextColor = preferences.getString("voice_authentication_stop_record_color", "#FFFFFF");
    }

    private void setupTime() {
        // With 15 stored, timeSeconds becomes "15" and time becomes 15000 ms; without the key,
        // VoiceAuthPref.maxtimerecording is used.
        time = preferences.getInt("MAX_AUTHENTICATION__RECORDING_TIME", VoiceAuthPref.maxtimerecording);
        timeSeconds = String.valueOf(time);
        // seconds to milliseconds
        time *= 1000;
    }

    private void enableRegistrationDialog() {
        editor = preferences.edit();
        // commit writes synchronously, so the flag is stored before the rest of onCreate runs.
        editor.putBoolean("ENABLE_RERECODER_DIALOG", true);
        editor.commit();
    }

    private void buildTransactionInfo(Bundle bundle) {
        if (bundle != null) {
            // A missing key yields "", which Gson parses to null, so transactionInfo stays null
            // and nothing is stored; malformed JSON makes fromJson throw.
            String jsonTransaction = bundle.getString("voice_authentication_object", "");
            transactionInfo = new Gson().fromJson(jsonTransaction, TransactionInfo.class);
            if (transactionInfo != null) {
                // The upload is signed with the transaction's own account; a retry screen reopens
                // this transaction.
                editor.putString("push_transaction_client_name", transactionInfo.account.organizationName);
                editor.putLong("push_transaction_client_registration_date", transactionInfo.account.registrationDate);
                // The raw JSON is stored as well as the two account fields.
                editor.putString(VoiceAuthPref.VOICE_AUTHENTICATION_OBJECT, jsonTransaction);
                editor.commit();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        // TargetApi only silences the lint check; the real fallback is chosen at run time by
        // catching the missing method.
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            // older platforms without Display.getSize
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private TextView titleGUIConfiguration() {
        String titleMessage = preferences.getString("voice_authentication_title", "<VoiceTransactionViewProperties.TITLE>");
        TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(20, 20, 20, 20);
        TextView titleView = new TextView(myContext);
        titleView.setLayoutParams(textParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setText(titleMessage);
        return titleView;
    }

    private TextView messageGUIConfiguration() {
        // A null default lets an unset preference be detected; the fallback format receives
        // timeSeconds as its argument.
        String message = preferences.getString("voice_authentication_message", null);
        if (message == null) {
            message = String.format("<VoiceTransactionViewProperties.MESSAGE>", timeSeconds);
        }
        TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, 0);
        textParams.weight = 1.0f;
        textParams.setMargins(20, 20, 20, 20);
        TextView messageView = new TextView(myContext);
        messageView.setLayoutParams(textParams);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(20);
        messageView.setVerticalScrollBarEnabled(true);
        messageView.setText(message);
        return messageView;
    }

    private LinearLayout buttonGUIConfiguration() {
        String buttonText = preferences.getString("voice_authentication_start_record", "<VoiceTransactionViewProperties.START>");
        LinearLayout buttonContent = new LinearLayout(myContext);
        TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(20, 20, 20, 20);
        buttonParams.weight = 1.0f;
        // Zero width with weight 1 stretches the button across its row.
        buttonParams.width = 0;
        recordButton = new Button(myContext);
        recordButton.setLayoutParams(buttonParams);
        recordButton.setTextSize(20);
        recordButton.setText(buttonText);
        recordButton.setTextColor(Color.parseColor(startTextColor));
        recordButton.setLines(1);
        recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
        buttonContent.addView(recordButton);
        return buttonContent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops with attemptCount without submitting anything to the controller.
        if (isRecording) {
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }
        finish();
    }

    private void buttonConfiguration() {

        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting schedules updateTimerThread after time milliseconds; with time at
                // 15000, recording stops on its own 15 seconds after this tap unless stopped
                // sooner.
                if (!isRecording) {
                    String buttonText = preferences.getString(
                            "voice_authentication_stop_record", "<VoiceTransactionViewProperties.STOP>");
                    isRecording = true;
                    RecordManager.getInstance(myContext)
                            .startRecording();
                    recordButton.setText(buttonText);
                    recordButton.setTextColor(Color.parseColor(stopTextColor));
                    recordButton.setBackgroundColor(Color.parseColor(stopBackgroundColor));
                    customHandler.postDelayed(updateTimerThread, time);
                } else {
                    isRecording = false;
                    // Drops the pending automatic stop so it cannot fire after this manual stop.
                    customHandler.removeCallbacks(updateTimerThread);
                    String buttonText = preferences.getString("voice_authentication_start_record",
                            "<VoiceTransactionViewProperties.START>");
                    RecordManager.getInstance(myContext)
                            .stopRecording(-1);
                    recordButton.setText(buttonText);
                    recordButton.setTextColor(Color.parseColor(startTextColor));
                    recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
                    if (VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener() != null) {
                        VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener().onVoiceAuthenticationFinishRecording();
                    }

                    // The authentication task starts only when the transaction has an ID; the
                    // activity finishes in every case.
                    if (transactionInfo != null && transactionInfo.transactionID != null) {
                        VoiceAuthenticationController.getInstance(myContext).voiceAuthenticationTask(
                                transactionInfo.transactionID, transactionInfo.urlToResponse);

                    }
                    finish();
                }
            }
        });
    }

    // stops the recording automatically once the maximum recording time has elapsed
    private Runnable updateTimerThread = new Runnable() {

        @Override
        public void run() {
            // The guard makes a late run harmless if a stop path has already cleared the flag.
            if (isRecording) {
                // Removes any other queued copies so that only this run stops the recording.
                customHandler.removeCallbacks(updateTimerThread);

                String buttonText = preferences.getString("voice_authentication_start_record", "<VoiceTransactionViewProperties.START>");
                RecordManager.getInstance(myContext).stopRecording(-1);

                // Mirrors the manual stop branch of the button listener: reset the button, notify
                // the listener, submit, then finish.
                isRecording = false;
                recordButton.setText(buttonText);
                recordButton.setTextColor(Color.parseColor(startTextColor));
                recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));

                if (VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener() != null) {
                    VoiceAuthenticationController.getInstance(myContext).getVoiceAuthenticationRecordingListener().onVoiceAuthenticationFinishRecording();
                }
                if (transactionInfo != null && transactionInfo.transactionID != null) {
                    VoiceAuthenticationController.getInstance(myContext).voiceAuthenticationTask(transactionInfo.transactionID, transactionInfo.urlToResponse);
                }
                finish();
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen removes the timer and stops recording with attemptCount, without
        // submitting. The button then starts a new recording.
        if (isRecording) {
            // Runs only while still recording, so a pause after the button or timer has stopped
            // does nothing.
            customHandler.removeCallbacks(updateTimerThread);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
            isRecording = false;
            recordButton.setText(preferences.getString("voice_authentication_start_record", "<VoiceTransactionViewProperties.START>"));
            recordButton.setTextColor(Color.parseColor(startTextColor));
            recordButton.setBackgroundColor(Color.parseColor(startBackgroundColor));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a recording still flagged but leaves the flag and button alone, since the screen
        // is going away.
        if (isRecording) {
            customHandler.removeCallbacks(updateTimerThread);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Like onDestroy, stops any recording still flagged without resetting the button.
        if (isRecording) {
            customHandler.removeCallbacks(updateTimerThread);
            RecordManager.getInstance(myContext).stopRecording(attemptCount);
        }
    }

    // touches outside the window bounds are consumed so they do not close the activity
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        // The hit rect holds the decor view's bounds; a touch outside them returns true and
        // reaches no view.
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


}
