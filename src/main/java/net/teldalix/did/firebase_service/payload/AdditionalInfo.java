/*
 * Plain mutable pair with public fields, both of which start null.
 */
package net.teldalix.did.firebase_service.payload;

/**
 * One key and value pair sent with a transaction answer.
 */
public class AdditionalInfo {
    public String key;
    public String value;
}
