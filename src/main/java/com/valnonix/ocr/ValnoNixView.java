/*
 * Shows one archived item: the picture is loaded by Glide and the text file is read on a
 * background AsyncTask. Both files are found by joining the base name from the intent to the
 * archive folder that ValnoNix writes into. The text reaches the TextView in onPostExecute on the
 * main thread, and a file that can't be read shows as empty text.
 */
package com.valnonix.ocr;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows an archived item: the picture <name>.jpg and its recognised text <name>.txt, where <name>
 * is the "ValnoNixMedia" extra.
 */
public class ValnoNixView extends AppCompatActivity
{

    ImageView imageView;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_valnonix_view);
        imageView = (ImageView) findViewById(R.id.valnonix_view_image);
        textView = (TextView) findViewById(R.id.valnonix_view_text);

        String name = getIntent().getStringExtra("ValnoNixMedia");
        // This builds the same folder that ValnoNix writes to, from external storage, the app_name
        // string and "Archive".
        File archive = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name), "Archive");

        // Glide decodes the file off the main thread and sets the image when it is ready, so it
        // may show up after onCreate returns.
        Glide.with(this).load(new File(archive, name + ".jpg")).into(imageView);
        // The text is read off the main thread.
        new AsyncTask<File, Void, String>()
        {
            @Override
            protected String doInBackground(File... files)
            {
                try
                {
                    return FileUtils.readFileToString(files[0], "UTF-8");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // A missing or unreadable .txt gives an empty string, so the screen shows a
                    // blank text view instead of failing.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String text)
            {
                // Runs on the main thread, which is the only place the view may be changed.
                textView.setText(text);
            }
        }.execute(new File(archive, name + ".txt"));
    }
}
