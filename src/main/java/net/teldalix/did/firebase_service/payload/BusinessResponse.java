/*
 * Public field only, so response is null until the reply is filled in.
 */
package net.teldalix.did.firebase_service.payload;

import net.teldalix.did.common.registration.payload.response.ResponseCode;

/**
 * Server reply holding only the response code.
 */
public class BusinessResponse {
    public ResponseCode response;
}
