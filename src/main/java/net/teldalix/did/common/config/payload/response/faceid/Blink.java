/*
 * Filled by Gson; enabled is false when the server omits it.
 */
package net.teldalix.did.common.config.payload.response.faceid;

/**
 * Whether a blink step is added after the configured gestures.
 */
public class Blink {
    public boolean enabled;
}
