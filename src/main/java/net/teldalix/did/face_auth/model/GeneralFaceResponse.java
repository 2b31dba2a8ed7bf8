/*
 * Unlike the other results, its response can be set in code, and setResponse returns this so
 * creating and setting chain in one expression.
 */
package net.teldalix.did.face_auth.model;

/**
 * Result for any code without its own class, and for a face that was not captured.
 */
public class GeneralFaceResponse extends FaceMatchingResponse {

    private FaceResponse response;

    @Override
    public FaceResponse getResponse() {
        return response;
    }

    public GeneralFaceResponse setResponse(FaceResponse response) {
        this.response = response;
        return this;
    }
}
