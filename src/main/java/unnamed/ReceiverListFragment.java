/*
 * Lists the broadcast receivers declared in another installed app's manifest and lets the user
 * toggle them. loadItems opens the target APK's binary AndroidManifest.xml through an AssetManager
 * and builds one ReceiverItem per receiver tag, holding its resolved class name, manifest and
 * current enabled state, and its intent-filter actions. The items are then sorted by simple class
 * name. refreshList flips the checked flag of the chosen positions, passes them to DatabaseHelper
 * in one transaction, then reloads. The package name comes from the arguments in onCreate, and the
 * context from onAttach must be set before the adapter or loader run.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.wq.myandroidtoolspro.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReceiverListFragment extends BaseListFragment {
	private String packageName;
	private ReceiverAdapter adapter;
	private Context context;

	/**
	 * Collects the android:name of every action element below the parser's current element, one
	 * per line, with the trailing newline removed; no actions gives "", and actions A and B give
	 * "A\nB". It stops at the end tag that returns to the starting depth, so the parser is left on
	 * the receiver's closing tag.
	 */
	private String readActions(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		StringBuilder builder = new StringBuilder();
		int depth = parser.getDepth();
		while (true) {
			int type = parser.next();
			// && binds tighter than ||, so this stops at document end, or at an end tag at or
			// above the starting depth.
			if (type == XmlPullParser.END_DOCUMENT
					|| type == XmlPullParser.END_TAG
					&& parser.getDepth() <= depth)
				break;
			if (type != XmlPullParser.END_TAG
					&& type != XmlPullParser.TEXT
					&& "action".equals(parser.getName()))
				builder.append(
						parser.getAttributeValue("http://schemas.android.com/apk/res/android",
								"name")).append("\n");
		}
		if (builder.length() > 0)
			builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * The arguments must carry "packageName", which onCreate reads.
	 */
	public static ReceiverListFragment newInstance(Bundle args) {
		ReceiverListFragment fragment = new ReceiverListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Every position is resolved against the current adapter order before any reload, and all
	 * updates are committed together only after the loop finishes.
	 */
	@Override
	protected void refreshList(Integer... items) {
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		for(int position : items) {
			AppInfo item = adapter.getItem(position);
			item.checked = !item.checked;
			DatabaseHelper.updateAppInfo(item, db);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// The reload takes checked from isComponentEnabled, not from the flag toggled above.
		adapter.setItems(loadItems());
	}

	@Override
	protected List<ReceiverItem> loadItems() {
		PackageManager packageManager = context.getPackageManager();
		List<ReceiverItem> result = new ArrayList<>();
		try {
			// The target app's Resources are passed to the name lookup below.
			Context otherContext = context.createPackageContext(packageName, 0);
			AssetManager am = otherContext.getAssets();
			String path = packageManager.getApplicationInfo(packageName, 0)
					.sourceDir;
			// Add the target APK to the asset manager so its binary manifest can be parsed
			Method m = AssetManager.class.getMethod("addAssetPath", String.class);
			// addAssetPath returns a cookie, which tells openXmlResourceParser to read the
			// manifest from the APK just added.
			XmlResourceParser xml = am.openXmlResourceParser((Integer) m.invoke(am,
					path), "AndroidManifest.xml");
			Resources res = otherContext.getResources();
			// The starting depth is 0 and no END_TAG reports depth 0, so in practice this loop
			// ends at END_DOCUMENT.
			int depth = xml.getDepth();
			while (true) {
				int type = xml.next();
				if (type == XmlPullParser.END_DOCUMENT)
					break;
				if (type == XmlPullParser.END_TAG
						&& xml.getDepth() <= depth)
					break;
				if (type != XmlPullParser.END_TAG
						&& type != XmlPullParser.TEXT
						&& "receiver".equals(xml.getName())) {
					ReceiverItem item = new ReceiverItem();
					item.packageName = this.packageName;
					item.className = ManifestUtils.getAttributeValue(xml, res, "name");
					// A receiver without a name is skipped.
					if(item.className == null)
						continue;
					// With package com.example, "Foo" and ".Foo" both become "com.example.Foo";
					// "com.x.Foo" is kept as is.
					if(!item.className.contains("."))
						item.className = item.packageName + "." + item.className;
					else if(item.className.startsWith("."))
						item.className = item.packageName + item.className;
					// A missing android:enabled counts as true.
					item.manifestEnabled = xml.getAttributeBooleanValue(
							"http://schemas.android.com/apk/res/android",
							"enabled", true);
					item.checked = ManifestUtils.isComponentEnabled(item, packageManager);
					// readActions consumes the receiver's children, so the loop resumes after the
					// receiver's end tag.
					item.summary = readActions(xml);
					result.add(item);
				}
			}
			xml.close();
			// Sorts on the text after the last dot, so "c.Alpha" comes before "a.Zed"; the sort is
			// stable, so equal simple names keep manifest order.
			Collections.sort(result, new Comparator<ReceiverItem>() {
				@Override
				public int compare(ReceiverItem c1, ReceiverItem c2) {
					return c1.className.substring(
							c1.className.lastIndexOf(".") + 1).compareTo(
							c2.className.substring(c2.className.lastIndexOf(".") + 1));
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			// On any failure the items collected so far are returned, unsorted if the failure came
			// before the sort, and possibly empty.
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected FilterableListAdapter<ReceiverItem> createAdapter() {
		// The adapter is kept so refreshList can look items up by position.
		adapter = new ReceiverAdapter(context);
		return adapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPackage(packageName);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// loadItems and the adapter both use this context, so they only work after attach.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getArguments().getString("packageName");
	}

	private class ReceiverAdapter extends FilterableListAdapter<ReceiverItem> {

		public ReceiverAdapter(Context context) {
			super(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ReceiverViewHolder(LayoutInflater.from(context).inflate(R.layout.item_receiver_list, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ReceiverViewHolder viewHolder = (ReceiverViewHolder) holder;
			ReceiverItem item = getItem(position);
			// Short mode shows only the text after the last dot.
			if(isFullNameMode())
				viewHolder.nameView.setText(item.className);
			else
				viewHolder.nameView.setText(item.className.substring(item.className. lastIndexOf(".") + 1));
			viewHolder.checkBox.setChecked(item.checked);
			// Receivers that are not enabled are drawn in the highlight color.
			viewHolder.nameView.setTextColor(item.checked ? primaryTextColor : highlightColor);
			// The actions line is hidden when the receiver declares no actions.
			if(TextUtils.isEmpty(item.summary))
				viewHolder.actions.setVisibility(View.GONE);
			else {
				viewHolder.actions.setVisibility(View.VISIBLE);
				viewHolder.actions.setText(item.summary);
			}
			// Holders are reused, so selection is read from the fragment on every bind.
			viewHolder.setSelected(ReceiverListFragment.this.getSelectionCallbacks().isItemSelected(position));
		}

		private class ReceiverViewHolder extends SelectableViewHolder {
			TextView actions, nameView;
			SwitchCompat checkBox;
			public ReceiverViewHolder(View view) {
				super(view);
				actions = (TextView) view.findViewById(R.id.actions);
				nameView = (TextView) view.findViewById(R.id.name);
				checkBox = (SwitchCompat) view.findViewById(R.id.checkbox);
			}

			@Override
			public ItemSelector.SelectionCallbacks getSelectionController() {
				return ReceiverListFragment.this.getSelectionCallbacks();
			}
		}
	}
}
