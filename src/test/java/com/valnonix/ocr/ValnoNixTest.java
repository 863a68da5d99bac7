/*
 * Robolectric tests of ValnoNix and ValnoNixView that work on real files: pictures of printed
 * lines are drawn and saved into the cache directory, then fed to ValnoNix through a file URI.
 * Each test checks what lands in the archive folder, which activity starts next and which toast
 * appears. The viewer test writes an item by hand and waits for Glide's asynchronous load before
 * checking the image and text.
 */
package com.valnonix.ocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Native graphics mode makes Canvas draw real glyphs and Bitmap.compress write real JPEG data,
 * which Tesseract needs in order to read anything.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValnoNixTest
{
    /**
     * Inputs go in the cache directory, outside the archive, so they never count among the archive
     * folder's files.
     */
    File folder, cache;

    @Before
    public void setUp()
    {
        // Inline execution runs doInBackground during setup(), leaving only onPostExecute queued
        // on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = ArchiveTest.folder();
        cache = RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** Writes a JPEG of the given lines, printed black on white. */
    static File picture(File file, String... lines) throws IOException
    {
        // Each line gets 100 pixels plus 60 spare; two lines give a 900×260 image with baselines
        // at y = 100 and y = 200.
        Bitmap bitmap = Bitmap.createBitmap(900, 100 * lines.length + 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++)
        {
            canvas.drawText(lines[i], 30, 100 * (i + 1), paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    static ValnoNix recognise(File picture)
    {
        // The extra carries the URI as a string, which is the form ValnoNix parses.
        Intent intent = new Intent().putExtra("extra_uri", Uri.fromFile(picture).toString());
        ValnoNix activity = Robolectric.buildActivity(ValnoNix.class, intent).setup().get();
        // Idling runs the queued onPostExecute, which starts the viewer or shows the toast and
        // then finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void recognisesAPictureIntoTheArchiveAndShowsIt() throws IOException
    {
        ValnoNix activity = recognise(picture(new File(cache, "in.jpg"), "Hello printed world", "Second line here"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ValnoNixView.class.getName(), intent.getComponent().getClassName());
        String name = intent.getStringExtra("ValnoNixMedia");
        assertTrue(new File(folder, name + ".jpg").length() > 0);
        String text = FileUtils.readFileToString(new File(folder, name + ".txt"), "UTF-8");
        // contains allows for extra text around the two recognised lines, and the recognised text
        // is printed as the message when the check fails.
        assertTrue(text, text.contains("Hello printed world\nSecond line here"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureThatCantBeOpenedOrDecodedLeavesTheArchiveEmpty() throws IOException
    {
        File text = new File(cache, "text.jpg");
        FileUtils.writeStringToFile(text, "not a picture", "UTF-8");
        // The missing file fails when it is opened, and the text file opens but decodes to a null
        // bitmap; both must leave the archive without files.
        for (File picture : new File[]{new File(cache, "missing.jpg"), text})
        {
            ValnoNix activity = recognise(picture);
            // folder.list() is not null here because ValnoNix creates the folder before it tries
            // the picture.
            assertEquals(0, folder.list().length);
            assertEquals("Could not read the picture", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void viewShowsAnItemsPictureAndText() throws Exception
    {
        folder.mkdirs();
        picture(new File(folder, "1600000000000.jpg"), "Picture");
        FileUtils.writeStringToFile(new File(folder, "1600000000000.txt"), "first line\nsecond line\n", "UTF-8");
        ValnoNixView activity = Robolectric.buildActivity(ValnoNixView.class, new Intent().putExtra("ValnoNixMedia", "1600000000000")).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.valnonix_view_image);
        // Glide loads on its own threads, so this polls up to 100 times at 50 ms, about five
        // seconds, idling the looper so its result can be applied.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The text is expected exactly as written, including the trailing newline.
        assertEquals("first line\nsecond line\n", ((TextView) activity.findViewById(R.id.valnonix_view_text)).getText().toString());
        assertNotNull(image.getDrawable());
    }
}
