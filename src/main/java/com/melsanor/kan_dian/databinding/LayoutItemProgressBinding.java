/*
 * Binds one progress row of a download list. inflate loads layout_item_progress and passes its
 * root view to bind. bind casts that root to LinearLayout, and the constructor looks up the name,
 * file size, speed, checkbox and progress bar views once by id, so callers reach them as fields.
 */
package com.melsanor.kan_dian.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.melsanor.kan_dian.R;

/** Hand-written view binding of res/layout/layout_item_progress.xml (no variables). */
public final class LayoutItemProgressBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView name;
    @NonNull public final TextView fileSize;
    @NonNull public final TextView speed;
    @NonNull public final CheckBox checkbox;
    @NonNull public final ProgressBar progressBar;

    private LayoutItemProgressBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        name = rootView.findViewById(R.id.name);
        fileSize = rootView.findViewById(R.id.fileSize);
        speed = rootView.findViewById(R.id.speed);
        checkbox = rootView.findViewById(R.id.checkbox);
        progressBar = rootView.findViewById(R.id.progressBar);
    }

    @Override @NonNull public LinearLayout getRoot() { return rootView; }

    @NonNull
    public static LayoutItemProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        return bind(inflater.inflate(R.layout.layout_item_progress, parent, attach));
    }

    /**
     * Inflates with no parent and does not attach, so the root's layout_ attributes are not
     * resolved against a parent, and the caller must add getRoot() to a hierarchy itself.
     */
    @NonNull public static LayoutItemProgressBinding inflate(@NonNull LayoutInflater inflater) { return inflate(inflater, null, false); }

    /**
     * The view must be the layout's LinearLayout root; a view of any other type makes the cast
     * throw ClassCastException.
     */
    @NonNull public static LayoutItemProgressBinding bind(@NonNull View view) { return new LayoutItemProgressBinding((LinearLayout) view); }
}
