// Stands in for the face-capture engine's liveness config: a colour given as a "#RRGGBB" or "#AARRGGBB" string.
package net.teldalix.liveness.model;

public class LivenessColor {

    private final String color;

    public LivenessColor(String color) {
        this.color = color;
    }
}
