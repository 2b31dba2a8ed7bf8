// Stands in for the face-capture engine's liveness config: the animation resource shown for a gesture.
package net.teldalix.liveness.model;

public class LivenessGif {

    private final int resourceId;

    public LivenessGif(int resourceId) {
        this.resourceId = resourceId;
    }
}
