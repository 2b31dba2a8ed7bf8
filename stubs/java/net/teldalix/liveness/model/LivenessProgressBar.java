// Stands in for the face-capture engine's liveness config: the progress bar and its colour.
package net.teldalix.liveness.model;

public class LivenessProgressBar {

    private final LivenessColor color;

    public LivenessProgressBar(LivenessColor color) {
        this.color = color;
    }
}
