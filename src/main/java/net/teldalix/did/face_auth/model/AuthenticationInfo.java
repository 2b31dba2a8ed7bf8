/*
 * Result of a face comparison, holding a similarity score and a match flag. The setters return
 * this, so both can be set in one chained expression.
 */
package net.teldalix.did.face_auth.model;

public class AuthenticationInfo {

    private double similarity;
    private boolean match;

    public double getSimilarity() {
        return similarity;
    }
    public AuthenticationInfo setSimilarity(double similarity) {
        this.similarity = similarity;
        return this;
    }
    public boolean isMatch() {
        return match;
    }
    public AuthenticationInfo setMatch(boolean match) {
        this.match = match;
        return this;
    }

}
