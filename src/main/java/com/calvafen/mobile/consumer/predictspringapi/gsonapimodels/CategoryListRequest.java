/*
 * Gson request body for fetching categories: a category column name, whether to include and sort
 * by item counts, and a root category. All four fields start null and are set through setters.
 * Fields left null are omitted from the JSON under Gson's default settings.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class CategoryListRequest {
    @SerializedName("categoryColumn")
    private String categoryColumn;
    /**
     * Boxed Boolean rather than boolean, so an unset flag stays null and is not sent as false.
     */
    @SerializedName("includeCounts")
    private Boolean includeCounts;
    @SerializedName("sortByCount")
    private Boolean sortByCount;
    @SerializedName("rootCategory")
    private String rootCategory;

    public String getCategoryColumn() {
        return categoryColumn;
    }

    public void setCategoryColumn(String categoryColumn) {
        this.categoryColumn = categoryColumn;
    }

    public Boolean getIncludeCounts() {
        return includeCounts;
    }

    public void setIncludeCounts(Boolean includeCounts) {
        this.includeCounts = includeCounts;
    }

    public Boolean getSortByCount() {
        return sortByCount;
    }

    public void setSortByCount(Boolean sortByCount) {
        this.sortByCount = sortByCount;
    }

    public String getRootCategory() {
        return rootCategory;
    }

    public void setRootCategory(String rootCategory) {
        this.rootCategory = rootCategory;
    }
}
