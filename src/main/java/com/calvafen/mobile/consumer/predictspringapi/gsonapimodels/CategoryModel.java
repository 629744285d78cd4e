/*
 * Gson model of one node in a category tree: display name, path, item count and nested
 * sub-categories of the same type, read from hyphenated keys such as display-name. Because
 * getSubCategories never returns null, recursive walks reach leaves without null checks.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class CategoryModel {
    /**
     * An absent item-count leaves the primitive at 0.
     */
    @SerializedName("item-count")
    private int itemCount;

    @SerializedName("display-name")
    private String displayName;

    @SerializedName("category-path")
    private String categoryPath;

    @SerializedName("sub-categories")
    private List<CategoryModel> subCategories;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * A leaf with null sub-categories yields a new empty LinkedList on each call, also after
     * setSubCategories(null).
     */
    public List<CategoryModel> getSubCategories() {
        return subCategories == null ? new LinkedList<>() : subCategories;
    }

    public void setSubCategories(List<CategoryModel> subCategories) {
        this.subCategories = subCategories;
    }
}
