// Stands in for the face-capture engine: a face template, here the SHA-256 (hex) of the captured frame,
// so the same frame always gives the same template.
package net.teldalix.faceid.authenticator.model;

public class FaceTemplate {

    private final String template;
    private String mock;

    public FaceTemplate(String template) {
        this.template = template;
    }

    public void setMock(String mock) {
        this.mock = mock;
    }
}
