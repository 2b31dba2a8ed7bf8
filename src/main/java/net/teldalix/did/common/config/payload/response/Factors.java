/*
 * Gson-filled holder whose face part carries the enrollment and authentication settings.
 */
package net.teldalix.did.common.config.payload.response;

import net.teldalix.did.common.config.payload.response.faceid.Face;

/**
 * Authentication factors part of the config response. face is null unless sent.
 */
public class Factors {
    public Face face;
}
