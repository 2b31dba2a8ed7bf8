/*
 * Plain holder with public fields for an App, a Factors and a ResponseCode; it has no behavior.
 */
package net.teldalix.did.firebase_service.payload;

import net.teldalix.did.common.config.payload.response.App;
import net.teldalix.did.common.config.payload.response.Factors;
import net.teldalix.did.common.registration.payload.response.ResponseCode;

public class BusinessConfig {
    public App app;
    public Factors factors;
    public ResponseCode response;
}
