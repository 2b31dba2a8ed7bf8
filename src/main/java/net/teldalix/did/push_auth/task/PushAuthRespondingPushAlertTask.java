/*
 * Sends a push-alert reply through ConnectionHelper.postConfirmTransaction and then only checks
 * that the reply is not null or empty, logging a low-priority warning if it is. The caller runs
 * connectionRequest and passes its result to validateServerResponse. The two steps share only the
 * server and the reply text set in the constructor.
 */
package net.teldalix.did.push_auth.task;

import android.content.Context;
import android.text.TextUtils;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

public class PushAuthRespondingPushAlertTask implements IGenericTask<String>
{
	private ConnectionHelper  connectionHelper;
	private String            server;
	private String            pushAlertResponseString;
	
	public PushAuthRespondingPushAlertTask(Context context, String server, String pushAlertResponseString)
    {
	    connectionHelper = new ConnectionHelper(context);
	    this.server = server;
	    this.pushAlertResponseString = pushAlertResponseString;
    }
	
	@Override
    public String connectionRequest()
    {
	    return connectionHelper.postConfirmTransaction(this.pushAlertResponseString, this.server);
    }

	@Override
    public void validateServerResponse(String serverResponse)
    {
		// An empty reply is the only case handled; any other content is accepted without being
		// read.
		if(TextUtils.isEmpty(serverResponse))
		{
			LogUtils.logWarningWithPriority(this.getClass().getSimpleName(), "validateServerResponse", "null or empty serverResponse", LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
		}
    }
	
}
