package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity: a row that names its item type.
 */
public interface MultiItemEntity {

    int getItemType();
}
