/*
 * Gson-read server status: a code string and its description text.
 */
package net.teldalix.did.common.registration.payload.response;

public class ResponseCode {

    public String responseCodeType;
    public String responseCodeTypeDescription;

}
