/*
 * Result of parsing a registration QR code, following the NotNullObject pattern so callers test
 * isEmpty instead of checking for null.
 */
package net.teldalix.did.common.registration.qr;

import net.teldalix.did.application.utils.NotNullObject;

public class QRCodeRegistrationContent extends NotNullObject {

    /**
     * Shared placeholder instance for content that could not be parsed; it is the only kind that
     * reports itself as empty.
     */
    public static final QRCodeRegistrationContent EMPTY = new QRCodeRegistrationContent() {
        @Override
        public boolean isEmpty() {
            return true;
        }
    };

    // Registration type; 1 means registration by agreement
    public int l;
    // Registration data
    public String u;

    @Override
    public boolean isEmpty() {
        return false;
    }
}
