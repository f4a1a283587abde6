/*
 * Shows either the user apps or the system apps of the app_manage table. refresh queries the table
 * on a background thread and keeps each row whose installed ApplicationInfo matches the isSystem
 * argument on FLAG_SYSTEM. It then hands the rows to the adapter, which loads icons through
 * Picasso and filters by name or package. The list stays hidden from onActivityCreated until the
 * first refresh delivers its rows.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cn.wq.myandroidtoolspro.R;
import cn.wq.myandroidtoolspro.recyclerview.base.SearchRecyclerListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of AppManageFragment: the user or system apps of the app_manage table, with name,
 * package and whether each is enabled. It loads when AppManageFragment refreshes it.
 */
public class AppListFragment extends SearchRecyclerListFragment implements AppManageFragment.PageRefreshable {
	private AppAdapter adapter;

	public static AppListFragment newInstance(boolean isSystem) {
		AppListFragment fragment = new AppListFragment();
		Bundle args = new Bundle();
		args.putBoolean("isSystem", isSystem);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AppAdapter(getContext());
		setAdapter(adapter);
		// Hidden without animation until refresh delivers rows.
		setListShown(false, false);
	}

	@Override
	public void refresh() {
		// The application context keeps the background work from holding the activity.
		final Context context = getContext().getApplicationContext();
		final boolean isSystem = getArguments().getBoolean("isSystem");
		new AsyncTask<Void, Void, List<AppRow>>() {
			@Override
			protected List<AppRow> doInBackground(Void... params) {
				PackageManager pm = context.getPackageManager();
				List<AppRow> rows = new ArrayList<>();
				// Rows arrive sorted by appName ignoring case, and the list shows them in that
				// order.
				Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
						"select packageName,appName,enabled from app_manage order by appName collate nocase", null);
				while (cursor.moveToNext()) {
					AppRow row = new AppRow();
					row.packageName = cursor.getString(0);
					row.appName = cursor.getString(1);
					// Any nonzero value counts as enabled.
					row.enabled = cursor.getInt(2) != 0;
					try {
						ApplicationInfo app = pm.getApplicationInfo(row.packageName, 0);
						// Keeps system apps when isSystem is true and all others when it is false;
						// each row costs one PackageManager lookup.
						if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == isSystem) {
							rows.add(row);
						}
					} catch (PackageManager.NameNotFoundException e) {
						// uninstalled since the table was filled
					}
				}
				cursor.close();
				return rows;
			}

			@Override
			protected void onPostExecute(List<AppRow> rows) {
				// The view may be gone by the time the task finishes, and the result is then
				// dropped.
				if (getView() != null) {
					adapter.setRows(rows);
					// Animates the reveal only while the fragment is resumed.
					setListShown(true, isResumed());
				}
			}
		}.execute();
	}

	/**
	 * One row of the query; no ApplicationInfo is kept with it.
	 */
	private static class AppRow {
		String packageName;
		String appName;
		boolean enabled;
	}

	private class AppViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView packageView;
		SwitchCompat enabledView;

		AppViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.icon);
			nameView = (TextView) view.findViewById(R.id.className);
			packageView = (TextView) view.findViewById(R.id.label);
			enabledView = (SwitchCompat) view.findViewById(R.id.checkbox);
		}
	}

	private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> implements Filterable {
		private final Picasso iconLoader;
		private final int primaryTextColor;
		private final int highlightColor;
		/**
		 * allRows is the full list the filter searches. rows is what is shown: either that same
		 * list or the last filter result.
		 */
		private List<AppRow> allRows = new ArrayList<>();
		private List<AppRow> rows = new ArrayList<>();

		AppAdapter(Context context) {
			iconLoader = ManifestUtils.getImageLoader(context);
			primaryTextColor = ManifestUtils.getThemeColor(context, android.R.attr.textColorPrimary);
			highlightColor = ContextCompat.getColor(context, R.color.holo_red_light);
		}

		void setRows(List<AppRow> rows) {
			// Pointing both fields at the new list clears any active filter.
			allRows = rows;
			this.rows = rows;
			notifyDataSetChanged();
		}

		@Override
		public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AppViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_component_in_search_all, parent, false));
		}

		@Override
		public void onBindViewHolder(AppViewHolder holder, int position) {
			AppRow row = rows.get(position);
			// The "icon:" key plus the package name goes to the Picasso instance from
			// ManifestUtils, and the default app icon covers both loading and failure.
			iconLoader.load("icon:" + row.packageName)
					.placeholder(android.R.drawable.sym_def_app_icon)
					.error(android.R.drawable.sym_def_app_icon)
					.into(holder.iconView);
			holder.nameView.setText(row.appName);
			// Disabled apps are drawn in the highlight colour.
			holder.nameView.setTextColor(row.enabled ? primaryTextColor : highlightColor);
			holder.packageView.setText(row.packageName);
			// The switch only mirrors the stored flag; no listener is set on it here.
			holder.enabledView.setChecked(row.enabled);
		}

		@Override
		public int getItemCount() {
			return rows.size();
		}

		/**
		 * Matches the query anywhere in the app's name or package, ignoring case.
		 */
		@Override
		public Filter getFilter() {
			// The filter takes allRows when it is created, so it searches the list that is current
			// at that moment.
			return new QueryFilter<AppRow>(allRows) {
				@Override
				protected String[] texts(AppRow item) {
					return new String[] { item.appName, item.packageName };
				}

				@Override
				protected void publish(List<AppRow> matches) {
					// Only rows changes, so allRows stays whole for the next query.
					rows = matches;
					notifyDataSetChanged();
				}
			};
		}
	}
}
