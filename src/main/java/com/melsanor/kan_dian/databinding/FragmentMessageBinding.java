package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.viewpager.widget.ViewPager;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.chat.MessageViewModel;

/** Hand-written binding of res/layout/fragment_message.xml: the tab texts follow viewModel.tabsNameObservableList. */
public class FragmentMessageBinding extends MessageViewModelBinding {
    @NonNull public final RadioGroup mRgMessageTabs;
    @NonNull public final RadioButton mRbTeacherList;
    @NonNull public final RadioButton mRbGroupList;
    @NonNull public final RadioButton mRbNotice;
    @NonNull public final ViewPager mViewPagerConversationList;

    private FragmentMessageBinding(View root) {
        super(root, 1);
        mRgMessageTabs = root.findViewById(R.id.mRgMessageTabs);
        mRbTeacherList = root.findViewById(R.id.mRbTeacherList);
        mRbGroupList = root.findViewById(R.id.mRbGroupList);
        mRbNotice = root.findViewById(R.id.mRbNotice);
        mViewPagerConversationList = root.findViewById(R.id.mViewPagerConversationList);
    }

    @NonNull
    public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.fragment_message, parent, attach));
    }

    @NonNull public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static FragmentMessageBinding bind(@NonNull View view) { return new FragmentMessageBinding(view); }

    @Override
    void bind(@Nullable MessageViewModel viewModel, long changed) {
        ObservableArrayList<String> names = viewModel == null ? null : viewModel.getTabsNameObservableList();
        updateRegistration(0, names);
        mRbTeacherList.setText(names == null ? null : getFromList(names, 0));
        mRbGroupList.setText(names == null ? null : getFromList(names, 1));
        mRbNotice.setText(names == null ? null : getFromList(names, 2));
    }
}
