// Stands in for the face-capture engine: the templates taken in one capture.
package net.teldalix.faceid.authenticator.model;

import java.util.List;

public class FaceStructure {

    private final List<FaceTemplate> faceTemplates;

    public FaceStructure(List<FaceTemplate> faceTemplates) {
        this.faceTemplates = faceTemplates;
    }

    public List<FaceTemplate> getFaceTemplates() {
        return faceTemplates;
    }
}
