/*
 * Lists broadcast actions with how many manifest-declared receivers handle each and how many of
 * those are disabled, and opens a detail page for an action when its row is tapped. A background
 * loader rebuilds the receiver, action and a_r tables by parsing the AndroidManifest.xml of every
 * app in the apps table. It then counts receivers per action, either for a fixed set of common
 * actions or, while the static showAll flag is set, for every action found. The adapter keeps a
 * full copy and a filtered copy of the rows, and the search box filters on action text.
 * reloadData, reached from the finish broadcast and from the mode toggle, starts or restarts the
 * loader once reloadPending is set. When the view is rebuilt after a tap, the tapped row's
 * disabled count is read again from the database.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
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
import cn.wq.myandroidtoolspro.recyclerview.base.SearchRecyclerListFragment;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionListFragment extends SearchRecyclerListFragment implements
		LoaderManager.LoaderCallbacks<List<TextRange>> {
	/**
	 * Static, so the chosen mode outlives this fragment instance. It decides which query
	 * queryReceivers runs and whether rows show the raw action text or a summary.
	 */
	private static boolean showAll;
	private Context context;
	private ActionAdapter actionAdapter;
	private FinishReceiver receiver;
	/**
	 * Position of the last tapped row that has at least one receiver, or -1 before any such tap.
	 * onActivityCreated uses it to refresh that one row.
	 */
	private int selectedPosition = -1;
	/**
	 * reloadData does nothing until this is true, and only the finish broadcast sets it.
	 */
	private boolean reloadPending;

	/**
	 * Reacts only to the finish action. An intent with any other action is ignored.
	 */
	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.wq.myandroidtoolspro.action_receiver_finish".equals(intent
					.getAction())) {
				reloadPending = true;
				reloadData();
			}
		}
	}

	/**
	 * Hides the list behind progress and runs loader 0. It uses initLoader the first time and
	 * restartLoader afterwards, so an existing loader runs queryReceivers again instead of handing
	 * back its cached list. It does nothing while the fragment is being removed.
	 */
	private void reloadData() {
		if (!isRemoving() && reloadPending) {
			setListShown(false, true);
			if (getLoaderManager().getLoader(0) == null) {
				getLoaderManager().initLoader(0, null, this);
			} else {
				getLoaderManager().restartLoader(0, null, this);
			}
		}
	}

	/**
	 * displayedItems is what the list shows and allItems holds every row from the last load. Only
	 * allItems is guarded by lock, because the filter copies it on its worker thread.
	 */
	private class ActionAdapter extends RecyclerView.Adapter implements
			Filterable {
		private List<TextRange> displayedItems = new ArrayList<>();
		private List<TextRange> allItems;
		private ActionFilter filter;
		private final Object lock = new Object();
		/**
		 * In default mode, row i is defaultActions[i], because each aggregate query there yields
		 * exactly one row; summaries[i] labels that row.
		 */
		private String[] summaries;
		private boolean fullListMode;

		public ActionAdapter(Context context) {
			summaries = context.getResources().getStringArray(
					R.array.ALL_ACTIONS_SUMMARY);
			allItems = new ArrayList<>();
		}

		public Object getItem(int position) {
			return displayedItems.get(position);
		}

		@Override
		public int getItemCount() {
			return displayedItems.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
			ActionViewHolder holder = (ActionViewHolder) viewholder;
			TextRange data = displayedItems.get(position);
			// In full-list mode the raw action string is shown at 14sp; otherwise the summary at
			// the same index is shown at 16sp.
			holder.nameView.setText(fullListMode ? data.text : summaries[position]);
			holder.nameView.setTextSize(fullListMode ? 14 : 16);

			// For example, 5 receivers with 3 enabled shows 5 and 2. A disabled count of 0 hides
			// the second number.
			holder.totalView.setText(Integer.toString(data.total));
			if (data.disabled == 0) {
				holder.disabledView.setVisibility(View.INVISIBLE);
			} else {
				holder.disabledView.setVisibility(View.VISIBLE);
				holder.disabledView.setText(Integer.toString(data.disabled));
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_receiver_action_list, viewGroup, false);
			return new ActionViewHolder(view);
		}

		/**
		 * Writes the new disabled count into the displayed row and into every allItems entry with
		 * the same text. A later filter, which starts from allItems, then keeps the new count.
		 */
		public void updateItem(int position, TextRange obj) {
			displayedItems.set(position, obj);
			for (TextRange range : allItems) {
				if (TextUtils.equals(obj.text, range.text)) {
					range.disabled = obj.disabled;
				}
			}
			notifyItemChanged(position);
		}

		/**
		 * Both lists receive the same row objects. Null, as passed from onLoaderReset, empties
		 * both. fullListMode is stored here so that binding matches the query that produced the
		 * rows.
		 */
		public void setData(List<TextRange> data, boolean fullListMode) {
			this.fullListMode = fullListMode;
			displayedItems.clear();
			if (data != null) {
				displayedItems.addAll(data);
			}
			synchronized (lock) {
				allItems.clear();
				if (data != null) {
					allItems.addAll(data);
				}
			}
			notifyDataSetChanged();
		}
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new ActionFilter();
			}
			return filter;
		}

		/**
		 * performFiltering works on a copy of allItems taken under lock. Matching is a
		 * case-insensitive substring test on the action text, and an empty query returns every
		 * row, e.g. "boot" matches the boot-completed action.
		 */
		private class ActionFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				if (TextUtils.isEmpty(constraint)) {
					List<TextRange> values;
					synchronized (lock) {
						values = new ArrayList<>(allItems);
					}
					result.values = values;
					result.count = values.size();
				} else {
					List<TextRange> values;
					synchronized (lock) {
						values = new ArrayList<>(allItems);
					}
					List<TextRange> newValues = new ArrayList<>();
					String prefixString = constraint.toString().toLowerCase();
					for (TextRange s : values) {
						if (s.text.toLowerCase().contains(prefixString)) {
							newValues.add(s);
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
				// The filtered list replaces displayedItems. allItems is left as it is, so the
				// next query starts again from the full set.
				displayedItems = (List<TextRange>) results.values;
				notifyDataSetChanged();
			}

		}
	}

	@Override
	public Loader<List<TextRange>> onCreateLoader(int id, Bundle args) {
		// A new loader is made for each call, so restartLoader in reloadData gets a fresh query.
		return new ReceiverLoader(context);
	}

	@Override
	public void onLoaderReset(Loader<List<TextRange>> loader) {
		// Clears both lists so that no rows from a discarded result stay on screen.
		actionAdapter.setData(null, showAll);
	}

	@Override
	public void onLoadFinished(Loader<List<TextRange>> loader,
			List<TextRange> data) {
		actionAdapter.setData(data, showAll);
		if (isResumed()) {
			setListShown(true, true);
		} else {
			setListShown(true, false);
		}
	}

	private class ActionViewHolder extends RecyclerView.ViewHolder {
		TextView nameView, totalView, disabledView;

		public ActionViewHolder(View view) {
			super(view);

			nameView = (TextView) view.findViewById(R.id.name);
			totalView = (TextView) view.findViewById(R.id.total_num);
			disabledView = (TextView) view.findViewById(R.id.disabled_num);
			view.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					int ap = getLayoutPosition();
					TextRange data = (TextRange) actionAdapter.getItem(ap);
					// Rows with no receivers open nothing and leave selectedPosition unchanged.
					if (data.total == 0) {
						return;
					}
					selectedPosition = ap;
	
					// The detail page replaces this one in R.id.content and goes on the back
					// stack. Back returns here, and onActivityCreated then refreshes the saved
					// row.
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					transaction.replace(
							R.id.content,
							ComponentParentFragment.newInstance(data.text));
					transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// A null adapter means first creation. Otherwise the view is being rebuilt and the old
		// adapter with its rows is kept.
		if (actionAdapter == null) {
			actionAdapter = new ActionAdapter(context);
			setAdapter(actionAdapter);
			setListShown(false, true);
		} else {
			// 返回Action列表时需要更新其子项数据
			if (selectedPosition >= 0) {
				TextRange data = (TextRange) actionAdapter.getItem(selectedPosition);
				DatabaseHelper helper = DatabaseHelper
						.getInstance(getActivity());
				SQLiteDatabase db = helper.getReadableDatabase();
				// sum(enabled) counts this action's enabled receivers. The disabled count is total
				// minus it, e.g. total 4 and sum 1 give 3.
				String sql = "select sum(enabled) from receiver where _id in (select receiver_id from a_r where action_id= (select _id from action where action_name=?))";
				// The action name is bound as a parameter rather than placed in the SQL text.
				Cursor cursor = db.rawQuery(sql, new String[] { data.text });
				if (cursor.moveToFirst()) {
					data.disabled = data.total - cursor.getInt(0);
					actionAdapter.updateItem(selectedPosition, data);
				}
				cursor.close();
			}
		}
	}

	/**
	 * Caches the last list in results so that a new start can hand it over at once. It loads again
	 * only when nothing is cached or a content change was flagged. onResultChanged is an empty
	 * hook reached on delivery, cancel and reset.
	 */
	private static class ReceiverLoader extends AsyncTaskLoader<List<TextRange>> {
		private Context context;

		// Android提供的动作中具有特定应用属性的动作
		private final String[] defaultActions = new String[] {
			Intent.ACTION_BOOT_COMPLETED,
			ConnectivityManager.CONNECTIVITY_ACTION,
			"android.net.wifi.STATE_CHANGE", WifiManager.WIFI_STATE_CHANGED_ACTION,
			Intent.ACTION_TIME_CHANGED,
			Intent.ACTION_TIMEZONE_CHANGED,
			Intent.ACTION_PACKAGE_ADDED,
			Intent.ACTION_PACKAGE_REMOVED,
			Intent.ACTION_SCREEN_ON,
			Intent.ACTION_SCREEN_OFF,
			Intent.ACTION_USER_PRESENT,
		};

		private List<TextRange> results;

		public ReceiverLoader(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Called with the parser on a receiver start tag. For each nested action name it gets an
		 * action _id, reusing the stored row when the name already exists. It stores the names
		 * joined by newlines, inserts the receiver row, then inserts one a_r row per action id.
		 */
		private void insertReceiver(XmlResourceParser parser, Resources resources,
				SQLiteDatabase db, String appName, ReceiverItem ri,
				PackageManager pm) throws IOException, XmlPullParserException {

			int depth = parser.getDepth();
			int type;
			// 存放该Receiver对应的所有action id，最后将插入到a_r中
			List<Long> actionList = new ArrayList<>();
			ContentValues cv;
			StringBuilder sb = new StringBuilder();
			String actionName;
			long actionId;
			// Ends at the end tag whose depth is not greater than the start depth, which is the
			// receiver's own end tag. Example: a receiver at depth 3 whose intent-filter ends at
			// depth 4 keeps looping; the receiver's end tag at depth 3 stops the loop.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
					&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
				if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
					continue;
				}
				if ("action".equals(parser.getName())) {
					actionName = ManifestUtils
							.getAttributeValue(parser, resources, "name");
					if (actionName != null) {
						// Below HONEYCOMB the existing _id is looked up first and the name is
						// inserted only when missing. From HONEYCOMB on, the insert is tried
						// first.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							Cursor curs = db.rawQuery(
									"select _id from action where action_name=?",
									new String[] { actionName });
							if (curs.moveToFirst()) {
								actionId = curs.getInt(curs.getColumnIndex("_id"));
							} else {
								cv = new ContentValues();
								cv.put("action_name",
										actionName);
								actionId = db.insert("action", null,
										cv);
							}
							curs.close();
							actionList.add(actionId);
						} else {
							cv = new ContentValues();
							cv.put("action_name",
									actionName);
							actionId = db.insert("action", null,
									cv);
							// 插入失败时action已存在，查询其_id
							if (actionId < 0) {
								Cursor curs = db.rawQuery(
										"select _id from action where action_name=?",
										new String[] { actionName });
								if (curs.moveToFirst()) {
									actionId = curs
											.getInt(curs.getColumnIndex("_id"));
								}
								curs.close();
							}
							actionList.add(actionId);
						}
						sb.append(actionName).append("\n");
					}
				}
			}
			// Drops the trailing newline, so actions A and B are stored as A, a newline, then B.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			cv = new ContentValues();
			cv.put(DatabaseHelper.COLUMNS_RECEIVER[1], appName);
			cv.put(DatabaseHelper.COLUMNS_RECEIVER[2], ri.packageName);
			cv.put(DatabaseHelper.COLUMNS_RECEIVER[3], ri.className);
			cv.put(DatabaseHelper.COLUMNS_RECEIVER[4], sb.toString());
			// This enabled value is what the count queries later sum as enabled receivers.
			cv.put(DatabaseHelper.COLUMNS_RECEIVER[5], ManifestUtils.isComponentEnabled(ri, pm));
			long receiverId = db.insert("receiver",
					null, cv);
			// Each action id is linked to this receiver. A receiver with no action tags gets no
			// a_r rows, so it appears under no action.
			for (long actionId1 : actionList) {
				cv = new ContentValues();
				cv.put(DatabaseHelper.COLUMNS_REGISTRY[1], actionId1);
				cv.put(DatabaseHelper.COLUMNS_REGISTRY[2], receiverId);
				db.insert("a_r", null, cv);
			}
			actionList.clear();
		}

		@Override
		public void deliverResult(List<TextRange> data) {
			if (isReset() && data != null) {
				onResultChanged(data);
			}
			results = data;
			if (isStarted()) {
				super.deliverResult(data);
			}
			if (data != null) {
				onResultChanged(data);
			}
		}

		protected void onResultChanged(List<TextRange> data) {
		}

		@Override
		public void onCanceled(List<TextRange> data) {
			super.onCanceled(data);
			onResultChanged(data);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			if (results != null) {
				deliverResult(results);
			}
			if (results == null || takeContentChanged()) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			super.onStopLoading();
			cancelLoad();
		}

		@Override
		protected void onReset() {
			super.onReset();
			onStopLoading();
			if (results != null) {
				onResultChanged(results);
				results = null;
			}
		}

		@Override
		public List<TextRange> loadInBackground() {
			return queryReceivers();
		}

		/**
		 * The deletes and every insert below run in one transaction and are committed together by
		 * setTransactionSuccessful and endTransaction.
		 */
		public List<TextRange> queryReceivers() {
			// 解析各应用的Manifest重建receiver、action及a_r表，并统计各action对应的receiver数量
			SQLiteDatabase db = DatabaseHelper.getInstance(context)
					.getWritableDatabase();

			db.beginTransaction();
			// 先删去
			db.delete("receiver", null, null);
			db.delete("action", null, null);
			db.delete("a_r", null, null);

			Cursor cursor = db.query("apps",
					DatabaseHelper.COLUMNS_APPS, null, null, null, null, null);
			List<TextRange> receivers = new ArrayList<>();

			Context c = null;
			Resources resources = null;
			PackageManager pm;
			AssetManager assmgr;
			String packageName, appName;
			// One app at a time. A missing package, a reflection failure or a manifest parse error
			// is printed, and the loop moves on to the next app.
			while (cursor.moveToNext()) {
				appName = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMNS_APPS[1]));
				packageName = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMNS_APPS[2]));
				pm = context.getPackageManager();
				try {
					// The package context supplies the app's resources for resolving attribute
					// values. addAssetPath is not public API, so it is called by reflection; it
					// adds the app's APK and returns the cookie that openXmlResourceParser needs
					// to read its compiled manifest.
					c = context.createPackageContext(packageName, 0);
					assmgr = c.getAssets();
					String sourceDir = pm.getApplicationInfo(packageName, 0).sourceDir;
					XmlResourceParser parser = assmgr.openXmlResourceParser(
							(Integer) AssetManager
									.class
									.getMethod("addAssetPath",
											new Class[] { String.class })
									.invoke(assmgr, sourceDir),
							"AndroidManifest.xml");
					resources = c.getResources();

					int depth = parser.getDepth();
					int type;
					// This is the same depth-bounded walk as in insertReceiver, here over the
					// whole document. Each receiver start tag hands the parser to insertReceiver,
					// which reads up to that receiver's end tag.
					while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
							&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
						if (type == XmlPullParser.END_TAG
								|| type == XmlPullParser.TEXT) {
							continue;
						}
						if ("receiver".equals(parser.getName())) {
							ReceiverItem item = new ReceiverItem();
							item.packageName = packageName;
							item.className = ManifestUtils
									.getAttributeValue(parser, resources, "name");
							// Receivers without a name are skipped. Example for package p: Foo
							// becomes p.Foo, .sub.Foo becomes p.sub.Foo, and a.b.Foo is kept as it
							// is.
							if (item.className == null) {
								continue;
							}
							// a name without package gets the package name prepended
							if (!item.className.contains(".")) {
								item.className = packageName + "."
										+ item.className;
							} else if (item.className.startsWith(".")) {
								// ".receiver.Blabla"
								item.className = packageName + item.className;
							}
							// Reads android:enabled from the manifest, and defaults to true when
							// the attribute is absent.
							item.manifestEnabled = parser
									.getAttributeBooleanValue(
											"http://schemas.android.com/apk/res/android",
											"enabled", true);

							insertReceiver(parser, resources, db, appName,
									item, pm);
						}
					}
					parser.close();
				} catch (PackageManager.NameNotFoundException | NoSuchMethodException |
						 IllegalArgumentException | InvocationTargetException |
						 IOException | XmlPullParserException | IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			// Groups the joined rows by action. total counts the action's receivers and enable_num
			// sums their enabled flags, so disabled is total minus enable_num; for example, 6
			// receivers with 4 enabled give total 6 and disabled 2. Rows are ordered by most
			// receivers, then by most disabled.
			if (showAll) {
				String sql = "select count(receiver._id) as total,sum(receiver.enabled) as enable_num,action.action_name "
						+ "from receiver,action,a_r where receiver._id=a_r.receiver_id and a_r.action_id=action._id "
						+ "group by a_r.action_id order by total desc,total-enable_num desc";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					TextRange range = new TextRange();
					range.total = cursor.getInt(0);
					range.disabled = cursor.getInt(0) - cursor.getInt(1);
					range.text = cursor.getString(2);
					receivers.add(range);
				}
				cursor.close();
			} else {
				// Yields one row per default action even when no receiver lists it, because an
				// aggregate without group by always returns a row. Such a row has total 0, which
				// the click handler ignores.
				for (String action : defaultActions) {
					// 从特定默认action统计，显示其已用与结余
					cursor = db.rawQuery(
							"select count(_id),sum(enabled) from receiver where _id in(select receiver_id from a_r where action_id =(select _id from action where action_name='"
									+ action + "'))", null);
					if (cursor.moveToFirst()) {
						TextRange range = new TextRange();
						range.text = action;
						range.total = cursor.getInt(0);
						range.disabled = cursor.getInt(0) - cursor.getInt(1);
						receivers.add(range);
					}
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return receivers;
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// This context is kept for the adapter, the loader and for unregistering in onDestroy.
		this.context = activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		final MenuItem searchItem = menu.findItem(R.id.search);
		// The search box is visible only while showAll is set. The toggle below keeps it in step.
		searchItem.setVisible(showAll);
		SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.search_by_action_name));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (actionAdapter != null) {
					actionAdapter.getFilter().filter(newText);
				}
				return true;
			}
		});

		// Adds a toggle whose action view takes the click. The click flips showAll, shows or hides
		// search to match, and calls reloadData.
		MenuItem record = menu.add(Menu.NONE, 0, 1, R.string.see_all_actions);
		android.support.v4.view.MenuItemCompat.setShowAsAction(record, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		android.support.v4.view.MenuItemCompat.setActionView(record, R.layout.toggle_name);
		TextView view = (TextView) android.support.v4.view.MenuItemCompat.getActionView(record);
		view.setText(R.string.see_all_actions);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showAll is static, so the new mode also holds for the next instance of this
				// page.
				showAll = !showAll;
				searchItem.setVisible(showAll);
				reloadData();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 注册一个接收器，当某一Receiver完成操作后，对应的动作列表也要做出相应变化
		if (receiver == null) {
			receiver = new FinishReceiver();
			// Registered on the first resume and unregistered in onDestroy, so the finish
			// broadcast still arrives when the receiver lists end their loads while this page is
			// stopped.
			IntentFilter itf = new IntentFilter();
			itf.addAction("cn.wq.myandroidtoolspro.action_receiver_finish");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, itf);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver made in onResume, using the context kept in onAttach.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
