/*
 * Lists the components of the one package named by the "packageName" argument, each as a row with
 * an enabled switch. loadItems turns the component records from ManifestUtils into AppInfo
 * entries, marks each as enabled or not, and sorts them by short class name. refreshList pushes a
 * fresh load into the adapter that createAdapter made. onAttach must store the context before
 * loadItems or createAdapter run, and onCreate must read packageName before onActivityCreated
 * hands it to initPackage.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wq.myandroidtoolspro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComponentListFragment extends BaseListFragment {
	private String packageName;
	private ComponentAdapter adapter;
	private Context context;

	public static ComponentListFragment newInstance(Bundle arguments) {
		ComponentListFragment fragment = new ComponentListFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void refreshList(Integer... values) {
		adapter.setItems(loadItems());
	}

	@Override
	protected List<AppInfo> loadItems() {
		List<AppInfo> components = new ArrayList<>();
		PackageManager pm = context.getPackageManager();
		// Null records are skipped, so the list holds only real components.
		for (ComponentRecord record : ManifestUtils.getComponents(context, packageName, 3)) {
			if (null == record) {
				continue;
			}
			AppInfo component = new AppInfo();
			component.packageName = record.packageName;
			component.className = record.className;
			component.enabled = ManifestUtils.isComponentEnabled(record, pm);
			components.add(component);
		}
		// Sorting uses the text after the last dot, e.g. "a.b.MainActivity" becomes
		// "MainActivity"; a name with no dot gives lastIndexOf -1 and is compared whole. Equal
		// short names from different packages keep their loaded order, because Collections.sort is
		// stable.
		Collections.sort(components, new Comparator<AppInfo>() {

			@Override
			public int compare(AppInfo lhs, AppInfo rhs) {
				String lhsShortName = lhs.className.substring(lhs.className.lastIndexOf(".") + 1);
				String rhsShortName = rhs.className.substring(rhs.className.lastIndexOf(".") + 1);
				return lhsShortName.compareTo(rhsShortName);
			}
		});
		return components;
	}

	@Override
	protected FilterableListAdapter<AppInfo> createAdapter() {
		// Kept in a field so refreshList can reach it, so createAdapter must run before any
		// refreshList call.
		adapter = new ComponentAdapter(context);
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
		// Kept here because loadItems and createAdapter use this context.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getArguments().getString("packageName");
	}

	private class ComponentViewHolder extends SelectableViewHolder {
		TextView nameView;
		SwitchCompat checkBox;

		ComponentViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.name);
			checkBox = (SwitchCompat) itemView.findViewById(R.id.checkbox);
		}

		@Override
		public ItemSelector.SelectionCallbacks getSelectionController() {
			// Selection state lives in the enclosing fragment, so each holder asks it for the
			// callbacks rather than keeping its own.
			return ComponentListFragment.this.getSelectionCallbacks();
		}
	}

	private class ComponentAdapter extends FilterableListAdapter<AppInfo> {

		ComponentAdapter(Context context) {
			super(context);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ComponentViewHolder viewHolder = (ComponentViewHolder) holder;
			final AppInfo component = getItem(position);
			// Full-name mode shows the whole class name; otherwise the same after-last-dot rule as
			// the sort is applied.
			if (isFullNameMode()) {
				viewHolder.nameView.setText(component.className);
			} else {
				String shortName = component.className.substring(component.className.lastIndexOf(".") + 1);
				viewHolder.nameView.setText(shortName);
			}
			viewHolder.checkBox.setChecked(component.enabled);
			// Disabled components are drawn in the highlight color, so they stand out from enabled
			// ones.
			viewHolder.nameView.setTextColor(component.enabled ? primaryTextColor : highlightColor);
			// Selection is looked up by adapter position, so it must be refreshed whenever rows
			// are rebound.
			viewHolder.setSelected(ComponentListFragment.this.getSelectionCallbacks().isItemSelected(position));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.item_component_list, parent, false);
			return new ComponentViewHolder(itemView);
		}

	}
}
