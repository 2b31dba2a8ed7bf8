/*
 * m must be parsed a second time to reach the PayloadResponse.
 */
package net.teldalix.did.inbox.payload;

/**
 * Inbox reply; m holds the PayloadResponse JSON as a string.
 */
public class BusinessResponseInbox {

    public String m;
}
