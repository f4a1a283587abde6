/*
 * Shows a tabbed pager of component pages for one action string, which newInstance stores in the
 * arguments and onCreateView reads back. The inner adapter builds one page per title in a string
 * array and gives every page the same listener, which tints the tab strip while a page's action
 * mode is open. A page-change listener remembers the last selected position. When the selection
 * moves, it finds the previous page by its pager tag and ends that page's action mode, so the tint
 * does not stay after a swipe.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.wq.myandroidtoolspro.R;

public class ComponentParentFragment extends BaseFragment {
    private String action;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * One listener instance is shared by every page this adapter creates, so any page's action
         * mode drives the same tab strip.
         */
        private PageFragment.OnPageVisibilityListener callback;
        private String action;
        private String[] titles;

        public TabPagerAdapter(Fragment callerFragment, String action) {
            super(callerFragment.getChildFragmentManager());
            this.callback = new PageFragment.OnPageVisibilityListener() {
                public void onActionModeCreated() {
                    // Reaches the outer fragment's tabLayout, which onCreateView assigns right
                    // after setting this adapter and before any page can start an action mode.
                    ComponentParentFragment.this.tabLayout.setBackgroundColor(ContextCompat.getColor(ComponentParentFragment.this.getActivity(), R.color.blue_grey_500));
                }

                public void onActionModeDestroyed() {
                    ComponentParentFragment.this.tabLayout.setBackgroundColor(ContextCompat.getColor(ComponentParentFragment.this.getActivity(), R.color.actionbar_color));
                }
            };
            // The array length sets the page count, and each index doubles as the page position
            // and the tab title.
            this.titles = callerFragment.getResources().getStringArray(R.array.component_listfragment_title);
            this.action = action;
        }

        public int getCount() {
            return this.titles.length;
        }

        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        public Fragment getItem(int position) {
            // Only position 1 passes true to the factory. Position 0 and any later position pass
            // false, and all pages get the same action.
            PageFragment pageFragment = PageFragmentFactory.create(position == 1, this.action);
            pageFragment.setOnPageVisibilityListener(this.callback);
            return pageFragment;
        }
    }

    public static ComponentParentFragment newInstance(String action) {
        ComponentParentFragment componentParentFragment = new ComponentParentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        componentParentFragment.setArguments(bundle);
        return componentParentFragment;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Expects the arguments that newInstance sets. A fragment created another way would have
        // no "action" key here.
        this.action = getArguments().getString("action");
        View view = layoutInflater.inflate(R.layout.fragment_component_parent, viewGroup, false);
        this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        this.viewPager.setAdapter(new TabPagerAdapter(this, this.action));

        this.tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, which matches the page the pager shows first, so the first swipe ends
            // action mode on page 0.
            private int position;

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int selected) {
                if (this.position != selected) {
                    // Let the page being left end its action mode
                    PageFragment pageFragment = ComponentParentFragment.this.getPageFragment(this.position);
                    if (pageFragment != null) {
                        pageFragment.finishActionMode();
                    }
                    // Updated only after the old page is handled, because the lookup above needs
                    // the position being left.
                    this.position = selected;
                }
            }
        });
        return view;
    }

    // Pages added by the pager adapter are tagged "android:switcher:<pager id>:<position>"
    private PageFragment getPageFragment(int position) {
        return (PageFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":" + position);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // By this point in the lifecycle onCreateView has run, so action already holds the
        // argument value.
        setTitle(1, this.action);
    }
}
