/*
 * Callers pick the value type by the overload they call; TokensFactory passes null as the String
 * default so it can tell a missing token from a stored one.
 */
package com.cyxtera.did.sdk.data.local.persistence.api;

/**
 * Typed key-value store of the SDK. Putting a null String removes the key.
 */
public interface Persistence {

    void put(String key, String value);

    void put(String key, boolean value);

    void put(String key, int value);

    void put(String key, long value);

    String get(String key, String defaultValue);

    boolean get(String key, boolean defaultValue);

    int get(String key, int defaultValue);

    long get(String key, long defaultValue);

    void remove(String key);

    boolean contains(String key);
}
