/*
 * Base type whose subclasses report through isEmpty whether they hold data.
 */
package net.teldalix.did.application.utils;

public abstract class NotNullObject {

    public abstract boolean isEmpty();
}
