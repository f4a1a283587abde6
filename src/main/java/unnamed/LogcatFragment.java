/*
 * Runs "logcat -d" through ManifestUtils.execCommand and shows each returned line as a row, with a
 * menu refresh and a query filter. load hides the list and reads the log in an AsyncTask. If the
 * view still exists, it hands the lines to LineAdapter and shows the list again. LineAdapter keeps
 * the full list for the filter and a shown list for binding.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.wq.myandroidtoolspro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device log as "logcat -d" prints it, a row a line, searchable and refreshed from the menu.
 */
public class LogcatFragment extends AppBaseFragment {
	/**
	 * Created once in onActivityCreated and reused by every refresh.
	 */
	private LineAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(0, getString(R.string.logcat));
		adapter = new LineAdapter();
		setAdapter(adapter);
		load();
	}

	private void load() {
		// The list is hidden again on every refresh until the new lines arrive.
		setListShown(false, isResumed());
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				// With -d, logcat prints what is already logged and exits, so the command returns
				// instead of streaming.
				return ManifestUtils.execCommand("logcat -d");
			}

			@Override
			protected void onPostExecute(List<String> lines) {
				if (getView() != null) {
					// A null result becomes an empty list, so the adapter never holds null.
					adapter.setLines(lines == null ? new ArrayList<String>() : lines);
					setListShown(true, isResumed());
				}
			}
		}.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Sets the search hint shown for this page's query.
		setQueryHint(getString(R.string.search));
		MenuItem refresh = menu.add(0, R.id.refresh, 1, R.string.refresh);
		refresh.setIcon(R.drawable.ic_refresh_white);
		// The refresh icon goes in the bar when there is room, otherwise in the overflow menu.
		MenuItemCompat.setShowAsAction(refresh, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			load();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private static class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
		/**
		 * allLines is what the filter searches, and lines is what is bound. setLines points both
		 * at the same list.
		 */
		private List<String> allLines = new ArrayList<>();
		private List<String> lines = new ArrayList<>();

		void setLines(List<String> lines) {
			allLines = lines;
			this.lines = lines;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			// ViewHolder is abstract, so an empty anonymous subclass wraps the platform's one-line
			// row.
			return new RecyclerView.ViewHolder(LayoutInflater.from(context)
					.inflate(android.R.layout.simple_list_item_1, parent, false)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			TextView textView = (TextView) holder.itemView.findViewById(android.R.id.text1);
			// setTextSize(float) takes sp, so every line shows at 12sp.
			textView.setTextSize(12);
			textView.setText(lines.get(position));
		}

		@Override
		public int getItemCount() {
			return lines.size();
		}

		/**
		 * Keeps the lines that hold the query, ignoring case.
		 */
		@Override
		public Filter getFilter() {
			// The filter searches the list held in allLines when getFilter is called.
			return new QueryFilter<String>(allLines) {
				@Override
				protected String[] texts(String item) {
					return new String[] { item };
				}

				@Override
				protected void publish(List<String> matches) {
					// Only the shown list is replaced, so clearing the query can bring every line
					// back from allLines.
					lines = matches;
					notifyDataSetChanged();
				}
			};
		}
	}
}
