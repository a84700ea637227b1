package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.RecyclerView;
import com.melsanor.kan_dian.chat.MessageNoticeDataBinding;
import com.melsanor.kan_dian.entity.Notice;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.chat.MessageViewModel;

/** Hand-written binding of res/layout/fragment_message_notice.xml: rv_messageNoticeData, smartRefreshLayout_closeRefreshAndClose and smartRefreshLayout_loadMoreEnable
 * bound to viewModel.noticeListObservable, closeSmartRefreshObservable and noticeListHasMoreObservable. */
public class FragmentMessageNoticeBinding extends MessageViewModelBinding {
    @NonNull public final SmartRefreshLayout mSmartRefreshLayout;
    @NonNull public final RecyclerView mRvMessageNotice;

    private FragmentMessageNoticeBinding(View root) {
        super(root, 3);
        mSmartRefreshLayout = root.findViewById(R.id.mSmartRefreshLayout);
        mRvMessageNotice = root.findViewById(R.id.mRvMessageNotice);
    }

    @NonNull
    public static FragmentMessageNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.fragment_message_notice, parent, attach));
    }

    @NonNull public static FragmentMessageNoticeBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static FragmentMessageNoticeBinding bind(@NonNull View view) { return new FragmentMessageNoticeBinding(view); }

    @Override
    void bind(@Nullable MessageViewModel viewModel, long changed) {
        ObservableArrayList<Notice> list = viewModel == null ? null : viewModel.getNoticeListObservable();
        ObservableBoolean close = viewModel == null ? null : viewModel.getCloseSmartRefreshObservable();
        ObservableBoolean hasMore = viewModel == null ? null : viewModel.getNoticeListHasMoreObservable();
        updateRegistration(0, list);
        updateRegistration(1, close);
        updateRegistration(2, hasMore);
        if (viewModel == null) return;
        if ((changed & 1) != 0) MessageNoticeDataBinding.onBindMessageNoticeDataBinding(mRvMessageNotice, list);
        if ((changed & 2) != 0) MessageNoticeDataBinding.onBindCloseSmartRefreshDataBinding(mSmartRefreshLayout, close.get());
        if ((changed & 4) != 0) MessageNoticeDataBinding.onBindSmartRefreshLoadMoreEnableBinding(mSmartRefreshLayout, hasMore.get());
    }
}
