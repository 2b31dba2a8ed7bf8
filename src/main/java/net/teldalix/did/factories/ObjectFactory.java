package net.teldalix.did.factories;

import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import java.util.HashMap;

public class ObjectFactory<T> {
    /**
     * Maps a requested class to its factory. Only GeneralEncryptor is registered.
     */
    private static HashMap<Class, ObjectFactory> factories = new HashMap<>();

    static {
        factories.put(GeneralEncryptor.class, new GeneralEncryptorFactory());
    }

    public static <V,A> V getObject (Class<V> instance, A... args) throws InstantiationException,
            IllegalAccessException{

        if (factories.containsKey(instance)) {
            return (V) factories.get(instance).create(args);
        } else {
            // Unregistered classes need a public no-argument constructor, and args are ignored.
            return instance.newInstance();
        }
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public <A>T create(A... args) {
        return null;
    }
}
