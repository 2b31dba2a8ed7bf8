/*
 * Holds a face-not-matched result as Gson fills it, with the same shape as the matched result: a
 * response with attempt data and authentication info. getResponse narrows the base return type,
 * and the setters return this for chaining.
 */
package net.teldalix.did.face_auth.model;

public class FaceNotMatchedResponse extends FaceMatchingResponse implements AuthenticationInfoProtocol {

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

    public FaceNotMatchedResponse setResponse(FaceResponseWithAttempts response) {
        this.response = response;
        return this;
    }

    public FaceNotMatchedResponse setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        this.authenticationInfo = authenticationInfo;
        return this;
    }
}
