/*
 * Shared constants for the OTP code: the log tag, the SharedPreferences keys that TokenController,
 * OTPAuthenticationAPI and TokenViewProperties read and write, and the default progress bar
 * colors.
 */
package net.teldalix.did.otp_auth;

@Deprecated
public class OTPAuthPreferences {
	
	public static final String OTP_TAG = "OTP_AUTH_API";
	/**
	 * Not final, so it can be reassigned at runtime; TokenController.registerTokenBySeed decrypts
	 * incoming activation text with whatever value it holds at that moment.
	 */
	public static String KEY = "YOUR_OTP_ENCRYPTION_KEY";	
	
	public static final String LEGACY_TOKEN_ACTIVATION_SP = "activations";
	public static final String TOKEN_ACCOUNT_SP = "token_account";
	public static final String CUSTOM_TOKEN_VIEW_SP = "cutomOTPView";
	public static final String CUSTOM_COLOR_TEXT_SP = "customColorText";
	public static final String CUSTOM_COLOR_PROGRESS_BAR_SP = "customColorProgressBar";
	public static final String CUSTOM_COLOR_BACKGROUND_PROGRESS_BAR_SP = "customColorBackgroundProgressBar";
	public static final String CUSTOM_HEIGHT_PROGRESS_BAR_SP = "customHeightProgressBar";
	public static final String CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP = "cornerRoundProgressBar";
	
	public static String CURRENT_ACCOUNT_TOKEN = "current_client";
	public static String TOKEN_PROGRESS_BAR_COLOR_VALUE = "#C9D800";
	public static String TOKEN_PROGRESS_BAR_BACKGROUND_COLOR_VALUE = "#444444";
	
		
}
