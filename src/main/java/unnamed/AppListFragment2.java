/*
 * Shows a searchable list of installed apps, chosen by the isSystem flag and a component type, and
 * opens a per-app detail screen when a row is tapped. onActivityCreated reads the arguments and
 * starts LoadAppsTask, whose result reaches the rows through AppAdapter.setApps, while AppFilter
 * narrows those rows by name from a snapshot of the full list. Coming back with a tapped item
 * reruns loadItemInfo, which recomputes that item's counts in the background and redraws only its
 * row. For type 0 a sort dialog saves a preference and sends a local broadcast that makes
 * SortChangeReceiver reload the list. For type 1 the static completedFlags, shared by every
 * instance, makes the apps table clear once per round and a finish broadcast go out after both the
 * system and the user lists have loaded.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.wq.myandroidtoolspro.R;
import cn.wq.myandroidtoolspro.recyclerview.base.SearchRecyclerListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppListFragment2 extends SearchRecyclerListFragment {
    // bit 1: system apps loaded, bit 2: user apps loaded, bit 4: apps table cleared for this round
    private static int completedFlags = 0;
    private AppAdapter adapter;
    private Context context;
    private LoadAppsTask loadTask;
    private SortChangeReceiver sortReceiver;
    /**
     * Stays -1 until a row is tapped; onActivityCreated refreshes a row's counts only when this is
     * 0 or more.
     */
    private int selectedPosition = -1;
    private ItemInfo selectedItem;
    private boolean isSystem;
    private int componentType;
    /**
     * loadItemInfo cancels the task held here before it starts a new one, and onDestroyView
     * cancels it as well.
     */
    private AsyncTask<Integer, Void, Integer> countTask;
    /**
     * Captured in onCreateOptionsMenu so that onPrepareOptionsMenu can expand the search view
     * again and restore the text.
     */
    private CharSequence searchQuery;

    /**
     * The keys "isSystem" and "type" must match the reads in onActivityCreated, which happen only
     * while the adapter is still null.
     */
    public static AppListFragment2 newInstance(boolean isSystem, int componentType) {
        AppListFragment2 fragment = new AppListFragment2();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSystem", isSystem);
        bundle.putInt("type", componentType);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A running load is cancelled first so that only the newest result reaches the adapter, and
     * onPostExecute also checks isCancelled. From Honeycomb on, the task runs on the shared thread
     * pool instead of waiting behind other tasks queued on the default serial executor.
     */
    private void loadApps() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadAppsTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    public void onItemClick(int position, View view) {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.clearFocus();
        }

        // The position comes from the holder's layout position, so it indexes the currently
        // filtered list, not the full one.
        ItemInfo item = (ItemInfo) adapter.getItem(position);

        // getPackageInfo throws NameNotFoundException when the package is gone. In that case a
        // toast is shown and no detail screen opens for the stale row.
        try {
            context.getPackageManager().getPackageInfo(item.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            Toast.makeText(getActivity(), R.string.app_has_been_uninstalled, Toast.LENGTH_SHORT).show();

            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageName", item.packageName);
        bundle.putString("title", item.appName);

        // This is remembered so that returning from the detail screen refreshes this row's counts.
        // The item is kept too, as a search may have moved it to another row by then.
        selectedPosition = position;
        selectedItem = item;

        BaseListFragment fragment;

        // The component type picks the detail screen: 0 package components, 1 receivers,
        // 2 activities, any other value the component list.
        switch (componentType) {
            case 0:
                fragment = PackageComponentFragment.newInstance(bundle);
                break;
            case 1:
                fragment = ReceiverListFragment.newInstance(bundle);
                break;
            case 2:
                fragment = ActivityListFragment.newInstance(bundle);
                break;
            default:
                fragment = ComponentListFragment.newInstance(bundle);
                break;
        }

        // The detail fragment replaces this one in R.id.content and goes on the back stack. Back
        // therefore recreates this view, and onActivityCreated then runs with the adapter kept.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On the first call isSystem and componentType still hold their defaults, because they are
        // read from the arguments only below.
        ManifestUtils.log(getClass().getSimpleName() + " >> " + isSystem + " , " + componentType + " , " + (adapter == null));

        // The adapter is null only the first time. A fragment instance returning from the back
        // stack keeps its adapter and fields and reuses them.
        if (adapter == null) {
            Bundle bundle = getArguments();
            isSystem = bundle.getBoolean("isSystem");
            componentType = bundle.getInt("type");

            adapter = new AppAdapter(context);
            setAdapter(adapter);

            loadApps();
        } else {
            // An empty adapter, for example after onDestroyView cancelled a load, starts a fresh
            // load. Otherwise only the tapped item is refreshed; indexOf gives -1 if a filter has
            // removed it, and loadItemInfo ignores that.
            if (adapter.getItemCount() == 0) {
                loadApps();
            } else if (selectedPosition >= 0) {
                adapter.loadItemInfo(adapter.apps.indexOf(selectedItem), componentType);
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // onActivityCreated uses this context to build the adapter, so it must be set first; the
        // package manager and the broadcast manager use it too.
        this.context = activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sorting applies only to type 0, the services. The same check guards registering and
        // unregistering the sort receiver.
        if (componentType == 0) {
            MenuItem sortItem = menu.add(0, R.id.menu_sort_id, 0, R.string.sort_by);
            sortItem.setIcon(R.drawable.ic_sort_white);
            MenuItemCompat.setShowAsAction(sortItem,
                    MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
            searchQuery = searchView.getQuery();
        }

        super.onCreateOptionsMenu(menu, inflater);

        // The item is looked up only after the superclass call has run.
        MenuItem searchAll = menu.findItem(R.id.search_component_in_all_apps);
        searchAll.setVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both tasks are cancelled so that their callbacks do not update a list whose view is
        // gone. loadTask is also cleared, so the next loadApps starts with no task to cancel.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (countTask != null) {
            countTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort dialog is a child fragment, and its choice comes back as a broadcast rather
        // than a direct call. Search-all opens SearchAllComponentFragment for the same component
        // type on the back stack. Every case still returns the superclass result.
        switch (item.getItemId()) {
            case R.id.menu_sort_id:
                SortDialogFragment sortDialog = new SortDialogFragment();
                sortDialog.show(getChildFragmentManager(), "sort");
                break;

            case R.id.search_component_in_all_apps:
                SearchAllComponentFragment fragment = SearchAllComponentFragment.newInstance(componentType);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.addToBackStack(null);
                transaction.commit();

                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Passing false to setQuery puts the text back without submitting it.
        if (!TextUtils.isEmpty(searchQuery)) {
            expandSearchView();
            searchView.setQuery(searchQuery, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same receiver instance is reused each time the fragment resumes.
        if (componentType == 0) {
            if (sortReceiver == null) {
                sortReceiver = new SortChangeReceiver();
            }

            LocalBroadcastManager.getInstance(context).registerReceiver(sortReceiver,
                    new IntentFilter("cn.wq.myandroidtoolspro.action_sort_change"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (componentType == 0) {
            // The receiver is unregistered in onStop, under the same type 0 check as its
            // registration in onResume.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(sortReceiver);
        }
    }

    /**
     * apps is the visible list and allApps the unfiltered snapshot, which stays null until the
     * first filter. publishResults swaps in a new list object instead of editing apps, so code
     * that holds a row index must look its item up again.
     */
    private class AppAdapter extends RecyclerView.Adapter implements Filterable {
        private Context context;
        private List<ItemInfo> apps;
        private List<ItemInfo> allApps;
        private Picasso iconLoader;
        /**
         * Guards the copies between apps and allApps, because performFiltering runs on the
         * Filter's worker thread while setApps runs on the main thread.
         */
        private final Object filterLock = new Object();
        private AppFilter appFilter;

        public AppAdapter(Context context) {
            this.context = context;
            this.apps = new ArrayList<>();
            // bindItemView asks this loader for package names prefixed with "icon:".
            this.iconLoader = ManifestUtils.getImageLoader(context);
        }

        /**
         * Callers cast the result to ItemInfo. A position outside 0 to size-1 throws
         * IndexOutOfBoundsException.
         */
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        public AppViewHolder createItemView(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_list_for_component, parent, false));
        }

        /**
         * A position outside the current list is ignored, which covers the -1 that indexOf gives
         * for a filtered-out item. The counts are written into the ItemInfo object itself, so the
         * same object held in allApps shows them after the filter changes.
         */
        public void loadItemInfo(int position, final int componentType) {
            if (position < 0 || (apps != null && position > apps.size() - 1)) {
                return;
            }

            if (countTask != null) {
                countTask.cancel(true);
            }

            // The list is read and written on the main thread only, where setApps and the
            // filter's results change it.
            final ItemInfo item = (ItemInfo) getItem(position);
            // The position passes through the task unchanged; onPostExecute looks the row up again
            // with indexOf instead of using it.
            countTask = new AsyncTask<Integer, Void, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    int position = params[0];

                    // For types other than 0 runningCount is not touched and keeps its earlier
                    // value.
                    item.disabledCount = ManifestUtils.getDisabledCount(componentType, item.packageName, context);

                    if (componentType == 0) {
                        // The running count is computed only for type 0, the services.
                        item.runningCount = ManifestUtils.getRunningCount(item.packageName, ManifestUtils.getRunningServices(context));
                    }

                    return position;
                }

                @Override
                protected void onPostExecute(Integer adapterPosition) {
                    super.onPostExecute(adapterPosition);

                    // The updated item is written back to its row, looked up again as a search may
                    // have moved it, and only that row is redrawn.
                    int row = apps.indexOf(item);
                    if (row >= 0) {
                        apps.set(row, item);
                        notifyItemChanged(row);
                    }
                }
            };
            countTask.execute(position);
        }

        public void setApps(List<ItemInfo> apps) {
            // The incoming items are copied into the adapter's current list. A null argument
            // leaves the list empty. Both lists change under the filter's lock.
            synchronized (filterLock) {
                this.apps.clear();

                if (apps != null) {
                    this.apps.addAll(apps);
                }

                // Renewing the snapshot makes the next filter copy the newly loaded list instead
                // of the old one.
                if (allApps != null) {
                    allApps = new ArrayList<ItemInfo>(this.apps);
                }
            }

            // Every row is redrawn because the whole list has been replaced.
            notifyDataSetChanged();
        }

        /**
         * A disabled count of zero hides its view with INVISIBLE, which keeps its space in the
         * layout, while a running count of zero uses GONE, which removes it. For example,
         * disabledCount 0 and runningCount 3 shows the total, a blank slot and "3".
         */
        public void bindItemView(AppViewHolder holder, int position) {
            ItemInfo item = apps.get(position);
            // The default app icon is shown while the icon loads and also when loading fails.
            iconLoader.load("icon:" + item.packageName)
                    .placeholder(android.R.drawable.sym_def_app_icon)
                    .error(android.R.drawable.sym_def_app_icon)
                    .into(holder.iconView);

            holder.nameView.setText(item.appName);
            // The count is turned into a string first because setText with an int would read it as
            // a resource id.
            holder.totalNumView.setText("" + item.componentCount);

            if (item.disabledCount == 0) {
                holder.disabledNumView.setVisibility(View.INVISIBLE);
            } else {
                holder.disabledNumView.setVisibility(View.VISIBLE);
                holder.disabledNumView.setText("" + item.disabledCount);
            }

            if (item.runningCount == 0) {
                holder.runningNumView.setVisibility(View.GONE);
            } else {
                holder.runningNumView.setVisibility(View.VISIBLE);
                holder.runningNumView.setText("" + item.runningCount);
            }
        }

        @Override
        public Filter getFilter() {
            // One filter instance is created on first use and reused for every later query.
            if (appFilter == null) {
                appFilter = new AppFilter();
            }
            return appFilter;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((AppViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        private class AppFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // The full list is snapshotted on the first filter and renewed by setApps. Later
                // queries then search every app, not the result of the previous query.
                if (allApps == null) {
                    synchronized (filterLock) {
                        allApps = new ArrayList<ItemInfo>(apps);
                    }
                }

                // An empty query returns a copy of the whole snapshot, so clearing the search
                // brings back every row.
                if (TextUtils.isEmpty(prefix)) {
                    ArrayList<ItemInfo> list;
                    synchronized (filterLock) {
                        list = new ArrayList<ItemInfo>(allApps);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<ItemInfo> list;
                    synchronized (filterLock) {
                        list = new ArrayList<ItemInfo>(allApps);
                    }
                    ArrayList<ItemInfo> newValues = new ArrayList<ItemInfo>();

                    // The query is lowercased once, and each name is lowercased inside the loop,
                    // both with the default locale.
                    String prefixString = prefix.toString().toLowerCase();

                    for (ItemInfo value : list) {
                        String cmpName = value.appName.toLowerCase(Locale.getDefault());
                        if (cmpName.contains(prefixString)) {
                            newValues.add(value);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread. After it, apps is the filter's own list, and
                // setApps later clears and refills that list.
                apps = (List<ItemInfo>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * getLayoutPosition is read when the click happens, so the index matches the row as it is
     * currently laid out.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView totalNumView;
        TextView disabledNumView;
        TextView runningNumView;

        public AppViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.totalNumView = (TextView) view.findViewById(R.id.total_num);
            this.disabledNumView = (TextView) view.findViewById(R.id.disabled_num);
            this.runningNumView = (TextView) view.findViewById(R.id.running_num);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(getLayoutPosition(), v);
                }
            });
        }
    }

    /**
     * The class is static so the system can recreate it through its no-argument constructor. The
     * checked entry is the stored "sort_service" index, 0 when none is saved.
     */
    public static class SortDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            return builder.setTitle(R.string.sort_by)
                    .setSingleChoiceItems(R.array.sort_service, prefs.getInt("sort_service", 0), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen index is saved before the broadcast, so the reload that
                            // the broadcast triggers reads the new order.
                            ManifestUtils.applyEditor(prefs.edit().putInt("sort_service", which));

                            LocalBroadcastManager.getInstance(getActivity())
                                    .sendBroadcast(new Intent("cn.wq.myandroidtoolspro.action_sort_change"));

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Any other action is ignored. A matching broadcast reloads the whole list through loadApps,
     * which cancels a load already running.
     */
    private class SortChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.wq.myandroidtoolspro.action_sort_change".equals(action)) {
                loadApps();
            }
        }
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, List<ItemInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The list is hidden while loading, and onPostExecute shows it again.
            setListShown(false, true);
        }

        @Override
        protected List<ItemInfo> doInBackground(Void... params) {
            if (componentType == 1) {
                // Locking on the class object matters because completedFlags is static and both
                // lists' tasks can reach this block at the same time.
                synchronized (AppListFragment2.class) {
                    // Only the first type 1 load after a reset clears the apps table. The
                    // other list's load, even one running at the same time, sees a nonzero flag
                    // and keeps the rows already written.
                    if (completedFlags == 0) {
                        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                        db.delete("apps", null, null);
                        completedFlags = 4;
                    }
                }
            }

            // The app list is built here on the background thread; only onPostExecute touches the
            // adapter.
            return ManifestUtils.loadAppList(context, isSystem, componentType);
        }

        @Override
        protected void onPostExecute(List<ItemInfo> result) {
            super.onPostExecute(result);

            // The result of a cancelled load is dropped, so an older load cannot overwrite a newer
            // one.
            if (!isCancelled()) {
                adapter.setApps(result);
                scrollToPosition(0);

                if (isResumed()) {
                    setListShown(true, true);
                } else {
                    setListShown(true, false);
                }

                // Example round: the first load clears the table and sets 4. The system list then
                // finishes, giving 4|1 = 5, and the user list gives 5|2 = 7. Because 7 & 3 == 3,
                // the flags reset to 0 and the finish broadcast goes out. The reverse order gives
                // 6, then 7, with the same result.
                if (componentType == 1) {
                    completedFlags |= isSystem ? 1 : 2;
                    if ((completedFlags & 3) == 3) {
                        completedFlags = 0;

                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(new Intent("cn.wq.myandroidtoolspro.action_receiver_finish"));
                    }
                }
            }
        }
    }
}
