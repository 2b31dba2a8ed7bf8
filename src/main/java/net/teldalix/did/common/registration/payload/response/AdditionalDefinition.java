/*
 * One numbered, named entry with a status and a nested definition, listed inside a service
 * definition.
 */
package net.teldalix.did.common.registration.payload.response;

public class AdditionalDefinition {

    public int id;
    public Definition definition;
    public String name;
    public String status;

}
