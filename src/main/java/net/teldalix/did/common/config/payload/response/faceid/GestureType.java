/*
 * Gesture kinds with fixed numeric ids 0 to 3; getById scans the constants linearly and throws
 * IllegalArgumentException for any other id, such as 4.
 */
package net.teldalix.did.common.config.payload.response.faceid;

public enum GestureType {
    NEUTRAL(0),
    BLINK(1),
    SIDE_TO_SIDE(2),
    SMILE(3);

    private int id;

    private GestureType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static GestureType getById(int id) {
        for (GestureType e : values()) {
            if (e.id == id) return e;
        }
        throw new IllegalArgumentException("gesture not found");
    }
}
