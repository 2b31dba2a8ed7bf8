/*
 * Nested part of an additional definition that holds a seed hash.
 */
package net.teldalix.did.common.registration.payload.response;

public class Definition {

    public String seedHash;

}
