// Stands in for the face-capture engine's liveness config: whether tips are shown, their resource and display time.
package net.teldalix.liveness.model;

public class TipsConfig {

    private final boolean enabled;
    private int resourceId;
    private int time;

    public TipsConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public TipsConfig setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public TipsConfig setTime(int time) {
        this.time = time;
        return this;
    }
}
