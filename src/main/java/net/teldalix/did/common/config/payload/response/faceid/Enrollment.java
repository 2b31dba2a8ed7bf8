/*
 * Face-ID enrollment challenge settings shaped like Authentication; EMPTY always reports empty,
 * and other instances are empty only with null gestures and blink and a challengeDuration of 0.
 */
package net.teldalix.did.common.config.payload.response.faceid;

import java.util.List;

import net.teldalix.did.application.utils.NotNullObject;

public class Enrollment extends NotNullObject {
    public List<Gesture> gestures;
    public int challengeDuration;
    public Blink blink;

    public static final Enrollment EMPTY = new Enrollment() {
        @Override
        public boolean isEmpty() {
            return true;
        }
    };

    @Override
    public boolean isEmpty() {
        return gestures == null && challengeDuration == 0 && blink == null;
    }
}
