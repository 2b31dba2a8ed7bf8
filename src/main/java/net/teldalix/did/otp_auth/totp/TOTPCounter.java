package net.teldalix.did.otp_auth.totp;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import net.teldalix.did.otp_auth.Token;

import net.teldalix.did.otp_auth.wheel_gui.WheelView;

/**
 * Advances the progress bar every tick. When a step ends it shows the next TOTP and starts a new
 * counter for a full step. stop, called on the first counter, cancels whichever one is running.
 */
public class TOTPCounter extends CountDownTimer {

    private WheelView[] tokenView;
    private TOTPController otpController;
    private long elapsedMillis;
    private Token activation;
    private ProgressBar bar;
    private Context myContext;
    // The counter TokenView started, and the one now running in its place.
    private TOTPCounter first = this;
    private TOTPCounter current = this;

    public TOTPCounter(Context context, long millisInFuture, long countDownInterval,
                       ProgressBar _bar, Token _activation, WheelView[] _tokenView) {
        super(millisInFuture, countDownInterval);
        myContext = context;
        otpController = new TOTPController();
        activation = _activation;
        // Elapsed part of the current step. Step size and millisInFuture must share a unit
        // (milliseconds as TokenView passes them): step 30000, remaining 12000 → starts at 18000.
        elapsedMillis = activation.getTimeStepSize() - millisInFuture;
        bar = _bar;
        // The bar's max is the step length, so progress counts milliseconds into the step.
        bar.setMax(activation.getTimeStepSize());
        bar.setProgress((int) elapsedMillis);
        tokenView = _tokenView;
    }

    @Override
    public void onFinish() {
        String toptTokenString = otpController.configureTOPT(
                activation.getSeed(),
                activation.getTimeStepSize(),
                activation.getSize());
        setTokenValues(toptTokenString);
        bar.setProgress(0);
        // Each finished counter starts its successor for a full step, and the bar restarts at 0.
        TOTPCounter next = new TOTPCounter(myContext, activation.getTimeStepSize(), 100, bar, activation, tokenView);    //countdown again
        next.first = first;
        first.current = next;
        next.start();
    }

    public void stop() {
        current.cancel();
    }

    @Override
    public void onTick(long t) {
        // Adds a fixed 100 instead of reading t, so the bar stays accurate only while
        // countDownInterval is 100.
        elapsedMillis = elapsedMillis + 100;
        bar.setProgress((int) elapsedMillis);
    }

    /**
     * Set values to the Token views that display each Token digit.
     *
     * @param tokenString the token whose digits are shown
     */
    private void setTokenValues(String tokenString) {
        // tokenString needs at least one character per wheel, or charAt throws. Digits '0'-'9' map
        // to items 0-9.
        for (int i = 0; i < tokenView.length; i++) {
            WheelView view = tokenView[i];
            char c = tokenString.charAt(i);
            int n = Character.getNumericValue(c);
            view.setCurrentItem(n, true);
        }
    }
}
