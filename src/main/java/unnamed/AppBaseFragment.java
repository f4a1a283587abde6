/*
 * Adds to the search list base a setTitle that forwards to BaseFragment's static helper, passing
 * this fragment.
 */
package unnamed;

import cn.wq.myandroidtoolspro.recyclerview.base.SearchRecyclerListFragment;

/**
 * A searchable list page that sets the action bar's title.
 */
public class AppBaseFragment extends SearchRecyclerListFragment {

	protected void setTitle(int mode, String title) {
		BaseFragment.setTitle(this, mode, title);
	}
}
