/*
 * Wraps the static SharedPreferencesBuilder calls in a Persistence object, so code written against
 * the interface reads and writes the same stored values as code that calls the builder directly.
 * Each overload forwards to the builder overload of the same value type. The captured context is
 * the only state the object keeps.
 */
package com.cyxtera.did.sdk.data.local.persistence.api;

import android.content.Context;

import net.teldalix.did.application.utils.SharedPreferencesBuilder;

/**
 * Builds the Persistence backed by the "preferences" SharedPreferences file, the same file the
 * activities and view properties read directly.
 */
public class PersistenceFactory {

    private PersistenceFactory() {
    }

    public static Persistence getNewPersistenceInstance(final Context context) {
        // Every call makes a new anonymous instance; instances share nothing but the underlying
        // storage, and there is no cache here between a write through one and a read through
        // another.
        return new Persistence() {
            @Override
            public void put(String key, String value) {
                SharedPreferencesBuilder.setPreferenceValue(context, key, value);
            }

            @Override
            public void put(String key, boolean value) {
                SharedPreferencesBuilder.setPreferenceValue(context, key, value);
            }

            @Override
            public void put(String key, int value) {
                SharedPreferencesBuilder.setPreferenceValue(context, key, value);
            }

            @Override
            public void put(String key, long value) {
                SharedPreferencesBuilder.setPreferenceValue(context, key, value);
            }

            @Override
            public String get(String key, String defaultValue) {
                return SharedPreferencesBuilder.getPreferencesValue(context, key, defaultValue);
            }

            @Override
            public boolean get(String key, boolean defaultValue) {
                return SharedPreferencesBuilder.getPreferencesValue(context, key, defaultValue);
            }

            @Override
            public int get(String key, int defaultValue) {
                return SharedPreferencesBuilder.getPreferencesValue(context, key, defaultValue);
            }

            @Override
            public long get(String key, long defaultValue) {
                return SharedPreferencesBuilder.getPreferencesValue(context, key, defaultValue);
            }

            @Override
            public void remove(String key) {
                // The cast selects the String overload of setPreferenceValue, because removal is
                // expressed as storing a null String.
                SharedPreferencesBuilder.setPreferenceValue(context, key, (String) null);
            }

            @Override
            public boolean contains(String key) {
                return SharedPreferencesBuilder.containsPreferenceKey(context, key);
            }
        };
    }
}
