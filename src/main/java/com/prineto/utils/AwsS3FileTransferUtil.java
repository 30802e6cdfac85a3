/*
 * Uploads a local file to the app's S3 bucket through the AWS TransferUtility and passes each
 * transfer event both to a caller-supplied receiver and to stored preferences. The constructor
 * builds a Cognito credentials provider, then an S3 client in US_WEST_2, then a TransferUtility
 * over that client. upload names the object after the current user's ID plus the file's extension
 * and attaches a listener whose callbacks read the shared mListener field at call time. The
 * bucket's object keys can also be listed page by page.
 */
package com.prineto.utils;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.prineto.R;
import com.prineto.controllers.AppController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AwsS3FileTransferUtil {

    /**
     * S3 client used by both the transfer utility and the bucket listing; assigned once during
     * construction.
     */
    private AmazonS3 mS3;
    private TransferUtility mTransferUtility;
    /**
     * Receiver for the latest upload call; every attached TransferListener reads this field when
     * it fires, so a new upload also redirects callbacks of earlier transfers.
     */
    private AwsUploadStateReceiver mListener;

    public AwsS3FileTransferUtil() {
        setCredentialsProvider();
        // Must run after setCredentialsProvider, because the transfer utility is built over mS3,
        // which is still null before that call.
        setTransferUtility();
    }

    public AmazonS3 getAmazonS3Client() {
        return mS3;
    }

    private void setCredentialsProvider() {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                AppController.getInstance().getContext(),
                "<IDENTITY_POOL_ID>", // Identity Pool ID
                Regions.US_WEST_2 // Region
        );

        setAmazonS3Client(credentialsProvider);
    }

    private void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        // Create an S3 client
        mS3 = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        mS3.setRegion(Region.getRegion(Regions.US_WEST_2));
    }

    private void setTransferUtility() {
        mTransferUtility = new TransferUtility(mS3, AppController.getInstance().getContext());
    }

    /**
     * Returns the object key right away; how the transfer ends is reported later through the
     * receiver and the preferences.
     */
    public String upload(String filePath, AwsUploadStateReceiver listener) {
        mListener = listener;

        File fileToUpload = new File(filePath);
        // The key is the user ID directly followed by whatever getFileExtension returns, so
        // repeated uploads by one user with the same extension reuse the same key.
        String s3ObjectKey = DataProvider.getInstance().getUserAccount().getUserID()
                + Helpers.getFileExtension(filePath);

        TransferObserver transferObserver = mTransferUtility.upload(
                Constants.App.AWS_S3_BUCKET,        /* The bucket to upload to */
                s3ObjectKey,                        /* The key for the uploaded object */
                fileToUpload                        /* The file where the data to upload exists */
        );

        transferObserverListener(transferObserver);

        return s3ObjectKey;
    }

    private void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                Helpers.log(Log.ERROR, "AwsS3FileTransferUtil", "[AWS:onStateChanged]" + state);
                // With no receiver, state changes are not saved to preferences either, while
                // progress and errors below are saved regardless.
                if (mListener != null) {
                    // Only these three states are handled here; any other state falls through the
                    // switch with nothing sent or stored.
                    switch (state) {
                        case COMPLETED:
                            // The receiver is told 100 percent with a waiting message, while the
                            // stored message says the upload completed.
                            mListener.onStateReceive(
                                    id,
                                    TransferState.COMPLETED,
                                    100,
                                    "Please wait...");

                            setPreferencesData(
                                    AppController.getInstance().getContext(),
                                    id,
                                    TransferState.COMPLETED,
                                    "Upload completed",
                                    100);
                            break;
                        case WAITING_FOR_NETWORK:
                            mListener.onStateReceive(
                                    id,
                                    TransferState.WAITING_FOR_NETWORK,
                                    0,
                                    "Please check your network connection. S3 Uploading service waiting for network.");

                            setPreferencesData(
                                    AppController.getInstance().getContext(),
                                    id,
                                    TransferState.WAITING_FOR_NETWORK,
                                    "Waiting for network...",
                                    0);
                            break;
                        case PENDING_NETWORK_DISCONNECT:
                            mListener.onStateReceive(id, TransferState.PENDING_NETWORK_DISCONNECT, 0, "Please check your network connection. Network connection disconnect.");

                            setPreferencesData(
                                    AppController.getInstance().getContext(),
                                    id,
                                    TransferState.PENDING_NETWORK_DISCONNECT,
                                    "Waiting for network...",
                                    0);
                            break;
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesUploaded, long bytesTotal) {
                // Skips the update when the total is zero or negative, which also keeps the
                // division below from dividing by zero.
                if (bytesTotal > 0) {
                    // The division runs in long arithmetic before conversion to float, so the
                    // fraction is already cut off: 1 of 3 bytes gives 100 / 3 = 33, and Math.round
                    // keeps 33.
                    float floatPercent = (bytesUploaded * 100) / bytesTotal;
                    int percentage = Math.round(floatPercent);
                    Helpers.log(Log.ERROR, "AwsS3FileTransferUtil", "[AWS:onProgressChanged] " + percentage);

                    if (mListener != null)
                        mListener.onStateReceive(
                                id,
                                TransferState.IN_PROGRESS,
                                percentage,
                                AppController.getInstance().getContext().getString(R.string.uploading) + ": " + percentage + "%");

                    // Stored even without a receiver, so a later reader of the preferences sees
                    // the latest percentage.
                    setPreferencesData(
                            AppController.getInstance().getContext(),
                            id,
                            TransferState.IN_PROGRESS,
                            AppController.getInstance().getContext().getString(R.string.uploading) + ": " + percentage + "%",
                            percentage);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                Helpers.log(Log.ERROR, "AwsS3FileTransferUtil", "[AWS:onError] > [ID] " + id + " : [Exception] " + ex.getMessage());
                if (mListener != null)
                    mListener.onStateReceive(
                            id,
                            TransferState.FAILED,
                            0,
                            "S3 uploading service catch exception: " + ex.getMessage());

                // Failure is recorded with 0 percent and the exception message, replacing any
                // earlier stored progress.
                setPreferencesData(
                        AppController.getInstance().getContext(),
                        id,
                        TransferState.FAILED,
                        "S3 uploading service catch exception: " + ex.getMessage(),
                        0);
            }
        });
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as lowercase
     * hex, two digits per byte and 32 characters in all, or null if MD5 is unavailable.
     */
    private String md5(String tempString) {
        String digest = null;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(tempString.getBytes());
            byte[] byteDigest = msgDigest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & byteDigest[i]));
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    /**
     * Overwrites one shared snapshot under four keys, so only the most recent event of any
     * transfer is kept. The state is saved as its enum ordinal, so reading it back depends on
     * TransferState keeping its constant order.
     */
    public static void setPreferencesData(Context context, int id, TransferState transferState, String message, int progressPercent) {
        SettingsController.getInstance(context).setValue(Constants.PreferenceKey.UPLOADING_ID, id);
        SettingsController.getInstance(context).setValue(Constants.PreferenceKey.UPLOADING_STATE, transferState.ordinal());
        SettingsController.getInstance(context).setValue(Constants.PreferenceKey.UPLOADING_PROGRESS_MESSAGE, message);
        SettingsController.getInstance(context).setValue(Constants.PreferenceKey.UPLOADING_PROGRESS_PERCENT, progressPercent);
    }

    /**
     * Collects every key in the bucket, fetching further pages while the listing reports
     * truncation; the list calls block on the network.
     */
    public List<String> getObjectNamesForBucket() {
        ObjectListing objects = mS3.listObjects(Constants.App.AWS_S3_BUCKET);
        // The capacity only reflects the first page; the list grows as later pages are added.
        List<String> objectNames = new ArrayList<>(objects.getObjectSummaries().size());
        for (S3ObjectSummary os : objects.getObjectSummaries()) {
            objectNames.add(os.getKey());
        }
        while (objects.isTruncated()) {
            objects = mS3.listNextBatchOfObjects(objects);
            for (S3ObjectSummary os : objects.getObjectSummaries()) {
                objectNames.add(os.getKey());
            }
        }
        return objectNames;
    }

    /**
     * Callback for transfer events; percentage runs from 0 to 100 and id is the transfer id passed
     * in by the TransferUtility callbacks.
     */
    public interface AwsUploadStateReceiver {
        void onStateReceive(int id, TransferState state, int percentage, String progressMessage);
    }
}
