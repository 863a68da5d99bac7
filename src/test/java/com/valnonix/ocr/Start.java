/*
 * Runs the app's screens by hand under Robolectric, reusing ArchiveTest's helpers to start
 * Archive, grant storage, read cards and find the hint. Robolectric records started activities
 * without launching them. So each import is followed from the picker's intent to ValnoNix and then
 * to ValnoNixView by building every activity from the intent its predecessor started. Between
 * steps, settle() gives tasks and image loads time to post their results back to the main thread.
 * A final refresh lists everything imported before the output and the screenshot are produced.
 */
package com.valnonix.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.valnonix.ui.util.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches Archive under Robolectric, allows storage as a user would, imports each picture
 * of -Dimages=a.jpg,b.png through the picker's answer, prints what the screens show and writes a
 * screenshot of the archive to target/start.png. Run: mvn -q test -Dtest=Start [-Dimages=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    /**
     * It idles the main looper 20 times with 50 ms pauses, about one second in all, so that work
     * finished on other threads can post results back and have them run.
     */
    static void settle() throws InterruptedException
    {
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception
    {
        // Tasks run inline, so recognition completes inside ValnoNix's setup() instead of on a
        // pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Archive archive = ArchiveTest.start(false);
        ArchiveTest.answer(archive, PackageManager.PERMISSION_GRANTED);
        // An unset property becomes [""], and empty names such as those in "a.jpg,,b.png" are
        // skipped by the check below.
        for (String path : System.getProperty("images", "").split(","))
        {
            if (path.isEmpty())
            {
                continue;
            }
            archive.importButton.performClick();
            Intent pick = shadowOf(archive).getNextStartedActivityForResult().intent;
            // An absolute file URI lets ValnoNix open the picture through the content resolver no
            // matter what the working directory is.
            shadowOf(archive).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path).getAbsoluteFile())));
            // The activity is built from the exact intent Archive started, so it gets the same
            // extra_uri.
            ValnoNix valnoNix = Robolectric.buildActivity(ValnoNix.class, shadowOf(archive).getNextStartedActivity()).setup().get();
            settle();
            Intent view = shadowOf(valnoNix).getNextStartedActivity();
            // No viewer intent means recognition failed, and the toast tells why.
            if (view == null)
            {
                System.out.println(path + ": " + ShadowToast.getTextOfLatestToast());
                continue;
            }
            ValnoNixView viewer = Robolectric.buildActivity(ValnoNixView.class, view).setup().get();
            settle();
            System.out.println(path + " -> ValnoNixView " + view.getStringExtra("ValnoNixMedia") + " shows:\n"
                    + ((TextView) viewer.findViewById(R.id.valnonix_view_text)).getText());
        }
        // The refresh makes the list include the items imported above.
        ArchiveTest.swipe(archive);
        settle();

        System.out.println("Title: " + ((Toolbar) archive.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < archive.drawerRecycler.getChildCount(); i++)
        {
            System.out.println("Drawer: " + ((TextView) archive.drawerRecycler.getChildAt(i).findViewById(R.id.drawerMenuItemTitle)).getText());
        }
        for (String card : ArchiveTest.cards(archive))
        {
            // For example, "time|a\nb\n" becomes "time\na\nb", and each line after the first is
            // indented six spaces so it lines up under the text after "Card: ".
            System.out.println("Card: " + card.replace("|", "\n").trim().replace("\n", "\n      "));
        }
        TapTargetView hint = ArchiveTest.hint(archive);
        System.out.println(hint == null ? "No hint" : "Hint: " + hint.getContentDescription());

        View screen = archive.getWindow().getDecorView();
        // The native graphics mode set on the class makes drawing produce real pixels, so the
        // saved image shows the screen as laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start.png");
    }
}
