/*
 * Null when the JSON omits the type or names an unknown constant.
 */
package net.teldalix.did.common.config.payload.response.faceid;

/**
 * One gesture of the server's face configuration; Gson reads the type by constant name.
 */
public class Gesture {
    public GestureType selfieGestureType;
}
