/*
 * Holds a successful face-match result as Gson fills it: the response with attempt data and the
 * authentication info, alongside the base class's transaction info. getResponse narrows the base
 * return type to FaceResponseWithAttempts, and the setters return this for chaining.
 */
package net.teldalix.did.face_auth.model;

public class FaceMatchedResponse extends FaceMatchingResponse implements AuthenticationInfoProtocol {

    private FaceResponseWithAttempts response;
    private AuthenticationInfo authenticationInfo;

    @Override
    public AuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    @Override
    public FaceResponseWithAttempts getResponse() {
        return response;
    }

    public FaceMatchedResponse setResponse(FaceResponseWithAttempts response) {
        this.response = response;
        return this;
    }

    public FaceMatchedResponse setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        this.authenticationInfo = authenticationInfo;
        return this;
    }
}
