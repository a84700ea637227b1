/*
 * Adds nothing to RecyclerView.ViewHolder; it is the bound for AbsRVAdapter's holder type H.
 */
package com.melsanor.kan_dian.download;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The row holder of AbsRVAdapter. */
public class AbsHolder extends RecyclerView.ViewHolder {
    public AbsHolder(View itemView) {
        super(itemView);
    }
}
