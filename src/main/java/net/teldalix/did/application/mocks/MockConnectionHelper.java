/*
 * Overrides the service call so that the inherited response processing runs on a mock connection.
 * The response code for that connection is set beforehand through setResponseCode.
 */
package net.teldalix.did.application.mocks;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

public class MockConnectionHelper extends ConnectionHelper {

	/**
	 * Zero until setResponseCode is called, and copied onto each new mock connection.
	 */
	private int responseCode;

	public MockConnectionHelper(Context context) {
		super(context);
	}

	@Override
	public String makeServiceCall(String transaction, String serviceUrl) {
		String responseString = null;
		HttpURLConnection httpUrlConClient;
		URL url;
		try {
			url = new URL(serviceUrl);
			httpUrlConClient = new MockHttpURLConnection(url);
			((MockHttpURLConnection) httpUrlConClient).setResponseCode(responseCode);
			// processTransactionPushResponse comes from the parent, so the parent's response
			// handling is exercised with the chosen code.
			responseString = processTransactionPushResponse(httpUrlConClient);
		} catch (MalformedURLException e1) {
			LogUtils.logWarningWithPriority(getClass().getSimpleName(), "makeServiceCall",
					e1.getMessage(),
					LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
		} catch (Exception e) {
			LogUtils.logWarningWithPriority(getClass().getSimpleName(), "makeServiceCall",
					e.getMessage(),
					LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
		}
		
		// Null when the URL is malformed or processing throws; both cases are logged as warnings.
		return responseString;

	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
