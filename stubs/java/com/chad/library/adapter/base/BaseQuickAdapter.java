/**
 * Stand-in for BRVAH's BaseQuickAdapter (not served here): a RecyclerView adapter over a list, one item layout,
 * convert() per row; header, footer and empty views; item clicks; load more at the end of the list.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter positions run: the header row (all header views share one LinearLayout), then mData,
 * then the footer row, then the load-more row. While mData is empty and an empty view is set, only
 * the empty view shows, with the header above it if setHeaderAndEmpty allows. Binding the last row
 * sets the status to loading and calls the load-more listener once. It is posted to the
 * RecyclerView when one is known, and is not called again until loadMoreComplete or loadMoreEnd.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111, LOADING_VIEW = 0x00000222, FOOTER_VIEW = 0x00000333, EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;
    private RecyclerView mRecyclerView;
    private LinearLayout mHeaderLayout, mFooterLayout;
    private FrameLayout mEmptyLayout;
    private boolean mHeadAndEmptyEnable;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private LoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    private boolean mLoadMoreEnable, mNextLoadEnable, mLoading;

    public interface OnItemClickListener {
        /** position is the row's index in getData(). */
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mNextLoadEnable = true;
        mLoading = false;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
        sizeChanged(1);
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyItemInserted(position + getHeaderLayoutCount());
        sizeChanged(1);
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        notifyItemRangeInserted(mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
        sizeChanged(newData.size());
    }

    public void remove(int position) {
        mData.remove(position);
        int internal = position + getHeaderLayoutCount();
        notifyItemRemoved(internal);
        sizeChanged(0);
        notifyItemRangeChanged(internal, mData.size() - position);
    }

    /** The list went from or to empty: the empty view comes or goes, so everything is redrawn. */
    private void sizeChanged(int size) {
        if (mData.size() == size) notifyDataSetChanged();
    }

    // ---- header, footer, empty view ----

    public int addHeaderView(View header) {
        if (mHeaderLayout == null) mHeaderLayout = fixedLayout(header.getContext());
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
        return mHeaderLayout.getChildCount() - 1;
    }

    public int addFooterView(View footer) {
        if (mFooterLayout == null) mFooterLayout = fixedLayout(footer.getContext());
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
        return mFooterLayout.getChildCount() - 1;
    }

    private static LinearLayout fixedLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        setEmptyView(LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false));
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /** With a header, the header stays above the empty view. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        mHeadAndEmptyEnable = isHeadAndEmpty;
    }

    private int getEmptyViewCount() {
        return mEmptyLayout == null || mEmptyLayout.getChildCount() == 0 || !mData.isEmpty() ? 0 : 1;
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mNextLoadEnable = true;
        mLoading = false;
        if (mRecyclerView == null) mRecyclerView = recyclerView;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setEnableLoadMore(boolean enable) {
        int before = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int after = getLoadMoreViewCount();
        if (before == 1 && after == 0) notifyItemRemoved(getLoadMoreViewPosition());
        else if (before == 0 && after == 1) {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /** The page asked for arrived; the next one may be asked for. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) return;
        mLoading = false;
        mNextLoadEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(getLoadMoreViewPosition());
    }

    /** No more pages; gone hides the end row. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) return;
        mLoading = false;
        mNextLoadEnable = false;
        mLoadMoreView.setLoadMoreEndGone(gone);
        if (gone) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) return 0;
        return !mNextLoadEnable && mLoadMoreView.isLoadEndGone() ? 0 : 1;
    }

    private int getLoadMoreViewPosition() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    private void autoLoadMore(int position) {
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - 1) return;
        if (mLoadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT || !mNextLoadEnable) return;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        if (mLoading) return;
        mLoading = true;
        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreListener.onLoadMoreRequested();
                }
            });
        } else {
            mLoadMoreListener.onLoadMoreRequested();
        }
    }

    // ---- clicks and lookup ----

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // BRVAH throws when the adapter is already bound to a RecyclerView; this stub simply
        // rebinds.
        recyclerView.setAdapter(this);
    }

    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        if (recyclerView == null) return null;
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.getView(viewId);
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // In BRVAH, this also installs a span size lookup on a GridLayoutManager so that header,
        // footer, empty and load-more rows fill the whole width. This stub leaves the layout
        // manager as it is.
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        if (getEmptyViewCount() == 1) return mHeadAndEmptyEnable && getHeaderLayoutCount() != 0 ? 2 : 1;
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (getEmptyViewCount() == 1) {
            return position == 0 && mHeadAndEmptyEnable && getHeaderLayoutCount() != 0 ? HEADER_VIEW : EMPTY_VIEW;
        }
        int headers = getHeaderLayoutCount();
        if (position < headers) return HEADER_VIEW;
        int adjusted = position - headers;
        if (adjusted < mData.size()) return getDefItemViewType(adjusted);
        return adjusted - mData.size() < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case HEADER_VIEW:
                return createBaseViewHolder(detached(mHeaderLayout));
            case FOOTER_VIEW:
                return createBaseViewHolder(detached(mFooterLayout));
            case EMPTY_VIEW:
                return createBaseViewHolder(detached(mEmptyLayout));
            case LOADING_VIEW:
                return createBaseViewHolder(mLoadMoreView.createView(parent));
            default:
                final K holder = onCreateDefViewHolder(parent, viewType);
                // BRVAH attaches this listener only if an item click listener is already set when
                // the holder is created. This stub always attaches it and checks for the listener
                // at click time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                        if (mOnItemClickListener != null && position >= 0) mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                });
                return holder;
        }
    }

    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // BRVAH creates an instance of the holder subclass K by reflection. This stub always makes
        // a plain BaseViewHolder, so an adapter typed with a subclass would fail when that holder
        // is used as K.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                mLoadMoreView.convert(holder.itemView, mLoadMoreView.getLoadMoreStatus());
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
        }
    }
}
