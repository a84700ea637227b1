/** Stand-in for BRVAH's IExpandable (not served here): an item whose sub items a multi-item adapter shows below it when expanded. */
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
