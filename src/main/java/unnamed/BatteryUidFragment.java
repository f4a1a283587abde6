/*
 * Runs a root shell command that dumps battery statistics in checkin form, pulls uid and
 * package-name pairs out of the matching lines, and lists them in a RecyclerView with app icons. A
 * background task started once the activity exists fills the adapter, and the task is cancelled
 * when the fragment is destroyed. The adapter keeps the shown list apart from a full-list snapshot
 * that its filter searches by package name or uid text. A row whose uid equals the row above hides
 * its uid label, so neighbouring entries read as one group.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.wq.myandroidtoolspro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BatteryUidFragment extends AppBaseFragment {
    private PackageManager packageManager;
    private UidAdapter adapter;
    private LoadUidsTask loadTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Once cancelled, the task runs onCancelled instead of onPostExecute, so no adapter or
            // list update happens after destruction; true allows the worker thread to be
            // interrupted.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        packageManager = getActivity().getPackageManager();
        adapter = new UidAdapter(getActivity());
        setAdapter(adapter);
        // The adapter must exist before the task starts, because the result handler writes into
        // it.
        loadTask = new LoadUidsTask();
        loadTask.execute();
        setTitle(0, getString(R.string.uid));
    }
    /**
     * matches() needs the whole line to fit: for example "9,0,i,uid,10023,com.example.app" gives
     * group 1 = 10023 and group 2 = com.example.app, while a package part with characters other
     * than word characters and dots makes the line skip.
     */
    private Pattern uidPattern = Pattern.compile("[\\d,]+,i,uid,(\\d+),([\\w\\.]+)");
    class LoadUidsTask extends AsyncTask<Void, Void, List<UidEntry>> {
        protected List<UidEntry> loadUids(Void... params) {
            // KitKat and later use the batterystats service and older releases use batteryinfo;
            // the trailing newline ends the command for the shell.
            final String cmd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "dumpsys batterystats --checkin\n" :
                    "dumpsys batteryinfo --checkin\n";
            List<String>result = ManifestUtils.runRootCommand(cmd);
            // A null result marks a failed root command, and it reaches onUidsLoaded as null so
            // the failure toast appears there.
            if(result==null)return null;
            ArrayList<UidEntry>uids=new ArrayList<UidEntry>();
            for (String line : result) {

                Matcher m = uidPattern.matcher(line);
                if (m.matches()) {
                    UidEntry entry = new UidEntry();
                    entry.packageName=m.group(2);
                    // The digits come from the regex, but a uid beyond the int range would make
                    // valueOf throw.
                    entry.uid = Integer.valueOf(m.group(1));
                    uids.add(entry);
                }
            }
            // Entries keep the order of the dump output; the uid grouping in bindHolder only works
            // where equal uids sit next to each other.
            return uids;
        }
        protected void onUidsLoaded(List<UidEntry> uids) {
            super.onPostExecute(uids);
            // A null result with a detached fragment falls through to the else branch, where
            // setItems treats null as an empty list. Without root the empty list is shown too.
            if (uids == null&&getActivity()!=null) {
                Toast.makeText(getActivity(), R.string.failed_to_gain_root, Toast.LENGTH_SHORT).show();
                // The list is animated into view only while the fragment is resumed.
                setListShown(true, isResumed());
            } else {
                adapter.setItems(uids);
                setListShown(true, isResumed());
            }
        }

        @Override
        protected List<UidEntry> doInBackground(Void[] voids) {
            return loadUids(voids);
        }
        @Override
        protected void onPostExecute(List<UidEntry> uidEntries) {
            onUidsLoaded(uidEntries);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list, without skipping the animation, until the result arrives.
            setListShown(false, true);
        }

    }

    /**
     * One parsed line; a uid can appear in several entries with different packages.
     */
    private class UidEntry {
        String packageName;
        int uid;
    }
    private class UidViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView uidView;
        public UidViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            uidView = (TextView) itemView.findViewById(R.id.uid);
        }
    }


    private class UidAdapter extends RecyclerView.Adapter implements Filterable{
        /**
         * Guards the copies of allItems, which are made on the filter's worker thread.
         */
        private final Object lock = new Object();
        /**
         * items is what the RecyclerView shows and is swapped for each filter result; allItems is
         * the full list, copied from items on the first filter run.
         */
        private List<UidEntry> items, allItems;
        private Context context;
        private UidFilter filter;
        private Picasso imageLoader;
        public Object getItem(int position) {
            return items.get(position);
        }

        public UidAdapter(Context context) {
            this.context = context;
            items = new ArrayList<UidEntry>();
            imageLoader = ManifestUtils.getImageLoader(context);
        }

        public UidViewHolder createHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_uid_list, parent, false);
            return new UidViewHolder(convertView);
        }

        /**
         * Copies into the existing list, so the caller's list is not held; null leaves the list
         * empty.
         */
        public void setItems(List<UidEntry> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void bindHolder(UidViewHolder holder, int i) {
            final UidEntry info = (UidEntry) getItem(i);
            // The first row has no row above it, so its uid is always shown.
            if(i==0)
            {
                holder.uidView.setText(""+info.uid);
                holder.uidView.setVisibility(View.VISIBLE);
            }
            else {
                // only show the uid on the first row of each group of equal uids
                if(((UidEntry)getItem(i-1)).uid==info.uid)
                {
                    holder.uidView.setVisibility(View.GONE);
                }
                else {
                    holder.uidView.setVisibility(View.VISIBLE);
                    holder.uidView.setText(""+info.uid);
                }

            }
            // The default app icon covers both the loading time and a failed load.
            imageLoader.load("icon:" + info.packageName).placeholder(android.R.drawable.sym_def_app_icon).error(android.R.drawable.sym_def_app_icon).
                    into(holder.iconView);
            holder.nameView.setText(info.packageName);
        }

        private class UidFilter extends Filter {
            private UidFilter() {
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // Taken only on the first run, so later runs still search the full list after
                // items has been replaced by a narrower result.
                if (allItems == null) {
                    synchronized (lock) {
                        allItems = new ArrayList<UidEntry>(items);
                    }
                }
                // An empty or null constraint gives back a copy of the full list.
                if (TextUtils.isEmpty(prefix)) {
                    List<UidEntry> list;
                    synchronized (lock) {
                        list = new ArrayList<UidEntry>(allItems);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    List<UidEntry> list;
                    synchronized (lock) {
                        list = new ArrayList<UidEntry>(allItems);
                    }
                    List<UidEntry> newValue = new ArrayList<UidEntry>();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        UidEntry value = (UidEntry) it.next();
                        // Case-sensitive substring test, not a prefix test: "100" keeps uid 10023
                        // and any package whose name contains "100".
                        if (value.packageName.contains(prefix)||(Integer.toString(value.uid)).contains(prefix)) {
                            newValue.add(value);
                        }
                    }
                    results.values = newValue;
                    results.count = newValue.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the list reference rather than its contents.
                items = (List) results.values;
                notifyDataSetChanged();
            }
        }

        @Override
        public Filter getFilter() {
            // Created once and reused on later calls.
            if (filter == null) {
                filter = new UidFilter();
            }
            return filter;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindHolder((UidViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
