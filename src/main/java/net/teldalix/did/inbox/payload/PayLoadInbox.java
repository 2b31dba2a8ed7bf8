/*
 * Request body that is serialized to JSON, then signed and encrypted before it is sent.
 */
package net.teldalix.did.inbox.payload;

public class PayLoadInbox {

    public String fingerprint;
    public String externalIdentifier;
    public String authenticationFactor;
}
