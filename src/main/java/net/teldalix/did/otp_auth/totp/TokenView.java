/*
 * Shows a TOTP code as a row of digit wheels above a progress bar that fills over each time step.
 * Every constructor first builds persistence and a Tokens instance, then finds a Token, either
 * from a given account or from the stored current-token JSON checked against the client names of
 * existing accounts. init builds the wheels and a layered, optionally rounded bar from stored
 * style settings. configureTokenChange then shows the current code and starts a TOTPCounter, which
 * stops on detach and restarts on reattach.
 */
package net.teldalix.did.otp_auth.totp;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import net.teldalix.did.otp_auth.OTPAuthPreferences;
import net.teldalix.did.otp_auth.Token;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.cyxtera.did.sdk.tokens.tokens.api.TokensFactory;

import java.util.List;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.otp_auth.wheel_gui.WheelView;
import net.teldalix.did.otp_auth.wheel_gui.adapter.TokenWheelAdapter;

public class TokenView extends LinearLayout {

    /**
     * Holds one wheel per token digit, sized from token.getSize() in init; the same array goes to
     * TOTPCounter, which rolls the wheels on each refresh.
     */
    private WheelView[] tokenView;
    /**
     * Screen width in pixels, set in init before the wheels are built, because getTextSize divides
     * it.
     */
    private int width;

    private LinearLayout wheelContainer;
    private Token accountToken;
    private TOTPController otpController;
    /**
     * Null before init and after detaching; onAttachedToWindow restarts counting only in that
     * state.
     */
    private TOTPCounter barCounter;

    private ProgressBar bar;
    private static final int MAX_WIDTH = 480;
    private String customColorText;
    private String customColorProgressBar;
    private Boolean customCornerRoundProgressBar;
    private String customColorBackgroundProgressBar;
    private Context myContext;
    private Persistence persistence;
    private Tokens tokens;
    private AccountController accountController;

    /**
     * Uses the token stored for the given account and does not read the stored current-token
     * value. If the account has no token, init never runs and the view stays empty.
     */
    public TokenView(Context context, Account account, AccountController accountController) {
        super(context);
        this.myContext = context;
        this.accountController = accountController;
        initDependencies(context);
        // In the layout editor isInEditMode is true, and every persistence and token lookup is
        // skipped.
        if (!isInEditMode()) {
            AccountParameters accountParameters = getAccountParameters(account, accountController);
            Token token = tokens.getTokenByAccount(accountParameters);
            if (token != null) {
                init(token);
            }
        }
    }

