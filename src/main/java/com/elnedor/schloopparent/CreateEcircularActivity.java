/*
 * Collects a subject, a tag and file attachments for an e-circular, then hands them to
 * SelectRecipientsActivity. The tag comes back from SelectTagActivity. Attachments come from the
 * camera, the gallery or document pickers, and onActivityResult routes each result by request
 * code. Each picked file is copied, or each camera image saved, into a Schloop folder on external
 * storage. It is recorded in mAttachment and shown as a row in ll_file, whose delete button
 * removes that key and row. The next button runs validateEcircular, passes the draft and the
 * attachment map on, and the activity finishes once the recipients screen returns OK.
 */
package com.elnedor.schloopparent;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnedor.schloopparent.model.AttachmentsCircular;
import com.elnedor.schloopparent.model.Tags;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWEditText;
import com.elnedor.schloopparent.widget.AWTextView;
import com.victor.loading.rotate.RotateLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

public class CreateEcircularActivity extends AppCompatActivity {

    private AWTextView tagName;
    /**
     * Request code for the tag picker; onActivityResult matches on it to read the chosen Tags.
     */
    private static final int REQUEST_SELECT_TAG = 1;
    /**
     * Id of the chosen tag, sent under KEY_TAG; it stays 0 until a tag is picked, and validation
     * checks only the shown tag name.
     */
    private int tagId;
    private AWEditText subject;
    private TextInputLayout input_layout_subject , input_layout_body ;
    private AWEditText body;
    private ImageView next;
    /**
     * Attachments keyed by the shown name (camera images by absolute path) and mapped to their
     * local copies. A ConcurrentHashMap lets removeFile delete entries while iterating, and the
     * map is Serializable, so it can travel as an intent extra.
     */
    private Map<String, File> mAttachment = new ConcurrentHashMap<>();
    /**
     * Extra names under which the next screen receives the subject, body, tag id and attachment
     * map.
     */
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_BODY = "body";
    public static final String KEY_TAG = "tag";
    public static final String KEY_ATTACHMENTS = "attachment";
    private Set<AttachmentsCircular> mFinalAttachment = new HashSet<>();
    /**
     * Name of the file most recently picked; storeFileOnSchloopDirectory sets it and reuses it for
     * the copy target, the duplicate check and the failure toast.
     */
    private String filename,mCapturedImagePath;
    private File file;
    /**
     * Request codes that route picker results in onActivityResult; the CSV option reuses
     * REQUEST_SELECT_GALLERY.
     */
    private static final int REQUEST_SELECT_CAMERA = 2;
    private static final int REQUEST_SELECT_GALLERY = 3;
    private static final int REQUEST_SELECT_PDF = 4;
    private static final int REQUEST_SELECT_EXCEL = 5;
    private static final int REQUEST_SELECT_PPT = 6;
    private static final int REQUEST_SELECT_DOC = 7;
    private static final int REQUEST_SELECT_RECIPIENTS = 8;
    private LinearLayout ll_file;
    private RotateLoading rotateloading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ecircular);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");

        tagName = (AWTextView) findViewById(R.id.tagName);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        rotateloading = (RotateLoading) findViewById(R.id.rotateloading);
        subject = (AWEditText) findViewById(R.id.subject);
        input_layout_subject = (TextInputLayout) findViewById(R.id.input_layout_subject);
        body = (AWEditText) findViewById(R.id.body);
        next = (ImageView) findViewById(R.id.next);
        input_layout_body = (TextInputLayout) findViewById(R.id.input_layout_body);
        // Moves on only when validation passes, and waits for a result so a completed send can
        // close this screen.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateEcircular()) {
                    Intent intent = new Intent(CreateEcircularActivity.this, SelectRecipientsActivity.class);
                    intent.putExtra(KEY_SUBJECT, subject.getText().toString().trim());
                    intent.putExtra(KEY_BODY, body.getText().toString().trim());
                    intent.putExtra(KEY_TAG, tagId);
                    // The map is put as a Serializable, so the next screen gets a serialized copy
                    // of the keys and files.
                    intent.putExtra(KEY_ATTACHMENTS, (Serializable) mAttachment);
                    startActivityForResult(intent, REQUEST_SELECT_RECIPIENTS);
                }
            }
        });
    }
    /**
     * Opens the tag picker, passing the currently shown tag name under "tag".
     */
    public void onClickTag(View view) {
        Intent intent = new Intent(this, SelectTagActivity.class);
        intent.putExtra("tag", tagName.getText());
        startActivityForResult(intent, REQUEST_SELECT_TAG);
    }
    /**
     * Results that are not RESULT_OK are ignored for every request code, so a cancelled picker
     * changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_SELECT_TAG && resultCode == RESULT_OK) {
            // The picked tag arrives under "ActivityResult"; clearing the error removes the
            // message validateEcircular may have set.
            Tags tag = data.getParcelableExtra("ActivityResult");
            tagName.setError(null);
            tagName.setText(tag.getName());
            tagId = tag.getId();
        } else if (requestCode == REQUEST_SELECT_CAMERA && resultCode == RESULT_OK) {
            // The camera result goes through two paths: any URI in data is copied (that method
            // catches its own failures, such as a missing URI), then the "data" extra bitmap is
            // saved as a JPEG.
            storeFileOnSchloopDirectory(data);
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            storeCameraUrlAndImage(thumbnail);
        } else if (requestCode == REQUEST_SELECT_GALLERY && resultCode == RESULT_OK) {
            storeFileOnSchloopDirectory(data);
        } else if (requestCode == REQUEST_SELECT_PDF && resultCode == RESULT_OK) {
            storeFileOnSchloopDirectory(data);
        } else if (requestCode == REQUEST_SELECT_EXCEL && resultCode == RESULT_OK) {
            storeFileOnSchloopDirectory(data);
        } else if (requestCode == REQUEST_SELECT_PPT && resultCode == RESULT_OK) {
            storeFileOnSchloopDirectory(data);
        } else if (requestCode == REQUEST_SELECT_DOC && resultCode == RESULT_OK) {
            storeFileOnSchloopDirectory(data);
        } else if (requestCode == REQUEST_SELECT_RECIPIENTS && resultCode == RESULT_OK) {
            // The circular was sent.
            finish();
        }
    }
    /**
     * Saves the thumbnail in the Schloop folder under a name made of Timestamp.toString() plus
     * "SchloopTeacher.jpg". It then registers the file in the MediaStore and adds it as an
     * attachment keyed by its absolute path. On any exception the "Image Not saved" toast shows.
     */
    private void storeCameraUrlAndImage(Bitmap thumbnail) {
        try {
            File folder;
            boolean success = true;
            // Both branches build the same folder path, so storage state does not change where
            // images go.
            if (Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED)) {
                folder = new File(Environment.getExternalStorageDirectory() + "/Schloop");
            } else {
                folder = new File(Environment.getExternalStorageDirectory() + "/Schloop");
            }

            // If the folder cannot be created, success becomes false and the "Image Not saved"
            // toast shows.
            if (!folder.exists()) {
                success = folder.mkdirs();
            }

            if (success) {
                Date date = new Date();
                File imageFile = new File(folder.getAbsolutePath() +
                        File.separator + new Timestamp(date.getTime()).toString()
                        + "SchloopTeacher.jpg");
                imageFile.createNewFile();
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                // compress according to the specifications.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                FileOutputStream fout = new FileOutputStream(imageFile);
                fout.write(ostream.toByteArray());
                fout.close();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN,
                        System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA,
                        imageFile.getAbsolutePath());
                // Register image in the media store
                mCapturedImagePath = imageFile.getAbsolutePath();
                // The DATA column points the MediaStore entry at the file just written.
                getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                boolean isAlreadyAdded = false;
                // The path counts as already added when it equals an existing key.
                for (Map.Entry<String, File> entry : mAttachment.entrySet()) {
                    String key = entry.getKey();
                    if(mCapturedImagePath.equals(key))
                    {
                        isAlreadyAdded = true;
                    }
                }
                // The row or the duplicate toast is shown before the map changes; only a new path
                // is stored.
                addDynamicContent(mCapturedImagePath , isAlreadyAdded);
                if(!isAlreadyAdded) {
                   mAttachment.put(mCapturedImagePath, imageFile);
                }
            } else {
                Toast.makeText(getBaseContext(), "Image Not saved",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Image Not saved",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Either warns that name is already attached, or inflates one row into ll_file showing name
     * with a delete button. Inflating with attachToRoot false and then calling addView applies
     * ll_file's layout params while adding the row exactly once.
     */
    public void addDynamicContent(String name , boolean isAlreadyAdded)
    {
        if(isAlreadyAdded)
        {
            Toast.makeText(CreateEcircularActivity.this , name + " is already being added." , Toast.LENGTH_LONG).show();
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(CreateEcircularActivity.this);
            final View view = inflater.inflate(R.layout.single_attachment_ecircular, ll_file, false);
            final AWTextView textView = (AWTextView) view.findViewById(R.id.textView);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row text is the map key itself; removeFile removes that key alone.
                    removeFile(textView.getText().toString().trim());
                    ll_file.removeView(view);

                }
            });
            textView.setText(name);
            ll_file.addView(view);
        }
    }
    /**
     * Walks every entry and removes the one whose key equals key; the map's type allows removal
     * during this loop.
     */
    private void removeFile(String key)
    {
        for (Map.Entry<String, File> entry : mAttachment.entrySet()) {
            String key_object = entry.getKey();
            if(key.equals(key_object))
            {
                mAttachment.remove(key_object);
            }
        }
    }
    /**
     * The dialog opens only while fewer than five attachments are stored. A camera result can add
     * two entries, a copied URI and a saved thumbnail, so the count can rise above five.
     */
    public void onClickSelectFile(View view) {
        if(mAttachment.size()<5) {
            // Options are matched by their label text below, so a renamed label must be renamed in
            // its branch too.
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Choose PDF", "Choose Excel", "Choose ppt", "Choose CSV", "Choose Word", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(CreateEcircularActivity.this);
            builder.setTitle("Add Files!");
            builder.setCancelable(false);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(takePicture, REQUEST_SELECT_CAMERA);

                    } else if (options[item].equals("Choose from Gallery")) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, REQUEST_SELECT_GALLERY);
                    } else if (options[item].equals("Choose PDF")) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Multiple selection is allowed, but storeFileOnSchloopDirectory reads
                        // only data.getData().
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setType("application/pdf");
                        startActivityForResult(Intent.createChooser(intent, "Select PDF"), REQUEST_SELECT_PDF);

                    } else if (options[item].equals("Choose Excel")) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // An Intent holds one type; EXTRA_MIME_TYPES adds .xlsx to .xls.
                        intent.setType("application/vnd.ms-excel");
                        // The base type narrows the chooser; EXTRA_MIME_TYPES widens it to both
                        // Excel formats.
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"});
                        startActivityForResult(intent, REQUEST_SELECT_EXCEL);
                    } else if (options[item].equals("Choose ppt")) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("application/vnd.ms-powerpoint");
                        startActivityForResult(intent, REQUEST_SELECT_PPT);

                    } else if (options[item].equals("Choose CSV")) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("text/csv");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"text/csv", "text/comma-separated-values"});
                        // Uses the gallery request code, so CSV results take the same
                        // storeFileOnSchloopDirectory branch as gallery picks.
                        startActivityForResult(intent, REQUEST_SELECT_GALLERY);

                    } else if (options[item].equals("Choose Word")) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        intent.setType("application/msword");
                        startActivityForResult(intent, REQUEST_SELECT_DOC);

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } else {
            Toast.makeText(CreateEcircularActivity.this , "Max 5 Attachments can be uploaded.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Copies the content at uri into dest in 1 KB chunks. Open, read, write and close errors
     * propagate to the caller.
     */
    private void copyFileStream(File dest, Uri uri, Context context) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];

            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Java's precise rethrow lets this catch of Exception still match the method's throws
            // IOException clause.
            throw e;
        } finally {
            // Closing in finally releases both streams even when the copy fails; a failure in
            // is.close skips os.close.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
    /**
     * Finds a name for the picked URI, copies its content into the Schloop folder, then records
     * and shows it unless the name is already attached.
     */
    private void storeFileOnSchloopDirectory(Intent data) {

        try {

            Uri uri = data.getData();
            String mimetype = CreateEcircularActivity.this.getContentResolver().getType(uri);
            // With no MIME type the name comes from CommonUtils.getPath, or else from the last
            // segment of the URI string. For example ".../docs/report.pdf" gives "report.pdf".
            if(mimetype == null) {

                final String pathString = CommonUtils.getPath(CreateEcircularActivity.this, uri);
                if(pathString == null) {
                    filename = FilenameUtils.getName(uri.toString());
                } else {
                    filename = new File(pathString).getName();
                }

            } else {

                Uri returnUri = data.getData();
                // With a MIME type the provider's DISPLAY_NAME column of the first row is the
                // name; getName strips any directory part from it.
                Cursor returnCursor = getContentResolver().query(returnUri, null, null, null, null);
        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor and read the data.
         */
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                returnCursor.moveToFirst();
                filename = FilenameUtils.getName(returnCursor.getString(nameIndex));
                String size = Long.toString(returnCursor.getLong(sizeIndex));
                returnCursor.close();
            }
            try {

                // A file with the same name in the Schloop folder is overwritten. The folder is made
                // when missing, as for camera shots.
                file = new File(Environment.getExternalStorageDirectory() + "/Schloop/" + filename);
                // Creates the Schloop folder if needed, since the parent of the target file is
                // that folder.
                file.getParentFile().mkdirs();
                copyFileStream(file, uri, CreateEcircularActivity.this);

            } catch(Exception e) {
                // A file that could not be copied is not attached.
                e.printStackTrace();
                Toast.makeText(CreateEcircularActivity.this, filename + " could not be attached.", Toast.LENGTH_LONG).show();
                return;
            }

            // The copy has already run, so a repeated name overwrites the same path on disk while
            // the map keeps its single entry.
            boolean isAlreadyAdded = false ;
            for (Map.Entry<String, File> entry : mAttachment.entrySet()) {
                String key = entry.getKey();
                // A name counts as already added when it equals an existing key.
                if(filename.equals(key))
                {
                    isAlreadyAdded = true;
                }
            }
            // A refused file is not stored.
            if(!isAlreadyAdded) {
                mAttachment.put(filename, file);
            }
            addDynamicContent(filename , isAlreadyAdded);
        } catch(Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * Checks the subject and the tag name; both checks always run, so both error messages can show
     * at once. For example, subject "Trip" with no tag gives count 1 and returns false.
     */
    private boolean validateEcircular() {
        int count = 0 ;
        if (subject.getText().toString().trim().isEmpty()) {
            input_layout_subject.setError(getString(R.string.err_msg_subject_empty));
        } else {
            input_layout_subject.setErrorEnabled(false);
            count++;
        }

        if (tagName.getText().toString().trim().isEmpty()) {
            tagName.setError(getString(R.string.err_msg_tag_empty));
        } else {
            tagName.setError(null);
            count++;
        }
        if(count==2)
        {
            return true;
        } else {
            return false;
        }
    }
}
