package com.melsanor.kan_dian.databinding;

import android.view.View;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.melsanor.kan_dian.chat.MessageViewModel;

/**
 * Shared part of the hand-written bindings (AGP's data binding compiler is not available here) whose layouts
 * take the one variable {@code viewModel: MessageViewModel}. A subclass registers the view model's observable
 * fields it reads by their index and applies them in {@link #bind(MessageViewModel, long)}; bit i of the mask
 * is set when field i changed, all bits when the view model did.
 */
public abstract class MessageViewModelBinding extends ViewDataBinding {
    @Nullable private MessageViewModel mViewModel;
    private long dirty = -1L;

    MessageViewModelBinding(View root, int observedFields) {
        super((Object) null, root, observedFields);
    }

    public void setViewModel(@Nullable MessageViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) { dirty = -1L; }
        requestRebind();
    }

    @Nullable public MessageViewModel getViewModel() { return mViewModel; }

    /** Registers the observable fields (null unregisters them) and applies the changed ones. */
    abstract void bind(@Nullable MessageViewModel viewModel, long changed);

    @Override
    protected void executeBindings() {
        long changed;
        synchronized (this) { changed = dirty; dirty = 0; }
        bind(mViewModel, changed);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) { dirty |= 1L << localFieldId; }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variable != null && !(variable instanceof MessageViewModel)) return false;
        setViewModel((MessageViewModel) variable);
        return true;
    }

    @Override public void invalidateAll() { synchronized (this) { dirty = -1L; } requestRebind(); }
    @Override public boolean hasPendingBindings() { synchronized (this) { return dirty != 0; } }
}
