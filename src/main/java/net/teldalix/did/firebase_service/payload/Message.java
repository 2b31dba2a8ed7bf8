/*
 * Plain holder for a title string and a body string.
 */
package net.teldalix.did.firebase_service.payload;

public class Message {
    public String title;
    public String body;
}
