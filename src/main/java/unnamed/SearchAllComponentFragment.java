/*
 * Searches every installed application for components of one type, chosen by the "type" argument,
 * and lists each component with its app label, app icon, class name and enabled switch. onAttach
 * keeps the context, onCreate reads the type, and onActivityCreated picks the title from that
 * type. loadItems walks the installed applications, builds one ComponentInfo per component and
 * sorts the result by package and then by class. refreshList hands that list to the adapter, which
 * binds each row and loads its icon through Picasso.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wq.myandroidtoolspro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchAllComponentFragment extends BaseListFragment {

    private Context context;
    /**
     * The title maps 1 to receivers, 2 to activities and 3 to providers, and any other value to
     * services. The same value is passed to ManifestUtils.getComponents for every package.
     */
    private int componentType;
    private ComponentAdapter adapter;

    private class ComponentViewHolder extends SelectableViewHolder {
        SwitchCompat checkBox;
        TextView classNameView;
        TextView labelView;
        ImageView iconView;

        public ComponentViewHolder(View view) {
            super(view);

            checkBox = (SwitchCompat) view.findViewById(R.id.checkbox);
            classNameView = (TextView) view.findViewById(R.id.className);
            labelView = (TextView) view.findViewById(R.id.label);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }

        @Override
        public ItemSelector.SelectionCallbacks getSelectionController() {
            return SearchAllComponentFragment.this.getSelectionCallbacks();
        }
    }

    /**
     * Extends AppInfo with the owning app's system flag and its display label, both copied onto
     * every component of that app.
     */
    private class ComponentInfo extends AppInfo {
        public boolean isSystemApp;
        public String label;
    }

    private class ComponentAdapter extends FilterableListAdapter<ComponentInfo> {

        private Picasso imageLoader;

        ComponentAdapter(Context c) {
            super(c);

            // One image loader per adapter, shared by all rows.
            imageLoader = ManifestUtils.getImageLoader(c);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ComponentViewHolder ivh = (ComponentViewHolder) holder;
            ComponentInfo componentInfo = getItem(position);

            if (isFullNameMode()) {
                ivh.classNameView.setText(componentInfo.className);
            } else {
                // Keeps only the text after the last dot; a name with no dot is shown whole, since
                // -1 + 1 is 0.
                ivh.classNameView.setText(componentInfo.className
                        .substring(componentInfo.className.lastIndexOf(".") + 1));
            }
            // Unlike the per-package list, there is no running state here, only enabled or
            // disabled.
            ivh.classNameView.setTextColor(componentInfo.enabled
                    ? primaryTextColor : highlightColor);

            ivh.labelView.setText(componentInfo.label);
            ivh.checkBox.setChecked(componentInfo.enabled);

            // The key depends only on the package, so every component of one app asks for the same
            // icon. The default app icon is shown while loading and on error.
            String iconKey = "icon:" + componentInfo.packageName;
            imageLoader.load(iconKey)
                    .placeholder(android.R.drawable.sym_def_app_icon)
                    .error(android.R.drawable.sym_def_app_icon)
                    .into(ivh.iconView);

            // Selection is set again on every bind because holders are recycled.
            ivh.setSelected(SearchAllComponentFragment.this.getSelectionCallbacks().isItemSelected(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ComponentViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_component_in_search_all, parent, false));
        }
    }

    public static SearchAllComponentFragment newInstance(int componentType) {
        Bundle args = new Bundle();
        // Stored under "type", the key onCreate reads back.
        args.putInt("type",componentType);

        SearchAllComponentFragment searchFragment = new SearchAllComponentFragment();
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Override
    protected void refreshList(Integer... flag) {
        // The flag arguments are ignored, and every installed package is rescanned synchronously.
        adapter.setItems(loadItems());
    }

    @Override
    protected List<ComponentInfo> loadItems() {
        List<ComponentInfo> componentsInfo = new ArrayList<ComponentInfo>();
        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(0);
        // If the call returns null, an empty list is returned and the sort is skipped.
        if (applicationInfos != null) {
            ComponentInfo componentInfo;

            for (ApplicationInfo appInfo : applicationInfos) {
                if (appInfo == null) continue;

                List<ComponentRecord> list = ManifestUtils.getComponents(context,
                        appInfo.packageName, componentType);
                for (ComponentRecord item : list) {
                    componentInfo = new ComponentInfo();
                    // A nonzero result of the FLAG_SYSTEM bit test marks a system app.
                    componentInfo.isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                    componentInfo.packageName = appInfo.packageName;
                    componentInfo.className = item.className;
                    componentInfo.enabled = ManifestUtils.isComponentEnabled(item, pm);
                    // The label is looked up once per component, so an app with five components
                    // gets five lookups of the same label.
                    componentInfo.label = ManifestUtils.getAppLabel(pm, appInfo);

                    componentsInfo.add(componentInfo);
                }
            }

            // The sort is by package name and then by class name, both with case-sensitive
            // String.compareTo. For example, ("com.a", "Z") comes before ("com.b", "A"), and
            // within "com.a", "Alarm" comes before "alarm".
            Collections.sort(componentsInfo, new Comparator<ComponentInfo>() {
                public int compareItems(ComponentInfo ai1, ComponentInfo ai2) {
                    int a = ai1.packageName.compareTo(ai2.packageName);
                    return a == 0 ? ai1.className.compareTo(ai2.className) : a;
                }

                @Override
                public int compare(ComponentInfo lhs, ComponentInfo rhs) {
                    return compareItems(lhs, rhs);
                }
            });
        }
        return componentsInfo;
    }

    @Override
    protected FilterableListAdapter createAdapter() {
        // The adapter is kept in a field so that refreshList can push new items into it.
        adapter = new ComponentAdapter(context);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing "type" argument reads as 0, which falls through to the services title.
        String title = componentType == 1 ? getString(R.string.search_in_all_receiver)
                : (componentType == 2 ? getString(R.string.search_in_all_activity)
                : (componentType == 3 ? getString(R.string.search_in_all_provider)
                : getString(R.string.search_in_all_services)));

        setTitle(1, title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        componentType = getArguments().getInt("type");
    }
}
