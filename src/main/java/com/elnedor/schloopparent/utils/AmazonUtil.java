package com.elnedor.schloopparent.utils;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.elnedor.schloopparent.APIConstants;

/**
 * Builds the S3 TransferUtility once, on Cognito credentials from APIConstants.COGNITO_POOL_ID,
 * and hands out the same instance afterwards.
 */
public class AmazonUtil {

    private static TransferUtility sTransferUtility;

    private AmazonUtil() {
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            // The application context is kept, so the cached instance does not hold an activity.
            Context appContext = context.getApplicationContext();
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    appContext, APIConstants.COGNITO_POOL_ID, Regions.US_WEST_2);
            sTransferUtility = TransferUtility.builder()
                    .s3Client(new AmazonS3Client(credentialsProvider))
                    .context(appContext)
                    .build();
        }
        return sTransferUtility;
    }
}
