package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.melsanor.kan_dian.R;

/** Hand-written view binding of res/layout/item_teacher_list_01.xml (no variables). */
public final class ItemTeacherList01Binding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView mTvTeacherName;
    @NonNull public final TextView mTvSku;
    @NonNull public final TextView mTvNoReadMsgCount;

    private ItemTeacherList01Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        mTvTeacherName = rootView.findViewById(R.id.mTvTeacherName);
        mTvSku = rootView.findViewById(R.id.mTvSku);
        mTvNoReadMsgCount = rootView.findViewById(R.id.mTvNoReadMsgCount);
    }

    @Override @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemTeacherList01Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.item_teacher_list_01, parent, attach));
    }

    @NonNull public static ItemTeacherList01Binding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static ItemTeacherList01Binding bind(@NonNull View view) { return new ItemTeacherList01Binding((LinearLayout) view); }
}
