/*
 * Pairs the enrollment and authentication challenge settings of one face configuration.
 */
package net.teldalix.did.common.config.payload.response.faceid;

public class Face {

    public Enrollment enrollment;
    public Authentication authentication;
}
