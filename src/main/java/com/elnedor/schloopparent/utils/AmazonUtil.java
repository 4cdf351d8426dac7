package com.elnedor.schloopparent.utils;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.elnedor.schloopparent.APIConstants;

/**
 * Builds the S3 TransferUtility on Cognito credentials from APIConstants.COGNITO_POOL_ID.
 */
public class AmazonUtil {

    private AmazonUtil() {
    }

    public static TransferUtility getTransferUtility(Context context) {
        // The application context is kept, so the utility does not hold an activity.
        Context appContext = context.getApplicationContext();
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                appContext, APIConstants.COGNITO_POOL_ID, Regions.US_WEST_2);
        return TransferUtility.builder()
                .s3Client(new AmazonS3Client(credentialsProvider))
                .context(appContext)
                .build();
    }
}
