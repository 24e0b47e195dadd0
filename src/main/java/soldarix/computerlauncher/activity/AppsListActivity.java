/*
 * Lets the user pick one installed launcher app from a searchable list and returns it as the
 * activity result. It first loads every activity that answers the main/launcher intent into
 * allApps. Then it shows filteredApps, which the adapter holds by reference and which search text
 * narrows by label prefix. A tap returns the pick in one of two result shapes, chosen by whether
 * the caller passed a position.
 */
package soldarix.computerlauncher.activity;

import quarivia.AppEntry;
import quarivia.AppsListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import soldarix.computerlauncher.R;

import java.util.ArrayList;
import java.util.List;

public class AppsListActivity extends Activity {
    /**
     * These four fields are copied from the starting intent's extras in onCreate and are echoed
     * back in the result.
     */
    String name;
    String section;
    int position;
    boolean isTaskBar;
    private ListView appsListView;
    AppsListAdapter appsAdapter;
    private List<AppEntry> allApps;
    /**
     * The adapter keeps this same list instance, so it is only ever cleared and refilled and never
     * reassigned.
     */
    private ArrayList<AppEntry> filteredApps = new ArrayList<>();

    /**
     * Adds one AppEntry per launcher activity, so a package with two launcher activities appears
     * twice. If an exception occurs, the list keeps whatever was added before it.
     */
    private void loadInstalledApps() {
        try {
            PackageManager pm = getPackageManager();
            if (allApps != null) {
                allApps.clear();
            } else {
                allApps = new ArrayList<>();
            }
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo ri : pm.queryIntentActivities(i, 0)) {
                AppEntry app = new AppEntry();
                app.label = ri.loadLabel(pm).toString();
                app.packageName = ri.activityInfo.packageName;
                app.activityInfo = ri.activityInfo;
                allApps.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the apps whose label starts with the query, whatever the case of either.
     */
    private void filterApps(String query) {
        // Matches are collected into a temporary list and then copied into filteredApps, so the
        // adapter's reference stays valid. For example, the query "CA" keeps "Calendar" and
        // "Camera" but not "Pocket Cam".
        ArrayList<AppEntry> iApps = new ArrayList<>();
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).label.toLowerCase().startsWith(query.toLowerCase()))
                iApps.add(allApps.get(i));
        }
        filteredApps.clear();
        filteredApps.addAll(iApps);
        appsAdapter.notifyDataSetChanged();
    }

    private void setupViews() {
        ((EditText) findViewById(R.id.search_field)).addTextChangedListener(new SearchTextWatcher());
        appsListView = (ListView) findViewById(R.id.apps_list);
        filteredApps.clear();
        // This reads allApps, so loadInstalledApps must run before this method.
        filteredApps.addAll(allApps);
        appsAdapter = new AppsListAdapter(this, filteredApps);
        appsListView.setAdapter(appsAdapter);
    }

    private void setupListeners() {
        appsListView.setOnItemClickListener(new AppPickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist_activity);
        name = getIntent().getStringExtra("name");
        section = getIntent().getStringExtra("section");
        // When the extras are missing, isTaskBar defaults to true and position defaults to -1, and
        // -1 selects the second result shape on pick.
        isTaskBar = getIntent().getBooleanExtra("isTaskBar", true);
        position = getIntent().getIntExtra("position", -1);
        loadInstalledApps();
        setupViews();
        setupListeners();
    }

    class AppPickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent resultIntent = new Intent();
            // The row index points into filteredApps, since that is the adapter's list. With a
            // position, the result carries the app's label and the section; without one, it echoes
            // the caller's name and isTaskBar instead.
            if (position != -1) {
                resultIntent.putExtra("position", position);
                resultIntent.putExtra("name", filteredApps.get(i).label);
                resultIntent.putExtra("section", section);
                resultIntent.putExtra("pkg", filteredApps.get(i).packageName);
                resultIntent.putExtra("activity_info", filteredApps.get(i).activityInfo.name);
            } else {
                resultIntent.putExtra("name", name);
                resultIntent.putExtra("pkg", filteredApps.get(i).packageName);
                resultIntent.putExtra("activity_info", filteredApps.get(i).activityInfo.name);
                resultIntent.putExtra("isTaskBar", isTaskBar);
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text restores the full list directly, which gives the same result as filtering
            // by an empty prefix without looping.
            if (editable.toString().equals("")) {
                filteredApps.clear();
                filteredApps.addAll(allApps);
                appsAdapter.notifyDataSetChanged();
                return;
            }
            filterApps(editable.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
