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

/** Hand-written view binding of res/layout/item_like_error_question_01.xml (no variables). */
public final class ItemLikeErrorQuestion01Binding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView mTvTitle;
    @NonNull public final TextView mTvQuestionNum;
    @NonNull public final TextView mTvToAnswer;
    @NonNull public final TextView mTvOpenAnswer;

    private ItemLikeErrorQuestion01Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        mTvTitle = rootView.findViewById(R.id.mTvTitle);
        mTvQuestionNum = rootView.findViewById(R.id.mTvQuestionNum);
        mTvToAnswer = rootView.findViewById(R.id.mTvToAnswer);
        mTvOpenAnswer = rootView.findViewById(R.id.mTvOpenAnswer);
    }

    @Override @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemLikeErrorQuestion01Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.item_like_error_question_01, parent, attach));
    }

    @NonNull public static ItemLikeErrorQuestion01Binding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static ItemLikeErrorQuestion01Binding bind(@NonNull View view) { return new ItemLikeErrorQuestion01Binding((LinearLayout) view); }
}
