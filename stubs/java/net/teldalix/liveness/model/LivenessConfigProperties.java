// Stands in for the face-capture engine's liveness config: holds what the SDK sets for one capture.
package net.teldalix.liveness.model;

import java.util.ArrayList;

public class LivenessConfigProperties {

    private int challengeDuration;
    private LivenessProgressBar progressBar;
    private TipsConfig tipsConfig;
    private LivenessColor shapeBackground;
    private LivenessText nearbyMessage;
    private LivenessText exitMessage;
    private LivenessText successMessage;
    private ArrayList<GestureMessage> gestures;

    public int getChallengeDuration() {
        return challengeDuration;
    }

    public LivenessConfigProperties setChallengeDuration(int challengeDuration) {
        this.challengeDuration = challengeDuration;
        return this;
    }

    public LivenessConfigProperties setProgressBar(LivenessProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    public LivenessConfigProperties setTipsConfig(TipsConfig tipsConfig) {
        this.tipsConfig = tipsConfig;
        return this;
    }

    public LivenessConfigProperties setShapeBackground(LivenessColor shapeBackground) {
        this.shapeBackground = shapeBackground;
        return this;
    }

    public LivenessConfigProperties setNearbyMessage(LivenessText nearbyMessage) {
        this.nearbyMessage = nearbyMessage;
        return this;
    }

    public LivenessConfigProperties setExitMessage(LivenessText exitMessage) {
        this.exitMessage = exitMessage;
        return this;
    }

    public LivenessConfigProperties setSuccessMessage(LivenessText successMessage) {
        this.successMessage = successMessage;
        return this;
    }

    public ArrayList<GestureMessage> getGestures() {
        return gestures;
    }

    public LivenessConfigProperties setGestures(ArrayList<GestureMessage> gestures) {
        this.gestures = gestures;
        return this;
    }
}
