/*
 * Lists every installed app's shared-preference or database files and opens one in a DataGrid
 * page. onActivityCreated runs listFiles in the background, which lists each app's folder with a
 * root ls. FileAdapter keeps the full list and a filtered view of it, and a row click puts a
 * DataGridFragment with the type and path in R.id.content. DataGridFragment reads the file off the
 * main thread: preferences through cat and an XML pull parser, databases through a root copy into
 * the cache and SQLite. show then lays the rows out with measured column edges.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cn.wq.myandroidtoolspro.R;
import cn.wq.myandroidtoolspro.views.DataGrid;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The installed apps' shared-preference files (type 0) or databases (type 1), read from their data
 * directories through root, a row a file. A file opens in a DataGrid.
 */
public class DataListFragment extends AppBaseFragment {
	/**
	 * Indexed by type: 0 gives shared_prefs, 1 gives databases. Any other type throws in
	 * listFiles.
	 */
	private static final String[] FOLDERS = { "shared_prefs", "databases" };
	private FileAdapter adapter;

	public static DataListFragment newInstance(int type) {
		DataListFragment fragment = new DataListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final int type = getArguments().getInt("type");
		setTitle(0, getString(type == 0 ? R.string.preference : R.string.database));
		adapter = new FileAdapter(getContext());
		setAdapter(adapter);
		// Taken on the main thread while the fragment is attached, for use by the background task.
		final Context context = getContext().getApplicationContext();
		new AsyncTask<Void, Void, List<DataFile>>() {
			@Override
			protected List<DataFile> doInBackground(Void... params) {
				return listFiles(context, type);
			}

			@Override
			protected void onPostExecute(List<DataFile> files) {
				// If the view is gone, the listing is dropped.
				if (getView() != null) {
					adapter.setFiles(files);
					setListShown(true, isResumed());
				}
			}
		}.execute();
	}

