/*
 * Checks the SDK's OTP features against the stub OTP server. It covers the token value and its
 * progress through a 30-second step, and the TokenView that draws the digits and a millisecond
 * progress bar. It also covers how that view's ticking stops when detached and resumes when
 * attached, and that unreadable stored tokens give no token. The remaining tests check that a
 * lifetime update adopts the server's step size and that challenge-question OTPs depend on the
 * question. Each test first registers an account. The timing checks compare the SDK's values with
 * the wall clock using floorMod, so a step boundary between two readings does not fail them.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;

import java.time.Duration;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.otp_auth.OTPAuthPreferences;
import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.otp_auth.ocra.OtpToken;
import net.teldalix.did.otp_auth.totp.TokenView;
import net.teldalix.did.stubs.server.DeviceRecord;
import net.teldalix.did.stubs.server.OtpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class OtpJobsTest extends SdkTestSupport {

    @Test
    public void tokenValueAndTimeStepProgressFollowTheIssuedToken() {
        Account account = register("Bank");
        DeviceRecord device = server.getDevices().get(0);

        assertTrue(OtpServer.acceptsToken(device, sdk.OTP_API.getTokenValue(account)));
        // Gives the percent of the current 30 000 ms step; for example, 12 345 ms into a step
        // gives 12345*100/30000 = 41. It is read before and after the SDK call, so the SDK's value
        // should lie between the two readings.
        long before = System.currentTimeMillis() % 30000 * 100 / 30000;
        int progress = sdk.OTP_API.getTokenTimeStepValue(account);
        long after = System.currentTimeMillis() % 30000 * 100 / 30000;
        // The percent of the step at a time between the two readings, wrapping to 0 when the step ends.
        assertTrue(Math.floorMod(progress - before, 100) <= Math.floorMod(after - before, 100));
    }

    @Test
    public void tokenViewShowsTheTokenDigitsAndTheStepProgress() {
        Account account = register("Bank");
        // A started activity gives the view a window, so its main-looper work runs when the looper
        // idles.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TokenView view = sdk.OTP_API.getTokenView(account);
        activity.setContentView(view);
        // Lets the view's posted work run before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        // Drawing onto a bitmap-backed canvas lets ShadowCanvas record each text draw call.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        StringBuilder digits = new StringBuilder();
        // The digits may be drawn across several text calls; joining them in order rebuilds the
        // token.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            digits.append(drawn.getDrawnTextEvent(i).text);
        }
        // The drawn text is passed as the assertion message, so a failure shows what was drawn.
        assertTrue(digits.toString(), OtpServer.acceptsToken(server.getDevices().get(0), digits.toString()));
        // The second child is the progress bar, whose maximum is the step length in milliseconds.
        ProgressBar bar = (ProgressBar) view.getChildAt(1);
        assertEquals(30000, bar.getMax());
        // Milliseconds into the step: the first tick may put the bar 100 ms ahead of the clock, and a
        // slow machine leaves it behind.
        assertTrue(Math.floorMod(System.currentTimeMillis() - bar.getProgress() + 200, 30000) < 2000);
    }

    @Test
    public void tokenViewStopsItsCounterOffTheScreenAndStartsItAgainWhenShown() {
        Account account = register("Bank");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TokenView view = sdk.OTP_API.getTokenView(account);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar bar = (ProgressBar) view.getChildAt(1);

        ((ViewGroup) view.getParent()).removeView(view);
        // Progress is read right after the view is detached.
        int stopped = bar.getProgress();
        // Forty seconds is longer than a whole step, so a bar that was still ticking would have
        // moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(stopped, bar.getProgress());

        // After the view is re-attached, the bar must match the wall clock again within the same
        // tolerance as the test above.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Math.floorMod(System.currentTimeMillis() - bar.getProgress() + 200, 30000) < 2000);
    }

    @Test
    public void storedTokensThatCannotBeReadShowNoTokenInsteadOfFailing() {
        Account account = register("Bank");
        // The same current account is written before each constructor is tried, so both
        // constructors start from the same stored value.
        Persistence persistence = PersistenceFactory.getNewPersistenceInstance(context);
        persistence.put(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, "Bank");
        // A view with no readable token ends up with no children instead of throwing.
        assertEquals(0, new TokenView(context).getChildCount());
        persistence.put(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, "Bank");
        assertEquals(0, new TokenView(context, null).getChildCount());

        // Stored under another device key, then a token without its fields.
        TokenController tokenController = TokenController.getInstance(context);
        // A raw string is stored under the account's token key, built as
        // organization-registrationDate-TOKEN_ACCOUNT_SP, and reading it gives an empty token
        // value.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString(String.format("%s-%s-%s", account.organizationName, account.registrationDate,
                        OTPAuthPreferences.TOKEN_ACCOUNT_SP), "00ff").commit();
        assertEquals("", tokenController.getTokenValueByAccount(account));
        // An empty Token saved through the controller also reads back as "".
        tokenController.saveToken(new Token(), account.organizationName, account.registrationDate);
        assertEquals("", tokenController.getTokenValueByAccount(account));
    }

    @Test
    public void tokenLifetimeUpdateTakesTheServersTimeStep() throws Exception {
        Account account = register("Bank");
        DeviceRecord device = server.getDevices().get(0);
        // The server now uses 60-second steps, so the token computed with the step the SDK stored
        // no longer matches.
        device.tokenTimeStepSize = 60;
        assertFalse(OtpServer.acceptsToken(device, sdk.OTP_API.getTokenValue(account)));

        // The update completes asynchronously, so waitFor polls until the SDK's token matches the
        // server's.
        sdk.OTP_API.updateTokenLifetime(account);

        waitFor(() -> OtpServer.acceptsToken(device, sdk.OTP_API.getTokenValue(account)));
    }

    @Test
    public void challengeQuestionOtpIsTheServersTokenForThatQuestion() throws Exception {
        Account account = register("Bank");
        DeviceRecord device = server.getDevices().get(0);
        StringBuilder errors = new StringBuilder();

        // Both error callbacks append to the same builder, so an error of either kind fails the
        // empty check below.
        OtpToken token = sdk.CHALLENGE_OTP_API.getChallengeQuestionOtp(account, "Amount1200", errors::append, errors::append);

        assertEquals("", errors.toString());
        assertTrue(OtpServer.acceptsChallengeToken(device, "Amount1200", token.getTokenValue()));
        // The same token must fail for a different question, which shows the question takes part
        // in the computation.
        assertFalse(OtpServer.acceptsChallengeToken(device, "Amount1300", token.getTokenValue()));
    }
}
