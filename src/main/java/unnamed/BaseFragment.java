/*
 * Sets the host activity's support action bar title for a fragment and turns on its home button.
 * The static form lets fragments that don't extend this class do the same.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * A page that sets the action bar's title.
 */
public class BaseFragment extends Fragment {

	/**
	 * mode 0 is a top page, whose home button opens the drawer; mode 1 a page under another,
	 * whose home button goes back. MainActivity tells the two apart by its back stack.
	 */
	protected void setTitle(int mode, String title) {
		setTitle(this, mode, title);
	}

	static void setTitle(Fragment fragment, int mode, String title) {
		// The cast needs the host to be an AppCompatActivity. If the theme gives no support action
		// bar, both calls below are skipped.
		ActionBar actionBar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			// The home button is shown whatever the mode, since mode is not read here.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
