package cn.wq.navigationview;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's own navigation library, which no registry serves: the drawer's
 * navigation view, handing on to the design library's NavigationView.
 */
public class GridNavigationView extends NavigationView {

	public GridNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnNavigationItemSelectedListener extends NavigationView.OnNavigationItemSelectedListener {
	}

	public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
		super.setNavigationItemSelectedListener(listener);
	}
}
