/*
 * Public fields with no logic, and both stay null until filled.
 */
package net.teldalix.did.firebase_service.payload;

/**
 * Decrypted push message: its metadata and the text to show.
 */
public class BusinessMessage {
    public MetaData metadata;
    public PayLoad payLoad;
}
