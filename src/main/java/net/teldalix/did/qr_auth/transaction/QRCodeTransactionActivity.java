/*
 * Shows a pending QR transaction stored in shared preferences and lets the user confirm or decline
 * it, or shows an offline code instead. onCreate reads flags and view resource ids from the
 * "preferences" file. It then either inflates a host-supplied layout or builds its own scrollable
 * layout through the GUI configuration methods, which assign the view fields. Next, the
 * offline-code and network flags hide views, and with network validation a background check
 * decides whether the buttons or the offline code appear. Each button passes a TransactionInfo to
 * a registered listener, or answers the server itself and clears the stored transaction, then
 * cancels the notification and finishes.
 */
package net.teldalix.did.qr_auth.transaction;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.qr_auth.QRCodeAuthenticationAPI;
import net.teldalix.did.qr_auth.QRCodeAuthenticationPreferences;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;

public class QRCodeTransactionActivity extends Activity {

	/**
	 * Created in onCreate and shown only while the connectivity check runs. onDestroy dismisses it
	 * if it is still showing.
	 */
	ProgressDialog progress;
	private Context myContext;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private LinearLayout buttonContent;
	private Button confirmButton;
	private Button declineButton;
	private TextView titleView;
	private TextView messageView;
	private TextView offlineCodeLabelView;
	private TextView offlineCodeView;
	private String transactionId;
	private Locale locale;
	private boolean networkValidation;
	private boolean showOffLineCode;
	/**
	 * Zero means unset. A non-zero customViewResourceID makes onCreate inflate that layout, and
	 * the other ids must then name views inside it.
	 */
	private int customViewResourceID;
	private int titleResourceID;
	private int messageResourceID;
	private int confirmButtonResourceID;
	private int declineButtonResourceID;
	private int offlineCodeResourceID;
	private QRCodeAuthenticationAPI qrCodeAuthenticationApi;

	private LinearLayout content;
	private ScrollView scrollContent;

	NotificationManager mNotificationManager;
	private QRCodeTransactionActionListener transactionActionsListener;
	private TransactionInfo didtransactionInfo;
	private AccountController accountController;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;
		progress = new ProgressDialog(myContext);
		qrCodeAuthenticationApi = DetectID.sdk(myContext.getApplicationContext()).QR_API;
		transactionActionsListener = qrCodeAuthenticationApi.getQRCodeAuthController().getQRCodeTransactionActionListener();
		mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		accountController = SdkInjector.getSdkInjector(getApplicationContext()).buildAccountController();
		Display display = getWindowManager().getDefaultDisplay();
		// Used only as the minimum width of the built layout.
		int width = getDisplaySize(display).x;
		networkValidation = preferences.getBoolean("network_validation", false);
		showOffLineCode = preferences.getBoolean("showOfflineCode", false);
		customViewResourceID = preferences.getInt("custom_qr_view", 0);
		titleResourceID = preferences.getInt("qr_title", 0);
		messageResourceID = preferences.getInt("qr_mesgae", 0);
		confirmButtonResourceID = preferences.getInt("qr_accept_button", 0);
		declineButtonResourceID = preferences.getInt("qr_decline_button", 0);
		offlineCodeResourceID = preferences.getInt("qr_offline_code_textview", 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // only for Nougat and newer
			// Nougat and later report a list of locales; the first one is the primary locale.
			locale = myContext.getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = myContext.getResources().getConfiguration().locale;
		}

