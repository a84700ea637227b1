package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;
import com.melsanor.kan_dian.chat.ImJoinGroupListBinding;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.chat.MessageViewModel;

/** Hand-written binding of res/layout/fragment_im_group.xml: app:rv_ImJoinGroupList="@{viewModel.joinGroupListObservable}". */
public class FragmentImGroupBinding extends MessageViewModelBinding {
    @NonNull public final RecyclerView mRvJoinGroupList;

    private FragmentImGroupBinding(View root) {
        super(root, 1);
        mRvJoinGroupList = root.findViewById(R.id.mRvJoinGroupList);
    }

    @NonNull
    public static FragmentImGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.fragment_im_group, parent, attach));
    }

    @NonNull public static FragmentImGroupBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static FragmentImGroupBinding bind(@NonNull View view) { return new FragmentImGroupBinding(view); }

    @Override
    void bind(@Nullable MessageViewModel viewModel, long changed) {
        ObservableArrayList<V2TIMGroupInfo> list = viewModel == null ? null : viewModel.getJoinGroupListObservable();
        updateRegistration(0, list);
        if (list != null) ImJoinGroupListBinding.onRvDataBindingAdapter(mRvJoinGroupList, list);
    }
}
