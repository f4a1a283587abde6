package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import cn.wq.myandroidtoolspro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * items is what is shown. originalItems is the unfiltered copy, taken on the first filter and
 * renewed by setItems. Both change only under lock, as the filter copies them on its own thread.
 */
abstract public class FilterableListAdapter<T extends AppInfo> extends RecyclerView.Adapter
		implements Filterable {
	protected Context context;
	protected int primaryTextColor;
	protected int highlightColor;

	private boolean fullNameMode;
	private List<T> originalItems;
	private List<T> items;

	private NameFilter nameFilter;
	private final Object lock = new Object();

	public FilterableListAdapter(Context context) {
		items = new ArrayList<>();

		this.context = context;
		primaryTextColor = ManifestUtils.getThemeColor(context,
				android.R.attr.textColorPrimary);
		highlightColor = ContextCompat.getColor(context, R.color.holo_red_light);
	}

	public T getItem(int position) {
		return items.get(position);
	}

	/**
	 * New data replaces the saved copy, so the next filter starts from this list.
	 */
	public void setItems(List<T> data) {
		synchronized (lock) {
			items.clear();
			if (data != null) {
				items.addAll(data);
			}
			if (originalItems != null) {
				originalItems = new ArrayList<>(items);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Show full name mode or not.
	 * 
	 * @return If it is full name mode.
	 */
	public boolean toggleFullNameMode() {
		fullNameMode = !fullNameMode;
		notifyDataSetChanged();
		return fullNameMode;
	}

	public boolean isFullNameMode() {
		return fullNameMode;
	}

	// Search
	@Override
	public Filter getFilter() {
		if (nameFilter == null) {
			nameFilter = new NameFilter();
		}
		return nameFilter;
	}

	private class NameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			// Only the first filter snapshots items. Later ones reuse that copy, which setItems
			// renews, so narrowing never compounds.
			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<>(items);
				}
			}
			if (TextUtils.isEmpty(constraint)
					|| constraint.toString().trim().length() == 0) {
				List<T> values;
				synchronized (lock) {
					values = new ArrayList<>(originalItems);
				}
				result.values = values;
				result.count = values.size();
			} else {
				List<T> values;
				synchronized (lock) {
					values = new ArrayList<>(originalItems);
				}
				List<T> newValues = new ArrayList<>();
				int receiverFlag = -1;
				for (T item : values) {
					// the item type is checked once, on the first item
					if (receiverFlag < 0) {
						receiverFlag = 0;
						if (item instanceof ParcelableReceiverItem) {
							receiverFlag = 1;
						}
					}
					String name=constraint.toString().trim().toLowerCase(Locale.getDefault());
					String className = item.className.toLowerCase(Locale.getDefault());
					// Full-name mode matches anywhere in the class name. Otherwise only the part
					// after the last dot is searched, e.g. "com.a.BootReceiver" is searched as
					// "bootreceiver". Receivers also match on description.
					if ((fullNameMode && className.contains(name))
							|| (!fullNameMode && className.substring(className.lastIndexOf(".") + 1)
									.contains(name))) {
						newValues.add(item);
					} else if (receiverFlag > 0) {
						// Search in other fields for a Receiver.
						if (((ParcelableReceiverItem) item).description.toLowerCase(
								Locale.getDefault()).contains(name)) {
							newValues.add(item);
						}
					}
				}
				result.values = newValues;
				result.count = newValues.size();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			items = (List<T>) results.values;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
