/*
 * Loads a list of components off the main thread and lets the user flip the enabled state of
 * selected rows. onActivityCreated gets the adapter from createAdapter and fills it from loadItems
 * in an AsyncTask. The action mode's flip item copies the selected positions and ends the mode. It
 * then passes the positions to a second task, whose single progress update hands them to
 * refreshList. listAdapter is shared by the loader, the full-name toggle and the flip task.
 */
package unnamed;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cn.wq.myandroidtoolspro.R;

import java.util.Comparator;
import java.util.List;

/**
 * A list of components loaded in the background into a FilterableListAdapter. Its action mode
 * flips the selected components through PackageManager, then hands their positions to
 * refreshList; a menu item toggles full class names.
 */
public abstract class BaseListFragment extends PageFragment {
	/**
	 * Null until initPackage is called. The flip task uses it for any row whose own packageName is
	 * null.
	 */
	private String packageName;
	private FilterableListAdapter<? extends AppInfo> listAdapter;

	/**
	 * Orders rows by the short class name, the part after the last dot.
	 */
	protected final Comparator<AppInfo> itemComparator = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			// For "a.b.Main" lastIndexOf gives 3, so "Main" is compared. A name with no dot gives
			// -1 + 1 = 0 and is compared whole. compareTo is case-sensitive, so "Zeta" sorts
			// before "alpha".
			return lhs.className.substring(lhs.className.lastIndexOf('.') + 1)
					.compareTo(rhs.className.substring(rhs.className.lastIndexOf('.') + 1));
		}
	};

	protected abstract List<? extends AppInfo> loadItems();

	protected abstract FilterableListAdapter<? extends AppInfo> createAdapter();

	/**
	 * Called on the main thread with the positions whose components were flipped.
	 */
	protected abstract void refreshList(Integer... positions);

	/**
	 * The package of rows that don't name their own.
	 */
	protected void initPackage(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// A title is set only when the arguments carry one.
		if (args != null && args.getString("title") != null) {
			setTitle(1, args.getString("title"));
		}
		// The adapter is attached empty before loading starts, and filled when the task ends.
		listAdapter = createAdapter();
		setAdapter(listAdapter);
		new AsyncTask<Void, Void, List<? extends AppInfo>>() {
			@Override
			protected List<? extends AppInfo> doInBackground(Void... params) {
				return loadItems();
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected void onPostExecute(List<? extends AppInfo> items) {
				// If the view was destroyed before loading finished, the items are dropped.
				if (getView() != null) {
					((FilterableListAdapter) listAdapter).setItems(items);
					setListShown(true, isResumed());
				}
			}
		}.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// menu.add(group, id, order, title) with order 1; SHOW_AS_ACTION_NEVER keeps the toggle in
		// the overflow menu.
		MenuItem toggle = menu.add(0, R.id.toggle_name, 1, R.string.toggle_name);
		MenuItemCompat.setShowAsAction(toggle, MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.toggle_name) {
			listAdapter.toggleFullNameMode();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The flip item is always shown in the action mode bar.
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.flip_state, 0, R.string.flip_state),
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateActionMode(mode, menu);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() != R.id.flip_state) {
			return false;
		}
		// The selection is copied into a fixed array before the mode is finished. The task then
		// works on these positions whatever happens to the selection afterwards.
		final Integer[] positions = getSelectionCallbacks().getSelectedPositions().toArray(new Integer[0]);
		finishActionMode();
		final PackageManager pm = getActivity().getPackageManager();
		new AsyncTask<Integer, Integer, Void>() {
			@Override
			protected Void doInBackground(Integer... params) {
				for (int position : params) {
					AppInfo info = listAdapter.getItem(position);
					// A receiver list shows its state in checked, the others in enabled.
					boolean enabled = info instanceof ReceiverItem ? info.checked : info.enabled;
					// The new state is the opposite of the current one: a row now enabled (or
					// checked) is set DISABLED, any other row ENABLED. DONT_KILL_APP asks the
					// platform not to stop the target app.
					pm.setComponentEnabledSetting(new ComponentName(
							info.packageName != null ? info.packageName : packageName, info.className),
							enabled ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
									: PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);
				}
				// All positions are published in one update after the loop, so refreshList runs
				// once on the main thread after every component has been changed.
				publishProgress(params);
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				refreshList(values);
			}
		}.execute(positions);
		// Reports the flip item as handled.
		return true;
	}
}
