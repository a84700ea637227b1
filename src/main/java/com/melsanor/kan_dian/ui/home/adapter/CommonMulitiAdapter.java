package com.melsanor.kan_dian.ui.home.adapter;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level expandable list: setResultData turns each bean of T into parent rows (item type 0)
 * holding child rows (item type 1), each type with its own layout.
 */
public abstract class CommonMulitiAdapter<T> extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public CommonMulitiAdapter() {
        super(new ArrayList<>());
        addItemType(0, getItemParent());
        addItemType(1, getItemChild());
    }

    /** Replaces the rows with those built from list; expandAll opens every parent. */
    public void setDataFromNet(List<T> list, boolean expandAll) {
        ArrayList<MultiItemEntity> entities = new ArrayList<>();
        if (list != null) {
            for (T bean : list) {
                setResultData(bean, entities);
            }
        }
        setNewData(entities);
        if (expandAll) {
            expandAll();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item.getItemType() == 0) {
            convertParent(helper, item);
        } else {
            convertChild(helper, item);
        }
    }

    public abstract void setResultData(T list, ArrayList<MultiItemEntity> multiItemEntities);

    public abstract void convertChild(BaseViewHolder helper, MultiItemEntity item);

    public abstract void convertParent(BaseViewHolder helper, MultiItemEntity item);

    @LayoutRes
    public abstract int getItemChild();

    @LayoutRes
    public abstract int getItemParent();
}
