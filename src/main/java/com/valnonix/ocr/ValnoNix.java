/*
 * Takes a picture URI from the starting intent, copies the picture into the app's archive folder
 * as a JPEG, recognises its English text with Tesseract and saves that text beside it, then opens
 * ValnoNixView on the new item. The work runs in RecogniseTask off the main thread while a
 * progress dialog covers the screen. The task hands the item's base name, or null on failure, back
 * to the main thread. There it either starts the viewer or shows a toast, and then the activity
 * finishes in both cases.
 */
package com.valnonix.ocr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.util.LoadLibs;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Archives the picture at the "extra_uri" extra as <millis>.jpg in <external storage>/<app_name>/Archive,
 * recognises its text into <millis>.txt, then shows the item in ValnoNixView.
 */
public class ValnoNix extends AppCompatActivity
{

    /**
     * Shown in onCreate and dismissed in onPause, so it stays up while the background task runs.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The four-argument show makes an indeterminate dialog that the user can't cancel, so the
        // screen stays blocked until the task's result arrives.
        progressDialog = ProgressDialog.show(this, null, "Recognising text...", true);
        // The URI string is the task's single parameter and arrives in doInBackground as uri[0].
        new RecogniseTask().execute(getIntent().getStringExtra("extra_uri"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onPause runs on every pause, not only the one caused by finish(), so the dialog is
        // dismissed only while it is still showing.
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    class RecogniseTask extends AsyncTask<String, Void, String>
    {

        /**
         * Returns the base name of the archived item, or null when the picture can't be opened,
         * decoded or recognised; then nothing stays in the archive.
         */
        @Override
        protected String doInBackground(String... uri)
        {
            // The current time in milliseconds is the item's base name; 1600000000000 gives
            // 1600000000000.jpg and 1600000000000.txt, and that bare number is what ValnoNixView
            // receives.
            String name = String.valueOf(System.currentTimeMillis());
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name), "Archive");
            // The folder is created before anything can fail, so it exists even when the picture
            // is rejected; the result is ignored because an existing folder is fine.
            dir.mkdirs();
            File image = new File(dir, name + ".jpg");
            try
            {
                InputStream in = getContentResolver().openInputStream(Uri.parse(uri[0]));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream yields null for data that is not an image, and this return comes
                // before any file has been written.
                if (bitmap == null)
                {
                    return null;
                }
                FileOutputStream out = new FileOutputStream(image);
                // The picture is always re-encoded as JPEG at quality 95, whatever its source
                // format, and Tesseract reads this archived copy rather than the source.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();

                Tesseract tesseract = new Tesseract();
                // tess4j unpacks its bundled tessdata folder to a local directory, and Tesseract
                // loads its language data from that path.
                tesseract.setDatapath(LoadLibs.extractTessResources("tessdata").getPath());
                tesseract.setLanguage("eng");
                FileUtils.writeStringToFile(new File(dir, name + ".txt"), tesseract.doOCR(image), "UTF-8");
                return name;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Removes the copied picture so a failed recognition leaves no .jpg without its
                // .txt; if the file was never written, delete just returns false.
                image.delete();
                return null;
            }
        }

        /**
         * Runs on the main thread once doInBackground returns, so it can show a toast or start an
         * activity.
         */
        @Override
        protected void onPostExecute(String name)
        {
            // finish() pauses the activity, and onPause dismisses the progress dialog.
            if (name == null)
            {
                Toast.makeText(ValnoNix.this, "Could not read the picture", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Intent intent = new Intent(ValnoNix.this, ValnoNixView.class);
                intent.putExtra("ValnoNixMedia", name);
                startActivity(intent);
            }
            // The activity finishes on both paths, so leaving the viewer does not come back to
            // this screen.
            finish();
        }
    }
}
