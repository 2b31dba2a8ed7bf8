/*
 * Forwards Android activity lifecycle callbacks to the shared AppLifeCycleStatus counters, which
 * only see events while this handler is registered with the Application. Only start, resume, pause
 * and stop are counted; the create, save-state and destroy callbacks do nothing.
 */
package net.teldalix.did.libs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class DIDAppLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The activity argument is ignored, so the counts cover all activities of the app.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        AppLifeCycleStatus.getInstance().ActivityStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLifeCycleStatus.getInstance().ActivityResumed();

    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLifeCycleStatus.getInstance().ActivityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLifeCycleStatus.getInstance().ActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
