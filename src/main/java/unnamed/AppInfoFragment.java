/*
 * Builds a tabbed pager whose titles come from the app_info_title array and whose pages are
 * created on demand from this fragment's arguments. The title held in those arguments is passed to
 * setTitle with mode 1 once the activity exists.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.wq.myandroidtoolspro.R;

/**
 * AppInfoActivity's page: one package's services, receivers, activities and providers in tabs,
 * each given the activity's extras (packageName, title).
 */
public class AppInfoFragment extends BaseFragment {

	/**
	 * The extras become the fragment's arguments; onActivityCreated reads "title" from them.
	 */
	public static AppInfoFragment newInstance(Bundle extras) {
		AppInfoFragment fragment = new AppInfoFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new TabPagesAdapter(this, R.array.app_info_title) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets its own copy of the arguments, so a page that changes its Bundle
				// does not affect the others.
				Bundle args = new Bundle(getArguments());
				switch (position) {
					case 0:
						return PackageComponentFragment.newInstance(args);
					case 1:
						return ReceiverListFragment.newInstance(args);
					case 2:
						return ActivityListFragment.newInstance(args);
					// Index 3 and anything higher go to ComponentListFragment.
					default:
						return ComponentListFragment.newInstance(args);
				}
			}
		}.inflate(inflater, container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(1, getArguments().getString("title"));
	}
}
