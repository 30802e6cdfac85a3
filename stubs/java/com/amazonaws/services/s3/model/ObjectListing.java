// Stand-in for the AWS S3 object listing: one page of keys.
package com.amazonaws.services.s3.model;

import java.util.List;

public class ObjectListing {
    private final String bucketName;
    private final List<S3ObjectSummary> objectSummaries;
    private final boolean truncated;

    public ObjectListing(String bucketName, List<S3ObjectSummary> objectSummaries, boolean truncated) {
        this.bucketName = bucketName;
        this.objectSummaries = objectSummaries;
        this.truncated = truncated;
    }

    public String getBucketName() {
        return bucketName;
    }

    public List<S3ObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }

    public boolean isTruncated() {
        return truncated;
    }

    /** The last key of this page; the next page starts after it. */
    public String getNextMarker() {
        return objectSummaries.isEmpty() ? null : objectSummaries.get(objectSummaries.size() - 1).getKey();
    }
}
