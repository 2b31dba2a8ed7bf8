/*
 * Wraps the supported-version check as a generic task: connectionRequest asks the ConnectionHelper
 * for the version answer from the stored service URL and returns it as a string, and
 * validateServerResponse passes that string, together with the stored init parameters, to the
 * CommonController for the decision.
 */
package net.teldalix.did.common.tasks;

import android.content.Context;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.model.contract.InitParams;
import net.teldalix.did.common.model.generic.IGenericTask;

public class CommonGetSupportedVersionTask implements IGenericTask<String> {

    private final CommonController commonController;
    private ConnectionHelper connectionHelper;
    private InitParams initParams;
    private String urlService;

    public CommonGetSupportedVersionTask(Context context, String aURLService, InitParams initParams, CommonController commonController) {
        // The helper is created from the given context for each task instance, so every task owns
        // its own helper.
        connectionHelper = new ConnectionHelper(context);
        this.initParams = initParams;
        this.urlService = aURLService;
        this.commonController = commonController;
    }

    @Override
    public String connectionRequest() {
        return connectionHelper.getSupportedVersionAvailable(urlService);
    }

    @Override
    public void validateServerResponse(String result) {
        commonController.onValidateSdkVersionIsSupported(initParams, result);
    }
}
