// Stands in for the face-capture engine's liveness config: a text with its colour, size and font.
package net.teldalix.liveness.model;

public class LivenessText {

    private final String text;
    private LivenessColor color;
    private int size;
    private LivenessTypography typography;

    public LivenessText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public LivenessText setColor(LivenessColor color) {
        this.color = color;
        return this;
    }

    public LivenessText setSize(int size) {
        this.size = size;
        return this;
    }

    public LivenessText setTypography(LivenessTypography typography) {
        this.typography = typography;
        return this;
    }
}
