/*
 * Hosts a tabbed ViewPager of user-app and system-app pages and fills the app_manage table that
 * those pages read. onActivityCreated starts a single background task that rebuilds the table from
 * the installed applications. When the task finishes, the loaded flag lets refreshPage ask the
 * current page to reload, and every later page selection does the same. onAttach supplies the
 * context the task uses, and onDestroy cancels the task.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.wq.myandroidtoolspro.R;

import java.io.File;
import java.util.List;

public class AppManageFragment extends BaseFragment {

    /**
     * Set in onAttach and read from the background thread.
     */
    private Context context;
    private ViewPager viewPager;
    /**
     * Gate for refreshPage: set only in onPostExecute and cleared when the task is cancelled.
     */
    private boolean loaded;
    /**
     * Non-null from the first start until onDestroy.
     */
    private AsyncTask<Void, Void, Void> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_component_parent, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The adapter uses the child fragment manager, so the pages belong to this fragment and
        // refreshPage finds them through that same manager.
        viewPager.setAdapter(new TabPagerAdapter(this));
        // Keeps up to two pages on each side alive, so the page found by tag in refreshPage
        // usually already exists.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection triggers a new query for that page, not just the first
                // selection.
                refreshPage(position);
            }
        });
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Does nothing until the first load has finished, so pages are never told to refresh against a
     * half-written app_manage table.
     */
    private void refreshPage(int position) {
        if (!loaded) {
            return;
        }
        // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        // When the page has not been created yet, findFragmentByTag returns null, which fails
        // instanceof and is skipped.
        if (fragment instanceof PageRefreshable) {
            ((PageRefreshable) fragment).refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(0, getString(R.string.title_apps));
        // Only null before the first run or after onDestroy, so the load runs at most once per
        // fragment instance even if the activity is created again.
        if (loadTask == null) {
            loadTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    PackageManager packageManager = context.getPackageManager();
                    List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);
                    SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
                    // The delete and all inserts share one transaction. A cancelled run ends it
                    // without marking success, so everything rolls back and the previous rows
                    // remain.
                    db.beginTransaction();
                    db.delete("app_manage", null, null);
                    for (ApplicationInfo applicationInfo : applicationInfoList) {
                        // cancel(true) in onDestroy only takes effect here, between apps.
                        if (isCancelled()) {
                            db.endTransaction();
                            return null;
                        }
                        File file = new File(applicationInfo.sourceDir);
                        // Apps whose source file is missing are left out of the table.
                        if (file.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("packageName", applicationInfo.packageName);
                            // The normalized label is the value the list pages sort on.
                            CharSequence applicationName = applicationInfo.loadLabel(packageManager);
                            // Falls back to the package name when no label is available.
                            contentValues.put("appName", applicationName == null ? applicationInfo.packageName : ManifestUtils.normalizeLabel(applicationName.toString()));
                            contentValues.put("sourcePath", applicationInfo.sourceDir);
                            // Milliseconds since the epoch, or 0 if the file cannot be read.
                            contentValues.put("time", file.lastModified());
                            // default (0) or explicitly enabled (1) counts as enabled
                            contentValues.put("enabled", packageManager.getApplicationEnabledSetting(applicationInfo.packageName) <= 1);
                            db.insert("app_manage", null, contentValues);
                        }
                    }
                    // Reached only after every app has been processed.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Must be set before refreshPage, which returns early while loaded is false.
                    loaded = true;
                    // Only the visible page is refreshed here; other pages refresh when they are
                    // selected.
                    refreshPage(viewPager.getCurrentItem());
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // A cancelled task runs onCancelled instead of onPostExecute, so a cancelled
                    // load never opens the gate.
                    loaded = false;
                }
            };
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the background task, which runs after this fragment may have lost its activity.
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            // Cleared so that a later onActivityCreated on this instance starts a new load.
            loadTask = null;
        }
    }

    /**
     * Static, so it holds nothing of the fragment beyond the child fragment manager and the
     * titles.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private String[] titles;

        TabPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
            // The titles are read once, when the adapter is built.
            titles = fragment.getResources().getStringArray(R.array.app_manage_title);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Page 0 gets newInstance(false) and page 1 gets newInstance(true). Any further title
            // in the array gets a placeholder page.
            switch (position) {
                case 0:
                    fragment = AppListFragment.newInstance(false);
                    break;
                case 1:
                    fragment = AppListFragment.newInstance(true);
                    break;
                default:
                    fragment = new PlaceholderFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The number of pages follows the titles array, so getItem must handle every index
            // below its length.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Pages that implement this are refreshed when they are selected and once the load has
     * finished.
     */
    public interface PageRefreshable {
        /**
         * Called on the main thread from refreshPage.
         */
        void refresh();
    }
}
