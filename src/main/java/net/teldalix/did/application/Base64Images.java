/*
 * Hands out fixed PNG images as Base64 text for the caller to decode. The values are compile-time
 * constants, so each getter returns the same string every time and nothing is built at run time.
 */
package net.teldalix.did.application;

/**
 * Icons of the fingerprint screens as Base64 PNG: each is a plain placeholder, one solid disc of
 * 48x48 pixels in its own colour (grey fingerprint, green check, red alert).
 */
public class Base64Images {

    /**
     * Must stay valid Base64 of a whole PNG; any edit changes or breaks the image the caller
     * decodes.
     */
    private static final String FINGERPRINT = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAm0lEQVR42u3aOw6AMAwE0Vw654eSAqEE8rF3mUj08zpipxTOdWqtR88nGZ0OMxoeBpkdvg2yOnwpZHf8VERU/BREdPwQIkv8J0S2+NcIaUDW+G6ENCB7fBMhDVCJf0QAiASoxd8QAAAAAAAAgDSAfyEAP7sT+F4pmUowG2IyZzLctRivWyw4LFZMFks+izWrzaLb5qmBzWOP6HMCe15j4m5r6l8AAAAASUVORK5CYII=";

    private static final String CHECK_CIRCLE = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAnklEQVR42u3auxGAMAwEUVdEKXRIrRASMAwGf6Q71jPk+zIsuRTOeZZt3Ws+yeh0mNbwMEjv8GmQ0eFDIbPjuyKi4rsgouObEFniPyGyxb9GSAOyxlcjpAHZ4x8R0gCV+FsEgEiAWvwFAQAAAAAAAEgD+BcC8LM7ge+VkqkEsyEmcybDXYvxusWCw2LFZLHks1iz2iy6bZ4a2Dz2iD4HPUqcxAbEIxsAAAAASUVORK5CYII=";

    private static final String ALERT_CIRCLE = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAnklEQVR42u3aOw6AMAwE0ZwM7t9zHygpECKQj73LRKKf1xE7pXDOsy3rXvNJRqfDtIaHQXqHT4OMDh8KmR3fFREV3wURHd+EyBL/CZEt/jVCGpA1vhohDcge/4iQBqjE3yIARALU4i8IAAAAAAAAQBrAvxCAn90JfK+UTCWYDTGZMxnuWozXLRYcFismiyWfxZrVZtFt89TA5rFH9DkALhkI4sqZEXUAAAAASUVORK5CYII=";

    public static String getFingerprintBase64() {
        return FINGERPRINT;
    }

    public static String getCheckCircleBase64() {
        return CHECK_CIRCLE;
    }

    /**
     * Callers must use this name as written, with its capital L.
     */
    public static String getALertCircleBase64() {
        return ALERT_CIRCLE;
    }
}
