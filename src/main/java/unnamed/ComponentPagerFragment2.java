/*
 * Shows two tabs of AppListFragment2 for one component type given to newInstance. The type travels
 * in the arguments and chooses both what the tabs list and the action bar title.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.wq.myandroidtoolspro.R;

/**
 * The apps that have services (type 0), activities (2) or providers (3): a tab of user apps and
 * one of system apps.
 */
public class ComponentPagerFragment2 extends BaseFragment {
	/**
	 * Indexed by type: 0 service, 1 broadcast receiver, 2 activity, 3 provider. A type outside 0
	 * to 3 throws when the title is set.
	 */
	private static final int[] TITLES = { R.string.service, R.string.broadcast_receiver, R.string.activity,
			R.string.provider };

	public static ComponentPagerFragment2 newInstance(int type) {
		ComponentPagerFragment2 fragment = new ComponentPagerFragment2();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final int type = getArguments().getInt("type");
		return new TabPagesAdapter(this, R.array.component_listfragment_title) {
			@Override
			public Fragment getItem(int position) {
				// position == 1 is true only for the second tab, so only that tab's fragment gets
				// true.
				return AppListFragment2.newInstance(position == 1, type);
			}
		}.inflate(inflater, container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Mode 0 marks this as a top page.
		setTitle(0, getString(TITLES[getArguments().getInt("type")]));
	}
}
