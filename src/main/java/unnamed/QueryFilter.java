/*
 * Filter's worker thread calls performFiltering, which tests every item's texts against the query;
 * publishResults then hands the matches to publish on the main thread.
 */
package unnamed;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the items one of whose texts holds the query anywhere, ignoring case, and hands them to
 * publish on the main thread.
 */
abstract class QueryFilter<T> extends Filter {
	private final List<T> items;

	QueryFilter(List<T> items) {
		this.items = items;
	}

	protected abstract String[] texts(T item);

	protected abstract void publish(List<T> matches);

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// A null query becomes "", which every text contains, so all items match.
		String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
		List<T> matches = new ArrayList<>();
		for (T item : items) {
			for (String text : texts(item)) {
				// Both sides are lowercased, so "DESK" finds "com.android.deskclock". The break
				// adds an item only once even when several of its texts match.
				if (text.toLowerCase(Locale.getDefault()).contains(query)) {
					matches.add(item);
					break;
				}
			}
		}
		FilterResults results = new FilterResults();
		results.values = matches;
		results.count = matches.size();
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		publish((List<T>) results.values);
	}
}
