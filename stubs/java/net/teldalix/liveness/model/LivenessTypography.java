// Stands in for the face-capture engine's liveness config: the font resource of a text (0 = the engine's own font).
package net.teldalix.liveness.model;

public class LivenessTypography {

    private int resourceId;

    public int getResourceId() {
        return resourceId;
    }

    public LivenessTypography setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }
}
