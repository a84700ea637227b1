/*
 * Acts as a top-level expandable title row that holds Course children, reporting item type 0 and
 * level 0.
 */
package com.melsanor.kan_dian.entity

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class PaperParent(var title: String ) : AbstractExpandableItem<PaperListEntity.Course>(), MultiItemEntity {

    override fun getItemType(): Int {
        return 0
    }

    override fun getLevel(): Int {
        return 0
    }


}
