/*
 * Registers itself once as the app's activity lifecycle listener and clears the launcher icon
 * badge count through ShortcutBadger whenever an activity is created, started or resumed. The
 * static init and get methods share one instance. init registers it with the Application, and the
 * parameterised get methods call init when needed. The no-argument get works only after one of
 * them has run.
 */
package net.teldalix.did.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ForegroundActivityAnalyzer implements Application.ActivityLifecycleCallbacks {


	private Context myContext;


	public static final String TAG = ForegroundActivityAnalyzer.class.getName();

	private static ForegroundActivityAnalyzer instance;

	/**
	 * Registers only on the first call; later calls return the existing instance without
	 * registering again, so each callback arrives once.
	 */
	public static ForegroundActivityAnalyzer init(Application app){
		if (instance == null) {
			instance = new ForegroundActivityAnalyzer();
			app.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}


	public static ForegroundActivityAnalyzer get(Application app){
		if (instance == null) {
			init(app);
		}
		return instance;
	}

	public static ForegroundActivityAnalyzer get(Context ctx){
		if (instance == null) {
			// Registering needs the Application object, reached through the application context;
			// any other kind of application context makes this throw.
			Context appCtx = ctx.getApplicationContext();
			if (appCtx instanceof Application) {
				init((Application)appCtx);
			} else {
				throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
			}
		}
		return instance;
	}


	public static ForegroundActivityAnalyzer get(){
		if (instance == null) {
			throw new IllegalStateException("Foreground is not initialised - invoke at least once with parameterised init/get");
		}
		return instance;
	}


	@Override
	public void onActivityResumed(Activity activity) {
		// The application context is stored rather than the activity, so the field does not keep
		// the activity alive.
		myContext=activity.getApplication().getApplicationContext();
		ShortcutBadger.removeCount(myContext);
		Log.i(TAG, "went foreground");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.i(TAG, " Paused activity ");
	}
	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		myContext=activity.getApplication().getApplicationContext();
		ShortcutBadger.removeCount(myContext);
	}
	@Override
	public void onActivityStarted(Activity activity) {
		myContext=activity.getApplication().getApplicationContext();
		ShortcutBadger.removeCount(myContext);
	}
	@Override
	public void onActivityStopped(Activity activity) {
		Log.i(TAG, " Stoped activity ");
	}
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}
	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
