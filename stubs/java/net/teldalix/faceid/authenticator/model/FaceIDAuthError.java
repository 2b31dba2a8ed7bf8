// Stands in for the face-capture engine: why a capture failed.
package net.teldalix.faceid.authenticator.model;

public class FaceIDAuthError {

    public enum ErrorType {
        FACE_NOT_FOUND,
        PERMISSION_DENY
    }

    private final ErrorType errorType;

    public FaceIDAuthError(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
