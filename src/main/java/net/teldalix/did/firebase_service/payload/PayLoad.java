/*
 * Plain holder of an offline code string and two Message values.
 */
package net.teldalix.did.firebase_service.payload;

public class PayLoad {
    public String offlineCode;
    public Message message;
    public Message notification;

}