    public TokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.myContext = context;
        initDependencies(context);
        if (accountController == null)
            accountController = SdkInjector.getSdkInjector(
                    context.getApplicationContext()).buildAccountController();
        if (!isInEditMode()) {
            // The stored current token is shown only if it can be read and some account's token
            // has the same client name. Otherwise the stored value is cleared, and with no accounts
            // it is cleared too. A null value with existing accounts leaves everything untouched.
            String tokenJSON = persistence.get(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
            List<Account> accounts = accountController.getAccounts();
            if (null != tokenJSON && accounts.size() > 0) {
                Token token = tokens.jsonToToken(tokenJSON);
                boolean validAcount = false;
                for (Account account : accounts) {
                    AccountParameters accountParameters = getAccountParameters(account, accountController);
                    Token firstActivation = tokens.getTokenByAccount(accountParameters);
                    // An account without a token, or stored JSON that yields no token, never
                    // counts as a match; the loop checks every account instead of stopping at the
                    // first match.
                    if (null != firstActivation && null != token) {
                        if (firstActivation.getClientName().equals(token.getClientName())) {
                            validAcount = true;
                        }
                    }
                }
                if (validAcount) {
                    if (token != null) {
                        init(token);
                    }
                } else {
                    // Writing null removes a stored token that no existing account matches.
                    persistence.put(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
                }
            } else if (accounts.size() == 0) {
                persistence.put(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
            }
        }
    }

    /**
     * Restores or clears the stored current token the same way as the attribute constructor, for
     * views created in code.
     */
    public TokenView(Context context) {
        super(context);
        this.myContext = context;
        initDependencies(context);
        if (accountController == null)
            accountController = SdkInjector.getSdkInjector(
                    context.getApplicationContext()).buildAccountController();
        if (!isInEditMode()) {
            String tokenJSON = this.persistence.get(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
            List<Account> accounts = accountController.getAccounts();

            if (null != tokenJSON && accounts.size() > 0) {
                Token token = tokens.jsonToToken(tokenJSON);

                boolean validAcount = false;

                for (Account account : accounts) {
                    AccountParameters accountParameters = getAccountParameters(account, accountController);
                    Token firstActivation = tokens.getTokenByAccount(accountParameters);

                    if (null != firstActivation && null != token) {
                        if (firstActivation.getClientName().equals(token.getClientName())) {
                            validAcount = true;
                        }
                    }
                }

                if (validAcount) {
                    if (token != null) {
                        init(token);
                    }
                } else {
                    this.persistence.put(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);

                }

            } else if (accounts.size() == 0) {
                this.persistence.put(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
            }
        }
    }


    @NonNull
    AccountParameters getAccountParameters(Account account, AccountController accountController) {
        String clientID = String.format("%s-%s",
                account.organizationName,
                account.registrationDate);
        String accountURL = accountController.getAccountURL(account);

        return new AccountParameters(
                clientID,
                accountURL,
                account.organizationName,
                account.registrationDate);
    }

    /**
     * Must run first in each constructor, because it sets the persistence and tokens fields that
     * the token lookup and init read; each view gets its own Tokens instance.
     */
    void initDependencies(Context context) {
        persistence = SdkInjector.getSdkInjector(context).buildPersistence();
        GeneralEncryptor generalEncryptor = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
        tokens = TokensFactory.getNewTokensInstance(
                persistence,
                generalEncryptor);
    }

    /**
     * Builds the token wheels and the progress bar for the given token.
     *
     * @param token the token to display
     */
    public void init(Token token) {
        LayoutParams param = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(param);
        wheelContainer = new LinearLayout(myContext);
        bar = new ProgressBar(myContext, null, android.R.attr.progress);
        accountToken = token;
        // Scales the step size by 1000 on the Token object itself, so 30 becomes 30000, and from
        // here on the counter and the bar treat it as milliseconds.
        accountToken.setTimeStepSize(accountToken.getTimeStepSize() * 1000);
        otpController = new TOTPController();
        // Style values are read from persistence, falling back to OTPAuthPreferences defaults, or
        // for customColorText to "ff000000", which is Integer.toHexString of opaque black.
        customColorProgressBar = this.persistence.get(
                "customColorProgressBar",
                OTPAuthPreferences.TOKEN_PROGRESS_BAR_COLOR_VALUE);

        customColorBackgroundProgressBar = this.persistence.get(
                "customColorBackgroundProgressBar",
                OTPAuthPreferences.TOKEN_PROGRESS_BAR_BACKGROUND_COLOR_VALUE);

        customColorText = this.persistence.get(
                "customColorText",
                Integer.toHexString(Color.BLACK));
        customCornerRoundProgressBar = this.persistence.get("cornerRoundProgressBar", false);
        float strokeWidthProgressBar = 3.0f;
        int widthDevice = myContext.getResources().getDisplayMetrics().widthPixels;
        int roundBorderValue = 0;
        int roundValue = 0;

        // Rounded corners scale with the screen, so a 1080-pixel-wide screen gives a radius of 36
        // pixels; otherwise all radii stay 0 and the bar is square.
        if (customCornerRoundProgressBar) {
            roundBorderValue = widthDevice / 30;
            roundValue = roundBorderValue;
        }


        float[] roundedCorners = new float[]{roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue, roundBorderValue};
        float[] roundedCornersFill = new float[]{roundValue, roundValue, roundValue, roundValue, roundValue, roundValue, roundValue, roundValue};

        ShapeDrawable borderDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, new RectF(), roundedCorners));
        borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
        borderDrawable.getPaint().setStrokeWidth(strokeWidthProgressBar);
        borderDrawable.getPaint().setColor(Color.parseColor("#ffffff"));

        ShapeDrawable fillDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, new RectF(), roundedCorners));
        fillDrawable.getPaint().setStyle(Paint.Style.FILL);

        String alphaAux = null;
        String colorAux = null;

        // Strings of 8 or more characters carry alpha: "#80FF0000" gives alpha "80" (128) and
        // colour "#FF0000". For exactly 8 characters the first two are the alpha, with any '#'
        // turned into '0', and the last six characters are the RGB part.
        if (customColorBackgroundProgressBar.length() >= 8) { // we have the alpha in the color string.

            if (customColorBackgroundProgressBar.length() == 8)
                alphaAux = customColorBackgroundProgressBar.substring(0, Math.min(customColorBackgroundProgressBar.length(), 2)).replace("#", "0");
            else
                alphaAux = customColorBackgroundProgressBar.substring(0, Math.min(customColorBackgroundProgressBar.length(), 3)).replace("#", "");

            colorAux = "#" + customColorBackgroundProgressBar.substring(customColorBackgroundProgressBar.length() - 6);
        } else {
            // Two characters or fewer give fully transparent black; 3 to 7 characters, such as
            // "#00FF00", are parsed as a whole colour string and no alpha is set.
            if (customColorBackgroundProgressBar.length() <= 2) {
                alphaAux = "00";
                colorAux = "#000000";
            } else {
                colorAux = customColorBackgroundProgressBar;
            }
        }
        fillDrawable.getPaint().setColor(Color.parseColor(colorAux));
        fillDrawable.getPaint().setStrokeWidth(10);
        // setAlpha replaces the alpha that parseColor produced, so the extracted value takes
        // effect.
        if (alphaAux != null)
            fillDrawable.getPaint().setAlpha(Integer.parseInt(alphaAux, 16));

        // Draws the filled part of the bar with the fill radii and no inset; Color.parseColor
        // throws IllegalArgumentException if the stored progress colour is not a valid colour
        // string.
        ShapeDrawable pgDrawableFill = new ShapeDrawable(new RoundRectShape(roundedCornersFill, null, null));
        pgDrawableFill.getPaint().setStyle(Paint.Style.FILL);
        pgDrawableFill.getPaint().setColor(Color.parseColor(customColorProgressBar));

        // ClipDrawable shows only a left-anchored horizontal slice of the fill, in proportion to
        // its level.
        ClipDrawable progress = new ClipDrawable(pgDrawableFill, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        // Layer order sets drawing order: the background comes first, the progress over it, and
        // the white outline on top.
        LayerDrawable layerDrawable = new LayerDrawable(
                new Drawable[]{fillDrawable, progress, borderDrawable});


        tokenView = new WheelView[token.getSize()];
        WindowManager wm = (WindowManager) myContext
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = getDisplaySize(display);

        width = size.x;

        bar.setProgressDrawable(layerDrawable);
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, persistence.get(
                "customHeightProgressBar",
                50));

        bar.setLayoutParams(params);
        configureTokenView(customColorText);

        this.setOrientation(LinearLayout.VERTICAL);

        this.addView(wheelContainer);
        this.addView(bar);

        // Runs last, once the wheels and bar exist, because it fills the wheels and starts the
        // counter that drives the bar.
        configureTokenChange();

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

    /**
     * Configure the TOTP view with all WheelView containing a Token digit.
     */
    private void configureTokenView(String customColorText) {
        for (int i = 0; i < tokenView.length; i++) {
            tokenView[i] = initWheel(customColorText);
        }
    }

    /**
     * Initialize all configurations about the WheelView
     */
    private WheelView initWheel(String customColorText) {
        // Each wheel is added to the container as it is built, so container order matches digit
        // order; it shows one cyclic item and is disabled.
        WheelView wheel = new WheelView(myContext);
        wheel.setViewAdapter(new TokenWheelAdapter(myContext, 0, 9, 0, getTextSize(), customColorText));
        wheel.setVisibleItems(1);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AccelerateDecelerateInterpolator());

        wheelContainer.addView(wheel);
        wheel.setEnabled(false);

        return wheel;
    }

