/*
 * Hosts the broadcast receiver screen as swipeable tabs. A ViewPager is linked to a TabLayout, and
 * the page count and titles both come from the string array receiver_fragment_title. Page 0 is an
 * ActionListFragment; every other page is an AppListFragment2 whose flag is true only on page 2.
 */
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

public class ComponentPagerFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(0, getString(R.string.broadcast_receiver));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_component_parent, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new ComponentPagerAdapter(this));
        // Opens on the second page rather than the first.
        viewPager.setCurrentItem(1);
        // Keeps up to two pages on each side of the current one alive, so switching tabs doesn't
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    private static class ComponentPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;

        public ComponentPagerAdapter(Fragment fragment) {
            // Uses the child fragment manager, so the pages are owned by this fragment and not by
            // the activity.
            super(fragment.getChildFragmentManager());
            titles = fragment.getResources().getStringArray(R.array.receiver_fragment_title);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ActionListFragment();
            }
            // Every position other than 0 lands here; position 2 passes true, and any other
            // position passes false.
            return AppListFragment2.newInstance(position == 2, 1);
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
}
