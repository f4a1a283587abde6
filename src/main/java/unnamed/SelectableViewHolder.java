/*
 * Makes a RecyclerView row selectable and routes its taps to a SelectionCallbacks controller that
 * the subclass supplies. While selection mode is on, a tap toggles the row; otherwise the tap is
 * reported as a plain click. A long press starts selection mode with the row selected. Selection
 * is shown by swapping between the row's original background and a solid colour.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.wq.myandroidtoolspro.R;

public abstract class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
	
	private boolean selected;
	private Drawable normalBackground;
	private Drawable selectedBackground;
	
	public SelectableViewHolder(final View view) {
		super(view);
		if (!view.isClickable()) {
			view.setClickable(true);
		}
		if (!view.isLongClickable()) {
			view.setLongClickable(true);
		}
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		// Captured before any selection, so unselecting restores the row's own background, even if
		// that is null.
		normalBackground = view.getBackground();
		setSelectedBackgroundColor(R.color.actionbar_color_light);
	}
	
	public abstract ItemSelector.SelectionCallbacks getSelectionController();
	
	/**
	 * Takes a colour resource id, not a colour value, and resolves it through
	 * ContextCompat.getColor.
	 */
	public void setSelectedBackgroundColor(final int color) {
		selectedBackground = new ColorDrawable(ContextCompat.getColor(itemView.getContext(),color));
	}
	
	public void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			if (this.selected) {
				itemView.setBackgroundDrawable(selectedBackground);
			} else {
				itemView.setBackgroundDrawable(normalBackground);
			}
		}
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void onClick(View v) {
		if (getSelectionController().isSelectionMode()) {
			final boolean selected = isSelected();
			setSelected(!selected);
			// The old state is read first so the controller receives the new state.
			getSelectionController().onItemSelected(getLayoutPosition(),!selected);
		} else {
			getSelectionController().onItemClicked(getLayoutPosition(),v);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (!getSelectionController().isSelectionMode()) {
			getSelectionController().startSelectionMode();
			setSelected(true);
			getSelectionController().onItemSelected(getLayoutPosition(),true);
		} else {
			onClick(v);
		}
		// Always consumes the long press, so no ordinary click follows it.
		return true;
	}
}
