/*
 * Shows a push transaction so the user can confirm or decline it. onCreate converts the launching
 * intent's JSON through PushAuthController and stores the subject, message, ID, answer URL and
 * account details in the "preferences" SharedPreferences. The screen texts and ID are then read
 * back from there, so they may come from an earlier transaction. The screen is a layout resource
 * named in preferences, a host-supplied custom view with no buttons here, or a scrollable view
 * built in code. A button tap either hands the TransactionInfo to the host's action listener or
 * sends the answer through the controller, and then clears "push_valid". onResume sends the user
 * to the app's launch activity whenever that flag is false.
 */
package net.teldalix.did.push_auth.transaction;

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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionOpenListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTransactionActivity extends Activity
{
	private Context myContext;
	private Button confirmButton, cancelButton;
	private LinearLayout content, buttonContent;
	private ScrollView scrollContent;
	private TextView titleView, messageView;
	private String transactionId;
	
	private TransactionInfo transactionInfo;
	
	private PushAuthController               pushAuthController;
	private PushTransactionActionListener    pushTransactionActionListener;
	private PushTransactionOpenListener      pushTransactionOpenListener;
	private SharedPreferences                preferences;
	private SharedPreferences.Editor         editor;
	NotificationManager mNotificationManager;

	private JSONObject jsonObject;
	/**
	 * Layout and view IDs come from preferences, where 0 means none was configured.
	 */
	private int customViewResourceID, titleResourceID, messageResourceID, confirmButtonResourceID, declineButtonResourceID;
	/**
	 * Stays true unless the intent's "inbox_listener" extra says otherwise. It gates the open and
	 * action listeners, the dialog suppression, and is passed on to the controller.
	 */
	private boolean onListener = true;
	private boolean isValidNavigated;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		myContext = this;
		PersistenceFactory.getNewPersistenceInstance(myContext);
		SdkInjector.getSdkInjector(myContext.getApplicationContext()).buildGeneralEncryptor();
		SdkInjector.getSdkInjector(myContext.getApplicationContext()).buildAccountController();
		SdkInjector.getSdkInjector(myContext.getApplicationContext()).buildDeviceRecognition();

		pushAuthController = DetectID.sdk(myContext.getApplicationContext()).PUSH_API.getPushAuthController();
		mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// used to read a value out of the activity which creates it. aka. statefulness between activities.
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null)
		{
			if(bundle.containsKey("jsonobject"))
			{
				try{
					// If parsing fails, transactionInfo stays null and push_valid is not set. The
					// ID, texts and answer URL still come from whatever was stored before.
					jsonObject = new JSONObject(bundle.getString("jsonobject"));
					transactionInfo = pushAuthController.JSONObjectToDIDtransactionInfo(jsonObject);
					// The dialog always handles the transaction without a biometric step, whatever
					// the payload requested.
					transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.NONE;
					editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP,transactionInfo.subject);
					editor.putString("transaction_message",transactionInfo.message);
					editor.putString("transaction_id",transactionInfo.transactionID);
					editor.putString("targetURL",transactionInfo.urlToResponse);
					editor.putString("push_transaction_client_name",transactionInfo.account.organizationName);
					editor.putLong("push_transaction_client_registration_date",transactionInfo.account.registrationDate);
					editor.putBoolean("push_valid",true);
					// commit writes synchronously, so "push_valid" and the texts are stored before
					// the reads below and before onResume checks the flag.
					editor.commit(); 
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			if(bundle.containsKey("inbox_listener"))
			{
				// Without this extra, the default of true is kept.
				onListener = bundle.getBoolean("inbox_listener");
			}
		}

		// Both buttons send nothing while this is null or empty; they only clear the flag and
		// close.
		transactionId = preferences.getString("transaction_id", null);
		
		pushTransactionActionListener = pushAuthController.getTransactionActionListener();
		pushTransactionOpenListener   = pushAuthController.getPushTransactionOpenListener();

		// Cleared only in the custom-view branch, which has no buttons in this activity to wire.
		boolean buttonsHandler = true;

		/* Show an alert box with all the transaction parameters on it */
		Display display = getWindowManager().getDefaultDisplay();

		Point displaySize = getDisplaySize(display);
		int width = displaySize.x;

		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		customViewResourceID = preferences.getInt("custom_view",0);
		titleResourceID = preferences.getInt("push_title",0);
		messageResourceID = preferences.getInt("push_message",0);
		confirmButtonResourceID = preferences.getInt("accept_button",0);
		declineButtonResourceID = preferences.getInt("decline_button",0);

		// A configured layout resource wins over the custom-view flag; the built-in view is the
		// fallback.
		if (customViewResourceID != 0)
		{
			super.setTheme(android.R.style.Theme);
			setContentView(customViewResourceID);

			// All four IDs must name views in that layout, since the views are used below without
			// null checks.
			titleView = findViewById(titleResourceID);
			messageView = findViewById(messageResourceID);
			confirmButton = findViewById(confirmButtonResourceID);
			cancelButton = findViewById(declineButtonResourceID);

			titleView.setText(preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, ""));
			messageView.setText(preferences.getString("transaction_message", ""));
		}
		else if (preferences.getBoolean("custom_push_transaction_view_enable", false))
		{
			buttonsHandler = false;
			// Without a registered view the transaction cannot be shown here. A pending flag is
			// committed first, then the app's launch activity is started and this one finishes.
			if(pushAuthController.pushTransactionView != null)
			{
				pushAuthController.sendCustomPushTransactionView();
			}
			else
			{
				editor.putBoolean("pending_on_custom_push_transaction", true);
				editor.commit();
				PackageManager pm = getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(myContext.getPackageName());
				startActivity(intent);
				finish();
			}
		}
		else
		{
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(20, 20, 20, 20);
			content = new LinearLayout(myContext);
			// The display width from getDisplaySize is used as the minimum width of the built-in
			// layout.
			content.setMinimumWidth(width);
			content.setOrientation(LinearLayout.VERTICAL);

			// create the GUI
			content.addView(titleGUIConfiguration());
			content.addView(messageGUIConfiguration());
			// The helpers create and assign titleView and messageView, so these calls must come
			// before the setText calls below.
			content.addView(buttonGUIConfiguration());

			titleView.setText(preferences.getString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, ""));
			messageView.setText(preferences.getString("transaction_message", ""));

			scrollContent = new ScrollView(myContext);
			scrollContent.setLayoutParams(params);
			scrollContent.addView(content);

			setContentView(scrollContent, params);
		}

		if(buttonsHandler)
		{
			buttonConfiguration();
		}
		
		// inform the developer that a push transaction popup is opening
		if (pushTransactionOpenListener != null && onListener)
		{
			// transactionInfo is null when the intent had no parsable JSON, and the listener
			// receives that null.
			pushTransactionOpenListener.onPushTransactionOpen(transactionInfo);
		}

		boolean enablePushTransactionDialog = preferences.getBoolean("showPushTransactionDialog", true);
		// The dialog is suppressed only in listener mode, after the open listener has already been
		// told.
		if(!enablePushTransactionDialog && onListener)
		{
			finish();
		}
	}

	/**
	 * Display.getSize exists from API 13. On older runtimes the call throws NoSuchMethodError, and
	 * the width and height are read with the older getters instead.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static Point getDisplaySize(Display display)
	{
		Point point = new Point();
		try
		{
			display.getSize(point);
		}
		catch (NoSuchMethodError ignore)
		{
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	private TextView titleGUIConfiguration()
	{
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(20, 20, 20, 20);
		
		titleView = new TextView(myContext);
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);		
		return titleView;
	}
	
	private TextView messageGUIConfiguration()
	{
		// A height of 0 with weight 1 lets the message take the vertical space left after the
		// title and buttons.
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		textParams.weight = 1;
		textParams.setMargins(20, 20, 20, 20);

		messageView = new TextView(myContext);
		messageView.setLayoutParams(textParams);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(20);
		messageView.setVerticalScrollBarEnabled(true);
		
		return messageView;		
	}
	
	private LinearLayout buttonGUIConfiguration()
	{
		buttonContent = new LinearLayout(myContext);
		
		// Placeholder texts are shown when no button labels were stored.
		String confirm = preferences.getString("confirm_text", "<PushTransactionViewProperties.CONFIRM>");
		String decline = preferences.getString("decline_text", "<PushTransactionViewProperties.DECLINE>");
		
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		// Width 0 with weight 1 on the shared params splits the row equally between the two
		// buttons.
		params.width = 0;
		
		confirmButton = new Button(myContext);
		confirmButton.setLayoutParams(params);
		confirmButton.setTextSize(20);
		confirmButton.setText(confirm);
		confirmButton.setLines(1);

		cancelButton = new Button(myContext);
		cancelButton.setLayoutParams(params);
		cancelButton.setTextSize(20);
		cancelButton.setText(decline);
		cancelButton.setLines(1);

		buttonContent.addView(confirmButton);
		buttonContent.addView(cancelButton);
		
		return buttonContent;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
	}
	
	@Override
	public void onResume()
	{
		
		super.onResume();
		// Also runs right after onCreate. The flag is set true only by a successful parse and
		// cleared by any button tap. For example, a launch without parsable JSON after the last
		// tap cleared the flag redirects at once to the launch activity.
		isValidNavigated = preferences.getBoolean("push_valid", false);
		Log.d("PushNavigation","Value:"+ Boolean.toString(isValidNavigated));
		if(!isValidNavigated)
		{
			Log.d("PushNavigation",Boolean.toString(isValidNavigated));
			PackageManager pm = getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
			startActivity(intent);
			finish();
		}			 
	}

	private void buttonConfiguration()
	{		
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				if (transactionId != null && transactionId.length() > 0)
				{
					// In listener mode the host gets the TransactionInfo and must answer itself;
					// the stored subject, message and ID are not cleared on this path.
					if (pushTransactionActionListener != null  && onListener)
					{
						pushTransactionActionListener.onConfirmTransaction(transactionInfo);
					}
					else
					{
						// Uses the parsed answer URL, or the stored "targetURL" when this launch
						// did not parse a transaction.
						pushAuthController.confirmPushTransactionAction(transactionId, transactionInfo != null ? transactionInfo.urlToResponse : preferences.getString("targetURL", null),onListener);						
						editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
						editor.putString("transaction_message", null);
						editor.putString("transaction_id", null);
						editor.commit();	
					}
				}
				invalidatePushNavigation();
				finish();
			}
		});
		
		// Mirrors the confirm path, with the controller's decline call in place of confirm.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (transactionId != null && transactionId.length() > 0)
				{
					if (pushTransactionActionListener != null  && onListener)
					{
						pushTransactionActionListener.onDeclineTransaction(transactionInfo);
					}
					else
					{
						pushAuthController.declinePushTransactionAction(transactionId, transactionInfo != null ? transactionInfo.urlToResponse : preferences.getString("targetURL", null),onListener);
						editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
						editor.putString("transaction_message", null);
						editor.putString("transaction_id", null);
						editor.commit();	
					}
				}
				invalidatePushNavigation();
				finish();
			}
		});
	}
	/**
	 * Uses a separate editor on the same "preferences" file, so the cleared flag is committed even
	 * when the activity's editor holds nothing new.
	 */
	private void invalidatePushNavigation()
	{
		SharedPreferences sharedPref = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
		sharedPrefEditor.putBoolean("push_valid", false);
		sharedPrefEditor.commit();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Touches whose point falls outside the decor view's hit rectangle are consumed here and
		// reach no view; all others are dispatched normally.
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains(x, y)) 
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
