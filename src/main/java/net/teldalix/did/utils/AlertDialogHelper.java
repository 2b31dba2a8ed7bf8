package net.teldalix.did.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Helper for creat the elements to be used on the AlertDialog.
 *
 */
public class AlertDialogHelper {

    /**
     * These margins and the button width are raw pixels, not dp, so they look smaller on denser
     * screens.
     */
    private static final int LEFT_MARGIN = 50;
    private static final int TOP_MARGIN = 20;
    private static final float WEIGHT_BUTTONS = 1;
    /**
     * Each button is 500 px wide with weight 1. A horizontal LinearLayout shares leftover or
     * missing space equally between buttons, so two buttons always end up the same width.
     */
    private static final int WIDTH_BUTTON = 500;

    private AlertDialogHelper(){}

    /**
     * Create a Button to be used on Dialog.
     *
     * @param text Text of the button.
     * @param mContext Activity context to be used.
     * @param clickAction Action to be handled.
     * @return Button创建按钮
     */
    @NonNull
    public static Button createButton(String text, Context mContext, View.OnClickListener clickAction){
    // MATCH_PARENT height fills the button row. The weight only takes effect inside a horizontal
    // LinearLayout, which is how addLayoutHorizontal uses it.
    LinearLayout.LayoutParams paramButtons = new LinearLayout.LayoutParams(WIDTH_BUTTON, LinearLayout.LayoutParams.MATCH_PARENT,WEIGHT_BUTTONS);

    Button buttonStart = new Button(mContext);
    buttonStart.setText(text);

    buttonStart.setLayoutParams(paramButtons);
    buttonStart.setOnClickListener(clickAction);
        return buttonStart;
    }

    /**
     * Create a TextView to be used on Dialog.
     *
     * @param subject Subject Text.
     * @param mContext Activity context to be used.
     * @return TextView创建标题
     */
    @NonNull
    public static TextView createTextView(String subject,Context mContext) {
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Title and message both get 50 px side margins and 20 px top and bottom margins.
        textParams.setMargins(LEFT_MARGIN, TOP_MARGIN, LEFT_MARGIN, TOP_MARGIN);
        TextView textTitleView = new TextView(mContext);
        textTitleView.setText(subject);
        textTitleView.setLayoutParams(textParams);
        return textTitleView;
    }

    /**
     * Create a LinearLayout.
     *
     * @param mContext Activity context to be used.
     * @return LinearLayout创建默认布局
     */
    @NonNull
    public static LinearLayout createLayout(Context mContext) {
        // LinearLayout orientation defaults to horizontal, so callers that need a vertical layout
        // must set it.
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutVertical = new LinearLayout(mContext);
        layoutVertical.setLayoutParams(paramsLayout);
        return layoutVertical;
    }

    /**
     * Create an AlertDialog.
     *
     *
     * @param layoutVertical Vertical Layout to contain all components.
     * @param mContext Activity context to be used.
     * @return AlertDialog Return a new AlertDialog.
     */
    public static AlertDialog createAlert(LinearLayout layoutVertical, Context mContext) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // The caller's layout is the dialog's whole content. No AlertDialog buttons are set, so
        // clicks are handled only by the views' own listeners.
        alertDialogBuilder.setView(layoutVertical);
        return alertDialogBuilder.create();
    }

    /**
     * Add Layout Horizontal.
     *
     * @param layoutHorizontal Create a Horizontal LinearLayout.
     * @param positiveButton Set Positive Button.
     * @param negativeButton Set Negative Button.
     */
    public static void addLayoutHorizontal(LinearLayout layoutHorizontal, Button positiveButton, Button negativeButton){
        layoutHorizontal.addView(positiveButton);
        // The negative button is optional. The positive button is always added.
        if(negativeButton!=null)
        layoutHorizontal.addView(negativeButton);
    }

    /**
     * Add Layout Vertical.
     *
     *
     * @param layoutVertical Create a Vertical LinearLayout.
     * @param layoutHorizontal Set Horizontal LinearLayout.
     * @param textTitleView set title TextView.
     * @param textMessageView set Message TextView.
     */
    public static void addLayoutVertical(LinearLayout layoutVertical, LinearLayout layoutHorizontal,TextView textTitleView,TextView textMessageView){
        // This order sets what is shown: title, then message, then the button row.
        layoutVertical.addView(textTitleView);
        layoutVertical.addView(textMessageView);
        layoutVertical.addView(layoutHorizontal);
    }
}
