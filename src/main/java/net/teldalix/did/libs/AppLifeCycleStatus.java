/*
 * Counts activity start, resume, pause and stop events in one shared, lazily created instance, and
 * answers visibility questions by comparing paired counters. The answers only hold if every start
 * is reported with a matching stop and every resume with a matching pause.
 */
package net.teldalix.did.libs;

public class AppLifeCycleStatus {

    private static AppLifeCycleStatus applicationVisibility;

    private int activitiesResumedCount = 0;
    private int activitiesPausedCount = 0;
    private int activitiesStartedCount = 0;
    private int activitiesStoppedCount = 0;

    private AppLifeCycleStatus() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object, so all
     * callers share one set of counters.
     */
    public static AppLifeCycleStatus getInstance() {
        if (null == applicationVisibility) {
            applicationVisibility = new AppLifeCycleStatus();
            return applicationVisibility;
        } else {
            return applicationVisibility;
        }
    }

    public void ActivityStarted() {
        activitiesStartedCount++;
    }

    public void ActivityResumed() {
        activitiesResumedCount++;
    }

    public void ActivityPaused() {
        activitiesPausedCount++;
    }

    public void ActivityStopped() {
        activitiesStoppedCount++;
    }

    public boolean isAppInBackground() {
        // True before any event is reported (0 equals 0), and again once each started activity has
        // stopped.
        return (activitiesStartedCount == activitiesStoppedCount);
    }

    public boolean isAppVisible() {
        return (activitiesStartedCount > activitiesStoppedCount);
    }

    /**
     * E.g. 3 resumes and 2 pauses leave one activity resumed, so this returns true.
     */
    public boolean isAppInForeground() {
        return (activitiesResumedCount > activitiesPausedCount);
    }
}
