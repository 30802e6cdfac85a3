// Stand-in for the AWS transfer utility: an upload copies the file into the local bucket folder
// (see AmazonS3Client) on a worker thread, reporting through the TransferObserver.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final AmazonS3Client s3;

    public TransferUtility(AmazonS3 s3, Context context) {
        // Unlike the SDK, which accepts any AmazonS3 client, this stub casts to AmazonS3Client, so
        // any other implementation throws ClassCastException; the context argument is ignored.
        this.s3 = (AmazonS3Client) s3;
    }

    public TransferObserver upload(String bucket, String key, final File file) {
        final TransferObserver observer = new TransferObserver(nextId.getAndIncrement());
        final File target = new File(s3.getBucketDirectory(bucket), key);
        Thread worker = new Thread(() -> copy(file, target, observer), "TransferUtility");
        worker.setDaemon(true);
        worker.start();
        return observer;
    }

    private static void copy(File file, File target, TransferObserver observer) {
        try {
            if (!file.isFile())
                throw new FileNotFoundException(file + " does not exist");
            observer.state(TransferState.IN_PROGRESS);
            long total = file.length(), done = 0;
            int percent = -1;
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // One report per whole percent.
                    if ((int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        observer.progress(done, total);
                    }
                }
            }
            observer.state(TransferState.COMPLETED);
        } catch (Exception e) {
            observer.error(e);
            observer.state(TransferState.FAILED);
        }
    }
}
