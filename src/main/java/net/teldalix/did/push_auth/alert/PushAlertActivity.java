/*
 * Displays a received push alert and reports its status. onCreate parses the "jsonobject" extra
 * into a TransactionInfo and copies its fields into persistence. It then picks a layout from
 * persisted settings: a custom layout when "custom_view_push_alert" is nonzero, a hand-off to the
 * app's CustomPushAlertView when "custom_push_alert_view_enable" is set, and otherwise a built-in
 * scroll view. The persisted "push_valid" flag links the steps: a successful parse sets it, the
 * confirm button clears it, and onResume sends the user to the launch activity whenever it is
 * false. The open and seen listeners fire before the SEEN status is sent.
 */
package net.teldalix.did.push_auth.alert;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.alert.listener.PushAlertOpenListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertStatusListener;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;

import org.json.JSONObject;

/**
 * Shows a received push alert in one of three ways: a custom layout whose resource IDs are read
 * from persistence, the app's own CustomPushAlertView, or a built-in scrolling layout. An alert
 * parsed from the extras is reported as SEEN on creation.
 */
public class PushAlertActivity extends Activity {

    private TextView titleView;
    private Button confirmButton;
    private TextView messageView;
    private Context myContext;
    private LinearLayout buttonContent;
    NotificationManager mNotificationManager;
    private LinearLayout content;
    private ScrollView scrollContent;
    /**
     * Read back from persistence after parsing, so it can still hold an earlier alert's id when no
     * extra was parsed in this launch.
     */
    private String alertMsgId;

    private PushAlertStatusListener pushAlertStatusListener;
    /**
     * Defaults to true. An "inbox_listener" extra of false suppresses both listener callbacks,
     * sends approval directly, and keeps the activity open even when "showPushAlertDialog" is
     * false.
     */
    private boolean onListener = true;
    private PushAlertOpenListener pushAlertOpenListener;
    private JSONObject jsonObject;
    private TransactionInfo transactionInfo;
    private PushAuthController pushAuthController;
    private Persistence persistence;

    /**
     * Layout, title, message and button resource IDs for the custom layout, read from persistence;
     * 0 means unset.
     */
    private int customViewResourceID;
    private int titleResourceID;
    private int messageResourceID;
    private int okButtonResourceID;

    private boolean isValidNavigated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();

        myContext = this;

        // Persistence is built first because nearly every later step reads or writes it.
        this.persistence = SdkInjector.getSdkInjector(myContext.getApplicationContext()).buildPersistence();

        // The return values of these injector builds are not kept.
        SdkInjector.getSdkInjector(myContext.getApplicationContext()).buildGeneralEncryptor();
        SdkInjector.getSdkInjector(myContext.getApplicationContext()).buildAccountController();
        SdkInjector.getSdkInjector(myContext.getApplicationContext()).buildDeviceRecognition();

        this.pushAuthController = DetectID.sdk(myContext.getApplicationContext()).PUSH_API.getPushAuthController();
        mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.pushAlertOpenListener = this.pushAuthController.getPushAlertOpenListener();
        this.pushAlertStatusListener = this.pushAuthController.getPushAlertStatusListener();
        Display display = getWindowManager().getDefaultDisplay();
        // Used only as the minimum width of the built-in layout.
        int width = getDisplaySize(display).x;

