package net.teldalix.did.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert Dialog of SmartDID.
 *
 */
public class DIDAlertDialog extends AlertDialog {

    private Context context;
    private String titleText;
    private String messageText;
    private String positiveButtonText;
    private String negativeButtonText;

    private LinearLayout layoutVertical;
    private LinearLayout layoutHorizontal;
    private TextView textTitleView;
    private TextView textMessageView;
    private Button positiveButton;
    private Button negativeButton;

    private DIDAlertDialogListener listener;

    /**
     * build() returns a separate AlertDialog made by AlertDialogHelper. This object only collects
     * the texts, listener and views for it.
     */
    private DIDAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Use this method to create a new instance of DIDAlertDialog.
     *
     * @param mContext Activity context to be used.
     * @return new DIDAlertDialog instance.
     */
    public static DIDAlertDialog createInstance(Context mContext){
        return new DIDAlertDialog(mContext);
    }

    /**
     * Set DIDAlertDialog`s title text.
     *
     * @param titleText The text of title AlertDialog.
     * @return actual instance.
     */
    public DIDAlertDialog withTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * Set DIDAlertDialog`s message text.
     *
     * @param messageText The text of message AlertDialog.
     * @return actual instance.
     */
    public DIDAlertDialog withMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    /**
     * Set DIDAlertDialog`s positive button text.
     *
     * @param positiveButtonText The text of positive button AlertDialog.
     * @return actual instance.
     */
    public DIDAlertDialog withPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    /**
     * Set DIDAlertDialog`s negative button text.
     *
     * @param negativeButtonText The text of negative button AlertDialog.
     * @return actual instance.
     */
    public DIDAlertDialog withNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    /**
     * Set DIDAlertDialog`s listener.
     *  @param listener DIDAlertDialogListener to handle with clicks.
     * @return actual instance.
     */
    public DIDAlertDialog withDIDAlertDialogListener(DIDAlertDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     *  Build this object.
     */
    public AlertDialog build() {
        // Order matters here. Layouts and text views must exist before createAlert receives
        // layoutVertical. Buttons must exist before configComponents adds them.
        buildLayouts();
        buildTextView();

        // The button click handlers capture this dialog, so it must be created before
        // buildButtons.
        final AlertDialog alertDialog = AlertDialogHelper.createAlert(layoutVertical, context);
        buildButtons(alertDialog);
        configComponents();

        return alertDialog;
    }

    private void buildButtons(final AlertDialog alertDialog) {
        buildPositiveButton(alertDialog);
        // This creates the negative button, and only when the negative text is non-empty.
        buildNegativeButtonIfText(alertDialog);
    }

    private void buildPositiveButton(final AlertDialog alertDialog) {
        // The positive button is always created, even when its text is null.
        positiveButton = AlertDialogHelper.createButton(positiveButtonText, context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set with withDIDAlertDialogListener before any button is
                // clicked, since clicks call it directly.
                listener.onDialogPositiveClick(alertDialog);
            }
        });
    }

    private void buildNegativeButtonIfText(final AlertDialog alertDialog) {
        if(hasNegativeButtonText()) {
            negativeButton = AlertDialogHelper.createButton(negativeButtonText, context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogNegativeClick(alertDialog);
                }
            });
        }
    }

    private boolean hasNegativeButtonText() {
        // An empty negative text counts as absent, so the dialog then shows a single button.
        return negativeButtonText != null && !negativeButtonText.isEmpty();
    }

    private void configComponents() {
        AlertDialogHelper.addLayoutVertical(layoutVertical, layoutHorizontal, textTitleView, textMessageView);
        AlertDialogHelper.addLayoutHorizontal(layoutHorizontal, positiveButton, negativeButton);
    }

    private void buildTextView() {
        // A null title or message gives an empty TextView that still takes up its margins.
        textTitleView = AlertDialogHelper.createTextView(this.titleText, this.context);
        textMessageView = AlertDialogHelper.createTextView(this.messageText, this.context);
    }

    private void buildLayouts() {
        layoutVertical = AlertDialogHelper.createLayout(this.context);
        // Horizontal is already the default, so only the vertical setting changes anything.
        layoutVertical.setOrientation(LinearLayout.VERTICAL);
        layoutHorizontal = AlertDialogHelper.createLayout(this.context);
        layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Interface of DIDAlertDialogListener.
     *
     */
    public interface DIDAlertDialogListener{

        /**
         * Abstract method of onDialogPositiveClick.
         *
         * @param dialog Click`s button.
         */
        void onDialogPositiveClick(AlertDialog dialog);

        /**
         * Abstract method of onDialogNegativeClick.
         *
         * @param dialog Click`s button.
         */
        void onDialogNegativeClick(AlertDialog dialog);
    }
}
