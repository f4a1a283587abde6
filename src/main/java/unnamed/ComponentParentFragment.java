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
        private PageFragment.OnPageVisibilityListener callback;
        private String action;
        private String[] titles;

        public TabPagerAdapter(Fragment callerFragment, String str) {
            super(callerFragment.getChildFragmentManager());
            // One listener is shared by every page: the tab bar is tinted while a page's action
            // mode is open and reset to the action bar color when it closes.
            this.callback = new PageFragment.OnPageVisibilityListener() {
                public void onActionModeCreated() {
                    ComponentParentFragment.this.tabLayout.setBackgroundColor(ContextCompat.getColor(ComponentParentFragment.this.getActivity(), R.color.blue_grey_500));
                }

                public void onActionModeDestroyed() {
                    ComponentParentFragment.this.tabLayout.setBackgroundColor(ContextCompat.getColor(ComponentParentFragment.this.getActivity(), R.color.actionbar_color));
                }
            };
            this.titles = callerFragment.getResources().getStringArray(R.array.component_listfragment_title);
            this.action = str;
        }

        public int getCount() {
            return this.titles.length;
        }

        public CharSequence getPageTitle(int i) {
            return this.titles[i];
        }

        public Fragment getItem(int i) {
            // Only the page at index 1 gets true; all other pages get false, and the page count
            // follows the length of the titles array.
            PageFragment pageFragment = PageFragmentFactory.create(i == 1, this.action);
            pageFragment.setOnPageVisibilityListener(this.callback);
            return pageFragment;
        }
    }

    public static ComponentParentFragment newInstance(String str) {
        ComponentParentFragment componentParentFragment = new ComponentParentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("action", str);
        componentParentFragment.setArguments(bundle);
        return componentParentFragment;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.action = getArguments().getString("action");
        View inflate = layoutInflater.inflate(R.layout.fragment_component_parent, viewGroup, false);
        this.viewPager = (ViewPager) inflate.findViewById(R.id.view_pager);
        this.viewPager.setAdapter(new TabPagerAdapter(this, this.action));

        this.tabLayout = (TabLayout) inflate.findViewById(R.id.tab_layout);
        // The adapter is set first, so the tabs can take their titles from getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, the pager's first page, so the first swipe finishes action mode on page
            // 0.
            private int position;

            public void onPageScrolled(int i, float f, int i2) {
            }

            public void onPageScrollStateChanged(int i) {
            }

            public void onPageSelected(int i) {
                if (this.position != i) {
                    // Let the page being left end its action mode
                    PageFragment pageFragment = ComponentParentFragment.this.getPageFragment(this.position);
                    // The page being left may have no fragment under its tag, so a null lookup is
                    // skipped.
                    if (pageFragment != null) {
                        pageFragment.finishActionMode();
                    }
                    this.position = i;
                }
            }
        });
        return inflate;
    }

    // Pages added by the pager adapter are tagged "android:switcher:<pager id>:<position>"
    private PageFragment getPageFragment(int i) {
        return (PageFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":" + i);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // This runs after onCreateView, so the action has already been read from the arguments.
        setTitle(1, this.action);
    }
}
