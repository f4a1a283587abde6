/*
 * Wraps a list page so that ItemSelector owns its row selection. The callbacks are rebuilt with
 * each view, restore their state once the view is restored, save it with the fragment, and finish
 * the action mode before the view goes. Subclasses override the action-mode hooks, and the
 * optional listener hears when the mode is created and destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.wq.myandroidtoolspro.recyclerview.base.RecyclerListView;

/**
 * A list page whose rows are selected through ItemSelector in an action mode. The page's listener
 * hears when that mode starts and ends.
 */
public abstract class PageFragment extends AppBaseFragment {
	private ItemSelector.SelectionCallbacks selectionCallbacks;
	private OnPageVisibilityListener pageVisibilityListener;

	public interface OnPageVisibilityListener {
		void onActionModeCreated();

		void onActionModeDestroyed();
	}

	public void setOnPageVisibilityListener(OnPageVisibilityListener listener) {
		pageVisibilityListener = listener;
	}

	public ItemSelector.SelectionCallbacks getSelectionCallbacks() {
		return selectionCallbacks;
	}

	public RecyclerListView getRecyclerView() {
		return getListView();
	}

	public void finishActionMode() {
		if (selectionCallbacks != null) {
			// Does nothing until onActivityCreated has built the callbacks.
			selectionCallbacks.finishActionMode();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view is new with every view, so the selection follows it.
		selectionCallbacks = ItemSelector.create(this);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs after onActivityCreated, once the page has set the adapter that restoreState needs.
		selectionCallbacks.restoreState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The null check covers a save that comes before onActivityCreated has built the
		// callbacks.
		if (selectionCallbacks != null) {
			selectionCallbacks.saveState(outState);
		}
	}

	@Override
	public void onDestroyView() {
		// Ends the mode while the list view still exists, so no action mode outlives the rows it
		// selected.
		finishActionMode();
		super.onDestroyView();
	}

	public void onItemClick(int position, View view) {
	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		if (pageVisibilityListener != null) {
			pageVisibilityListener.onActionModeCreated();
		}
		// Returning true lets the mode start.
		return true;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// false tells the action mode that its menu was not changed.
		return false;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Unhandled by default; pages that act on selected rows override this.
		return false;
	}

	public void onDestroyActionMode(ActionMode mode) {
		if (pageVisibilityListener != null) {
			pageVisibilityListener.onActionModeDestroyed();
		}
	}
}