    /**
     * Set values to the Token views that display each Token digit.
     *
     * @param tokenString the token whose digits are shown
     */
    private void setTokenValues(String tokenString) {
        // Takes one character per wheel, so the string needs at least tokenView.length characters
        // or charAt throws; for example '7' gives 7 through getNumericValue. Unlike in
        // TOTPCounter, values are set without animation.
        for (int i = 0; i < tokenView.length; i++) {
            WheelView view = tokenView[i];
            char c = tokenString.charAt(i);
            int n = Character.getNumericValue(c);
            view.setCurrentItem(n);
        }

    }

    /**
     * Text size is the width, capped at 480, divided by the digit count: a 1080-pixel screen with
     * 6 digits gives 80, and a 320-pixel screen with 8 digits gives 40.
     */
    public int getTextSize() {
        int textSize = 0;
        if (width > MAX_WIDTH) {
            textSize = MAX_WIDTH / accountToken.getSize();
        } else {
            textSize = width / accountToken.getSize();
        }
        return textSize;
    }

    /**
     * Shows the current TOTP value and starts the counter that refreshes it
     * at the end of each time step.
     */
    private void configureTokenChange() {
        // Computes the code from the seed, the millisecond step size and the digit count, shows it
        // at once, and then starts a counter for only the rest of the current step.
        String toptTokenString = otpController.configureTOPT(
                accountToken.getSeed(),
                accountToken.getTimeStepSize(),
                accountToken.getSize());
        setTokenValues(toptTokenString);
        long currentIntervalTime = otpController.getCurrentIntervalTime(accountToken.getTimeStepSize());

        // TOTPCounter sets its starting progress to step minus millisInFuture, which equals
        // currentIntervalTime. With a 30000 ms step and 12000, the counter runs 18000 ms and the
        // bar starts at 12000 of 30000; the 100 ms tick matches the counter's 100-per-tick
        // progress step.
        barCounter = new TOTPCounter(myContext, accountToken.getTimeStepSize() - currentIntervalTime, 100, bar, accountToken, tokenView);
        barCounter.start();
    }

    /**
     * A view shown again after it left the screen shows the current TOTP and counts again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After construction barCounter is already set, so the first attach does not start a
        // second counter; only a detached view that had a token restarts.
        if (accountToken != null && barCounter == null) {
            configureTokenChange();
        }
    }

    /**
     * The counter stops while the view is off the screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        // stop cancels whichever counter in the chain is running, and clearing the field lets
        // onAttachedToWindow restart it.
        if (barCounter != null) {
            barCounter.stop();
            barCounter = null;
        }
        super.onDetachedFromWindow();
    }
}
