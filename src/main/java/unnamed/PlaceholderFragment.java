package unnamed;

import android.support.v4.app.Fragment;

/**
 * An empty page, for a tab that has no list of its own.
 */
public class PlaceholderFragment extends Fragment {
}
