/*
 * Maps a class to the factory registered for it; getObject uses that factory when present,
 * otherwise the class's no-argument constructor.
 */
package net.teldalix.did.factories;

import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import java.util.HashMap;

public class ObjectFactory<T> {
    private static HashMap<Class, ObjectFactory> factories = new HashMap<>();

    static {
        factories.put(GeneralEncryptor.class, new GeneralEncryptorFactory());
    }

    public static <V,A> V getObject (Class<V> objectClass, A... args) throws InstantiationException,
            IllegalAccessException{

        if (factories.containsKey(objectClass)) {
            return (V) factories.get(objectClass).create(args);
        } else {
            // Unregistered classes need an accessible no-argument constructor, or the reflective
            // exceptions reach the caller.
            return objectClass.newInstance();
        }
    }

    public <A>T create(A... args) {
        return null;
    }
}
