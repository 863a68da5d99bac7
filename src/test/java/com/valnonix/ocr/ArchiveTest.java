/*
 * Robolectric tests that start the Archive activity and check the toolbar, the drawer, the storage
 * permission gate, the archive list, the import flow and the one-time import hint. Items are made
 * by writing files straight into the archive folder, and pulls to refresh are made by calling the
 * refresh listener directly. Permission answers are sent as dispatched activity results, because
 * that is how the system reports a permission request back to an activity. The static helpers are
 * shared with Start and ValnoNixTest, so their behaviour must stay as those classes expect.
 */
package com.valnonix.ocr;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonix.ui.util.TapTargetView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest
{
    /**
     * The order matters: the request is compared against this array, and answer() gives one result
     * per entry in the same order.
     */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * This is the action of the system dialog that requestPermissions starts, so it shows up in
     * started() each time the activity asks for storage.
     */
    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Before
    public void setUp()
    {
        // With an inline executor, doInBackground runs on the thread that calls execute, and only
        // onPostExecute is left waiting on the main looper for idle() to run it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static File folder()
    {
        // This must name the folder the activities build from app_name, so the tests expect that
        // string to be "ValnoNix OCR".
        return new File(Environment.getExternalStorageDirectory() + "/ValnoNix OCR", "Archive");
    }

    static Archive start(boolean granted)
    {
        if (granted)
        {
            // Granting before the activity is built means it finds storage allowed during setup;
            // when nothing is granted, it asks for storage instead, as the gate test checks.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the work it posted, such as results of background tasks.
        Archive activity = Robolectric.buildActivity(Archive.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the storage request as the system does when the user taps Allow or Deny. */
    static void answer(Archive activity, int result)
    {
        if (result == PERMISSION_GRANTED)
        {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        // There are two results, one for each permission in PERMISSIONS, and both carry the same
        // answer.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        // Activity passes results for this who prefix to onRequestPermissionsResult with request
        // code 1, just as a real permission dialog does.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
    }

    /** The actions of the activities started since the last call, newest first. */
    static List<String> started(Activity activity)
    {
        List<String> actions = new ArrayList<>();
        // The loop drains every recorded start, so a later call sees only starts made after this
        // one. A call whose result is ignored simply clears what came before.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
        {
            actions.add(intent.getAction());
        }
        return actions;
    }

    static void item(long millis, String text) throws IOException
    {
        FileUtils.writeStringToFile(new File(folder(), millis + ".txt"), text, "UTF-8");
        File image = new File(folder(), millis + ".jpg");
        // An empty file is enough for the picture, since the cards checked here show only the
        // item's time and text.
        FileUtils.touch(image);
        image.setLastModified(millis);
    }

    /** Each archive card on the screen as "time|text". */
    static List<String> cards(Archive activity)
    {
        // Idling first lets pending list updates reach the RecyclerView; only children that are
        // laid out on screen are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < activity.archiveRecycler.getChildCount(); i++)
        {
            View card = activity.archiveRecycler.getChildAt(i);
            cards.add(((TextView) card.findViewById(R.id.archive_item_timestamp)).getText() + "|"
                    + ((TextView) card.findViewById(R.id.archive_item_text)).getText());
        }
        return cards;
    }

    /**
     * SwipeRefreshLayout keeps its listener in the private field mListener, so reflection lets the
     * test fire a refresh without faking a drag gesture.
     */
    static void swipe(Archive activity)
    {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.refreshLayout, "mListener")).onRefresh();
    }

    static View drawerEntry(Archive activity, int position)
    {
        // The child index matches the entry's position only while the drawer list is not scrolled
        // and all four entries are laid out.
        return activity.drawerRecycler.getChildAt(position);
    }

    static TapTargetView hint(Activity activity)
    {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The hint overlay is added as the decor view's last child, so any other last child means
        // no hint is showing.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? (TapTargetView) last : null;
    }

    @Test
    public void startShowsTitleAndDrawerEntriesWithIcons()
    {
        Archive activity = start(true);
        // The test expects this toolbar title, four drawer entries in this order, and for each
        // entry the drawable resource its icon was created from.
        assertEquals("Archive", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        String[] titles = {"Import", "Rate", "Share", "Licences"};
        int[] icons = {R.drawable.ic_action_import_light, R.drawable.ic_action_rate_light, R.drawable.ic_action_share_light, R.drawable.ic_action_license_light};
        for (int i = 0; i < titles.length; i++)
        {
            assertEquals(titles[i], ((TextView) drawerEntry(activity, i).findViewById(R.id.drawerMenuItemTitle)).getText());
            ImageView icon = (ImageView) drawerEntry(activity, i).findViewById(R.id.drawerMenuItemIcon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void storageGateAsksUntilGrantedOrOpensSettingsAfterADenial()
    {
        Archive activity = start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The storage request uses request code 1 and asks for both permissions in PERMISSIONS
        // order.
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(View.VISIBLE, activity.permissionContainer.getVisibility());
        assertEquals(View.GONE, activity.refreshLayout.getVisibility());
        // An interrupted request calls back with empty arrays.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_CANCELED, null);
        // After a cancelled request the gate must stay visible rather than treat the empty result
        // as a refusal.
        assertEquals(View.VISIBLE, activity.permissionContainer.getVisibility());

        // A denial while the rationale should still be shown counts as an ordinary refusal, so the
        // button only asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        answer(activity, PERMISSION_DENIED);
        // This drains the starts caused by the denial, so the next check sees only what the button
        // click started.
        started(activity);
        activity.permissionButton.performClick();
        assertEquals(Arrays.asList(REQUEST_PERMISSIONS), started(activity));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        answer(activity, PERMISSION_DENIED);
        activity.permissionButton.performClick();
        // When the rationale is off after a denial, the list also covers the answer and the click;
        // the expected order, newest first, has the app's details settings opened after the
        // request.
        assertEquals(Arrays.asList(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, REQUEST_PERMISSIONS), started(activity));

        answer(activity, PERMISSION_GRANTED);
        // Granting hides the gate and shows the refreshable list in its place.
        assertEquals(View.GONE, activity.permissionContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.refreshLayout.getVisibility());
    }

    @Test
    public void archiveListsNewestFirstAndASwipeListsAgain() throws IOException
    {
        Archive activity = start(true);
        // Starting with storage granted creates the archive folder.
        assertTrue(folder().isDirectory());
        item(1500000000000L, "older\n");
        item(1600000000000L, "newer\nline\n");
        swipe(activity);
        // The cards are ordered newest first and show the stored text exactly, newlines included.
        // The times are built with formatTimestamp, so the test doesn't depend on the display
        // format.
        assertEquals(Arrays.asList(Archive.formatTimestamp(1600000000000L) + "|newer\nline\n",
                Archive.formatTimestamp(1500000000000L) + "|older\n"), cards(activity));

        item(1700000000000L, "newest\n");
        swipe(activity);
        assertEquals(3, cards(activity).size());
        assertEquals(Archive.formatTimestamp(1700000000000L) + "|newest\n", cards(activity).get(0));

        // Once the folder is gone, a refresh must give an empty list.
        FileUtils.deleteDirectory(folder());
        swipe(activity);
        assertEquals(0, cards(activity).size());
    }

    @Test
    public void aTapOnACardOpensItsItem() throws IOException
    {
        // The item is written before the activity starts, so the first load already shows it.
        item(1600000000000L, "text\n");
        Archive activity = start(true);
        cards(activity);
        activity.archiveRecycler.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ValnoNixView.class.getName(), intent.getComponent().getClassName());
        // The card passes its millisecond base name, which ValnoNixView joins with .jpg and .txt.
        assertEquals("1600000000000", intent.getStringExtra("ValnoNixMedia"));
    }

    @Test
    public void importTellsToEnablePermissionsOrPicksAPictureForValnoNix()
    {
        Archive activity = start(false);
        answer(activity, PERMISSION_DENIED);
        started(activity);
        drawerEntry(activity, 0).performClick();
        // With storage denied, Import shows this toast and asks for storage again instead of
        // picking a picture.
        assertEquals("Enable Media Permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(REQUEST_PERMISSIONS), started(activity));

        answer(activity, PERMISSION_GRANTED);
        activity.importButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with request code 21 and offers pictures from
        // external media.
        assertEquals(21, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        started(activity);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing.
        assertEquals(0, started(activity).size());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ValnoNix.class.getName(), intent.getComponent().getClassName());
        // A picked picture's URI is handed to ValnoNix as a string under extra_uri, the extra that
        // ValnoNix reads.
        assertEquals(picture.toString(), intent.getStringExtra("extra_uri"));
    }

    @Test
    public void drawerRatesSharesAndShowsLicences() throws IOException
    {
        Archive activity = start(true);
        // With activity checking on, startActivity fails for intents nothing can handle, so each
        // loop pass registers a handler first. The first pass registers only the web page and the
        // second also the market link. The test expects the market link once something handles it
        // and the web page otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.valnonix.ocr");
        Uri market = Uri.parse("market://details?id=com.valnonix.ocr");
        for (Uri uri : new Uri[]{web, market})
        {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), new ResolveInfo());
            drawerEntry(activity, 1).performClick();
            assertEquals(uri, shadowOf(activity).getNextStartedActivity().getData());
        }

        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), new ResolveInfo());
        drawerEntry(activity, 2).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        // The share text is expected verbatim, with its three lines in this order.
        assertEquals("ValnoNix OCR\nLet me recommend you this application\nhttps://play.google.com/store/apps/details?id=com.valnonix.ocr",
                share.getStringExtra(Intent.EXTRA_TEXT));

        drawerEntry(activity, 3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The licences dialog holds a WebView inside its R.id.custom container.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset fails with an exception if the licences page is not packaged, so this
        // checks the file the WebView was told to load.
        activity.getAssets().open("open_source_licenses.html").close();
    }

    @Test
    public void backLeavesWithoutAnAd()
    {
        Archive activity = start(true);
        activity.onBackPressed();
        // Back must finish the activity without starting anything or showing any dialog.
        assertTrue(activity.isFinishing());
        assertEquals(0, started(activity).size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void importHintShowsOnceAndATapRemovesIt()
    {
        Archive activity = start(true);
        TapTargetView hint = hint(activity);
        // The hint points at Import; its description begins with the title and a newline, as
        // TapTargetView builds it.
        assertTrue(hint.getContentDescription().toString().startsWith("Import Picture\n"));
        // Showing the hint records pref_import as true in these preferences.
        assertTrue(activity.getSharedPreferences("com.valnonix.ocr", Activity.MODE_PRIVATE).getBoolean("pref_import", false));
        hint.performClick();
        assertNull(hint(activity));
        // The preferences last for the whole test, so a second start finds pref_import set and
        // shows no hint.
        assertNull(hint(start(true)));
    }
}
