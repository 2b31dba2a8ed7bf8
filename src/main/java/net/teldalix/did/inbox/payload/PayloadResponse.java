/*
 * Gson target for the inner inbox JSON: a response code, the encrypted entries and the page
 * totals.
 */
package net.teldalix.did.inbox.payload;

import java.util.List;

import net.teldalix.did.common.registration.payload.response.ResponseCode;

public class PayloadResponse {

    public ResponseCode response;
    public List<PushRegistry> registries;
    public Pagination pagination;
}
