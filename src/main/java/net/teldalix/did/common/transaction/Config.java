/*
 * Filled by Gson; url is null when the JSON lacks it.
 */
package net.teldalix.did.common.transaction;

/**
 * Transaction config reference: the URL to fetch it from.
 */
public class Config {
    public String url;
}
