// Stands in for the face-capture engine's liveness config: the gestures it can ask for. The engine's
// built-in animations are not here, so every default animation resource is 0 (none).
package net.teldalix.liveness.model;

public enum Gesture {
    NEUTRAL,
    BLINK,
    SIDE_TO_SIDE,
    SMILE;

    public int getResourceId() {
        return 0;
    }
}
