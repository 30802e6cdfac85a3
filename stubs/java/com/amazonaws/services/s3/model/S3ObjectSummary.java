// Stand-in for the AWS S3 object summary.
package com.amazonaws.services.s3.model;

public class S3ObjectSummary {
    private final String key;

    public S3ObjectSummary(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
