/** Stand-in for TUIKit's ContactListView: a list of contacts (private mRv and mData, which the app reaches by reflection). */
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactListView extends FrameLayout {
    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    private final RecyclerView mRv;
    private final ArrayList<ContactItemBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ContactListView(Context context) {
        super(context);
        mRv = new RecyclerView(context);
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mRv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows hold only the display name as text, without the avatar that TUIKit's
                // contact rows show.
                TextView row = new TextView(parent.getContext());
                int pad = Math.round(12 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ContactItemBean bean = mData.get(position);
                ((TextView) holder.itemView).setText(bean.getDisplayName());
                holder.itemView.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.getAdapterPosition(), bean);
                });
            }

            @Override
            public int getItemCount() {
                return mData.size();
            }
        });
        addView(mRv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDataSource(List<ContactItemBean> data) {
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        mRv.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
