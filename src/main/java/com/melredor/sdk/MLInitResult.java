package com.melredor.sdk;

/**
 * What the SDK reports once init has succeeded; extension carries the channel's details.
 */
public class MLInitResult {
    private final String extension;

    public MLInitResult(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
