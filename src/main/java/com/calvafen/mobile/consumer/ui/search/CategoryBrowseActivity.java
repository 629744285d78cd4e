/*
 * Lets the user drill through a category tree fetched once from the API, starting at the "root"
 * extra. The whole tree is kept in categoryListResponse and the current position in
 * categoryIndexPath, a list of child indexes from the root; populateCategories walks that path and
 * rebuilds a "view all" button for the current category plus one button per child. Tapping a child
 * with subcategories appends its index, back and the options item remove the last one, and a leaf
 * or "view all" starts a product search filtered by category path. Tree and path are saved in
 * instance state, so recreation skips the request; a pending request is cancelled on pause and
 * reissued on resume while no response exists.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryModel;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.search.SearchCriteria;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.ChevronButtonView;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Displays categories to allow browsing and launches category product search intent
 * when selected.
 */
public class CategoryBrowseActivity extends AbstractStyledActivity {
    private static final CalvaFenLogger logger = new CalvaFenLogger(CategoryBrowseActivity.class);
    /**
     * Child indexes from the root; e.g. [2, 0] means the third top-level category, then its first
     * child. Empty means the top level.
     */
    private List<Integer> categoryIndexPath = new LinkedList<Integer>();
    /**
     * Null until loaded or restored; once set, no further request is made.
     */
    private CategoryListResponse categoryListResponse;
    private ViewGroup currentParentCategoryArea;
    private LinearLayout categoryButtonList;
    private View progressView;
    private View categoriesView;
    /**
     * Set while a request may be in flight and cleared in onPause, which lets onResume tell
     * whether to request again.
     */
    private String categoryRequestId;
    /**
     * Falls back to a default layout model when the mobile config supplies none.
     */
    private CategoryLayoutModel categoryLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category_browse);

        if (MobileConfigManager.getInstance().getConfig().getCategoryLayout() != null) {
            categoryLayout = MobileConfigManager.getInstance().getConfig().getCategoryLayout();
        } else {
            categoryLayout = new CategoryLayoutModel();
        }

        findViews();

        if (savedInstanceState != null) {
            // Restored before the null check below, so a saved tree avoids a network request.
            restoreState(savedInstanceState);
        }

        if (categoryListResponse == null) {
            requestCategories();
        } else {
            populateCategories(false);
        }
    }

    private void findViews() {
        currentParentCategoryArea = (ViewGroup) findViewById(R.id.current_parent_category_area);
        categoryButtonList = (LinearLayout) findViewById(R.id.category_button_list);
        progressView = findViewById(R.id.progress);
        categoriesView = findViewById(R.id.categories);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (categoryListResponse != null) {
            // The response is stored as a JSON string.
            Gson gson = new Gson();
            // Saved as Gson JSON and parsed back with the same class in restoreState.
            outState.putString("categoryListResponse", gson.toJson(categoryListResponse));
        }

        // Copied into an ArrayList because putIntegerArrayList takes that type.
        outState.putIntegerArrayList("categoryIndexPath", new ArrayList<Integer>(categoryIndexPath));

        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("categoryListResponse")) {
            categoryListResponse = new Gson().fromJson(
                    savedInstanceState.getString("categoryListResponse"),
                    CategoryListResponse.class
            );
        }
        if (savedInstanceState.containsKey("categoryIndexPath")) {
            // Copied into a LinkedList, the type the field starts with.
            categoryIndexPath = new LinkedList<Integer>(savedInstanceState.getIntegerArrayList("categoryIndexPath"));
        }
    }

    @Override
    protected String getScreenName() {
        return "CATEGORY_BROWSE";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancel any pending category list request; it is reissued on resume if still needed.
        ApiClient.cancelRequests(categoryRequestId);
        // Clearing the ID is what allows onResume to reissue the request.
        categoryRequestId = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks matter: onCreate issues a request before the first onResume, and the
        // non-null ID keeps onResume from sending a duplicate.
        if (categoryListResponse == null && categoryRequestId == null) {
            requestCategories();
        }
    }

    private void populateCategories(boolean goingBackward) {
        progressView.setVisibility(View.GONE);
        categoriesView.setVisibility(View.VISIBLE);

        // Create nice default CategoryModel to populate view with
        CategoryModel currentCategory = new CategoryModel();
        // A synthetic root whose children are the top-level categories, so the path walk can start
        // from it.
        String root = getIntent().getStringExtra("root");
        currentCategory.setCategoryPath(root);
        currentCategory.setDisplayName(CalvaFenApplication.getInstance().getLastCategoryName(root));
        currentCategory.setSubCategories(categoryListResponse.getCategories());

        for (Integer index : categoryIndexPath) {
            // A stale index stops the walk at the deepest valid level; e.g. index 5 in a list of 3
            // shows that list's parent. The path itself is not trimmed.
            if (currentCategory.getSubCategories().size() <= index) {
                logger.warn("Found index in categoryIndexPath that does not exist in category tree");
                break;
            }
            currentCategory = currentCategory.getSubCategories().get(index);
        }

        // Both containers are cleared because every call rebuilds the whole level.
        currentParentCategoryArea.removeAllViews();
        categoryButtonList.removeAllViews();

        // Create and add current parent category button, call is to view all results
        View parentButtonView = buildCategoryButton(currentCategory, true);
        // Copied into finals so the click listener sees this level's values.
        final String categoryPath = currentCategory.getCategoryPath();
        final String displayName = currentCategory.getDisplayName();
        parentButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCriteria searchCriteria = new SearchCriteria();
                Map<String, Object> analyticsData = new HashMap<>();
                analyticsData.put("s.prop8", displayName);
                getActivityTracker().trackWithProperties(new TrackingEvent(EventType.NAVIGATION,
                        AnalyticsEvent.CATEGORY_PRODUCTS, displayName), analyticsData);
                // With a null or empty path no filter is added, so the "*" query searches
                // everything.
                if (categoryPath != null && !categoryPath.isEmpty()) {
                    searchCriteria.getFilters().put("MerchantCategoryComponents", categoryPath);
                }
                Intent searchIntent = ProductInstantSearchActivity.createSearchIntent(CategoryBrowseActivity.this, "*", searchCriteria, null, true);
                startActivity(searchIntent);
            }
        });
        currentParentCategoryArea.addView(parentButtonView);

        // Create and add "children" category buttons, these should each have new "sub" category
        for (int ii = 0; ii < currentCategory.getSubCategories().size(); ii++) {
            final CategoryModel categoryModel = currentCategory.getSubCategories().get(ii);

            View categoryButton = buildCategoryButton(categoryModel, false);

            // Captures the loop index for the listener, which appends it to the path.
            final int subIndex = ii;
            // For each category we set up button selected intent, notice that if we have no
            // sub categories we launch product search, otherwise we drill via categoryIndexPath
            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> analyticsData = new HashMap<>();
                    analyticsData.put("s.prop7", categoryModel.getDisplayName());
                    getActivityTracker().trackWithProperties(new TrackingEvent(EventType.NAVIGATION,
                            AnalyticsEvent.CATEGORY_SELECTED, categoryModel.getDisplayName()), analyticsData);
                    // A category without subcategories is a leaf, so a tap searches instead of
                    // drilling down.
                    if (categoryModel.getSubCategories().isEmpty()) {
                        SearchCriteria searchCriteria = new SearchCriteria();
                        if (categoryModel.getCategoryPath() != null && !categoryModel.getCategoryPath().isEmpty()) {
                            searchCriteria.getFilters().put("MerchantCategoryComponents", categoryModel.getCategoryPath());
                        }
                        Intent searchIntent = ProductInstantSearchActivity.createSearchWithParentIntent(CategoryBrowseActivity.this, "*", searchCriteria, null, true);
                        startActivity(searchIntent);
                    } else {
                        categoryIndexPath.add(subIndex);
                        // Redrawn with the forward animation from the same tree; no new request is
                        // made.
                        populateCategories(false);
                    }
                }
            });

            categoryButtonList.addView(categoryButton);
            // Add divider between each category button
            if (ii != currentCategory.getSubCategories().size() - 1) {
                getLayoutInflater().inflate(R.layout.list_item_divider, categoryButtonList);
            }
        }

        if (goingBackward) {
            // makeInAnimation slides in from the left when its flag is true, which is used when
            // moving up a level.
            categoriesView.startAnimation(AnimationUtils.makeInAnimation(this, true));
        } else {
            categoriesView.startAnimation(AnimationUtils.makeInAnimation(this, false));
        }
    }

    private View buildCategoryButton(CategoryModel categoryModel, boolean allResults) {
        ChevronButtonView button = new ChevronButtonView(this, !categoryLayout.getShowArrow());

        // Inflated against the button's content frame for layout params but not attached;
        // setContents attaches it.
        ViewGroup categoryContents = (ViewGroup) getLayoutInflater().inflate(R.layout.category_button_contents, button.getContentFrameLayout(), false);

        button.setPadding(8, 8, 8, 8);

        button.setBackgroundColor(categoryLayout.getCellBgColorModel().toAndroidColor());

        TextView categoryText = (TextView) categoryContents.findViewById(R.id.category_display_name);
        if (allResults) {
            // Both the view-all text and the category name are uppercased and joined with a space.
            categoryText.setText(getApplicationContext().getString(R.string.view_all).toUpperCase() + " "
                    + categoryModel.getDisplayName().toUpperCase());
        } else {
            categoryText.setText(categoryModel.getDisplayName().toUpperCase());
        }
        ViewStyler.applyLayoutText(getAssets(), categoryText, categoryLayout.getCategoryLabelFont());

        // The count is filled only when positive and facet counts are not hidden; otherwise the
        // count view keeps its layout content.
        if (categoryModel.getItemCount() > 0 && !getMobileConfig().hidesFacetCounts()) {
            TextView categoryCount = (TextView) categoryContents.findViewById(R.id.category_count);
            categoryCount.setText(Integer.toString(categoryModel.getItemCount()));
        }

        button.setContents(categoryContents);

        return button;
    }

    private void requestCategories() {
        // Build our category term
        CategoryListRequest categoryListRequest = new CategoryListRequest();
        categoryListRequest.setCategoryColumn("MerchantCategory");
        // Counts are requested so the buttons can show item totals.
        categoryListRequest.setIncludeCounts(true);
        categoryListRequest.setSortByCount(false);
        String rootCategory = getIntent().getExtras().getString("root");
        // A null root is sent as an empty string.
        categoryListRequest.setRootCategory(rootCategory == null ? "" : rootCategory);

        categoryRequestId = ApiRequestFactory.getCategoryList(
                categoryListRequest, new Response.Listener<CategoryListResponse>() {
                    @Override
                    public void onResponse(CategoryListResponse categoryListResponse) {
                        onCategoriesLoaded(categoryListResponse);
                    }
                },
            new ApiErrorListener2() {
                @Override
                protected void onApiError(ApiError error) {
                    // API errors take the same path as other failures and close the screen with a
                    // message.
                    onFailure();
                }

                @Override
                protected void onFailure() {
                    finishWithMessage("Failed to get category list response");
                }
            }
        );
    }

    private void onCategoriesLoaded(CategoryListResponse categoryListResponse) {
        this.categoryListResponse = categoryListResponse;
        // Rendered with the forward animation like a fresh load.
        populateCategories(false);
    }

    @Override
    public void onBackPressed() {
        // At the top level back leaves the screen; otherwise it moves up one level with the
        // backward animation.
        if (categoryIndexPath.isEmpty()) {
            super.onBackPressed();
        } else {
            categoryIndexPath.remove(categoryIndexPath.size()-1);
            populateCategories(true);
        }
    }

    public static Intent createIntent(Context context, String categoryRoot) {
        Intent intent = new Intent(context, CategoryBrowseActivity.class);
        // A null root is allowed; requestCategories turns it into an empty string.
        intent.putExtra("root", categoryRoot);
        return intent;
    }
    
    /**
     * Like back, steps up one category level first; only at the top level is the item
     * handled by the default behavior.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Below the top level the selection is consumed here, so super is reached only at the top
        // level.
        if (!categoryIndexPath.isEmpty()) {
            categoryIndexPath.remove(categoryIndexPath.size()-1);
            populateCategories(true);
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
