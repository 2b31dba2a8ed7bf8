/*
 * Top-level registration reply that pairs a response code with a service definition.
 */
package net.teldalix.did.common.registration.payload.response;

public class ServerResponse {

    public ResponseCode response;
    public ServiceDefinition serviceDefinition;

}
