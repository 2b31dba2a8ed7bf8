/*
 * Posts encrypted transaction content to a server, then turns the reply into an optional toast and
 * a result code for an optional listener. validateServerResponse picks the path. An empty reply is
 * treated as a service error. Any other reply is parsed with Gson as BusinessResponse, and its
 * responseCodeType selects a stored message text. A reply that fails to parse also falls back to
 * the service-error code. Every path reads the same "showTransactionResponseAlerts" setting
 * (default true) before toasting, and passes the code through a listener gate.
 */
package net.teldalix.did.push_auth.task;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import com.google.gson.Gson;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.firebase_service.payload.BusinessResponse;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionServerResponseListener;

public class PushAuthRespondingPushTransactionTask implements IGenericTask<String>
{
	private ConnectionHelper  connectionHelper;
	private String            server;
	private String            encryptContent;
	/**
	 * Passed in by the caller; the listener is notified only while this is true, even when a
	 * listener is set.
	 */
	private boolean           onListener;
	/**
	 * Needed both to build the ConnectionHelper and to create toasts.
	 */
	private Context           context;
	private final Persistence persistence;
	
	private PushTransactionServerResponseListener pushTransactionServerResponseListener;
	
	/**
	 * Only stores its arguments, so the listener may be null; it is checked each time a code is
	 * reported.
	 */
	public PushAuthRespondingPushTransactionTask(Context context, String server, String encryptContent, PushTransactionServerResponseListener _pushTransactionServerResponseListener, boolean onListener, Persistence persistence)
    {
		this.context = context;
	    this.connectionHelper = new ConnectionHelper(this.context);
	    this.pushTransactionServerResponseListener = _pushTransactionServerResponseListener;
	    this.onListener = onListener;
	    this.encryptContent = encryptContent;
	    this.server = server;
		this.persistence = persistence;
    }
	
	@Override
    public String connectionRequest()
    {
	    return connectionHelper.postConfirmTransaction(this.encryptContent, this.server);
    }

	@Override
    public void validateServerResponse(String serverResponse)
    {
    	if(TextUtils.isEmpty(serverResponse))
    	{
			processNullResponse();
    	}
    	else
    	{
			processResponse(serverResponse);
    	}
    }

	/**
	 * Reads the code-99 text directly and always reports SERVICE_ERROR's value, whatever the
	 * server might have meant by an empty body.
	 */
	private void processNullResponse() {
		LogUtils.logWarningWithPriority(this.getClass().getSimpleName(), "processNullResponse", "null or empty serverResponse", LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
		String messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_99", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
		boolean showNotification = persistence.get("showTransactionResponseAlerts", true);
		toastMessage(messageResponse, showNotification);
		onPushTransactionServerResponse(TransactionResponse.SERVICE_ERROR.getValue());
	}

	private void processResponse(String serverResponse) {
		try
		{
			BusinessResponse businessResponse = new Gson().fromJson(serverResponse, BusinessResponse.class);
			// If Gson yields null or the response field is null, this throws, and the catch below
			// treats it as a service error.
			String activationServerCode = businessResponse.response.responseCodeType;
			// Returns null for a code outside the mapped set, so no toast is shown, but the raw
			// code still reaches the listener.
			String messageResponse = getMessageResponse(activationServerCode);
			boolean showNotification = persistence.get("showTransactionResponseAlerts", true);
			toastMessage(messageResponse, showNotification);
			onPushTransactionServerResponse(activationServerCode);
		}
		catch (Exception e)
		{
			// A reply that cannot be read, such as the connection's own "99" after a failed
			// request, is reported as a service error.
			toastMessage(getMessageResponse(TransactionResponse.SERVICE_ERROR.getValue()), persistence.get("showTransactionResponseAlerts", true));
			onPushTransactionServerResponse(TransactionResponse.SERVICE_ERROR.getValue());
			LogUtils.logWarningWithPriority(this.getClass().getSimpleName(), "validateServerResponse", e.getMessage(), LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
		}
	}

	/**
	 * With no listener or with onListener false, the code is dropped without any other effect.
	 */
	private void onPushTransactionServerResponse(String activationServerCode) {
		if(pushTransactionServerResponseListener != null && onListener)
		{
			pushTransactionServerResponseListener.onPushTransactionServerResponse(activationServerCode);
		}
	}

	private void toastMessage(String messageResponse, boolean showNotification) {
		// Both conditions must hold, so an unmapped code (null text) or a disabled alert setting
		// shows nothing.
		if(messageResponse != null  && showNotification)
		{
				Toast toast = Toast.makeText(context, messageResponse, Toast.LENGTH_SHORT);
				toast.show();
		}
	}

	@Nullable
	private String getMessageResponse(String activationServerCode) {
		String messageResponse = null;
		if(TransactionResponse.PARAMETER_MISSING.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_98", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_98>");
		}
		else if(TransactionResponse.SERVICE_ERROR.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_99", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
		}
		else if(TransactionResponse.EXPIRED_TRANSACTION.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1012", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");
		}
		else if(TransactionResponse.TRANSACTION_NOT_AVAILABLE.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1002", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");
		}
		else if(TransactionResponse.AUTH_FACTOR_NOT_ENABLED.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1001", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1001>");
		}
		else if(TransactionResponse.CLIENT_BLOCKED_BY_ADMIN.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1021", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");
		}
		else if(TransactionResponse.CLIENT_BLOCKED_BY_SYS.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1022", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
		}
		else if(TransactionResponse.SUCCESS_TRANSACTION.getValue().equals(activationServerCode))
		{
			messageResponse = persistence.get("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1020", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
		}
		return messageResponse;
	}

}
