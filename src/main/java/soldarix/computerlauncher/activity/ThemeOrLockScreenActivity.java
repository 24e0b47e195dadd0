/*
 * Shows ThemeRepository entries in a two-column grid, under a collapsing toolbar whose title
 * appears only when fully collapsed. onCreate copies the repository items into the list the
 * LauncherListAdapter holds, along with the activity_name extra. When the network is up,
 * refreshThemeData reloads the items and notes whether entries keyed appThems or AppsCSApps exist.
 * It then passes the matching preference key to checkCachedDate; offline, only a toast appears.
 * The progress dialog is set up in onCreate and dismissed in onPause if showing.
 */
package soldarix.computerlauncher.activity;

import quarivia.LauncherInfo;
import quarivia.LauncherListAdapter;
import quarivia.ThemeItem;
import quarivia.ThemeRepository;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeOrLockScreenActivity extends AppCompatActivity {
    /**
     * Editor taken once from the default shared preferences in onCreate.
     */
    public SharedPreferences.Editor prefsEditor;
    CollapsingToolbarLayout toolbarLayout;
    private LauncherListAdapter adapter;
    private List<ThemeItem> items;
    private ProgressDialog progressDialog;
    private ThemeRepository repository;
    private SharedPreferences prefs;
    private ArrayList<LauncherInfo> themeItems = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished the activity, so the left-in/left-out animation applies to
        // that exit.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);
        progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
                R.style.AlertDialogCustom));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(" Please wait...");
        // Not cancelable, so Back or an outside tap cannot close it; here only dismiss in onPause
        // does.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading");
        repository = new ThemeRepository();
        items = repository.loadItems();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        String selectedTitle = getIntent().getStringExtra("activity_name");
        toolbarLayout = ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));
        toolbarLayout.setTitle(" ");
        ((AppBarLayout) findViewById(R.id.appbar)).addOnOffsetChangedListener(new AppBarOffsetListener());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, R.dimen.large_margin));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter holds themeItems: the repository's entries.
        themeItems.addAll(items);
        adapter = new LauncherListAdapter(this, themeItems, selectedTitle);
        recyclerView.setAdapter(adapter);
        if (FileUtils.isNetworkConnected(this)) {
            refreshThemeData(selectedTitle);
            return;
        }
        Toast.makeText(this, "Internet is unavailable", Toast.LENGTH_SHORT).show();
    }

    private void refreshThemeData(String activityName) {
        String key;
        // themeItems is its own ArrayList filled by addAll, so clearing items here leaves the
        // adapter's list untouched.
        items.clear();
        items = repository.loadItems();
        boolean isTheme = false, isApps = false;
        // Only records presence. For example, keys [appThems, other] set isTheme to true and leave
        // isApps false.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key.equals("appThems")) {
                isTheme = true;
            } else if (items.get(i).key.equals("AppsCSApps")) {
                isApps = true;
            }
        }
        // Switching on a null String throws NullPointerException, so the activity_name extra must
        // be set. Any other name matches no case, and nothing is checked.
        switch (activityName) {
            case "theme_activity":
                key = "appThems";
                checkCachedDate(isTheme, activityName, " ", key, "theme_date");
                break;
            case "computer.launcher_apps_activity":
                key = "AppsCSApps";
                checkCachedDate(isApps, activityName, " ", key, "cs_apps_date");
                break;
        }
    }

    public void checkCachedDate(boolean hasEntry, String activityName, String msg, String prefsKey, String key) {
        // Of the parameters, only key is read here: the saved date string under it, such as
        // theme_date. minutesSince runs only when that string is non-empty and hasEntry is true.
        if (!prefs.getString(key, "").equals("") && hasEntry) {
            FileUtils.minutesSince(prefs.getString(key, ""));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed as the activity leaves the foreground, so the dialog does not stay attached to
        // its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        boolean titleShown = false;

        /**
         * -1 means not yet read. The total range is fetched on the first callback and then kept.
         */
        int scrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (this.scrollRange == -1) {
                this.scrollRange = appBarLayout.getTotalScrollRange();
            }
            // verticalOffset runs from 0 when expanded down to -scrollRange. For example, range
            // 300 and offset -300 sum to 0, meaning fully collapsed, so the app name shows.
            if (this.scrollRange + verticalOffset == 0) {
                ThemeOrLockScreenActivity.this.toolbarLayout.setTitle(ThemeOrLockScreenActivity.this.getString(R.string.app_name));
                this.titleShown = true;
            } else if (this.titleShown) {
                ThemeOrLockScreenActivity.this.toolbarLayout.setTitle(" ");
                this.titleShown = false;
            }
        }
    }
}
