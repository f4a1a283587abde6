/*
 * Lists running processes with pid, uid, memory and icon, filters them by pid or uid digits, and
 * kills one through a root "kill" command. A ProcessLoader builds the list off the UI thread.
 * Before Lollipop it reads the list from ActivityManager; from Lollipop on it parses "ps" output,
 * run as root or not according to the static rootDefault. onActivityCreated reads rootDefault from
 * preferences, and the menu toggles it. onLoadFinished hands results to ProcessAdapter. A refresh,
 * a root-mode toggle and a successful kill each restart loader 0. The adapter's shown items and
 * the filter's snapshot allItems are shared between the UI and filter threads under filterLock.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.wq.myandroidtoolspro.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessListFragment extends AppBaseFragment implements LoaderManager.LoaderCallbacks<List<ProcessInfo>> {
	/**
	 * Static so the static ProcessLoader can read it when it loads; every instance of this
	 * fragment shares the one value.
	 */
	private static boolean rootDefault;
	private SharedPreferences prefs;
	private ProcessAdapter processAdapter;

	@Override
	public Loader<List<ProcessInfo>> onCreateLoader(int id,
			Bundle args) {
		return new ProcessLoader(getActivity());
	}

	@Override
	public void onLoaderReset(Loader<List<ProcessInfo>> loader) {
		// Empties the adapter, because the loader's data is no longer valid.
		processAdapter.setItems(null);
	}

	@Override
	public void onLoadFinished(Loader<List<ProcessInfo>> loader,
			List<ProcessInfo> data) {
		processAdapter.setItems(data);
		setListShown(true, isResumed());
		// The options menu, with search, refresh and root toggle, only appears once a load has
		// finished.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		processAdapter = new ProcessAdapter(getActivity());
		setAdapter(processAdapter);
		setListShown(false, true);
		// Loader id 0 is the id every later restartLoader call reuses.
		getLoaderManager().initLoader(0, null, this);
		setTitle(0, getString(R.string.process));
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The preference key is read here and written by the menu under the same spelling; the
		// default is true, so ps runs as root unless the user turns it off.
		rootDefault = prefs.getBoolean("proceess_root_default", true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		setQueryHint(getString(R.string.hint_process_search));
		MenuItem rootMenu = menu.add(0, R.id.process_root_default, 1,
				R.string.process_root_default);
		MenuItemCompat.setShowAsAction(rootMenu, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		rootMenu.setCheckable(true);
		// The check mark mirrors the current rootDefault.
		rootMenu.setChecked(rootDefault);
		MenuItem refreshMenu = menu.add(0, R.id.process_refresh, 2, R.string.refresh);
		MenuItemCompat.setShowAsAction(refreshMenu, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		refreshMenu.setIcon(R.drawable.ic_refresh_white);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.process_refresh:
				scrollToPosition(0);
				// The reload is posted to the list view, so it runs on a later pass of the UI
				// thread, after the scroll to the top has been queued.
				getListView().post(new Runnable() {
							@Override
							public void run() {
								setListShown(false, isResumed());
								getLoaderManager().restartLoader(0, null, ProcessListFragment.this);
							}
						});
				break;
			case R.id.process_root_default:
				// The new value is the inverse of the current check state. It is saved, the check
				// mark is updated, and then the list reloads so ps runs in the new mode.
				rootDefault = !item.isChecked();
				ManifestUtils.applyEditor(prefs.edit().putBoolean("proceess_root_default", rootDefault));
				item.setChecked(rootDefault);
				getListView().post(new Runnable() {
							@Override
							public void run() {
								setListShown(false, isResumed());
								getLoaderManager().restartLoader(0, null, ProcessListFragment.this);
							}
						});
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ProcessViewHolder extends RecyclerView.ViewHolder {
		TextView processName;

		TextView pid;

		TextView pkgList;

		TextView prePkgList;

		TextView uid;

		TextView memory;

		ImageView icon;

		Button stopButton;

		public ProcessViewHolder(View itemView) {
			super(itemView);
			processName = (TextView) itemView.findViewById(R.id.processName);
			pid = (TextView) itemView.findViewById(R.id.pid);
			pkgList = (TextView) itemView.findViewById(R.id.pkgList);
			prePkgList = (TextView) itemView.findViewById(R.id.pre_pkgList);
			uid = (TextView) itemView.findViewById(R.id.uid);
			memory = (TextView) itemView.findViewById(R.id.memory);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			stopButton = (Button) itemView.findViewById(R.id.stop);
			// From Lollipop on, only the ps loader is used, and it never fills pkgList, so both
			// package views are hidden.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pkgList.setVisibility(View.GONE);
				prePkgList.setVisibility(View.GONE);
			}
		}
	}

	private class ProcessAdapter extends RecyclerView.Adapter<ProcessViewHolder>
			implements Filterable {
		private List<ProcessInfo> items;

		private Context context;

		private boolean legacyMemory;

		ProcessAdapter(Context context) {
			super();
			this.context = context;
			items = new ArrayList<>();
			// Matches the loader's branch. Before Lollipop, memory is total PSS from
			// Debug.MemoryInfo; later it is the number parsed from ps. In both cases it is shown
			// divided by 1024, e.g. 20480 becomes 20.0.
			legacyMemory = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
		}

		@Override
		public ProcessViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.item_process_list, parent, false);
			return new ProcessViewHolder(itemView);
		}

		/**
		 * A null list empties the adapter. The contents are copied, so the caller's list is never
		 * held. A filter's snapshot is renewed from them, so the next search sees these items.
		 */
		public void setItems(List<ProcessInfo> list) {
			synchronized (filterLock) {
				items.clear();
				if (list != null) {
					items.addAll(list);
				}
				// allItems stays null until the first filter call, so before any search there is
				// no snapshot to renew.
				if (allItems != null) {
					allItems = new ArrayList<>(items);
				}
			}
			notifyDataSetChanged();
		}

		public void bindItem(ProcessViewHolder holder, int position) {
			final ProcessInfo info = items.get(position);
			holder.pid.setText(context.getString(R.string.pre_pid, info.pid));
			// A negative uid marks a process parsed from the fallback ps format (-100), so the uid
			// view is hidden.
			if (info.uid < 0) {
				holder.uid.setVisibility(View.GONE);
			} else {
				holder.uid.setVisibility(View.VISIBLE);
				holder.uid.setText(context.getString(R.string.pre_uid,
						info.uid));
			}
			holder.icon.setImageDrawable(info.icon);
			holder.processName.setText(info.processName);
			// The legacy branch always shows memory and the package list, since every legacy
			// process gets a PSS value.
			if (legacyMemory) {
				holder.memory.setText(context.getString(
						R.string.pre_pss_memory, info.memory / 1024f));
				holder.pkgList.setText(info.pkgList);
			} else {
				// A negative memory value is the fallback format's -100, so the memory view is
				// hidden instead of showing a negative size.
				if (info.memory < 0) {
					holder.memory.setVisibility(View.GONE);
				} else {
					holder.memory.setText(context.getString(
							R.string.pre_rss_memory, info.memory / 1024f));
					holder.memory.setVisibility(View.VISIBLE);
				}
			}
			// The listener captures this row's ProcessInfo, so the kill targets the pid bound here
			// even if the list changes before the click.
			holder.stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The root command runs in doInBackground, off the UI thread; onPostExecute
					// then either reloads the list or shows a toast on the UI thread.
					AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPostExecute(Boolean success) {
							onKillFinished(success);
						}

						@Override
						protected Boolean doInBackground(Void... params) {
							return killProcess(params);
						}

						protected void onKillFinished(Boolean result) {
							super.onPostExecute(result);
							if (result) {
								setListShown(false, isResumed());
								getLoaderManager().restartLoader(0, null, ProcessListFragment.this);
							} else {
								Toast.makeText(context, R.string.failed_to_gain_root, Toast.LENGTH_SHORT).show();
							}
						}

						protected Boolean killProcess(Void... params) {
							// Sends a single root command of the form "kill <pid>", e.g. "kill
							// 1234".
							return ManifestUtils.execRootCommands(new String[]{"kill " + info.pid});
						}
					};
					task.execute();
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(ProcessViewHolder holder, int position) {
			bindItem(holder, position);
		}

		/**
		 * Snapshot of the full list that every filter call starts from; it is null until the first
		 * filter call and renewed by setItems.
		 */
		private List<ProcessInfo> allItems;

		/**
		 * Guards copying between items and allItems, because filtering runs on the Filter's worker
		 * thread while setItems runs on the UI thread.
		 */
		private final Object filterLock = new Object();

		private ProcessFilter filter;

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new ProcessFilter();
			}
			return filter;
		}

		private class ProcessFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// Takes a snapshot of the current items on the first filter call. Every later
				// filter starts from this snapshot, which setItems renews.
				if (allItems == null) {
					synchronized (filterLock) {
						allItems = new ArrayList<>(items);
					}
				}
				// An empty query returns a copy of the whole snapshot, which undoes any earlier
				// search.
				if (TextUtils.isEmpty(constraint)) {
					final List<ProcessInfo> list;
					synchronized (filterLock) {
						list = new ArrayList<>(allItems);
					}
					result.values = list;
					result.count = list.size();
				} else {
					final List<ProcessInfo> list;
					synchronized (filterLock) {
						list = new ArrayList<>(allItems);
					}
					final String key = constraint.toString();

					final List<ProcessInfo> newValues = new ArrayList<>();

					// Matching is a substring test on the decimal pid or uid. For example, key
					// "12" matches pid 1234 and uid 10012, and key "100" matches every fallback
					// row, whose uid is -100.
					for (ProcessInfo info : list) {
						if (Integer.toString(info.pid).contains(key)
								|| Integer.toString(info.uid).contains(key)) {
							newValues.add(info);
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
				// Runs on the UI thread and swaps in the filtered list object itself; a later
				// setItems clears and refills that same list.
				items = (List<ProcessInfo>) results.values;
				notifyDataSetChanged();
			}
		}
	}

	private static class ProcessLoader extends AsyncTaskLoader<List<ProcessInfo>> {
		private Context context;

		ProcessLoader(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public List<ProcessInfo> loadInBackground() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				return loadProcessesLegacy();
			}
			// Reads the static rootDefault at load time, so the loader must be restarted to apply
			// a toggle.
			return loadProcesses(rootDefault);
		}

		private List<ProcessInfo> loadProcesses(boolean asRoot) {
			PackageManager pm = context.getPackageManager();
			List<ProcessInfo> infos = new ArrayList<>();
			List<String> lines;

			if (asRoot) {
				lines = ManifestUtils.runRootCommand("ps");

			} else {
				lines = ManifestUtils.execCommand("ps");
			}

			// A failed command or empty output gives an empty list, which shows as an empty
			// screen.
			if (lines == null || lines.size() == 0) {
				return infos;
			}

			Pattern pattern;
			// Only rows whose user is an app user match, e.g. "u0_a57", or "app_57" on older
			// systems; rows for other users are skipped. The first group is the app number, the
			// second the pid, the third the number stored as memory, and the fourth the process
			// name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				pattern = Pattern
						.compile("u\\d+_a(\\d+) +(\\d+) +(?:-?\\d+ +)?\\d+ +\\d+ +(\\d+) +[\\w:./]+ +\\w+ +\\w +([\\w:./]+)");
			} else {
				pattern = Pattern
						.compile("app_(\\d+) +(\\d+) +\\d+ +\\d+ +(\\d+) +[\\w:./]+ +\\w+ +\\w +([\\w:./]+)");
			}

			Matcher matcher;
			for (String line : lines) {
				matcher = pattern.matcher(line);

				if (matcher.matches()) {
					ProcessInfo info = new ProcessInfo();
					// App uids start at 10000, so app number 57 gives uid 10057.
					info.uid = Integer.parseInt(matcher.group(1)) + 10000;
					info.pid = Integer.parseInt(matcher.group(2));
					info.memory = Integer.parseInt(matcher.group(3));
					info.processName = matcher.group(4);

					// The package is the name before the first colon, e.g.
					// "com.example.app:remote" gives "com.example.app"; a name without a colon is
					// used whole.
					int i = info.processName.indexOf(":");

					if (i < 0) {
						i = info.processName.length();
					}
					String pkgName = info.processName.substring(0, i);
					try {

						info.icon = pm.getApplicationIcon(pkgName);
					} catch (PackageManager.NameNotFoundException e) {
						// A process whose package isn't installed still gets the default app icon,
						// so every row has one.
						info.icon = context.getResources().getDrawable(
								android.R.drawable.sym_def_app_icon);
					}

					infos.add(info);
				}

			}

			// Fall back to a second ps output format without uid and memory
			if (infos.size() == 0) {
				pattern = Pattern
						.compile(" ?(\\d+) +(\\d+) +\\d+:\\d+ +\\{[\\w:./]+\\} +([\\w:./]+) ?");
				for (String line : lines) {
					matcher = pattern.matcher(line);
					// Lines whose second number is zero or less are skipped, as are lines that
					// don't match.
					if (!matcher.matches() || Integer.parseInt(matcher.group(2)) <= 0) {
						continue;
					}

					ProcessInfo info = new ProcessInfo();
					info.pid = Integer.parseInt(matcher.group(1));
					info.processName = matcher.group(3);
					// -100 marks uid and memory as unknown, which makes bindItem hide both views.
					info.uid = -100;
					info.memory = -100;

					int i = info.processName.indexOf(":");

					if (i < 0) {
						i = info.processName.length();
					}
					String pkgName = info.processName.substring(0, i);
					try {

						info.icon = pm.getApplicationIcon(pkgName);
					} catch (PackageManager.NameNotFoundException e) {
						info.icon = context.getResources().getDrawable(
								android.R.drawable.sym_def_app_icon);
					}

					infos.add(info);
				}

				// Nothing could be parsed: keep the raw output for inspection
				if (infos.size() == 0) {
					String out = context.getExternalCacheDir() + File.separator + "process_result";
					FileWriter fw;
					try {
						fw = new FileWriter(out);

						for (String line : lines) {
							fw.write(line);
							fw.write("\r\n");
						}
						fw.flush();
						fw.close();

						Log.e("myandroidtoolspro", "process result parse empty,saved at " + out);
					} catch (IOException e) {
						// A failed write is only printed, and the empty list is still returned.
						e.printStackTrace();
					}

				}
			}

			return infos;
		}

		private List<ProcessInfo> loadProcessesLegacy() {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			List<ActivityManager.RunningAppProcessInfo> processes = am
					.getRunningAppProcesses();

			List<ProcessInfo> list = new ArrayList<>();
			// pids is filled in the same order as list, so the memory results below can be matched
			// by index.
			int[] pids = new int[processes.size()];

			int i = 0;

			for (ActivityManager.RunningAppProcessInfo p : processes) {
				ProcessInfo info = new ProcessInfo();
				info.processName = p.processName;
				info.pid = p.pid;
				info.uid = p.uid;

				StringBuilder sb = new StringBuilder();

				for (String pkg : p.pkgList) {
					sb.append(pkg).append("\n");

					// The icon comes from the first package only; if that package isn't found, the
					// default icon is set, and because icon is then non-null the later packages
					// are never tried.
					if (info.icon == null) {
						try {
							info.icon = pm.getApplicationIcon(pkg);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							info.icon = context.getResources().getDrawable(
									android.R.drawable.sym_def_app_icon);
						}
					}
				}

				// Removes the trailing newline, so the packages are joined one per line with
				// nothing after the last.
				sb.deleteCharAt(sb.length() - 1);

				info.pkgList = sb.toString();

				list.add(info);

				pids[i++] = p.pid;

			}

			// The returned array follows the order of pids, so this must run before the sort
			// reorders list.
			Debug.MemoryInfo[] memoriesInfo = am.getProcessMemoryInfo(pids);

			for (int j = 0; j < i; ++j) {
				list.get(j).memory = memoriesInfo[j].getTotalPss();
			}

			// Sorts by memory, largest first; subtracting is enough for these sizes.
			Collections.sort(list, new Comparator<ProcessInfo>() {

				@Override
				public int compare(ProcessInfo lhs, ProcessInfo rhs) {
					return rhs.memory - lhs.memory;
				}

			});

			return list;
		}

		/**
		 * Caches the last delivered result so onStartLoading can hand it back without a reload.
		 */
		private List<ProcessInfo> processes;

		@Override
		public void deliverResult(List<ProcessInfo> data) {
			// onProcessesDelivered is an empty hook here, so these calls only matter to an
			// override.
			if (isReset() && data != null) {
				onProcessesDelivered(data);
			}
			processes = data;
			// Results reach the fragment only while the loader is started; otherwise they are just
			// cached.
			if (isStarted()) {
				super.deliverResult(data);
			}
			if (data != null) {
				onProcessesDelivered(data);
			}
		}

		protected void onProcessesDelivered(List<ProcessInfo> data) {
		}

		@Override
		public void onCanceled(List<ProcessInfo> data) {
			super.onCanceled(data);
			onProcessesDelivered(data);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			if (processes != null) {
				deliverResult(processes);
			}
			// Reloads when nothing is cached yet or the content changed; a cached list is
			// delivered first either way.
			if (processes == null || takeContentChanged()) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			super.onStopLoading();
			// Stopping cancels any load in progress, so a stopped loader does no background work.
			cancelLoad();
		}

		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// Drops the cache, so the next start runs a fresh load.
			if (processes != null) {
				onProcessesDelivered(processes);
				processes = null;
			}
		}
	}
}
