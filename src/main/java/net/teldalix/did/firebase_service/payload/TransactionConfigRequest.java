/*
 * Single public field with no logic, and it starts null.
 */
package net.teldalix.did.firebase_service.payload;

/**
 * Body of the face configuration request, signed and encrypted into a BusinessRequest.
 */
public class TransactionConfigRequest {
    public String fingerprint;
}
