/*
 * Shows one e-circular passed in the launching intent: its subject, tag and body, a "sent to" list
 * built from each recipient's grade and divisions, and one tappable row per attachment. When the
 * circular is opened unread, a background thread marks it read on the server and, on success,
 * reports the list position it was given back to the current activity. Tapping an attachment opens
 * a local copy under a fixed external-storage folder if one exists; otherwise it downloads the
 * file from S3 with TransferUtility on a worker thread. DownloadListener hands a finished file to
 * mHandler, which stops the spinner, asks the media scanner to index it and opens it with an
 * ACTION_VIEW intent. The click handler, the listener and the handler share rotateloading.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DefaultSyncCallback;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.elnedor.schloopparent.model.AttachmentsCircular;
import com.elnedor.schloopparent.model.Ecircular;
import com.elnedor.schloopparent.model.EcircularDiv;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.AmazonUtil;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWTextView;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ViewEcircularActivity extends AppCompatActivity {


    private AWTextView subject,tag,body;
    private LinearLayout ll_attachment,ll_sent_to;
    private TransferUtility transferUtility;
    private RotateLoading rotateloading;
    /**
     * Comes from the "ecircular" extra. Every later step in onCreate reads it, so the launching
     * intent must supply it.
     */
    private Ecircular mEcircular;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_circular);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mEcircular = bundle.getParcelable("ecircular");
            // Set before the read-status call below, whose thread reports this position back. It
            // defaults to 0 when the extra is absent.
            mPosition = bundle.getInt("position",0);
        }

        // The read flag is a string. Only a case-insensitive "false" starts the call; any other
        // value, such as "true", skips it.
        if(mEcircular.getIs_read().equalsIgnoreCase("false")){
            callSendReadCircularApi(mEcircular.getId());
        }

        // The transfer utility has to exist before any attachment tap can start a download.
        transferUtility = AmazonUtil.getTransferUtility(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle("");



        subject = (AWTextView)findViewById(R.id.subject);
        tag = (AWTextView)findViewById(R.id.tag);
        body = (AWTextView)findViewById(R.id.body);
        ll_attachment = (LinearLayout)findViewById(R.id.ll_attachment);
        ll_sent_to = (LinearLayout)findViewById(R.id.ll_sent_to);
        rotateloading = (RotateLoading)findViewById(R.id.rotateloading);

        subject.setText(mEcircular.getTitle());
        tag.setText(mEcircular.getCircular_tag().getName());
        body.setText(mEcircular.getBody());

        // A non-empty recipient list gives one row per grade. Otherwise the "sent to" header, its
        // divider and its container are all hidden.
        if(mEcircular.getRecipients()!=null && mEcircular.getRecipients().size()>0 ){
            for(EcircularDiv recipient: mEcircular.getRecipients()){
                // The opening bracket is added only when the grade has divisions, so a grade with
                // none shows just its name.
                String divString = recipient.getGrade_name()+(recipient.getDivisions().size()>0?" (":"");
                int count = recipient.getDivisions().size();
                for(int i=0;i<count;i++){
                    // Each division is prefixed with a space and followed by a comma, except the
                    // last, which closes the bracket. Grade "5" with divisions A and B gives "5 (
                    // A, B)". With zero divisions only the grade name shows.
                    divString = divString+" "+recipient.getDivisions().get(i).getDiv_name()+(count-1==i?")":",");
                }
                addSentToDynamically(divString);
            }
        }
        else{
            AWTextView sent_to = (AWTextView)findViewById(R.id.sent_to);
            AWTextView divider1 = (AWTextView)findViewById(R.id.divider1);
            divider1.setVisibility(View.GONE);
            sent_to.setVisibility(View.GONE);
            ll_sent_to.setVisibility(View.GONE);
        }

        // Each attachment becomes a clickable row that holds its display name and S3 URL. With
        // none, the section and its divider are hidden.
        if(mEcircular.getAttachments()!=null &&  mEcircular.getAttachments().size()>0 ){
            for(AttachmentsCircular attachment: mEcircular.getAttachments()){
                addAttachmentDynamicContent(attachment.getOriginal_filename(),attachment.getS3_url());
            }
        }
        else{
            AWTextView attachment = (AWTextView)findViewById(R.id.attachment);
            AWTextView divider = (AWTextView)findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
            attachment.setVisibility(View.GONE);
            ll_attachment.setVisibility(View.GONE);
        }

        // Initialize the transfer utility
        transferUtility = AmazonUtil.getTransferUtility(this);


        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),    /* get the context for the application */
                "YOUR_IDENTITY_POOL_ID",    /* Identity Pool ID */
                Regions.US_WEST_2           /* Region for your identity pool */
        );

        // Initialize the Cognito Sync client
        CognitoSyncManager syncClient = new CognitoSyncManager(
                getApplicationContext(),
                Regions.US_WEST_2, // Region
                credentialsProvider);


        // Create a record in a dataset and synchronize with the server
        Dataset dataset = syncClient.openOrCreateDataset("myDataset");
        dataset.put("myKey", "myValue");
        dataset.synchronize(new DefaultSyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List newRecords) {
            }
        });

        CommonUtils.cancelNotification(this, mEcircular.getId());


    }

    /**
     * Position of this circular in the caller's list, taken from the "position" extra and reported
     * back once the server confirms the read.
     */
    private int mPosition;
     /**
      * Callback for whoever needs to learn that the circular at a list position is now read.
      */
     public interface EventHndlerForReadCircular {
        void ListenerReadCircularStatus(int position);
    }

    /**
     * Runs on a new thread because Retrofit's execute() blocks. The request is authorised with
     * "Token " plus the stored access token. On a 2xx reply the body is parsed as JSON and its
     * "success" value is read as a string. Only "true" leads to a callback to the current
     * activity.
     */
    private void callSendReadCircularApi(final int id) {
        Thread readThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LoginService mLoginService = (LoginService)ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.getReadEcircular("Token " + CommonUtils.getUserAccessToken(ApplicationController.getInstance().getApplicationContext())  ,id);
                try
                {
                    // Blocks this worker thread until the server answers or the call fails.
                    Response<ResponseBody> response = call.execute();


                    if (response.isSuccessful())
                    {
                        String strResponseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(strResponseBody);

                        // getString throws if the key is missing. The catch below handles that
                        // along with network and parse errors.
                        String  strStatusMsg = jsonObject.getString("success");

                        if(strStatusMsg.equalsIgnoreCase("true")){
                            WeakReference<Activity> refActivity =  ApplicationController.getCurrentActivity();
                            // With no current-activity reference, the success is not reported
                            // anywhere.
                            if (refActivity != null ) {
                                DashboardActivity currentActivity = (DashboardActivity) refActivity.get();

                                // Called on this worker thread, not the UI thread.
                                currentActivity.ListenerReadCircularStatus(mPosition);

                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Failures are only logged. The circular stays unread on the server and there
                    // is no retry.
                    e.printStackTrace();
                }
            }
        });

        readThread.start();

    }

    /**
     * Inflates a row with the list as its parent for layout params but without attaching it, then
     * adds it at the end. Rows therefore keep the order of the attachment list. The click handler
     * checks for a local copy before downloading.
     */
    public void addAttachmentDynamicContent(final String fileName, final String s3_url)
    {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.single_view_attachment, ll_attachment, false /* attachToRoot */);
        AWTextView textView = (AWTextView)view.findViewById(R.id.textView);
        textView.setText(fileName);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File folder ;
                if (Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED))
                    folder = new File(Environment.getExternalStorageDirectory() + "/ExampleParent");
                else
                    folder = new File(Environment.getExternalStorageDirectory() + "/ExampleParent");

                if (!folder.exists()) {
                    // Creates the folder on the first tap so the download has a place to write.
                    folder.mkdirs();
                }

                File target = new File(folder.getAbsolutePath() + "/" + fileName);
                // Rejects names whose resolved path leaves the folder. For example "../x.pdf"
                // resolves one level up, so the tap does nothing.
                if (!isInsideFolder(folder, target)) {
                    return;
                }
                // The download and its completion handler keep this click's target, even when
                // another attachment is tapped before it finishes.
                file = target;
                // A copy from an earlier download is opened directly, with the MIME type taken
                // from its extension.
                if(file.exists()){
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    String mimeType = getMimeType(file.getAbsolutePath());
                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                    startActivity(intent);
                }else {
                    // Started here on the UI thread. The handler stops it on completion and
                    // onError stops it on failure.
                    rotateloading.start();
                    Thread downloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            String s3_objectName;
                            String bucketName;
                            if("http://app.example".equalsIgnoreCase("http://app.example")){
                                // The object key is the URL with the bucket host prefix removed.
                                // For example ".../docs/a.pdf" under that host gives the key
                                // "docs/a.pdf" in bucket "exampleprod".
                                s3_objectName = s3_url.replace("https://exampleprod.s3.amazonaws.com/","");
                                bucketName = "exampleprod";
                            }else {
                                s3_objectName = s3_url.replace("https://examplestg.s3.amazonaws.com/","");
                                bucketName = "examplestg";
                            }
                            // Initiate the download
                            TransferObserver observer = transferUtility.download(bucketName,s3_objectName, target);
                            // Only this listener learns when the download ends. The spinner
                            // started above stops when the download completes or fails.
                            observer.setTransferListener(new DownloadListener(target));
                        }
                    });

                    downloadThread.start();

                }
            }
        });

        // Appended after any earlier rows, so the display follows the attachment list.
        ll_attachment.addView(view);
    }

    /**
     * Target of the most recent tap. The download thread and its listener use their own captured
     * target, so a later tap does not redirect a running download.
     */
    private File file;

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator stops a sibling such as ".../Folder2" from matching ".../Folder". An IOException
     * counts as outside.
     */
    private boolean isInsideFolder(File folder, File candidate) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return candidate.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * The extension is whatever follows the last dot, lower-cased before lookup. For example
     * "/x/Report.PDF" gives "pdf" and then "application/pdf". A path with no dot uses the whole
     * path as the extension, and an unknown extension leaves the type null.
     */
    private String getMimeType(String url)
    {
        String parts[]=url.split("\\.");
        String extension=parts[parts.length-1];
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /*
 * A TransferListener class that can listen to a download task and be
 * notified when the status changes.
 */
    private class DownloadListener implements TransferListener {

        /**
         * Each listener keeps the file of the download it was attached to.
         */
        private final File file;

        DownloadListener(File file) {
            this.file = file;
        }

        @Override
        public void onError(int id, Exception e) {
            // A failed download stops the spinner and tells the user.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rotateloading.stop();
                    CommonUtils.showErrorDialog(ViewEcircularActivity.this, "The attachment could not be downloaded.");
                }
            });
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // Only completion triggers the handler, with the downloaded file; a failure comes to
            // onError.
            if (state.name().equalsIgnoreCase("COMPLETED")) {
                // Takes a pooled message and carries the downloaded File in obj to mHandler.
                Message msg = mHandler.obtainMessage();
                msg.obj = file;
                mHandler.sendMessage(msg);

            }


        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the UI thread, so runOnUiThread below runs at once. It first stops the spinner, then
     * requests a media scan and finally opens the file.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final File file = (File) msg.obj;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked first so a spinner that is already stopped is left alone.
                    if(rotateloading.isStart()) {
                        rotateloading.stop();
                    }
                    // From KitKat on, a scan of the Pictures directory is requested. Older
                    // versions get a media-mounted broadcast for the whole external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        final File f = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    // Asks for the downloaded file itself to be scanned before it is opened.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    String mimeType = getMimeType(file.getAbsolutePath());
                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                    startActivity(intent);

                }

            });
        }

    };

    /**
     * Inflates one "sent to" row without attaching it, sets its text and appends it, so rows
     * follow the recipient order.
     */
    public void addSentToDynamically(String recipient)
    {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.single_view_sentto, ll_sent_to, false /* attachToRoot */);
        AWTextView textView = (AWTextView)view.findViewById(R.id.textView);
        textView.setText(recipient);

        ll_sent_to.addView(view);
    }

}
