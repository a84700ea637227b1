/** Stand-in for BRVAH's BaseMultiItemQuickAdapter (not served here): one layout per item type, and expanding or collapsing IExpandable rows in place. */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * addItemType maps each item type to a layout, and a type that was never added gives layout id 0.
 * Expanding puts an IExpandable's sub items into mData right after it, and expandAll also expands
 * those. Collapsing removes the run of sub items found directly below, collapsing nested ones
 * first.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayouts.get(viewType));
    }

    public int expand(int position) {
        return expand(position, true);
    }

    /** Puts the sub items of the expandable row at adapter position below it; returns how many. */
    public int expand(int position, boolean animate) {
        int count = doExpand(position - getHeaderLayoutCount(), false);
        if (!animate) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, count);
        }
        return count;
    }

    /** Expands every expandable row, sub items included. */
    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) doExpand(i, true);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private int doExpand(int pos, boolean deep) {
        T item = getItem(pos);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) return 0;
        IExpandable<T> expandable = (IExpandable<T>) item;
        expandable.setExpanded(true);
        List<T> subItems = expandable.getSubItems();
        int count = subItems == null ? 0 : subItems.size();
        if (count > 0) mData.addAll(pos + 1, subItems);
        if (deep) {
            for (int j = pos + count; j > pos; j--) count += doExpand(j, true);
        }
        return count;
    }

    public int collapse(int position) {
        return collapse(position, true);
    }

    /** Takes the (recursively collapsed) sub items of the row at adapter position out; returns how many. */
    public int collapse(int position, boolean animate) {
        int pos = position - getHeaderLayoutCount();
        T item = getItem(pos);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) return 0;
        int count = removeSubItems((IExpandable) item, pos);
        ((IExpandable) item).setExpanded(false);
        if (!animate) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        }
        return count;
    }

    private int removeSubItems(IExpandable parent, int pos) {
        List<?> subItems = parent.getSubItems();
        if (subItems == null) return 0;
        int count = 0;
        for (Object sub : subItems) {
            if (pos + 1 >= mData.size() || mData.get(pos + 1) != sub) break;
            if (sub instanceof IExpandable && ((IExpandable) sub).isExpanded()) {
                count += removeSubItems((IExpandable) sub, pos + 1);
                ((IExpandable) sub).setExpanded(false);
            }
            mData.remove(pos + 1);
            count++;
        }
        return count;
    }
}