		if (customViewResourceID != 0) {
			super.setTheme(android.R.style.Theme);
			setContentView(customViewResourceID);
			// findViewById returns null for an id that is not in the layout, so each of these ids
			// must exist or the setText calls below throw. offlineCodeLabelView stays null on this
			// path, which is why later code checks it for null.
			titleView = (TextView) findViewById(titleResourceID);
			messageView = (TextView) findViewById(messageResourceID);
			confirmButton = (Button) findViewById(confirmButtonResourceID);
			declineButton = (Button) findViewById(declineButtonResourceID);

			offlineCodeView = (TextView) findViewById(offlineCodeResourceID);

			titleView.setText(preferences.getString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, ""));
			messageView.setText(preferences.getString("transaction_message", ""));
			locale.getLanguage();
			String offlineText = QRCodeAuthenticationPreferences.OFFLINE_CODE_LABEL_EN;
			// The label and the code share one view on two lines. The span covers only the label;
			// for a label of 12 characters, positions 0 to 12 are drawn at half size and the code
			// at full size.
			String fString = String.format("%s\n%s", offlineText,
					preferences.getString("qr_offilne_code_sp", ""));
			SpannableString spannableString = new SpannableString(fString);
			spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, offlineText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			offlineCodeView.setText(spannableString);
		} else {
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(20, 20, 20, 20);

			content = new LinearLayout(myContext);
			content.setMinimumWidth(width);
			content.setOrientation(LinearLayout.VERTICAL);
			// Each configuration method assigns the view field it returns. These calls must
			// therefore run before the setText lines below and before buttonConfiguration.
			content.addView(titleGUIConfiguration());
			content.addView(messageGUIConfiguration());
			content.addView(offlineCodeLabelGUIConfiguration());
			content.addView(offlineCodeGUIConfiguration());
			content.addView(buttonGUIConfiguration());

			titleView.setText(preferences.getString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, ""));
			messageView.setText(preferences.getString("transaction_message", ""));
			offlineCodeView
					.setText(preferences.getString("qr_offilne_code_sp", ""));

			scrollContent = new ScrollView(myContext);
			scrollContent.setLayoutParams(layoutParams);
			scrollContent.addView(content);
			setContentView(scrollContent);
		}

		// Runs after either layout is in place. offlineCodeView must be non-null on both paths.
		if (!showOffLineCode) {
			if (offlineCodeLabelView != null)
				offlineCodeLabelView.setVisibility(View.GONE);
			offlineCodeView.setVisibility(View.GONE);
		}

		// Everything is hidden first, so nothing can be pressed until the check finishes and its
		// result reveals either the buttons or the offline code.
		if (networkValidation) {
			if (offlineCodeLabelView != null)
				offlineCodeLabelView.setVisibility(View.GONE);
			offlineCodeView.setVisibility(View.GONE);
			declineButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			validateQRMethod();
		}

		// Needs the buttons from either branch. Listeners attach even while the buttons are
		// hidden, so they work once the check makes them visible.
		buttonConfiguration();
	}

	private void validateQRMethod() {
		// doInBackground runs off the main thread, so the network request does not block the UI.
		// onPreExecute and onPostExecute run on the main thread, where they can touch the dialog
		// and views.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress.setTitle("");
				progress.setMessage("");
				progress.show();
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				return hasActiveInternetConnection();
			}

			@Override
			protected void onPostExecute(Boolean hasActiveInternetConnection) {
				super.onPostExecute(hasActiveInternetConnection);
				try {
					if (progress != null)
						progress.dismiss();
					// Online shows only the buttons; offline shows only the offline code, even
					// when showOffLineCode is false.
					if (hasActiveInternetConnection) {
						if (offlineCodeLabelView != null)
							offlineCodeLabelView.setVisibility(View.GONE);
						offlineCodeView.setVisibility(View.GONE);
						declineButton.setVisibility(View.VISIBLE);
						confirmButton.setVisibility(View.VISIBLE);
					} else {
						if (offlineCodeLabelView != null)
							offlineCodeLabelView.setVisibility(View.VISIBLE);
						offlineCodeView.setVisibility(View.VISIBLE);
						declineButton.setVisibility(View.GONE);
						confirmButton.setVisibility(View.GONE);

					}
				} catch (Exception e) {
					Log.d("Error", e.getMessage());
				}
			}

		}.execute();
	}

	/**
	 * Returns true only when a network is reported and an HTTP request to a fixed public site
	 * answers 200. Any IOException, including a connect timeout of 1.5 seconds, or any other
	 * status gives false. The request blocks, so the caller here runs it in doInBackground.
	 */
	public boolean hasActiveInternetConnection() {
		if (this.isNetworkAvailable()) {
			try {

				HttpURLConnection connection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
				connection.setRequestProperty("User-Agent", "Test");
				connection.setRequestProperty("Connection", "close");
				connection.setConnectTimeout(1500);
				connection.connect();
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (IOException e) {
				Log.e("NETWORK", "Error checking internet connection", e);
			}
		} else {
			Log.d("NETWORK", "No network available!");
		}
		return false;
	}

	/**
	 * Checks only that an active network is reported, not that it reaches the internet; the HTTP
	 * request in hasActiveInternetConnection decides that.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = ConnectivityManager.class.cast(
				getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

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

	private TextView titleGUIConfiguration() {
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 20);
		titleView = new TextView(myContext);
		titleView.setLayoutParams(layoutParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(25);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		return titleView;
	}

	private TextView messageGUIConfiguration() {
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 20, 20, 40);
		messageView = new TextView(myContext);
		messageView.setLayoutParams(layoutParams);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(18);
		messageView.setVerticalScrollBarEnabled(true);
		return messageView;
	}

	private TextView offlineCodeLabelGUIConfiguration() {
		// A height of 0 with weight 1 makes this label and the code view split the leftover
		// vertical space of the vertical layout equally.
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0);
		layoutParams.weight = 1f;
		layoutParams.setMargins(20, 20, 20, 10);
		offlineCodeLabelView = new TextView(myContext);
		offlineCodeLabelView.setLayoutParams(layoutParams);
		offlineCodeLabelView.setTextColor(Color.WHITE);
		offlineCodeLabelView.setTextSize(25);
		offlineCodeLabelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		offlineCodeLabelView.setTypeface(null, Typeface.BOLD);
		offlineCodeLabelView.setVerticalScrollBarEnabled(true);
		// The stored label is used when present; otherwise this placeholder text is shown.
		String offlineText = preferences.getString("qr_offilne_code_guid",
				"<QRCodeTransactionViewProperties.OFFLINE_CODE>");
		offlineCodeLabelView.setText(offlineText);
		return offlineCodeLabelView;
	}

	private TextView offlineCodeGUIConfiguration() {
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 0);
		layoutParams.weight = 1f;
		layoutParams.setMargins(20, 20, 20, 40);
		offlineCodeView = new TextView(myContext);
		offlineCodeView.setLayoutParams(layoutParams);
		offlineCodeView.setTextColor(Color.WHITE);
		offlineCodeView.setTextSize(35);
		offlineCodeView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		offlineCodeView.setTypeface(null, Typeface.BOLD_ITALIC);
		offlineCodeView.setVerticalScrollBarEnabled(true);
		return offlineCodeView;
	}

	private LinearLayout buttonGUIConfiguration() {
		buttonContent = new LinearLayout(myContext);
		String confirmText = preferences.getString("qr_transaction_confirm_text",
				"<QRCodeTransactionViewProperties.CONFIRM>");
		String declineText = preferences.getString("qr_transaction_decline_text",
				"<QRCodeTransactionViewProperties.DECLINE>");

		// The same params object goes to both buttons. A width of 0 with weight 1 each splits the
		// row evenly, so a 1080 pixel row gives each button about 540.
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		layoutParams.width = 0;

		confirmButton = new Button(myContext);
		confirmButton.setLayoutParams(layoutParams);
		confirmButton.setTextSize(20);
		confirmButton.setText(confirmText);
		confirmButton.setLines(1);

		declineButton = new Button(myContext);
		declineButton.setLayoutParams(layoutParams);
		declineButton.setTextSize(20);
		declineButton.setText(declineText);
		declineButton.setLines(1);

		buttonContent.addView(confirmButton);
		buttonContent.addView(declineButton);
		return buttonContent;
	}

	@Override
	protected void onDestroy() {
		// The connectivity check may still be running; its dialog must not outlive the screen.
		if (progress != null && progress.isShowing())
			progress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back only clears the confirmation notification; it sends no answer for the transaction.
		mNotificationManager.cancel(QRCodeAuthenticationPreferences.CONFIRM_NOTIFICATION_ID);
	}

	private void buttonConfiguration() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id is read at click time, so it matches whatever is stored when the button
				// is pressed. getdidtransactionInfo reads this field, so the assignment must come
				// first.
				transactionId = preferences.getString("transaction_id", null);
				String server = preferences.getString("targetURLQR", null);
				// With a listener, the host decides what to do and the stored values are kept.
				// Without one, the API confirms directly and the subject, message and id are
				// cleared and committed synchronously.
				if (transactionActionsListener != null)
					transactionActionsListener.onConfirmQRCodeTransaction(getdidtransactionInfo());
				else {
					qrCodeAuthenticationApi.confirmPushTransaction(transactionId, server);
					editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, null);
					editor.putString("transaction_message", null);
					editor.putString("transaction_id", null);
					editor.commit();
				}

				mNotificationManager.cancel(QRCodeAuthenticationPreferences.CONFIRM_NOTIFICATION_ID);
				finish();
			}
		});

		// Same flow as confirm, but it declines: through the listener or directly through the API.
		declineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transactionId = preferences.getString("transaction_id", null);
				String server = preferences.getString("targetURLQR", null);
				if (transactionActionsListener != null)
					transactionActionsListener.onDeclineQRCodeTransaction(getdidtransactionInfo());
				else {
					qrCodeAuthenticationApi.declinePushTransaction(transactionId, server);
					editor.putString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP, null);
					editor.putString("transaction_message", null);
					editor.putString("transaction_id", null);
					editor.commit();
				}

				mNotificationManager.cancel(QRCodeAuthenticationPreferences.CONFIRM_NOTIFICATION_ID);
				finish();
			}
		});
	}

	/**
	 * Builds a new object on each call from the transactionId field and the stored values. Missing
	 * strings become empty. The account is looked up by the stored registration date, which is 0
	 * when none is stored.
	 */
	public TransactionInfo getdidtransactionInfo() {
		didtransactionInfo = new TransactionInfo();
		didtransactionInfo.transactionID = transactionId;
		didtransactionInfo.subject = preferences.getString(QRCodeAuthenticationPreferences.QR_TRANSACTION_SUBJECT_SP,
				"");
		didtransactionInfo.message = preferences.getString("transaction_message",
				"");
		didtransactionInfo.urlToResponse = preferences.getString("targetURLQR", "");

		didtransactionInfo.account = accountController.getAccountByRegistrationDateOptimized(preferences.getLong(
				"qr_transaction_client_registration_date", 0L));
		didtransactionInfo.transactionOfflineCode = preferences
				.getString("qr_offilne_code_sp", "");
		return didtransactionInfo;
	}

	// ignores touch events outside the activity window
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks an outside touch as handled, so it reaches no view. Touches inside
		// the decor view's hit rectangle are dispatched normally.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			// touch was outside the dialogPop, do nothing
			return true;
		} else
			return super.dispatchTouchEvent(ev);
	}

}
