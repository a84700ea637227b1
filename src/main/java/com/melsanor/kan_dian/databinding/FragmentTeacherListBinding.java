package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;
import com.melsanor.kan_dian.chat.TeacherListDataBinding;
import com.melsanor.kan_dian.entity.TeacherListEntity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.chat.MessageViewModel;

/** Hand-written binding of res/layout/fragment_teacher_list.xml: app:rv_teacherList="@{viewModel.teacherListObservable}". */
public class FragmentTeacherListBinding extends MessageViewModelBinding {
    @NonNull public final RecyclerView mRvTeacherList;

    private FragmentTeacherListBinding(View root) {
        super(root, 1);
        mRvTeacherList = root.findViewById(R.id.mRvTeacherList);
    }

    @NonNull
    public static FragmentTeacherListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.fragment_teacher_list, parent, attach));
    }

    @NonNull public static FragmentTeacherListBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static FragmentTeacherListBinding bind(@NonNull View view) { return new FragmentTeacherListBinding(view); }

    @Override
    void bind(@Nullable MessageViewModel viewModel, long changed) {
        ObservableArrayList<TeacherListEntity> list = viewModel == null ? null : viewModel.getTeacherListObservable();
        updateRegistration(0, list);
        if (list != null) TeacherListDataBinding.onRvDataBindingAdapter(mRvTeacherList, list);
    }
}
