/*
 * Sets up drag-only reordering of a channel list under an ItemTouchHelper. getMovementFlags
 * decides which directions a holder may move. onMove refuses moves across view types or onto fixed
 * channels, and passes accepted moves to ChannelAdapter.onItemMove. onSelectedChanged and
 * clearView wrap each drag with DragViewHolder callbacks. Swiping and long-press dragging are both
 * off, so a drag starts only when code calls ItemTouchHelper.startDrag.
 */
package com.pelnotia.gamebox.ui.topline.channel.dragsort;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelnotia.gamebox.ui.topline.channel.adapter.ChannelViewHolder;

public class ChannelDragCallback extends ItemTouchHelper.Callback
{
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * 当用户拖拽或者滑动Item的时候需要我们告诉系统滑动的方向,
     * 这里通过makeMovementFlags来设置
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid and staggered-grid layouts have neighbours to the side, so they get all four
        // directions; any other layout manager gets vertical moves only. Swipe flags are always 0.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        if ((layoutManager instanceof GridLayoutManager) || (layoutManager instanceof StaggeredGridLayoutManager)) {
            dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT; // 设置拖拽方向，grid包含了左右
        } else {
            dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
        }
        // A fixed ChannelViewHolder gets no drag flags, so it cannot be picked up; onMove
        // separately stops other items from landing on it.
        if (viewHolder instanceof ChannelViewHolder && ((ChannelViewHolder) viewHolder).isFixed()) {
            dragFlags = 0;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //得到当拖拽的viewHolder的ViewType
        int fromViewType = source.getItemViewType();
        //得到当拖拽到的目标的ViewType
        int toViewType = target.getItemViewType();
        //判断fromViewType与toViewType是否相同，不同的ViewType不能互换位置
        if (fromViewType != toViewType) {
            // Example: a holder of view type 0 dropped on one of type 1 returns false, so
            // onItemMove is not called.
            return false;
        }
        if (target instanceof ChannelViewHolder && ((ChannelViewHolder) target).isFixed()) {
            return false;
        }
        //真正处理拖拽的部分,调用Adapter的onItemMove方法
        if (recyclerView.getAdapter() instanceof ChannelAdapter) {
            ((ChannelAdapter) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // Reached after the adapter, if it is a ChannelAdapter, has moved the item; for example,
        // dragging adapter position 2 onto 5 calls onItemMove(2, 5).
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * Because swiping is disabled, any non-idle state here is a drag, and the DragViewHolder is
     * told before the default handling runs.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        /** 拖拽选中时通知ViewHolder  */
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onDragStart();
        }
        //调用默认实现
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when a drag ends or is cancelled, pairing each onDragStart with onDragClear before
        // the default reset of the item view.
        if (viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onDragClear();
        }
        //调用默认实现
        super.clearView(recyclerView, viewHolder);
    }
}
