// Stand-in for the AWS Cognito credentials provider: no identity service here, it only carries
// the app context to the local S3 stand-in.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    private final Context context;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
