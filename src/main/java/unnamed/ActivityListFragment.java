/*
 * Shows the activities of one package as a sorted, filterable list. Each row shows whether its
 * activity is enabled, and the activity that resolves as the package's launcher entry gets an
 * icon. onCreate reads the package name from the arguments, onAttach keeps the Context, and
 * onActivityCreated prepares the package and looks up the launcher activity. loadItems builds one
 * AppInfo per non-null component record and sorts the list by simple class name. refreshList
 * pushes that list into AppAdapter, whose rows are ItemViewHolders. Both read selection state from
 * the fragment's selection callbacks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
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

public class ActivityListFragment extends BaseListFragment{
	private AppAdapter adapter;
	private String packageName;
	private String launcherActivity;
	private Context context;
	
	/**
	 * Callers should put the target package under the key "packageName", which onCreate reads.
	 */
	public static ActivityListFragment newInstance(final Bundle bundle) {
		final ActivityListFragment fragment = new ActivityListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Resolves an ACTION_MAIN plus CATEGORY_LAUNCHER intent limited to packageName. It returns
	 * null when nothing resolves, and then no row shows the launcher icon.
	 */
	private String findLauncherActivity() {
		Intent target = new Intent(Intent.ACTION_MAIN);
		target.addCategory(Intent.CATEGORY_LAUNCHER);
		target.setPackage(packageName);
		final ResolveInfo info = context.getPackageManager().resolveActivity(target,0);
		return info != null ? info.activityInfo.name : null;
	}
	
	@Override
	protected void refreshList(Integer... values) {
		// The values argument is ignored and the whole list is reloaded. adapter is assigned only
		// in createAdapter, so this relies on that having run first.
		adapter.setItems(loadItems());
	}
	
	@Override
	protected List<AppInfo> loadItems() {
		final List<AppInfo> appInfoList = new ArrayList<>();
		final PackageManager pm = context.getPackageManager();
		for (final ComponentRecord record : ManifestUtils.getComponents(context,packageName,2)) {
			// Null records are skipped rather than shown as empty rows.
			if (record == null) {
				continue;
			}
			AppInfo info = new AppInfo();
			info.flags = record.flags;
			info.className = record.className;
			info.enabled = ManifestUtils.isComponentEnabled(record,pm);
			appInfoList.add(info);
		}
		
		Collections.sort(appInfoList,new Comparator<AppInfo>() {
			private int compareSimpleName(AppInfo a,AppInfo b) {
				// Compares the text after the last dot. With no dot, lastIndexOf gives -1, so the
				// whole name is used. For example "com.x.MainActivity" sorts as "MainActivity".
				// Collections.sort is stable, so equal simple names keep their source order.
				return a.className.substring(a.className.lastIndexOf(".") + 1).compareTo(
						b.className.substring(b.className.lastIndexOf(".") + 1));
			}
			
			@Override
			public int compare(AppInfo a,AppInfo b) {
				return compareSimpleName(a,b);
			}
		});
		return appInfoList;
	}
	
	@Override
	protected FilterableListAdapter<AppInfo> createAdapter() {
		adapter = new AppAdapter(context);
		return adapter;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPackage(packageName);
		// context is already set here because onAttach runs before onActivityCreated.
		launcherActivity = findLauncherActivity();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getArguments().getString("packageName");
	}
	
	private class AppAdapter extends FilterableListAdapter<AppInfo> {
		
		AppAdapter(final Context context) {
			super(context);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
			return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_activity_list,parent,false));
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
			final ItemViewHolder viewHolder = (ItemViewHolder) holder;
			final AppInfo appInfo = getItem(position);
			if (isFullNameMode()) {
				viewHolder.nameView.setText(appInfo.className);
			} else {
				viewHolder.nameView.setText(appInfo.className.substring(appInfo.className.lastIndexOf(".") + 1));
			}
			viewHolder.checkBox.setChecked(appInfo.enabled);
			// Disabled components are drawn in highlightColor and enabled ones in
			// primaryTextColor.
			viewHolder.nameView.setTextColor(appInfo.enabled ? primaryTextColor : highlightColor);
			if (TextUtils.equals(launcherActivity,appInfo.className)) {
				viewHolder.iconView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconView.setVisibility(View.GONE);
			}
			// Selection is read back from the callbacks on every bind, because a recycled holder
			// may still carry another row's state.
			viewHolder.setSelected(ActivityListFragment.this.getSelectionCallbacks().isItemSelected(position));
		}
		
		
	}
	
	private class ItemViewHolder extends SelectableViewHolder {
		TextView nameView;
		SwitchCompat checkBox;
		ImageView iconView;
		
		ItemViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.name);
			checkBox = itemView.findViewById(R.id.checkbox);
			iconView = itemView.findViewById(R.id.home);
		}
		
		@Override
		public ItemSelector.SelectionCallbacks getSelectionController() {
			return ActivityListFragment.this.getSelectionCallbacks();
		}
	}
}
