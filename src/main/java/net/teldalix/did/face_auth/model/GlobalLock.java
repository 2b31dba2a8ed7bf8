/*
 * Holds a lock record's code, description and generation date, with setters that return this so
 * calls can be chained. Nothing in this class checks or converts the values.
 */
package net.teldalix.did.face_auth.model;

public class GlobalLock {

    private int code;

    private String description;

    private long generationDate;

    public int getCode() {
        return code;
    }

    public GlobalLock setCode(int code) {
        this.code = code;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public GlobalLock setDescription(String description) {
        this.description = description;
        return this;
    }

    public long getGenerationDate() {
        return generationDate;
    }

    public GlobalLock setGenerationDate(long generationDate) {
        this.generationDate = generationDate;
        return this;
    }
}
