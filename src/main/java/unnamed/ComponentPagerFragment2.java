package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.wq.myandroidtoolspro.R;

/**
 * The apps that have services (type 0), activities (2) or providers (3): a tab of user apps and
 * one of system apps.
 */
public class ComponentPagerFragment2 extends BaseFragment {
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
		View view = inflater.inflate(R.layout.fragment_component_parent, container, false);
		final int type = getArguments().getInt("type");
		final String[] titles = getResources().getStringArray(R.array.component_listfragment_title);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return AppListFragment2.newInstance(position == 1, type);
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(0, getString(TITLES[getArguments().getInt("type")]));
	}
}
