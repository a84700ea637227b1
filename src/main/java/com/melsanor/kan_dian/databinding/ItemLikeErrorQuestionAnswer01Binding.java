package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.melsanor.weight.question.MyMathView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.melsanor.kan_dian.R;

/** Hand-written view binding of res/layout/item_like_error_question_answer_01.xml (no variables). */
public final class ItemLikeErrorQuestionAnswer01Binding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView mImgQuestionType;
    @NonNull public final MyMathView mWebViewTitle;
    @NonNull public final TextView mTvQuestionNum;
    @NonNull public final TextView mTvDate;

    private ItemLikeErrorQuestionAnswer01Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        mImgQuestionType = rootView.findViewById(R.id.mImgQuestionType);
        mWebViewTitle = rootView.findViewById(R.id.mWebViewTitle);
        mTvQuestionNum = rootView.findViewById(R.id.mTvQuestionNum);
        mTvDate = rootView.findViewById(R.id.mTvDate);
    }

    @Override @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemLikeErrorQuestionAnswer01Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.item_like_error_question_answer_01, parent, attach));
    }

    @NonNull public static ItemLikeErrorQuestionAnswer01Binding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static ItemLikeErrorQuestionAnswer01Binding bind(@NonNull View view) { return new ItemLikeErrorQuestionAnswer01Binding((LinearLayout) view); }
}
