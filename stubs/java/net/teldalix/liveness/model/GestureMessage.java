// Stands in for the face-capture engine's liveness config: one gesture step with its text and animation.
package net.teldalix.liveness.model;

public class GestureMessage {

    private final Gesture gesture;
    private LivenessText text;
    private LivenessGif gif;

    public GestureMessage(Gesture gesture) {
        this.gesture = gesture;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public LivenessText getText() {
        return text;
    }

    public GestureMessage setText(LivenessText text) {
        this.text = text;
        return this;
    }

    public GestureMessage setGif(LivenessGif gif) {
        this.gif = gif;
        return this;
    }
}
