/** Stand-in for BRVAH's BaseItemDraggableAdapter (not served here): rows reorder by long-press drag through an ItemTouchHelper, moving the data with them. */
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

/**
 * The drag listener gets data indexes, that is, the adapter position minus the header row. A move
 * shifts the item one step at a time, so the other items keep their order.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private ItemTouchHelper mItemTouchHelper;
    private boolean mItemDragEnabled;
    private OnItemDragListener mOnItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * In BRVAH, this call also makes a long press on each row start the drag on the helper; this
     * stub binds no listener, so only the helper's own callback can start a drag.
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        mItemDragEnabled = true;
        mItemTouchHelper = itemTouchHelper;
    }

    public boolean isItemDraggable() {
        return mItemDragEnabled && mItemTouchHelper != null;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        mOnItemDragListener = listener;
    }

    private int dataPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition() - getHeaderLayoutCount();
    }

    private boolean inRange(int position) {
        return position >= 0 && position < mData.size();
    }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        if (mOnItemDragListener != null) mOnItemDragListener.onItemDragStart(holder, dataPosition(holder));
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = dataPosition(source), to = dataPosition(target);
        if (inRange(from) && inRange(to)) {
            if (from < to) {
                for (int i = from; i < to; i++) Collections.swap(mData, i, i + 1);
            } else {
                for (int i = from; i > to; i--) Collections.swap(mData, i, i - 1);
            }
            notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
        if (mOnItemDragListener != null) mOnItemDragListener.onItemDragMoving(source, from, target, to);
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        if (mOnItemDragListener != null) mOnItemDragListener.onItemDragEnd(holder, dataPosition(holder));
    }
}
