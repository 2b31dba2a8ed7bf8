/*
 * One inbox entry as received: its numeric status, its registration time and its encrypted, signed
 * content.
 */
package net.teldalix.did.inbox.payload;

public class PushRegistry {
    public int status;
    public Long registrationDate;
    // Field names match the JSON keys read by Gson: encrypted message, signature, encrypted key
    public String m;
    public String s;
    public String k;
}
