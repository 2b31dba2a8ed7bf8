/*
 * Plain holder of four string fields: b, m, s and k.
 */
package net.teldalix.did.firebase_service.payload;

public class PushData {
    public String b;
    public String m;
    public String s;
    public String k;
}
