package com.norbelia.android.widget.recyclerview.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag in every direction (no swipe) for the player and action grids. Dragging is started by the adapter through
 * ItemTouchHelper.startDrag, not by a long press. A move is handed to the adapter when it
 * implements OnItemMoveListener; view holders implementing OnDragVHListener hear when they are
 * picked up and dropped.
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
			((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof OnDragVHListener) {
			((OnDragVHListener) viewHolder).onItemSelected();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (viewHolder instanceof OnDragVHListener) {
			((OnDragVHListener) viewHolder).onItemFinish();
		}
		super.clearView(recyclerView, viewHolder);
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}
}
