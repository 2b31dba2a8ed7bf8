/*
 * Test helper that fetches a canned reply from MockConnectionHelper and passes replies to a task
 * under test. setResponseCode has to be called before connectionRequest, because each request
 * builds a new mock helper from the current code, which is 0 by default. setTaskUnderTest has to
 * be called before validateServerResponse; otherwise task is null and the call throws
 * NullPointerException.
 */
package net.teldalix.did.inbox.task.mocks;

import android.content.Context;

import net.teldalix.did.application.mocks.MockConnectionHelper;
import net.teldalix.did.common.model.generic.IGenericTask;

public class TaskTester {
    private static final String TRANSACTION_INFO = "transactionInfo";
    private static final String SERVER = "http://www.mock-server.example";

    private final Context context;
    private int responseCode;
    private IGenericTask<String> task;

    public TaskTester(Context context) {
        this.context = context;
    }

    /**
     * The request body is the fixed string "transactionInfo" sent to the fixed mock server
     * address; no payload is built or encrypted.
     */
    public String connectionRequest() {
        MockConnectionHelper connectionHelper = new MockConnectionHelper(context);
        connectionHelper.setResponseCode(responseCode);

        return connectionHelper.makeServiceCall(TRANSACTION_INFO, SERVER);
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setTaskUnderTest(IGenericTask<String> task) {
        this.task = task;
    }

    /**
     * Delegates unchanged, so the task's listener receives whatever result the reply leads to.
     */
    public void validateServerResponse(String serverResponse) {
        task.validateServerResponse(serverResponse);
    }
}
