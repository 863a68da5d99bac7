/*
 * Shows the archive of recognised images, kept as .jpg files in the Archive subfolder of the
 * app-named folder on external storage, newest first. Each card has a Glide thumbnail, a time
 * built from the file name's digits, and the text of the same-named .txt file read on an
 * AsyncTask. Storage permission gates the list: requestMediaPermissions either confirms access or
 * starts the system request, and showArchive is called once access exists, from
 * onRequestPermissionsResult or the permission button. A navigation drawer dispatches actions by
 * item title, a picked gallery image is handed to ValnoNix, and tapping a card opens ValnoNixView
 * with the file's base name. An interstitial ad requested in onCreate is shown after back handling
 * if it has loaded.
 */
package com.valnonix.ocr;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valnonix.ocr.model.DrawerItem;
import com.valnonix.ui.util.TapTarget;
import com.valnonix.ui.util.TapTargetView;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Handles clicks for two views, the permission button and the import button, both registered in
 * setupArchiveList.
 */
public class Archive extends AppCompatActivity implements View.OnClickListener
{

    Toolbar toolbar;
    ActionBar actionBar;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    InterstitialAd interstitialAd;

    private DrawerLayout drawerLayout;
    private CharSequence title;
    RecyclerView drawerRecycler, archiveRecycler;
    MenuAdapter menuAdapter;
    ArchiveAdapter archiveAdapter;
    ArrayList<DrawerItem> menuItems;
    ActionBarDrawerToggle drawerToggle;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout permissionContainer;
    Button permissionButton;
    /**
     * The same list instance is handed to archiveAdapter, so refreshArchive refills it in place;
     * assigning a new list here would leave the adapter holding the old one.
     */
    ArrayList<File> archiveFiles;
    /**
     * Set only when the system will no longer show its permission dialog and access is still
     * refused; onClick then sends the user to the app settings instead of asking again.
     */
    boolean permissionDenied = false;
    FloatingActionButton importButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers Crashlytics with Fabric before any of the Answers events this class logs.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_archive);

        // setupToolbar must run before setupDrawer, because the drawer toggle is built on the
        // toolbar field and would get null otherwise.
        setupToolbar();

        setupDrawer();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        // One interstitial is requested here; onBackPressed shows it only if loading has finished
        // by then.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Holds the pref_import flag that limits the import hint to a single showing.
        preferences = getSharedPreferences("com.valnonix.ocr", MODE_PRIVATE);

        // The list views and adapter must exist before showArchive uses them. If permission is
        // still missing, the system dialog has just been started and its outcome arrives in
        // onRequestPermissionsResult.
        setupArchiveList();
        if (requestMediaPermissions())
        {
            showArchive(true);
        }

        // Logs a screen view named after this activity, with fixed type and id values.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(this.getLocalClassName()).putContentType("Screens").putContentId(String.valueOf(1)));

    }

    /**
     * With true, creates the folders, reloads the list and swaps the permission panel for the
     * list; with false, shows the permission panel and hides the list.
     */
    void showArchive(boolean show)
    {
        if (show)
        {
            // The folders are made first so that a fresh install lists an existing, empty Archive
            // folder.
            createFolders();
            refreshArchive();
            permissionContainer.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            // The flag is written right after the hint is shown, so the hint appears only on the
            // first showArchive(true) while the stored preferences last.
            if (!preferences.getBoolean("pref_import", false))
            {
                TapTargetView.showFor(this, TapTarget.forView(findViewById(R.id.action_import), "Import Picture", "Click here to Select Image file to recognise the text fom it.")
                        .transparentTarget(true));
                preferences.edit().putBoolean("pref_import", true).apply();
            }
        }
        else
        {
            permissionContainer.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void setupArchiveList()
    {

        importButton = (FloatingActionButton) findViewById(R.id.action_import);
        importButton.setOnClickListener(this);

        permissionContainer = (RelativeLayout) findViewById(R.id.perm_media_container);
        permissionButton = (Button) findViewById(R.id.action_perm_media);
        permissionButton.setOnClickListener(this);
        archiveRecycler = (RecyclerView) findViewById(R.id.archive_recycler);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.archive_refresh);

        archiveFiles = new ArrayList<>();
        archiveAdapter = new ArchiveAdapter(archiveFiles);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        archiveRecycler.setLayoutManager(layoutManager);
        archiveRecycler.setHasFixedSize(true);
        archiveRecycler.setAdapter(archiveAdapter);

        // A swipe reloads the folder, and refreshArchive turns the spinner off when done.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshArchive();
            }
        });
    }

    void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(R.string.archive_activity_title);
            // With the drawer toggle, the home button shows the drawer icon and its taps reach
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void setupDrawer()
    {
        title = getTitle();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle needs drawerLayout assigned above. It is then registered as a drawer listener
        // so its icon follows drawer slides.
        setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);

        menuItems = new ArrayList<>();

        // These titles are also the keys that handleMenuItem compares against, so renaming one
        // here means changing it there too.
        menuItems.add(new DrawerItem(R.drawable.ic_action_import_light, "Import"));
        menuItems.add(new DrawerItem(R.drawable.ic_action_rate_light, "Rate"));
        menuItems.add(new DrawerItem(R.drawable.ic_action_share_light, "Share"));
        menuItems.add(new DrawerItem(R.drawable.ic_action_license_light, "Licences"));

        drawerRecycler = (RecyclerView) findViewById(R.id.drawer_menu_recycler);
        drawerRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        drawerRecycler.setLayoutManager(layoutManager);
        menuAdapter = new MenuAdapter(menuItems);
        drawerRecycler.setAdapter(menuAdapter);

    }

    void setupDrawerToggle()
    {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // syncState sets the icon from the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Synced again after state restore, so a drawer that was open before recreation shows the
        // matching icon.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The toggle takes the home button to open or close the drawer; any other item goes to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Closes the drawer, then runs the action whose title matches the tapped item. A title
     * matching none of the four only closes the drawer.
     */
    private void handleMenuItem(int position)
    {
        drawerLayout.closeDrawers();
        if (menuItems.get(position).title.equals("Import"))
        {
            importImage();
        }
        else if (menuItems.get(position).title.equals("Licences"))
        {
            showLicences();
        }
        else if (menuItems.get(position).title.equals("Rate"))
        {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Rate").putContentType("Actions").putContentId(String.valueOf(1)));
            // The market scheme is opened by an installed store app. Without one, startActivity
            // throws ActivityNotFoundException and the web page for the same package id is opened
            // instead.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the history stack once it is left, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own new task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try
            {
                startActivity(goToMarket);

            }
            catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }
        }
        else if (menuItems.get(position).title.equals("Share"))
        {
            // Any failure, including no app able to take ACTION_SEND, is only printed.
            try
            {
                Answers.getInstance().logShare(new ShareEvent().putContentName("Share App").putContentType("Action").putContentId(String.valueOf(1)));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the app name, a recommendation line and the store link for
                // this package.
                String shareBody = getString(R.string.app_name) + "\nLet me recommend you this application\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + this.getPackageName());
                startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats milliseconds since the epoch with the pattern below, in the default locale and time
     * zone: a month abbreviation, two-digit day, four-digit year and 24-hour time. A new formatter
     * is made on every call.
     */
    static public String formatTimestamp(long timestamp)
    {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return simpleDateFormat.format(calendar.getTime());

    }

    /**
     * Untyped AsyncTask: execute must be given a String array whose first entry is a base file
     * name, and doInBackground returns that file's text as the result object.
     */
    class ReadTextTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            return readTextFile((String[]) params);
        }

        protected String readTextFile(String... filename)
        {
            File file;
            StringBuilder text = new StringBuilder();

            try
            {
                BufferedReader br;
                // For the name n, the file read is n.txt inside the Archive folder under the
                // app-named folder on external storage, which is the same folder refreshArchive
                // lists.
                file = new File(new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name), "Archive" + File.separator), filename[0] + ".txt");
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null)
                {
                    // Each line is followed by '\n', so a non-empty result always ends with a
                    // newline, and CR LF line endings become LF.
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return text.toString();
        }
    }

    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder>
    {

        /**
         * This is the same list instance as menuItems, so positions here are the indexes that
         * handleMenuItem looks up.
         */
        ArrayList<DrawerItem> items;

        MenuAdapter(ArrayList<DrawerItem> items)
        {
            this.items = items;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createMenuViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int i)
        {

            bindMenuItem(holder, i);
        }

        /**
         * The position captured at bind time is what a click passes to handleMenuItem. The drawer
         * list does not change after setupDrawer, so that position keeps pointing at the same
         * item.
         */
        public void bindMenuItem(MenuViewHolder holder, final int position)
        {
            DrawerItem item = items.get(position);
            holder.title.setText(item.title);
            holder.icon.setImageResource(item.icon);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    handleMenuItem(position);
                }
            });
        }

        public MenuViewHolder createMenuViewHolder(ViewGroup viewGroup, int viewType)
        {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_menu_item, viewGroup, false);
            return new MenuViewHolder(v);
        }


        class MenuViewHolder extends RecyclerView.ViewHolder
        {

            ImageView icon;

            TextView title;

            public MenuViewHolder(View itemView)
            {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.drawerMenuItemIcon);
                title = (TextView) itemView.findViewById(R.id.drawerMenuItemTitle);

            }
        }
    }

    class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ArchiveViewHolder>
    {

        ArrayList<File> files;

        ArchiveAdapter(ArrayList<File> files)
        {
            this.files = files;
        }

        @Override
        public int getItemCount()
        {
            return files.size();
        }

        @Override
        public ArchiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return createArchiveViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(ArchiveViewHolder holder, int i)
        {

            bindArchiveItem(holder, i);
        }

        /**
         * Each bind loads the thumbnail, shows the time and starts a fresh ReadTextTask, whose
         * onPostExecute writes the text into this holder on the main thread.
         */
        public void bindArchiveItem(final ArchiveViewHolder holder, final int position)
        {

            // replace strips every ".jpg" in the name, not only the suffix. The result is the key
            // for the matching .txt file and for the ValnoNixMedia extra.
            final String name = files.get(position).getName().replace(".jpg", "");

            Glide.with(Archive.this).load(files.get(position)).into(holder.thumbnail);
            // Every run of non-digits is dropped and the remaining digits are joined, so
            // "a12b34.jpg" gives "1234", which is then read as epoch milliseconds. The name must
            // contain digits, because an empty string makes Long.parseLong throw
            // NumberFormatException.
            String timestamp = files.get(position).getName().replaceAll("\\D+", "");
            holder.timestampText.setText(formatTimestamp(Long.parseLong(timestamp)));
            ReadTextTask readTextTask = new ReadTextTask()
            {
                @Override
                protected void onPostExecute(Object object)
                {
                    showText((String) object);
                }

                protected void showText(String result)
                {

                    super.onPostExecute(result);
                    holder.contentText.setText(result);
                }
            };
            // The name is wrapped in a String array to match the cast in doInBackground.
            readTextTask.execute(new String[]{name});
            // The card, its text and its timestamp each get a listener that opens the same entry.
            holder.card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openMedia(name);
                }
            });

            holder.contentText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openMedia(name);
                }
            });

            holder.timestampText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openMedia(name);
                }
            });
        }

        void openMedia(String name)
        {
            Intent intent = new Intent(Archive.this, ValnoNixView.class);
            // ValnoNixView receives the base name without the .jpg extension.
            intent.putExtra("ValnoNixMedia", name);
            startActivity(intent);
        }

        public ArchiveViewHolder createArchiveViewHolder(ViewGroup viewGroup, int viewType)
        {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.archive_item, viewGroup, false);
            return new ArchiveViewHolder(v);
        }

        /**
         * Caches the four child views, looked up once for each inflated archive_item.
         */
        class ArchiveViewHolder extends RecyclerView.ViewHolder
        {

            CardView card;

            ImageView thumbnail;

            TextView contentText, timestampText;

            ArchiveViewHolder(View itemView)
            {
                super(itemView);
                card = (CardView) itemView.findViewById(R.id.archive_item);
                thumbnail = (ImageView) itemView.findViewById(R.id.archive_item_image);

                contentText = (TextView) itemView.findViewById(R.id.archive_item_text);
                timestampText = (TextView) itemView.findViewById(R.id.archive_item_timestamp);

            }
        }
    }

    /**
     * Inflates a WebView from dialog_licenses with no parent, loads the bundled licence page from
     * the app assets and shows it in an alert dialog with no buttons.
     */
    private void showLicences()
    {
        WebView webView = (WebView) LayoutInflater.from(this).inflate(R.layout.dialog_licenses, null);
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle("Open Source Licences").setView(webView).show();
    }

    /**
     * Logs an Import action, then opens the gallery picker only when storage access is held.
     * Otherwise the permission request has just been started, and a toast asks the user to allow
     * it.
     */
    public void importImage()
    {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Import").putContentType("Actions").putContentId(String.valueOf(1)));
        if (requestMediaPermissions())
        {
            // Request code 21 is what onActivityResult matches to recognise this pick.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 21);
        }
        else
        {
            Toast.makeText(this, "Enable Media Permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true on versions before Android M, where storage access is granted at install, or
     * when both permissions are held. A false result means the system request has just been
     * started with code 1, not that access was refused.
     */
    public boolean requestMediaPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's system details screen, the only way left to grant access once the system
     * stops showing its dialog.
     */
    public void openAppSettings()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a non-null Uri opens ValnoNix. A cancelled pick or missing
        // data is ignored.
        if (requestCode == 21 && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                Uri imageUri = data.getData();
                Intent intent = new Intent(this, ValnoNix.class);
                if (null != imageUri)
                {
                    // The Uri is passed as a string under extra_uri.
                    intent.putExtra("extra_uri", imageUri.toString());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is examined. Both were requested as one pair.
        // An interrupted request delivers none, and leaves the permission button to ask again.
        if (permissions.length == 0)
        {
            return;
        }
        String permission = permissions[0];
        // shouldShowRequestPermissionRationale is false both when access is granted and when the
        // user chose not to be asked again, and the granted check separates the two. When it is
        // true, after a plain refusal, nothing changes and the button asks again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
        {
            if (ActivityCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_GRANTED)
            {
                showArchive(true);
            }
            else
            {
                permissionDenied = true;
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Closes the progress dialog, if one is showing, whenever the activity leaves the
        // foreground.
        dismissProgress();
    }

    public void dismissProgress()
    {
        try
        {
            // Skipped when no dialog exists or it is no longer showing; any exception from dismiss
            // is printed.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists the Archive folder again into archiveFiles, newest first, and redraws the list.
     */
    public void refreshArchive()
    {
        File fileArray[] = (new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name), "Archive")).listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                // The check is case-sensitive, so only names ending in lowercase .jpg are listed.
                return filename.endsWith(".jpg");
            }
        });
        // A missing or unreadable folder lists as empty.
        if (fileArray == null)
        {
            fileArray = new File[0];
        }
        // Sorted by last-modified time, newest first: files modified at 300, 100 and 200 ms come
        // out in the order 300, 200, 100.
        Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        // The shared list is cleared and refilled, then the adapter is told that everything
        // changed.
        archiveFiles.clear();
        for (File file : fileArray)
        {
            archiveFiles.add(file);
        }
        archiveAdapter.notifyDataSetChanged();
        // Also stops the swipe spinner, which has no effect when no swipe started it.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Makes the app-named folder and its Archive subfolder if they are absent. The mkdirs results
     * are not checked, and refreshArchive treats a folder that still does not exist as empty.
     */
    private void createFolders()
    {
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + getResources().getString(R.string.app_name));
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + getResources().getString(R.string.app_name), "Archive");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Default back handling runs first, and the interstitial is shown after it only if it has
        // finished loading.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_perm_media:
                // The permission button shows the archive if access is granted, opens settings
                // after a denial, and otherwise asks again: requestMediaPermissions has asked.
                if(requestMediaPermissions()) {
                    showArchive(true);
                } else if (permissionDenied) {
                    openAppSettings();
                }
                break;
            // Takes the same path as the drawer's Import item.
            case R.id.action_import:
                importImage();
        }
    }
}
