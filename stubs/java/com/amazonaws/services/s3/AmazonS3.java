// Stand-in for the AWS S3 client interface (members the app uses).
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.ObjectListing;

public interface AmazonS3 {
    void setRegion(Region region);

    ObjectListing listObjects(String bucketName);

    ObjectListing listNextBatchOfObjects(ObjectListing previousObjectListing);
}
