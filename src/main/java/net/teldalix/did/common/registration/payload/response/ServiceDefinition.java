/*
 * Registration details returned by the server: the security definition, the organization name, and
 * two lists of additional definitions.
 */
package net.teldalix.did.common.registration.payload.response;

import java.util.List;

public class ServiceDefinition {

    public SecurityDefinition securityDefinition;
    public String organizationName;
    public List<AdditionalDefinition> authenticationFactors;
    public List<AdditionalDefinition> additionalDefinitions;

}
