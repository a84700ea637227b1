/*
 * Inflates each row from the layout id the subclass returns for its view type, hands the view to
 * the subclass's getViewHolder, and binds the item found at that position in the list it was
 * given. The list is kept by reference, so the item count and bound items follow later changes to
 * it once the adapter is notified.
 */
package com.melsanor.kan_dian.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list: a subclass names the row layout per view type, makes the
 * holder and binds a row, fully or (with payloads) in part.
 */
public abstract class AbsRVAdapter<T, H extends AbsHolder> extends RecyclerView.Adapter<H> {
    protected final Context context;
    protected final List<T> mData;

    public AbsRVAdapter(Context context, List<T> data) {
        this.context = context;
        this.mData = data;
    }

    protected abstract H getViewHolder(View convertView, int viewType);

    protected abstract int setLayoutId(int type);

    protected abstract void bindData(H holder, int position, T item);

    /**
     * Partial binds fall back to a full bind by default; a subclass overrides this to update only
     * what the payloads name.
     */
    protected void bindData(H holder, int position, T item, List<Object> payloads) {
        bindData(holder, position, item);
    }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(setLayoutId(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        bindData(holder, position, mData.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes an empty list when a full rebind is needed, e.g. after
        // notifyItemChanged(2) without a payload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindData(holder, position, mData.get(position), payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
