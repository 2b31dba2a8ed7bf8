/*
 * Shows a registration screen built entirely in code: a title, a message, a text field for the
 * registration code, and a row with confirm and cancel buttons. All texts come from the private
 * "preferences" store, under the same keys that RegistrationViewProperties reads. onCreate first
 * fetches the registration controller from the SDK and reads the display width. It then builds
 * each piece through the GUIConfiguration helpers and only afterwards wires the buttons, because
 * buttongConfiguration needs confirmButton, cancelButton and codeInputView to exist. Confirming
 * either opens AgreementActivity or hands the code to the controller, and both buttons close the
 * screen.
 */
package net.teldalix.did.common.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.registration.agreement.AgreementActivity;
import net.teldalix.did.qr_auth.task.RegistrationProvider;

/**
 * Actividad que muestra la interfaz gráfica que el usuario ha de utilizar para introducir el
 * código de registro si es requerido.
 */
public class DeviceRegistrationActivity extends Activity {
    private Context myContext;
    private SharedPreferences preferences;

    /**
     * Set in onCreate from the SDK instance of the application context; the confirm button passes
     * every code that is not an agreement link to its registerDeviceTask.
     */
    RegistrationProvider registrationController;

    /**
     * These views are created by the builder helpers during onCreate and stay null until those
     * helpers run; the click listeners read or attach to them.
     */
    private EditText codeInputView;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout content;
    private TextView titleView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        // Must be obtained before the buttons are wired, since the confirm listener calls this
        // controller.
        registrationController = DetectID.sdk(myContext.getApplicationContext()).QR_API.getRegistrationController();
        Display display =  getWindowManager().getDefaultDisplay();
        // Only the width is used, as the minimum width of the root layout, so the form spans the
        // screen even when its children are narrow.
        int width = getDisplaySize(display).x;
        //get preferences.
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);

        //Creation of UI elements.
        TableLayout.LayoutParams contentParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(20,20,20,20);

        content = new LinearLayout(myContext);
        content.setMinimumWidth(width);
        content.setOrientation(LinearLayout.VERTICAL);
        // Children are added top to bottom in this order, which is the order they appear on
        // screen.
        content.addView(titleGUIConfiguration());
        content.addView(messageGUIConfiguration());
        content.addView(inputCodeGUIConfiguration());
        content.addView(buttonGUIConfiguration());

        setContentView(content, contentParams);
        //Add buttons functionality.
        buttongConfiguration();

    }

    /**
     * Display.getSize exists only from this API level; on older devices the call throws
     * NoSuchMethodError and width and height are read with the older getters instead, so a 720 by
     * 1280 screen yields point (720, 1280) on either path.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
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
     * When the key is absent, SharedPreferences.getString returns the placeholder default, so the
     * title is never null; a non-string value stored under the key makes getString throw
     * ClassCastException.
     */
    private TextView titleGUIConfiguration (){
        // Text title from properties
        String titleMessage = preferences.getString("registration_dialog_title", "<RegistrationViewProperties.TITLE>");

        //Text title show
        TableLayout.LayoutParams textTitleParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        textTitleParams.setMargins(10,10,10,10);
        titleView = new TextView(myContext);
        titleView.setLayoutParams(textTitleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(titleMessage);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(25);

        return titleView;
    }

    private TextView messageGUIConfiguration (){
        // Text message from properties.
        String inputCodeMessage = preferences.getString("registration_dialog_message", "<RegistrationViewProperties.MESSAGE>");

        //Text message
        TableLayout.LayoutParams textMessageParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        textMessageParams.setMargins(20,20,20,20);
        messageView = new TextView(myContext);
        messageView.setLayoutParams(textMessageParams);
        messageView.setText(inputCodeMessage);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(20);

        return messageView;
    }


    /**
     * Height 0 with weight 1 gives this field all vertical space left after the title, message and
     * button row, with a vertical scroll bar for long input.
     */
    private EditText inputCodeGUIConfiguration (){
        // Input Code
        TableLayout.LayoutParams inputCodeParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,0);
        inputCodeParams.weight = 1.0f;
        inputCodeParams.setMargins(20,20,20,20);
        codeInputView = new EditText(myContext);
        codeInputView.setLayoutParams(inputCodeParams);
        codeInputView.setVerticalScrollBarEnabled(true);

        return codeInputView;
    }

    private LinearLayout buttonGUIConfiguration (){
        TableLayout.LayoutParams buttonLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(20,20,20,20);
        LinearLayout buttonLayout = new LinearLayout(myContext);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        // Text confirm button from properties.
        String confirmText = preferences.getString("registration_dialog_accept_button", "<RegistrationViewProperties.CONFIRM>");
        // Text cancel button from properties.
        String cancelText = preferences.getString("registration_dialog_cancel_button", "<RegistrationViewProperties.CANCEL>");
        //Button confirm
        TableLayout.LayoutParams buttonConfirmParams= new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        // Both buttons share this params object: width 0 with weight 1 splits the row equally, so
        // a 600 px row gives each button 300 px.
        buttonConfirmParams.weight =1.0f;
        buttonConfirmParams.width = 0;

        confirmButton = new Button(myContext);
        confirmButton.setLayoutParams(buttonConfirmParams);
        confirmButton.setTextSize(20);
        confirmButton.setText(confirmText);
        // Keeps each label on a single line whatever its length.
        confirmButton.setLines(1);
        //Button cancel
        cancelButton = new Button(myContext);
        cancelButton.setLayoutParams(buttonConfirmParams);
        cancelButton.setTextSize(20);
        cancelButton.setText(cancelText);
        cancelButton.setLines(1);
        //Adding.
        buttonLayout.addView(confirmButton);
        buttonLayout.addView(cancelButton);

        return buttonLayout;
    }

    private void buttongConfiguration(){
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable value = codeInputView.getText();
                // Text containing this marker is treated as an agreement link and passed as
                // agreementURL to AgreementActivity, with registration method 0. Any other text,
                // including an empty field, goes straight to registerDeviceTask with method 0.
                if(value.toString().contains("mobile-authentication-terms-agreement")){
                    Intent registrationintent = new Intent();
                    registrationintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    registrationintent.setClass(myContext, AgreementActivity.class);
                    registrationintent.putExtra("agreementURL",value.toString());
                    registrationintent.putExtra("registration_method",0);
                    myContext.startActivity(registrationintent);
                }else{
                    registrationController.registerDeviceTask(value.toString(),0);
                }
                // Runs on both branches, so the screen closes right after launching the agreement
                // screen or starting registration; it does not wait for any result.
                finish();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the screen without registering anything or starting another
                // activity.
                finish();
            }
        });
    }
}
