/*
 * Sizes the pager from a string array of titles and builds the tab bar over it; subclasses supply
 * the page for each position.
 */
package unnamed;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.wq.myandroidtoolspro.R;

/**
 * The pages of a fragment's tabs, one per title of a string array, all kept alive.
 */
abstract class TabPagesAdapter extends FragmentPagerAdapter {
	private final String[] titles;

	TabPagesAdapter(Fragment fragment, int titlesId) {
		// The child fragment manager ties the pages to the owning fragment rather than to the
		// activity.
		super(fragment.getChildFragmentManager());
		titles = fragment.getResources().getStringArray(titlesId);
	}

	/**
	 * The tab bar over a pager of these pages.
	 */
	View inflate(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_component_parent, container, false);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// With three titles the limit is 2, so every page stays created while switching tabs.
		viewPager.setOffscreenPageLimit(titles.length - 1);
		viewPager.setAdapter(this);
		((TabLayout) view.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
		return view;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
