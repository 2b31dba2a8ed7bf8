/*
 * Plain holder of three public string fields, k, m and s.
 */
package net.teldalix.did.firebase_service.payload;

public class BusinessRequest {
    public String k;
    public String m;
    public String s;
}
