/*
 * Tracks which list positions are checked while a support-library action mode is open, and passes
 * clicks and menu events on to a PageFragment. An instance takes its activity and RecyclerListView
 * from the fragment once. startSelectionMode opens the mode with the instance as callback.
 * onItemSelected adds and removes positions, and unchecking the last one ends the mode. Creating
 * and destroying the mode tints the status bar on Lollipop and later and marks or unmarks the rows
 * on screen. saveState and restoreState carry the positions through a Bundle.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.wq.myandroidtoolspro.R;
import cn.wq.myandroidtoolspro.recyclerview.base.RecyclerListView;

import java.util.ArrayList;

/**
 * Handles multi-selection in an action mode for a RecyclerListView.
 */
public class ItemSelector {

    /**
     * The activity and list view are read from the owner only here, so the fragment should already
     * have both when this is called.
     */
    public static SelectionCallbacks create(PageFragment owner) {
        return SelectionCallbacks.createFor(owner);
    }

    public static class SelectionCallbacks implements ActionMode.Callback {

        private PageFragment owner;
        private AppCompatActivity activity;
        private RecyclerListView recyclerView;
        private ActionMode actionMode;
        /**
         * Layout positions in the order they were checked; null until startSelectionMode or
         * restoreState sets it, and emptied rather than nulled when the mode is destroyed.
         */
        private ArrayList<Integer> selectedPositions;

        private SelectionCallbacks() {
        }

        private static SelectionCallbacks createFor(PageFragment owner) {
            final SelectionCallbacks c = new SelectionCallbacks();
            c.activity = (AppCompatActivity) owner.getActivity();
            c.recyclerView = owner.getRecyclerView();
            c.owner = owner;
            return c;
        }

        // Bundle key for the saved selection, unique per list view
        private String getStateKey() {
            // For a list view whose id is 42 the key is "ItemSelector_42", so two lists in one
            // fragment keep separate selections.
            return ItemSelector.class.getSimpleName() + "_" + recyclerView.getId();
        }

        public void onItemClicked(int position, View clickedView) {
            if (owner != null)
                owner.onItemClick(position, clickedView);
        }

        public void onItemSelected(int position, boolean isChecked) {
            // Requires startSelectionMode() or a restore first; before that the list is null.
            final int index = selectedPositions.indexOf(position);
            // Checking a position already held, or unchecking one not held, changes nothing, so a
            // position never appears twice.
            if (isChecked && index < 0)
                selectedPositions.add(position);
            else if (!isChecked && index >= 0) {
                // remove(int) removes by index, which is why indexOf is looked up first; passing
                // the position itself would drop the wrong entry.
                selectedPositions.remove(index);
                // Ending the mode here reaches onDestroyActionMode, which unmarks the rows and
                // empties this list.
                if (selectedPositions.size() == 0)
                    finishActionMode();
            }
        }

        public void saveState(Bundle outState) {
            // Saved only while the mode is active, so a later restore finds no key and starts no
            // mode. A copy is saved, as ending the mode clears the live list.
            if (actionMode != null)
                outState.putIntegerArrayList(getStateKey(), new ArrayList<>(selectedPositions));
        }

        public boolean isSelectionMode() {
            return actionMode != null;
        }

        public boolean isItemSelected(int position) {
            return selectedPositions != null && selectedPositions.contains(position);
        }

        public void startSelectionMode() {
            if (actionMode == null) {
                // A selection that restoreState brought back is kept.
                if (selectedPositions == null)
                    selectedPositions = new ArrayList<>();
                // The support library calls onCreateActionMode here; if that returns false this
                // gives null and selection mode stays off.
                actionMode = activity.startSupportActionMode(this);
            }
        }

        public void restoreState(Bundle inState) {
            // Reset first so a Bundle without the key leaves no selection from before.
            selectedPositions = null;
            if (inState != null)
                selectedPositions = inState.getIntegerArrayList(getStateKey());

            final RecyclerView.Adapter adapter = recyclerView.getAdapter();

            // With no adapter yet, the positions stay loaded and isItemSelected reports them, but
            // no mode starts.
            if (selectedPositions != null && adapter != null)
                startSelectionMode();
        }

        public ArrayList<Integer> getSelectedPositions() {
            return selectedPositions;
        }

        public void finishActionMode() {
            if (actionMode != null) {
                // finish() leads to onDestroyActionMode, which clears the selection and status bar
                // tint.
                actionMode.finish();
                // Also cleared here so isSelectionMode() is false right after this call.
                actionMode = null;
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return owner != null && owner.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            boolean created = false;
            // The status bar is tinted before the owner is asked, so the tint is applied even if
            // the owner declines the mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.blue_grey_700));
            // Rows are marked only when the owner accepts; returning false keeps the action mode
            // from starting.
            if (owner != null && owner.onCreateActionMode(mode, menu)) {
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    final int length = selectedPositions.size();
                    for (int i = 0; i < length; i++) {
                        SelectableViewHolder holder = (SelectableViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedPositions.get(i));
                        // Rows not laid out yet, as after a restore, are marked when bound.
                        if (holder != null)
                            holder.setSelected(true);
                    }
                }
                created = true;
            }
            return created;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reset to transparent whenever the mode ends, matching the tint set on creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
            if (owner != null)
                owner.onDestroyActionMode(mode);
            if (selectedPositions != null && selectedPositions.size() > 0) {
                final int length = selectedPositions.size();
                SelectableViewHolder holder;
                for (int i = 0; i < length; i++) {
                    // Only rows still on screen are found; the rest are unbound views and show no
                    // mark once the list is cleared.
                    holder = (SelectableViewHolder) recyclerView.findViewHolderForLayoutPosition(selectedPositions.get(i));
                    if (holder != null)
                        holder.setSelected(false);
                }
                // Cleared, not nulled, so isItemSelected() returns false from now on.
                selectedPositions.clear();
            }
            // Nulled here too, so a mode closed by the user also makes isSelectionMode() false and
            // lets startSelectionMode open a new one.
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return owner != null && owner.onPrepareActionMode(mode, menu);
        }
    }
}