        // Window features must be requested before setContentView, which every layout branch below
        // calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (bundle!=null) {
            if (bundle.containsKey("jsonobject")) {

                // Any failure here, such as a missing account, is only printed. transactionInfo
                // may then be null or set with only some fields persisted, and "push_valid" keeps
                // its earlier value.
                try {
                    jsonObject = new JSONObject(bundle.getString("jsonobject"));
                    transactionInfo = this.pushAuthController.JSONObjectToDIDtransactionInfo(jsonObject);
                    transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.NONE;

                    this.persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                    this.persistence.put("transaction_message", transactionInfo.message);
                    this.persistence.put("transactionAlert_id", transactionInfo.transactionID);
                    this.persistence.put("targetURL", transactionInfo.urlToResponse);
                    this.persistence.put("push_transaction_client_name", transactionInfo.account.organizationName);
                    this.persistence.put("push_transaction_client_registration_date", transactionInfo.account.registrationDate);
                    // onResume reads this flag to decide whether the activity may stay open.
                    this.persistence.put("push_valid", true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey("inbox_listener")) {
                this.onListener = bundle.getBoolean("inbox_listener");
            }
        }

        customViewResourceID = this.persistence
                .get("custom_view_push_alert", 0);

        titleResourceID = this.persistence
                .get("push_title_alert", 0);

        messageResourceID = this.persistence
                .get("push_message_alert", 0);

        okButtonResourceID = this.persistence
                .get("push_alert_approve_button", 0);

        boolean buttonsHandler = true;

        // The stored layout must contain views with the three stored IDs; otherwise findViewById
        // returns null and the setText calls cannot succeed.
        if (customViewResourceID != 0) {
            // The theme is applied before the content view so the custom layout is inflated with
            // it.
            super.setTheme(android.R.style.Theme);
            setContentView(customViewResourceID);

            titleView = findViewById(titleResourceID);
            messageView = findViewById(messageResourceID);
            confirmButton = findViewById(okButtonResourceID);

            titleView.setText(this.persistence.get(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, ""));
            messageView.setText(this.persistence.get("transaction_message", ""));

        } else {

            if(this.persistence.get("custom_push_alert_view_enable", false)) {
                // No confirm button exists on this path, so buttonConfiguration is skipped below.
                buttonsHandler = false;

                // A registered CustomPushAlertView gets the alert through the controller.
                // Otherwise a pending flag is stored, the app's launch activity is started and
                // this one finishes; finish() does not leave onCreate, so the listener calls and
                // SEEN report below still run.
                if(this.pushAuthController.pushAlertView != null){
                    this.pushAuthController.sendCustomPushAlertView();
                }else {

                    this.persistence.put("pending_on_custom_push_alert", true);
                    PackageManager pm = this.getPackageManager();
                    Intent mIntent = pm
                            .getLaunchIntentForPackage(myContext.getPackageName());
                    startActivity(mIntent);
                    finish();

                }
            }else {

                // Title, message and one button are stacked vertically inside a ScrollView that
                // fills the window with 20-pixel margins.
                android.widget.TableLayout.LayoutParams scrollContentLayoutParams = new android.widget.TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                scrollContentLayoutParams.setMargins(20, 20, 20, 20);

                content = new LinearLayout(myContext);
                content.setMinimumWidth(width);
                content.setOrientation(LinearLayout.VERTICAL);

                // The three builders also assign titleView, messageView and confirmButton, which
                // the setText calls and buttonConfiguration rely on.
                content.addView(titleGUIConfiguration());
                content.addView(messageGUIConfiguration());
                content.addView(buttonGUIConfiguration());

                titleView.setText(this.persistence.get(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, ""));
                messageView.setText(this.persistence.get("transaction_message", ""));

                scrollContent = new ScrollView(myContext);
                scrollContent.setLayoutParams(scrollContentLayoutParams);
                scrollContent.addView(content);

                setContentView(scrollContent, scrollContentLayoutParams);
            }
        }


        // The open listener receives transactionInfo, which is null when no alert was parsed in
        // this launch.
        if(this.pushAlertOpenListener!=null && onListener){
            this.pushAlertOpenListener.onPushAlertOpen(transactionInfo);
        }

        if (this.pushAlertStatusListener != null && onListener) {
            this.pushAlertStatusListener.onSeenPushAlert();
        }

        alertMsgId = this.persistence.get("transactionAlert_id", null);
        // Without a parsed alert its URL is unknown: the stored "targetURL" is shared with pushes
        // that arrive later.
        if (transactionInfo != null) {
            // The status goes to the URL carried by this alert, not to the shared stored
            // "targetURL".
            this.pushAuthController.respondingPushAlertStatusTask(alertMsgId, PushAlertStatus.SEEN,
                    transactionInfo.urlToResponse);
        }

        if(buttonsHandler){

            buttonConfiguration();

        }

        // With "showPushAlertDialog" false and listeners active, the activity finishes right after
        // reporting; with onListener false it stays open.
        boolean enablePushAlertDialog = this.persistence.get("showPushAlertDialog", true);

        if (!enablePushAlertDialog && this.onListener) {
            finish();
        }
    }

