/*
 * Plain holder of metadata strings, a transaction Config and an int array of gestures.
 */
package net.teldalix.did.firebase_service.payload;

import net.teldalix.did.common.transaction.Config;

public class MetaData {
    public String respondTo;
    public String channel;
    public Config config;
    public String id;
    public String classifier;

    public int[] gestures;
}
