/*
 * Gson response body holding the top-level category list; the getter returns null if the
 * categories key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryListResponse {

    @SerializedName("categories")
    List<CategoryModel> categories;

    public List<CategoryModel> getCategories() {
        return categories;
    }
}