	/**
	 * Preference files end in .xml; of a database folder the journals are left out.
	 */
	static List<DataFile> listFiles(Context context, int type) {
		PackageManager pm = context.getPackageManager();
		List<DataFile> files = new ArrayList<>();
		// Flags 0 lists every installed application.
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			if (app.dataDir == null) {
				continue;
			}
			String folder = app.dataDir + "/" + FOLDERS[type];
			// The folder is quoted so a path with spaces stays one argument. A null result, when
			// the root command gives nothing back, skips the app.
			List<String> names = ManifestUtils.runRootCommand("ls '" + folder + "'");
			if (names == null) {
				continue;
			}
			// The label is read once per app whose folder could be listed.
			String appName = ManifestUtils.getAppLabel(pm, app);
			for (String name : names) {
				// For type 0, "settings.xml" is kept and "settings.bak" is dropped. For type 1,
				// "app.db" is kept, while "app.db-journal", "app.db-wal", "app.db-shm" and empty
				// lines are dropped.
				boolean wanted = type == 0 ? name.endsWith(".xml")
						: !name.isEmpty() && !name.endsWith("-journal") && !name.endsWith("-wal") && !name.endsWith("-shm");
				if (wanted) {
					DataFile file = new DataFile();
					file.packageName = app.packageName;
					file.appName = appName;
					file.name = name;
					// The absolute path later passed to DataGridFragment and given to cat.
					file.path = folder + "/" + name;
					files.add(file);
				}
			}
		}
		return files;
	}

	static class DataFile {
		String packageName;
		String appName;
		String name;
		String path;
	}

	private void open(DataFile file) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// A null table makes the grid show the file itself, which for a database is its table
		// list.
		transaction.replace(R.id.content, DataGridFragment.newInstance(getArguments().getInt("type"), file.path, null));
		// Adding to the back stack lets back return to this list.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private class FileViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView appView;

		FileViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.icon);
			nameView = (TextView) view.findViewById(R.id.className);
			appView = (TextView) view.findViewById(R.id.label);
			// The shared row layout's checkbox is hidden, because file rows are not selected.
			view.findViewById(R.id.checkbox).setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The layout position indexes the filtered list, so the click opens the file
					// the row shows.
					open(adapter.files.get(getLayoutPosition()));
				}
			});
		}
	}

	private class FileAdapter extends RecyclerView.Adapter<FileViewHolder> implements Filterable {
		private final Picasso iconLoader;
		/**
		 * allFiles is the unfiltered list searched by the filter, and files is what is bound.
		 * setFiles points both at the same list until a filter publishes matches.
		 */
		private List<DataFile> allFiles = new ArrayList<>();
		private List<DataFile> files = new ArrayList<>();

		FileAdapter(Context context) {
			iconLoader = ManifestUtils.getImageLoader(context);
		}

		void setFiles(List<DataFile> files) {
			allFiles = files;
			this.files = files;
			notifyDataSetChanged();
		}

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FileViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_component_in_search_all, parent, false));
		}

		@Override
		public void onBindViewHolder(FileViewHolder holder, int position) {
			DataFile file = files.get(position);
			// The "icon:" key with the package name goes to the Picasso instance from
			// getImageLoader. The default app icon shows while loading and when loading fails.
			iconLoader.load("icon:" + file.packageName)
					.placeholder(android.R.drawable.sym_def_app_icon)
					.error(android.R.drawable.sym_def_app_icon)
					.into(holder.iconView);
			holder.nameView.setText(file.name);
			holder.appView.setText(file.appName);
		}

		@Override
		public int getItemCount() {
			return files.size();
		}

		/**
		 * Matches the query anywhere in the file's or the app's name, ignoring case.
		 */
		@Override
		public Filter getFilter() {
			// The filter searches the list held in allFiles at the moment getFilter is called.
			return new QueryFilter<DataFile>(allFiles) {
				@Override
				protected String[] texts(DataFile item) {
					return new String[] { item.name, item.appName };
				}

				@Override
				protected void publish(List<DataFile> matches) {
					// Only the shown list is replaced; allFiles stays whole for the next query.
					files = matches;
					notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * One file in a DataGrid: a preference file as rows of name, type and value; a database as its
	 * tables, and, when a table's row is long-pressed, that table's rows.
	 */
	public static class DataGridFragment extends BaseFragment {
		private DataGrid dataGrid;

		/**
		 * table is null for the file itself, or names a table whose rows are shown.
		 */
		public static DataGridFragment newInstance(int type, String path, String table) {
			DataGridFragment fragment = new DataGridFragment();
			Bundle args = new Bundle();
			args.putInt("type", type);
			args.putString("path", path);
			args.putString("table", table);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			dataGrid = (DataGrid) inflater.inflate(R.layout.fragment_data_grid, container, false);
			return dataGrid;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final Bundle args = getArguments();
			final String path = args.getString("path");
			final String table = args.getString("table");
			// Without a table, the title is the file name: ".../databases/app.db" gives "app.db".
			setTitle(1, table != null ? table : path.substring(path.lastIndexOf('/') + 1));
			// A long press is wired only on a database's table list, so a table's rows page opens
			// nothing further.
			if (args.getInt("type") == 1 && table == null) {
				dataGrid.setOnLongPressListener(new DataGrid.OnLongPressListener() {
					@Override
					public void onLongPress(int row, ArrayList<String> rowData) {
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						// Column 0 of a table-list row is the table name, its only column.
						transaction.replace(R.id.content, newInstance(1, path, rowData.get(0)));
						transaction.addToBackStack(null);
						transaction.commit();
					}
				});
			}
			final Context context = getContext().getApplicationContext();
			new AsyncTask<Void, Void, List<ArrayList<String>>>() {
				@Override
				protected List<ArrayList<String>> doInBackground(Void... params) {
					// Type 0 reads preferences; any other type reads the database.
					return args.getInt("type") == 0 ? readPreferences(context, path) : readDatabase(context, path, table);
				}

				@Override
				protected void onPostExecute(List<ArrayList<String>> rows) {
					// A null result from a failed root command leaves the grid empty.
					if (getView() != null && rows != null) {
						show(rows);
					}
				}
			}.execute();
		}

		/**
		 * The first row is the titles. Each column is as wide as its widest text.
		 */
		private void show(List<ArrayList<String>> rows) {
			// Keyed by row index, with row 0 holding the titles.
			SparseArray<ArrayList<String>> data = new SparseArray<>();
			Paint paint = new Paint();
			// Cells are measured at 14sp, converted to pixels for this display.
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
			float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			// The column count comes from the title row, so every row needs at least that many
			// cells. Any extra cells are not measured.
			float[] widths = new float[rows.get(0).size()];
			for (int i = 0; i < rows.size(); i++) {
				data.put(i, rows.get(i));
				for (int column = 0; column < widths.length; column++) {
					String cell = rows.get(i).get(column);
					// Only the first 60 characters of a cell are measured, which caps how much one
					// long value widens its column. A null cell counts as 0.
					widths[column] = Math.max(widths[column], cell == null ? 0 : paint.measureText(cell, 0, Math.min(cell.length(), 60)));
				}
			}
			List<Integer> edges = new ArrayList<>();
			int edge = 0;
			for (float width : widths) {
				// Edges are cumulative right edges. Widths 100 and 50 with 30 padding give
				// (int)130 = 130, then 130 + (int)80 = 210.
				edge += (int) (width + padding);
				edges.add(edge);
			}
			dataGrid.setData(data, edges);
		}

		static List<ArrayList<String>> readPreferences(Context context, String path) {
			// The file is read through root. A null result means no rows at all, not even titles.
			List<String> lines = ManifestUtils.runRootCommand("cat '" + path + "'");
			if (lines == null) {
				return null;
			}
			StringBuilder xml = new StringBuilder();
			for (String line : lines) {
				// The lines are joined back with newlines so the parser sees the whole document.
				xml.append(line).append('\n');
			}
			List<ArrayList<String>> rows = new ArrayList<>();
			// Row 0 holds the titles: name, type and value.
			rows.add(new ArrayList<>(Arrays.asList(context.getString(R.string.column_name),
					context.getString(R.string.column_type), context.getString(R.string.column_value))));
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml.toString()));
				ArrayList<String> set = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					// Depth 1 is the root element, so only its children and deeper tags are read.
					if (event != XmlPullParser.START_TAG || parser.getDepth() < 2) {
						continue;
					}
					String tag = parser.getName();
					// <int name="a" value="3"/> gives ["a","int","3"]. <string
					// name="s">hi</string> takes its value from nextText, giving
					// ["s","string","hi"]. A <set> starts with the value "".
					if (parser.getDepth() == 2) {
						String name = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						if ("string".equals(tag) || "set".equals(tag)) {
							value = "string".equals(tag) ? parser.nextText() : "";
						}
						set = new ArrayList<>(Arrays.asList(name, tag, value));
						rows.add(set);
					} else if (set != null && "string".equals(tag)) {
						String item = parser.nextText();
						set.set(2, set.get(2).isEmpty() ? item : set.get(2) + ", " + item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rows;
		}

		/**
		 * The database is copied through root into the cache, then read there.
		 */
		static List<ArrayList<String>> readDatabase(Context context, String path, String table) {
			// The cache file name is fixed, so each read overwrites the copy from the previous
			// one.
			File copy = new File(context.getCacheDir(), "data_grid.db");
			// The redirect runs inside the root command. A null result returns null without
			// opening anything.
			if (ManifestUtils.runRootCommand("cat '" + path + "' > '" + copy + "'") == null) {
				return null;
			}
			List<ArrayList<String>> rows = new ArrayList<>();
			SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			try {
				// Without a table, the table names are listed in name order; with one, every row
				// and column of that table.
				Cursor cursor = table == null
						? db.rawQuery("select name from sqlite_master where type='table' order by name", null)
						: db.query(table, null, null, null, null, null, null);
				// The title row is either the single "table" column title or the table's own
				// column names.
				rows.add(table == null ? new ArrayList<>(Arrays.asList(context.getString(R.string.column_table)))
						: new ArrayList<>(Arrays.asList(cursor.getColumnNames())));
				while (cursor.moveToNext()) {
					ArrayList<String> row = new ArrayList<>();
					for (int column = 0; column < cursor.getColumnCount(); column++) {
						// Blobs show as "(blob)". Other cells go through getString, where NULL
						// gives null, which show measures as 0.
						row.add(cursor.getType(column) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : cursor.getString(column));
					}
					rows.add(row);
				}
				cursor.close();
			} finally {
				// The database is closed even if the query throws.
				db.close();
			}
			return rows;
		}
	}
}
