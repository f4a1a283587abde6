/*
 * Lists the components of one package, named by the "packageName" argument, each with an enabled
 * switch and a name colour that shows whether it is running, enabled or disabled. onAttach keeps
 * the context and onCreate reads the package name, and createAdapter and loadItems rely on both.
 * refreshList rebuilds the whole list by calling loadItems and handing the result to the adapter.
 * onActivityCreated passes the package name on to initPackage.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wq.myandroidtoolspro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageComponentFragment extends BaseListFragment{

    /**
     * Set in onAttach and used for view inflation and PackageManager access, so the adapter and
     * loadItems must not run before the fragment is attached.
     */
    private Context context;
    private String packageName;
    private ItemAdapter adapter;

    private class ItemViewHolder extends SelectableViewHolder {
        TextView nameView;
        SwitchCompat checkBox;

        ItemViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.name);
            checkBox = (SwitchCompat) view.findViewById(R.id.checkbox);
        }

        @Override
        public ItemSelector.SelectionCallbacks getSelectionController() {
            return PackageComponentFragment.this.getSelectionCallbacks();
        }
    }

    private class ItemAdapter extends FilterableListAdapter<FlaggedItem> {
        private int runningColor;

        ItemAdapter(Context c) {
            super(c);

            // The colour is resolved once per adapter, not on every bind.
            runningColor = ContextCompat.getColor(c, R.color.actionbar_color);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder ivh = (ItemViewHolder) holder;
            FlaggedItem item = getItem(position);

            if (isFullNameMode()) {
                ivh.nameView.setText(item.className);
            } else {
                // The short form keeps only the text after the last dot, so "a.b.SyncService"
                // shows as "SyncService". A name with no dot gives lastIndexOf -1, the substring
                // starts at 0, and the full name is shown.
                ivh.nameView.setText(item.className.substring(item.className.lastIndexOf(".") + 1));
            }

            ivh.checkBox.setChecked(item.enabled);
            // Running wins over the enabled state: a running component uses runningColor even if
            // disabled, otherwise enabled gets primaryTextColor and disabled gets highlightColor.
            ivh.nameView.setTextColor(item.running ? runningColor :
                    (item.enabled ? primaryTextColor : highlightColor));

            // Selection is set again on every bind because recycled holders may still show the
            // state of a different row.
            ivh.setSelected(PackageComponentFragment.this.getSelectionCallbacks().isItemSelected(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_component_list, parent, false));
        }
    }

    public static PackageComponentFragment newInstance(Bundle args) {
        PackageComponentFragment componentFragment = new PackageComponentFragment();
        componentFragment.setArguments(args);
        return componentFragment;
    }

    @Override
    protected void refreshList(Integer... flag) {
        // The flag arguments are ignored, and the list is always reloaded in full on the calling
        // thread.
        adapter.setItems(loadItems());
    }

    @Override
    protected List<FlaggedItem> loadItems() {
        List<FlaggedItem> items = new ArrayList<FlaggedItem>();
        PackageManager pm = context.getPackageManager();

        List<ComponentRecord> cList = ManifestUtils.getComponents(context, packageName, 0);
        // Running services are fetched once before the loop, so every component is checked against
        // the same snapshot instead of querying once per component.
        final List<ActivityManager.RunningServiceInfo> runningServices = ManifestUtils.getRunningServices(context);
        FlaggedItem item;

        for (ComponentRecord compt : cList) {
            item = new FlaggedItem();
            item.className = compt.className;
            item.packageName = compt.packageName;
            item.enabled = ManifestUtils.isComponentEnabled(compt, pm);
            item.running = ManifestUtils.isServiceRunning(compt.packageName, compt.className, runningServices);

            items.add(item);
        }

        // itemComparator is inherited, so this order follows the base class.
        Collections.sort(items, itemComparator);
        return items;
    }

    @Override
    protected FilterableListAdapter<FlaggedItem> createAdapter() {
        adapter = new ItemAdapter(context);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initPackage(packageName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name comes from the Bundle given to newInstance, so if the "packageName" key is
        // missing it is null.
        packageName = getArguments().getString("packageName");
    }
}
