/*
 * Drives the fingerprint prompt UI for one authentication attempt: it starts and cancels
 * FingerprintManager authentication, and as the AuthenticationCallback it turns each system event
 * into an icon and text change plus a delayed call to the Callback. Instances come only from
 * FingerprintUiHelperBuilder.build. Callers call startListening and later stopListening, which
 * sets mSelfCancelled so that errors following the cancellation are not passed on. Display strings
 * come from the Bundle given to build, under the same keys as the preference store. Error text
 * returns to the idle prompt through mResetErrorTextRunnable.
 */
package net.teldalix.did.common.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import net.teldalix.did.application.Base64Images;

/**
 * Simple helper class to wrap the CancellationSignal/AuthenticationCallback pair.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUtilHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * The 600 ms value is used twice: as the delay before error text is restored and as the delay
     * before onError or onAuthenticationFailed reaches the Callback. The user therefore sees the
     * message before the caller reacts.
     */
    static final long ERROR_TIMEOUT_MILLIS = 600;
    /**
     * This shorter delay comes before onAuthenticated, so the success icon and text stay on screen
     * for 300 ms.
     */
    static final long SUCCESS_DELAY_MILLIS = 300;

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    private Context myContext;
    private SharedPreferences preferences;
    private Bundle extras;

    /**
     * stopListening sets this to true before cancelling, and startListening sets it to false.
     * While it is true, onAuthenticationError does nothing.
     */
    boolean mSelfCancelled;

    /**
     * Interface that allows to receive events based on what is happening with the fingerprint scanner.
     */
    public interface Callback {
        void onAuthenticated();
        void onError(int errMsgId, String errString);
        void onAuthenticationFailed();
    }

    /**
     * Builder class for {@link FingerprintUtilHelper} that holds the fingerprint manager
     * and takes other arguments in the {@link #build} method.
     */
    public static class FingerprintUiHelperBuilder {
        private final FingerprintManager mFingerPrintManager;

        public FingerprintUiHelperBuilder(FingerprintManager fingerprintManager) {
            mFingerPrintManager = fingerprintManager;
        }

        public FingerprintUtilHelper build(Callback callback, ImageView icon,
                                           TextView errorTextView, Context ctx, Bundle lang) {
            return new FingerprintUtilHelper(mFingerPrintManager, callback, icon, errorTextView, ctx, lang);
        }
    }

    /**
     * Constructor for {@link FingerprintUtilHelper}. This method is expected to be called from
     * only the {@link FingerprintUiHelperBuilder} class.
     */
    private FingerprintUtilHelper(FingerprintManager fingerprintManager,
                                  Callback callback, ImageView icon, TextView errorTextView, Context ctx, Bundle lang) {
        mFingerprintManager = fingerprintManager;
        mCallback = callback;
        mIcon = icon;
        mErrorTextView = errorTextView;
        myContext = ctx;
        extras = lang;
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Both checks must pass: hardware is present and at least one fingerprint is enrolled.
     */
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * When authentication is unavailable, this returns without starting, and the Callback then
     * gets no event at all. Each call creates a fresh CancellationSignal and passes this helper as
     * the callback.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
    }

    /**
     * The signal is nulled after cancel, so a second call, or a call before startListening, does
     * nothing.
     */
    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        // Errors that follow this helper's own stopListening are dropped, so cancelling the prompt
        // never reaches the Callback as onError.
        if (!mSelfCancelled) {
            // Error 7 (lockout) shows the configured lockout message instead of the system one.
            if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
                // With restore set to false, the lockout text is not replaced by the idle prompt.
                // The Callback receives the Bundle's lockout string instead of the system
                // errString.
                showError(extras.getString("fingerp_state_lockout"), false);
                // A Handler created with no arguments binds to the calling thread's Looper, so the
                // delayed Callback runs on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mCallback.onError(errMsgId, extras.getString("fingerp_state_lockout"));
                    }
                }, ERROR_TIMEOUT_MILLIS);
            } else {
                // Other errors show the system text, which resets after 600 ms. The Callback
                // receives the same text as a String after the same delay.
                showError(errString, true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mCallback.onError(errMsgId, errString.toString());
                    }
                }, ERROR_TIMEOUT_MILLIS);
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Too-fast and too-slow touches show the Bundle's "fingerp_state_error_detected" text, and
        // other help messages show the system text. Help never reaches the Callback, and each help
        // message restarts the 600 ms reset.
        if(helpMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST || helpMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW)
            showError(extras.getString("fingerp_state_error_detected"), true);
        else
            showError(helpString, true);
    }

    @Override
    public void onAuthenticationFailed() {
        // For example, a failed touch at t=0 shows the not-recognized text in red. At about t=600
        // ms, the reset runnable and Callback.onAuthenticationFailed both run, as two separately
        // posted delays.
        showError(extras.getString("fingerp_state_not_recognized"), true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mCallback.onAuthenticationFailed();
            }
        }, ERROR_TIMEOUT_MILLIS);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // This cancels any pending reset, so the success text and icon are not replaced by the
        // idle prompt before onAuthenticated fires 300 ms later.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        String accountIcon = Base64Images.getCheckCircleBase64();
        byte[] iconByteArray = Base64.decode(accountIcon.getBytes(),Base64.DEFAULT);
        mIcon.setImageBitmap(BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.length));
        mErrorTextView.setTextColor(
                Color.parseColor("#ccd92e"));
        mErrorTextView.setText(extras.getString("fingerp_state_success"));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    /**
     * Earlier pending resets are removed first, so at most one reset is queued and each new error
     * gets a full 600 ms on screen. When restore is false, the error stays until another event
     * changes the views.
     */
    private void showError(CharSequence error, boolean restore) {
        String accountIcon = Base64Images.getALertCircleBase64();
        byte[] iconByteArray = Base64.decode(accountIcon.getBytes(),Base64.DEFAULT);
        mIcon.setImageBitmap(BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.length));
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                Color.parseColor("#d43e3f"));
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        if(restore)
            mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * This restores the idle state: grey text from the Bundle's "fingerp_state" key, and the
     * Base64Images fingerprint image decoded into a bitmap.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    Color.GRAY);
            mErrorTextView.setText(extras.getString("fingerp_state"));
            String accountIcon = Base64Images.getFingerprintBase64();
            byte[] iconByteArray = Base64.decode(accountIcon.getBytes(),Base64.DEFAULT);
            mIcon.setImageBitmap(BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.length));
        }
    };
}