    /**
     * Display.getSize exists only from API 13. On older platforms the call throws
     * NoSuchMethodError, and the deprecated width and height getters fill the point instead.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @SuppressWarnings("deprecation")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
    /**
     * Builds the title view and stores it in titleView, which onCreate fills with the stored
     * subject: white 20sp text with 20-pixel margins.
     */
    private TextView titleGUIConfiguration() {

        android.widget.TableLayout.LayoutParams titleViewLayoutParams = new android.widget.TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.setMargins(20, 20, 20, 20);
        titleView = new TextView(myContext);

        titleView.setLayoutParams(titleViewLayoutParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);

        return titleView;
    }

    private TextView messageGUIConfiguration() {
        // A height of 0 with weight 1.0 gives the message the vertical space its siblings leave.
        // The 40-pixel bottom margin separates it from the button.
        android.widget.TableLayout.LayoutParams messageViewLayoutParams = new android.widget.TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1.0f);
        messageViewLayoutParams.setMargins(20, 20, 20, 40);
        messageView = new TextView(myContext);

        messageView.setLayoutParams(messageViewLayoutParams);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(20);
        messageView.setVerticalScrollBarEnabled(true);

        return messageView;
    }
    /**
     * Builds a horizontal row holding one confirm button and stores the button in confirmButton.
     */
    private LinearLayout buttonGUIConfiguration() {

        buttonContent = new LinearLayout(myContext);

        // Uses the same key and default as PushAlertViewProperties.APPROVE.
        String approveButton=this.persistence.get("push_alert_approve_button_text", "<PushAlertViewProperties.APPROVE>");
        android.widget.TableLayout.LayoutParams confirmButtonLayoutParams = new android.widget.TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        // A width of 0 with weight 1.0 makes the only button span the whole row.
        confirmButtonLayoutParams.width = 0;

        confirmButton = new Button(myContext);
        confirmButton.setLayoutParams(confirmButtonLayoutParams);
        confirmButton.setTextSize(20);
        confirmButton.setText(approveButton);
        confirmButton.setLines(1);

        buttonContent.addView(confirmButton);


        return buttonContent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs after onCreate and on every return to the activity. If "push_valid" is false, because
     * it was never set or the confirm button cleared it, the app's launch activity is started and
     * this one finishes.
     */
    @Override
    public void onResume() {
        super.onResume();

        isValidNavigated = this.persistence.get("push_valid", false);

        Log.d("PushNavigation", "Value:" + Boolean.toString(isValidNavigated));

        if (!isValidNavigated) {
            Log.d("PushNavigation", Boolean.toString(isValidNavigated));

            PackageManager pm = this.getPackageManager();
            Intent mIntent = pm
                    .getLaunchIntentForPackage(getApplicationContext()
                            .getPackageName());

            startActivity(mIntent);
            finish();
        }
    }

    /**
     * Must run after confirmButton has been assigned, either from the custom layout or by
     * buttonGUIConfiguration.
     */
    private void buttonConfiguration(){


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval is sent only for a non-empty alert id and, without a listener, a parsed
                // alert, but every press clears "push_valid" and closes the activity.
                if (alertMsgId != null && alertMsgId.length() > 0) {
                    // With an active status listener the app handles approval, and nothing is sent
                    // or cleared here. Otherwise APPROVED is posted to the alert's own URL and the
                    // stored subject, message and id are cleared.
                    if (pushAlertStatusListener != null && onListener) {
                        pushAlertStatusListener.onAprovePushAlert();
                    } else if (transactionInfo != null) {
                        pushAuthController.respondingPushAlertStatusTask(alertMsgId, PushAlertStatus.APPROVED,
                                transactionInfo.urlToResponse);

                        persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
                        persistence.put("transaction_message", null);
                        persistence.put("transactionAlert_id", null);
                    }
                }

                invalidatePushNavigation();
                finish();

            }
        });
    }
    /**
     * Sets "push_valid" to false in persistence, so the next onResume of this activity redirects
     * to the launch activity.
     */
    private void invalidatePushNavigation() {

        SharedPreferences sharedPref= myContext.getSharedPreferences("push_valid", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        this.persistence.put("push_valid", false);

        editor.commit();
    }

    /**
     * Touches outside the decor view's hit rectangle are consumed by returning true without
     * dispatching, so they reach no view. Touches inside are dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean returnValue = true;
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Click outside the dialog
        } else {
            returnValue = super.dispatchTouchEvent(ev);
        }

        return returnValue;
    }

}
