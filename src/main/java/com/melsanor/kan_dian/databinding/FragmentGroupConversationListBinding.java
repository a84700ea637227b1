package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;
import com.melsanor.kan_dian.chat.GroupConversationListAdapter;
import com.melsanor.kan_dian.entity.GroupListEntity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.chat.MessageViewModel;

/** Hand-written binding of res/layout/fragment_group_conversation_list.xml: the group list (viewModel.groupListObservable) goes to the list's GroupConversationListAdapter. */
public class FragmentGroupConversationListBinding extends MessageViewModelBinding {
    @NonNull public final RecyclerView mRvGroupList;

    private FragmentGroupConversationListBinding(View root) {
        super(root, 1);
        mRvGroupList = root.findViewById(R.id.mRvGroupList);
    }

    @NonNull
    public static FragmentGroupConversationListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.fragment_group_conversation_list, parent, attach));
    }

    @NonNull public static FragmentGroupConversationListBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static FragmentGroupConversationListBinding bind(@NonNull View view) { return new FragmentGroupConversationListBinding(view); }

    @Override
    void bind(@Nullable MessageViewModel viewModel, long changed) {
        ObservableArrayList<GroupListEntity> list = viewModel == null ? null : viewModel.getGroupListObservable();
        updateRegistration(0, list);
        if (list != null && mRvGroupList.getAdapter() instanceof GroupConversationListAdapter) {
            ((GroupConversationListAdapter) mRvGroupList.getAdapter()).refresh(list);
        }
    }
}
