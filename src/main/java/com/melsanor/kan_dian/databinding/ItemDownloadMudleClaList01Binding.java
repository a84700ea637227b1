package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.melsanor.kan_dian.R;

/** Hand-written view binding of res/layout/item_download_mudle_cla_list_01.xml (no variables). */
public final class ItemDownloadMudleClaList01Binding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final CheckBox checkbox;
    @NonNull public final TextView mTvCourseName;
    @NonNull public final TextView mTvDownLoadDate;
    @NonNull public final TextView mTvLastPlayPosition;

    private ItemDownloadMudleClaList01Binding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        checkbox = rootView.findViewById(R.id.checkbox);
        mTvCourseName = rootView.findViewById(R.id.mTvCourseName);
        mTvDownLoadDate = rootView.findViewById(R.id.mTvDownLoadDate);
        mTvLastPlayPosition = rootView.findViewById(R.id.mTvLastPlayPosition);
    }

    @Override @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static ItemDownloadMudleClaList01Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.item_download_mudle_cla_list_01, parent, attach));
    }

    @NonNull public static ItemDownloadMudleClaList01Binding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    @NonNull public static ItemDownloadMudleClaList01Binding bind(@NonNull View view) { return new ItemDownloadMudleClaList01Binding((LinearLayout) view); }
}
