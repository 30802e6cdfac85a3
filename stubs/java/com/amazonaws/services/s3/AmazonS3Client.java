// Stand-in for the AWS S3 client: a bucket is a local folder, -Daws.bucket.dir or else
// <app files dir>/s3/<bucket>; keys are paths inside it.
package com.amazonaws.services.s3;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AmazonS3Client implements AmazonS3 {
    private static final int MAX_KEYS = 1000;
    private final Context context;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        context = credentialsProvider.getContext();
    }

    /** The local folder holding the bucket's objects. */
    public File getBucketDirectory(String bucketName) {
        String dir = System.getProperty("aws.bucket.dir");
        return dir != null ? new File(dir) : new File(new File(context.getFilesDir(), "s3"), bucketName);
    }

    /** A local bucket has no region. */
    @Override
    public void setRegion(Region region) {
    }

    @Override
    public ObjectListing listObjects(String bucketName) {
        return list(bucketName, null);
    }

    @Override
    public ObjectListing listNextBatchOfObjects(ObjectListing previous) {
        return list(previous.getBucketName(), previous.getNextMarker());
    }

    /** Up to MAX_KEYS keys after marker, in key order, as S3 lists them. */
    private ObjectListing list(String bucketName, String marker) {
        TreeSet<String> keys = new TreeSet<>();
        collect(getBucketDirectory(bucketName), "", keys);
        List<S3ObjectSummary> page = new ArrayList<>();
        for (String key : marker == null ? keys : keys.tailSet(marker, false)) {
            if (page.size() == MAX_KEYS)
                return new ObjectListing(bucketName, page, true);
            page.add(new S3ObjectSummary(key));
        }
        return new ObjectListing(bucketName, page, false);
    }

    private static void collect(File dir, String prefix, TreeSet<String> keys) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, prefix + f.getName() + "/", keys);
            else keys.add(prefix + f.getName());
        }
    }
}
