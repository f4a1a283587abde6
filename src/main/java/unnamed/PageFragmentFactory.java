/*
 * Builds receiver pages for one action and one side, system or user. create stores both values in
 * the arguments, and loadItems reads them back to query the receiver tables and keep the rows
 * whose app is on that side. Flipping rows writes the new states through DatabaseHelper in one
 * transaction and then reloads the list from the tables, so the page shows what was stored rather
 * than its own edits.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import java.util.List;

/**
 * Makes the pages of ComponentParentFragment: the receivers that declare one action, of system or
 * of user apps, as the receiver tables hold them.
 */
public class PageFragmentFactory {

	public static PageFragment create(boolean isSystem, String action) {
		ActionReceiverFragment fragment = new ActionReceiverFragment();
		Bundle args = new Bundle();
		// Read back by loadItems. The fragment is recreated from its arguments, so these values
		// survive a rebuilt screen.
		args.putBoolean("isSystem", isSystem);
		args.putString("action", action);
		fragment.setArguments(args);
		return fragment;
	}

	public static class ActionReceiverFragment extends BaseListFragment {
		private ReceiverAdapter adapter;

		@Override
		protected List<ParcelableReceiverItem> loadItems() {
			Context context = getContext();
			PackageManager pm = context.getPackageManager();
			boolean isSystem = getArguments().getBoolean("isSystem");
			List<ParcelableReceiverItem> items = new ArrayList<>();
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
			// Resolves the action name to its _id, that _id to receiver ids in a_r, and those ids
			// to receiver rows; the column order here fixes the cursor indexes read below.
			Cursor cursor = db.rawQuery("select appName,packageName,className,actions,enabled from receiver where _id in "
					+ "(select receiver_id from a_r where action_id=(select _id from action where action_name=?))",
					new String[] { getArguments().getString("action") });
			while (cursor.moveToNext()) {
				ParcelableReceiverItem item = new ParcelableReceiverItem();
				item.label = cursor.getString(0);
				item.packageName = cursor.getString(1);
				item.className = cursor.getString(2);
				item.description = cursor.getString(3);
				item.enabled = cursor.getInt(4) != 0;
				try {
					// The system flag comes from the installed package rather than the table, so
					// rows of removed packages drop out here.
					ApplicationInfo app = pm.getApplicationInfo(item.packageName, 0);
					if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == isSystem) {
						items.add(item);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// uninstalled since the tables were built
				}
			}
			cursor.close();
			// itemComparator comes from the base class.
			Collections.sort(items, itemComparator);
			return items;
		}

		@Override
		protected FilterableListAdapter<ParcelableReceiverItem> createAdapter() {
			adapter = new ReceiverAdapter(getContext());
			return adapter;
		}

		/**
		 * Writes the flipped states to the receiver table, as ReceiverListFragment does, and
		 * reloads.
		 */
		@Override
		protected void refreshList(Integer... positions) {
			SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
			db.beginTransaction();
			for (int position : positions) {
				ParcelableReceiverItem item = adapter.getItem(position);
				// checked gets the opposite of the shown state before the item is handed to
				// DatabaseHelper.updateAppInfo.
				item.checked = !item.enabled;
				DatabaseHelper.updateAppInfo(item, db);
			}
			// Without setTransactionSuccessful, endTransaction would roll back every update in the
			// loop.
			db.setTransactionSuccessful();
			db.endTransaction();
			// Reloads from the tables, so the rows show the stored states.
			adapter.setItems(loadItems());
		}

		private class ReceiverViewHolder extends SelectableViewHolder {
			TextView nameView, labelView, actionsView;
			SwitchCompat checkBox;

			ReceiverViewHolder(View view) {
				super(view);
				nameView = (TextView) view.findViewById(R.id.name);
				labelView = (TextView) view.findViewById(R.id.label);
				actionsView = (TextView) view.findViewById(R.id.actions);
				checkBox = (SwitchCompat) view.findViewById(R.id.checkbox);
				// Each row shows the app label, so the label view is made visible once, when the
				// holder is built.
				labelView.setVisibility(View.VISIBLE);
			}

			@Override
			public ItemSelector.SelectionCallbacks getSelectionController() {
				return getSelectionCallbacks();
			}
		}

		private class ReceiverAdapter extends FilterableListAdapter<ParcelableReceiverItem> {
			ReceiverAdapter(Context context) {
				super(context);
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new ReceiverViewHolder(LayoutInflater.from(context).inflate(R.layout.item_receiver_list, parent, false));
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				ReceiverViewHolder viewHolder = (ReceiverViewHolder) holder;
				ParcelableReceiverItem item = getItem(position);
				// The short form keeps the text after the last dot, so
				// "com.example.demo.BootReceiver" shows "BootReceiver". A name with no dot gets -1
				// from lastIndexOf and shows whole.
				viewHolder.nameView.setText(isFullNameMode() ? item.className
						: item.className.substring(item.className.lastIndexOf('.') + 1));
				// Disabled receivers are drawn in the highlight colour.
				viewHolder.nameView.setTextColor(item.enabled ? primaryTextColor : highlightColor);
				viewHolder.labelView.setText(item.label);
				viewHolder.actionsView.setText(item.description);
				viewHolder.checkBox.setChecked(item.enabled);
				// Selection is read from the page's callbacks by position, so bound rows follow
				// the action mode's selection.
				viewHolder.setSelected(getSelectionCallbacks().isItemSelected(position));
			}
		}
	}
}
