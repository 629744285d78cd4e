/*
 * Hosts a product search screen: a search box in the action bar drives a results fragment, while
 * chips below it show the active filter and price refinements, each of which can be tapped to
 * remove it and rerun the search. On creation it picks one of three start modes: restore from
 * saved state, run a query and refinements passed in the launching intent (or start a barcode
 * scan), or open empty with the keyboard. Every search goes through doSearch with the current
 * query and the shared refinements object. The refine screen and the barcode scanner both report
 * back through onActivityResult, which reruns the search or looks up the scanned product.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsTracker2;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.search.SearchCriteria;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.SearchViewStyler;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProductInstantSearchActivity extends AbstractStyledActivity
      implements SearchView.OnQueryTextListener, SearchResultsCallbacks {
   private static final CalvaFenLogger logger = new CalvaFenLogger(ProductInstantSearchActivity.class);

   private SearchView searchView;
  
   private InputMethodManager inputMethodManager;
   /**
    * Resolved from the layout in onCreate; used for every search, for grid or list layout, and for
    * the facet data and currency handed to the refine screen.
    */
   private SearchResultsFragment resultsFragment;

   /**
    * Last query sent to the fragment; chip removal and refine results rerun the search with it,
    * and it is written to saved state.
    */
   private String currentQuery = "";
   /**
    * Shared, mutable criteria passed to every search; replaced wholesale on restore, deep link,
    * normal launch and refine results, and edited in place by chip removal.
    */
   private SearchCriteria refinements = new SearchCriteria();
   /**
    * Read from mobile config; when true, typing searches on each change and the submit button only
    * searches after a bad connection.
    */
   private boolean instantSearchEnabled;

   /**
    * Built from "ProductLookup" plus this object's hash code, so onPause can cancel this screen's
    * pending barcode lookup.
    */
   private String pendingRequestTag;

   /**
    * Set once the user removes the named refinement chip; from then on hasRefinementsName is false
    * and the intent's refinements show as separate chips.
    */
   private boolean refinementsRestored = false;
   private View refinementBarLayout;
   private LinearLayout activeRefinementsList;

   private ImageView listButton;
   private ImageView gridButton;

   /**
    * Same extras as createSearchIntent plus the flag that makes removing a category chip fall back
    * to its parent category. Analytics is turned off on the caller's criteria object before it is
    * bundled.
    */
   public static Intent createSearchWithParentIntent(
         Context context,
         String query,
         SearchCriteria refinements,
         String refinementsName,
         boolean showControls) {
      Intent intent = new Intent(context, ProductInstantSearchActivity.class);
      intent.putExtra("query", query);
      refinements.setAnalytics(false);
      intent.putExtra("searchRefinements", refinements.toBundle());
      intent.putExtra("showControls", showControls);
      intent.putExtra("GoToParentCategory", true);
      intent.putExtra("searchRefinementsName", refinementsName);
      return intent;
   }

   /**
    * Builds a launch that runs the given query with preset refinements; showControls false hides
    * the search box and makes chips unremovable. A non-null refinementsName groups the preset
    * filters under one chip with that label.
    */
   public static Intent createSearchIntent(
         Context context,
         String query,
         SearchCriteria refinements,
         String refinementsName,
         boolean showControls) {
      Intent intent = new Intent(context, ProductInstantSearchActivity.class);
      intent.putExtra("query", query);
      refinements.setAnalytics(false);
      intent.putExtra("searchRefinements", refinements.toBundle());
      intent.putExtra("showControls", showControls);
      intent.putExtra("searchRefinementsName", refinementsName);
      return intent;
   }

   /**
    * Carries no query, so onCreate takes the deep-link path, which starts the scanner with empty
    * refinements.
    */
   public static Intent createBarcodeScanIntent(Context context) {
      Intent intent = new Intent(context, ProductInstantSearchActivity.class);
      intent.putExtra("launchBarcodeScan", true);
      return intent;
   }

   /**
    * Three start modes are chosen at the end: saved state holding a query, intent extras holding a
    * query or scan flag, or a plain launch with empty refinements.
    */
   @Override public void onCreate(Bundle savedState) {

      // Filled before the base class runs, so getScreenName, which reads refinements, already sees
      // the intent's criteria from here on.
      refinements = loadRefinementsFromIntent();

      super.onCreate(savedState);

      setContentView(R.layout.activity_search);

      MobileConfigManager.getInstance().getStyler().applyButtonStyles(getContentRoot());
      resultsFragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(R.id.search_results_fragment);
      inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

      MobileConfig config = getMobileConfig();
      instantSearchEnabled = config.hasSearchAsYouType();

      refinementBarLayout = findViewById(R.id.refinement_bar_layout);
      activeRefinementsList = (LinearLayout) findViewById(R.id.active_refinements_list);


      Button filterButton = (Button) findViewById(R.id.filter_button);
      filterButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            openFilterRefine();
         }
      });

      Button sortButton = (Button) findViewById(R.id.sort_button);
      sortButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            openSortRefine();
         }
      });

      searchView = SearchViewStyler
            .styleSearchView(this, R.layout.action_bar_instant_search, R.id.search, true, !areControlsHidden());


      // The list, grid and scan buttons live in the custom action bar view installed by the styler
      // call above, so they can only be looked up after it.
      View viewRoot = getSupportActionBar().getCustomView();
      listButton = (ImageView) viewRoot.findViewById(R.id.listButton);

      IconResolver.setIconTint(listButton, MobileConfigManager.getInstance().getConfig().getIosTintColor());
      // The list button is visible while the grid is shown, so tapping it switches to the
      // single-column list.
      listButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.GRID_VIEW));
            showListView();
         }
      });

      gridButton = (ImageView) viewRoot.findViewById(R.id.gridButton);

      IconResolver.setIconTint(gridButton, MobileConfigManager.getInstance().getConfig().getIosTintColor());
      gridButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.LIST_VIEW));
            showGridView();
         }
      });

      // When scanning is off the button is made INVISIBLE rather than GONE, so it keeps its space
      // in the action bar.
      if (config.hasBarcodeScan()) {
         ImageView scanButton = (ImageView)viewRoot.findViewById(R.id.scanButton);
         if (scanButton != null) {
            IconResolver.setIconTint(scanButton, MobileConfigManager.getInstance().getConfig().getIosTintColor());
         }
         viewRoot.findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               launchBarcodeScanner();
            }
         });
      } else {
         viewRoot.findViewById(R.id.scanButton).setVisibility(View.INVISIBLE);
      }

      // Compared case-insensitively, so "grid" or "Grid" in config also starts in grid layout; any
      // other value starts in list layout.
      if (config.getDefaultSearchLayout().equalsIgnoreCase("GRID")) {
         showGridView();
      } else {
         showListView();
      }

      if (savedState != null && savedState.containsKey("query")) {
         restoreState(savedState);
      } else if (hasSearchExtras()) {
         handleDeepLink();
         refinements.setAnalytics(false);
      } else {
         launchNormalMode();
      }
   }

   /**
    * Rather than reusing this instance, it closes and relaunches with the new intent so onCreate
    * rebuilds the screen from the new extras.
    */
   @Override protected void onNewIntent(Intent intent) {
      finish();
      startActivity(intent);
   }

   @Override public void onLoadMore() {
      hideSoftInput();
   }

   @Override protected void onResume() {
      super.onResume();
      // Attached only here, after onCreate, so the setQuery calls made while restoring or handling
      // a deep link do not fire onQueryTextChange and start an extra search.
      searchView.setOnQueryTextListener(this);
   }

   private void restoreState(Bundle savedState) {
      logger.info("Launched after saving instance state");
      currentQuery = savedState.getString("query");
      searchView.setQuery(currentQuery, false);
      // Chips are redrawn from the restored criteria but no search is issued here.
      refinements = new SearchCriteria(savedState.getBundle("refinements"));
      refreshActiveRefinements();
   }

   private void launchBarcodeScanner() {
      new IntentIntegrator(this).initiateScan();
   }

   private void handleDeepLink() {
      logger.info("Launched in deep link mode");

      // A scan launch starts the scanner and ignores any query; results arrive in
      // onActivityResult.
      boolean shouldScan = getIntent().getBooleanExtra("launchBarcodeScan", false);
      if (shouldScan) {
         launchBarcodeScanner();
         refinements = new SearchCriteria();
      } else {
      	refinements = loadRefinementsFromIntent();
         refreshActiveRefinements();
         if (areControlsHidden()) {
            hideSearchView();
         }
         final String query = getQueryExtra();
         // Posted so the keyboard is hidden after the view is laid out and focused.
         searchView.post(new Runnable() {
            @Override public void run() {
               hideSoftInput();
            }
         });
         // An empty query searches nothing; "*" still searches but is kept out of the search box,
         // so the user sees an empty box over the results.
         if (!query.isEmpty()) {
            doSearch(query);
         }
         if (!query.equals("*")) {
            searchView.setQuery(query, false);
         }
      }

   }

   private void launchNormalMode() {
      logger.info("Launched in normal mode");

      // Analytics is enabled only in this mode; the factory methods and deep-link path turn it
      // off.
      refinements = new SearchCriteria();
      refinements.setAnalytics(true);
      showSoftInput();
   }

   @Override protected void onSaveInstanceState(Bundle savedState) {
      super.onSaveInstanceState(savedState);
      savedState.putString("query", currentQuery);
      savedState.putBundle("refinements", refinements.toBundle());
   }

   private void openSortRefine() {
      launchRefineScreen(true);
   }

   private void openFilterRefine() {
      launchRefineScreen(false);
   }

   /**
    * Does nothing until the fragment has results, since the refine screen is built from its facet
    * counts, metadata and currency. Request code 0 is what onActivityResult matches to apply the
    * returned refinements.
    */
   private void launchRefineScreen(boolean sortOnly) {
      if (resultsFragment.hasResults()) {
         startActivityForResult(
               SearchRefineActivity.createIntent(
                     this,
                     resultsFragment.getAllFacetCounts(),
                     resultsFragment.getFacetCounts(),
                     refinements,
                     resultsFragment.getFacetMetadata(),
                     resultsFragment.getCurrency().getSymbol(),
                     sortOnly),
               0);
      }
   }

   private boolean hasSearchExtras() {
      // True for both the search factories and the barcode factory; also decides the screen name.
      return getIntent() != null && (getIntent().hasExtra("query") || getIntent().hasExtra("launchBarcodeScan"));
   }

   private boolean areControlsHidden() {
      // Defaults to showing controls when the extra is absent, such as on a plain launch.
      return !getIntent().getBooleanExtra("showControls", true);
   }

   private boolean goesToParentCategory() {
      return getIntent().getBooleanExtra("GoToParentCategory", false);
   }

   private void hideSearchView() {
      searchView.setVisibility(View.GONE);
   }

   private boolean hasRefinementsName() {
      // Applies only while the named chip is still in place; see refinementsRestored.
      return !refinementsRestored && getIntent().getStringExtra("searchRefinementsName") != null;
   }

   private SearchCriteria loadRefinementsFromIntent() {
      return new SearchCriteria(getIntent().getBundleExtra("searchRefinements"));
   }

   private String getRefinementsNameExtra() {
      return getIntent().getStringExtra("searchRefinementsName");
   }

   private String getQueryExtra() {
      return getIntent().getStringExtra("query");
   }

   /**
    * Each toggle hides its own button and shows the other one, so the visible button always
    * switches to the layout not in use.
    */
   private void showGridView() {
      resultsFragment.updateGridColumns();
      listButton.setVisibility(View.VISIBLE);
      gridButton.setVisibility(View.GONE);
   }

   private void showListView() {
      resultsFragment.setSingleColumn();
      listButton.setVisibility(View.GONE);
      gridButton.setVisibility(View.VISIBLE);
   }

   @Override public boolean onQueryTextSubmit(String query) {
      logger.debug("User hit search button");
      hideSoftInput();
      // With instant search on, results already follow each keystroke, so submit only searches
      // again to recover from a bad connection.
      if (resultsFragment.getState() == SearchResultsFragment.ViewState.BAD_CONNECTION || !instantSearchEnabled) {
         doSearch(query);
      }
      return true;
   }

   @Override public void hideSoftInput() {
      logger.debug("Hiding keyboard");
      View view = getCurrentFocus();

      // Without a focused view there is no window token to hide the keyboard from, so the search
      // view's focus is left as is too.
      if (view == null) {
         logger.debug("Current focus is null");
         return;
      }

      if (inputMethodManager != null) {
         logger.debug("Hiding soft input from window");
         inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
               InputMethodManager.HIDE_NOT_ALWAYS);
      }
      if (searchView != null) {
         logger.debug("Clearing the search view focus");
         searchView.clearFocus();
      }
      view.clearFocus();
   }

   /**
    * Posted so the search view is expanded once it is attached, which opens its text field for
    * typing.
    */
   @Override public void showSoftInput() {
      //noinspection ConstantConditions
      searchView.post(new Runnable() {
         @Override public void run() {
            searchView.setIconified(false);
         }
      });
   }

   @Override public boolean onQueryTextChange(String query) {
      logger.debug("onQueryTextChange");
      // Hidden controls mean the search box was hidden on purpose, so text changes never trigger a
      // search.
      if (instantSearchEnabled && !areControlsHidden()) {
         doSearch(query);
      }
      return true;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The scan result is parsed first; a successful scan shows progress, logs an analytics event
      // with the scanned code and last known location, then looks the product up by scan code.
      IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
      if (scanResult != null && resultCode == RESULT_OK) {
         showProgressRes(R.string.ui_search_scanning_msg);
         pendingRequestTag = "ProductLookup" + hashCode();

         Map<String, String> params = Maps.newHashMap();
         params.put("scanCode", scanResult.getContents());
         Map<String, Object> adobeParams = new HashMap<String, Object>();
         adobeParams.put(AnalyticsTracker2.adobeKeyPrefix + "prop20", CalvaFenApplication.getInstance().lastKnownLocation);
         adobeParams.put(AnalyticsTracker2.adobeKeyPrefix+ "prop19", scanResult.getContents());
         adobeParams.put(AnalyticsTracker2.eVarPrefix + "Var8", CalvaFenApplication.getInstance().lastKnownLocation);
         adobeParams.put(AnalyticsTracker2.eVarPrefix + "Var9", scanResult.getContents());
         getActivityTracker().trackWithProperties(new TrackingEvent(EventType.PRODUCT, AnalyticsEvent.BARCODE_SCAN, pendingRequestTag), adobeParams);

         ApiClient.getJson(
               pendingRequestTag,
               true,
               params,
               "v1/product",

               new Response.Listener<JSONObject>() {
                  // Opening the product needs a detail-page layout from config; without one only
                  // an error toast is shown.
                  @Override public void onResponse(JSONObject productJson) {
                     hideProgressView();
                     if (MobileConfigManager.getInstance().getConfig().getPdpLayout() == null)
                        Toast.makeText(getApplicationContext(), "PDP Template Error", Toast.LENGTH_SHORT).show();
                     else
                        startActivity(ProductDetailActivity.intentForProduct(ProductInstantSearchActivity.this, new Product(productJson)));
                  }
               },

               new ApiErrorListener2() {
                  // The API reported no product for the code, which is shown as a not-found
                  // message instead of a generic error.
                  @Override public void onProductLookupFailed(ApiError apiError) {
                     ToastUtils.showMessageRes(R.string.ui_search_scanning_not_found_msg);
                     hideProgressView();
                  }

                  @Override public void onLookupError(VolleyError volleyError) {
                     ToastUtils.showGenericError();
                     hideProgressView();
                  }
               });
      }

      // Request code 0 is the refine screen; its refinements replace the current ones and the same
      // query is searched again.
      if (requestCode == 0 && resultCode == RESULT_OK) {
         refinements = SearchRefineActivity.getRefinementsFromIntent(data);
         refreshActiveRefinements();
         doSearch(currentQuery);
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   /**
    * A product whose selected variant is empty, equals its own id, or is named after its colour
    * opens from the product object itself; any other selected variant is opened by its variant id.
    */
   @Override public void onResultSelected(Product product) {
      if (MobileConfigManager.getInstance().getConfig().getPdpLayout() == null) {
         Toast.makeText(getApplicationContext(), "PDP Template Error", Toast.LENGTH_SHORT).show();
      } else if (product.getSelectedVariantId().isEmpty() ||
            product.getSelectedVariantId().equals(product.getProductId()) ||
            product.getSelectedVariantName().equals(product.getColor())) {
         startActivity(ProductDetailActivity.intentForProduct(this, product));
      } else {
         startActivity(ProductDetailActivity.intentForProductId(this, product.getSelectedVariantId()));
      }
   }

   @Override protected void onPause() {
      // Drops the barcode lookup so its callbacks don't open screens or toasts after the user
      // leaves.
      ApiClient.cancelRequests(pendingRequestTag);
      super.onPause();
   }

   /**
    * Launches with extras are named after the first filter value, or an empty name if there is
    * none; plain launches use a fixed name.
    */
   @Override protected String getScreenName() {
      if (hasSearchExtras()) {

         String firstFilterValue = "";
         if (refinements != null) {
            firstFilterValue = refinements.getFirstFilterValue();
         }
         if (!firstFilterValue.isEmpty()) {
            return firstFilterValue;
         } else {
            return "";              
         }
      } else {
         return "PRODUCT_SEARCH";
      }
   }

   /**
    * Stores the query before searching so later reruns from chips or the refine screen reuse it.
    */
   private void doSearch(String query) {
      logger.info("doing search: " + query);
      currentQuery = query;
      resultsFragment.search(query, refinements);
   }

   @SuppressWarnings("ConstantConditions")
   private void refreshActiveRefinements() {
      updateQueryHint();

      activeRefinementsList.removeAllViews();
      restoreSavedRefinements();

      Multimap filters = refinements.getFilters();
      // Values TRUE and FALSE are skipped, so boolean facets never get a chip; category values
      // show only their last path segment, e.g. "Tools > Saws" shows "Saws".
      for (final String facetName : (Set<String>) filters.keySet()) {
         for (final String facetValue : (Collection<String>) filters.get(facetName)) {
            if (!hasFacet(facetName, facetValue) && !facetValue.equalsIgnoreCase("TRUE") && !facetValue.equalsIgnoreCase("FALSE")) {
               addRefinementButton(facetName.startsWith("MerchantCategory") ? lastCategorySegment(facetValue)
                           : facetValue,
                     new Runnable() {
                        @Override
                        public void run() {
                           getActivityTracker().track(new TrackingEvent(EventType.EVENT, AnalyticsEvent.REMOVE_FACET));
                           refinements.getFilters().remove(facetName, facetValue);
                           // replace the removed category with its parent category
                           if (facetName.startsWith("MerchantCategory") && goesToParentCategory() && facetValue.contains(">")) {
                              // Example: "Tools > Saws > Hand Saws" has last segment "Hand Saws",
                              // so " > Hand Saws" is removed, leaving "Tools > Saws". The segment
                              // is matched as plain text, so "(" or "+" in it match themselves.
                              String parentCategory = facetValue.replace(" > " + lastCategorySegment(facetValue), "");
                              refinements.getFilters().put(facetName, parentCategory);
                           }
                        }
                     });
            }
         }
      }

      // The price label is formatted in the currency of the current results.
      Currency currency = resultsFragment.getCurrency();
     
      // A price filter that came with the named group is covered by that chip, so no separate
      // price chip is added for it.
      if (refinements.hasPriceFilter() && !hasPendingRefinements()) {
         addRefinementButton(refinements.formatPriceLabel(this, currency),
               new Runnable() {
                  @Override
                  public void run() {
                     refinements.clearPrices();
                  }
               });
      }

      MobileConfigManager.getInstance().getStyler().applyStyles(activeRefinementsList);
      MobileConfigManager.getInstance().getStyler().applyButtonStyles(getContentRoot());
   }

   /**
    * Reads the intent again each call, so it reflects the original preset criteria, not later
    * edits to refinements.
    */
   private boolean hasPendingRefinements() {
      if (hasRefinementsName()) {
         return loadRefinementsFromIntent().hasPriceFilter();
      }
      return false;
   }

   /**
    * True when this exact name and value pair came with the named group, so it is not shown as its
    * own chip.
    */
   private boolean hasFacet(final String facetName, final String facetValue) {
      if (hasRefinementsName()) {
         return loadRefinementsFromIntent().getFilters().containsEntry(facetName, facetValue);
      }
      return false;
   }

   /**
    * Tapping the named chip removes every filter value and any price filter that came with the
    * intent's refinements, leaving ones the user added later.
    */
   private void restoreSavedRefinements() {
      if (hasRefinementsName()) {
         addRefinementButton(getRefinementsNameExtra(), new Runnable() {
            @Override public void run() {

               refinementsRestored = true;

               SearchCriteria savedCriteria = loadRefinementsFromIntent();
               Multimap filters = savedCriteria.getFilters();
               for (String name : (Set<String>) filters.keySet()) {
                  for (String value: (Collection<String>) filters.get(name)) {
                     refinements.getFilters().remove(name, value);
                  }
               }
               if (savedCriteria.hasPriceFilter()) {
                  refinements.clearPrices();
               }
            }
         });
      }
   }

   /**
    * With controls hidden the layout's drawables are cleared and no click listener is set, so the
    * chip only displays. Otherwise a tap runs the removal, redraws all chips and searches the
    * current query again.
    */
   private void addRefinementButton(String label, final Runnable onRemove) {
      Button button = (Button)getLayoutInflater().inflate(R.layout.list_item_facet_active, activeRefinementsList, false);
      button.setText(label);

      if (areControlsHidden()) {
         button.setCompoundDrawables(null, null, null, null);
      } else {
         button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
               onRemove.run();
               refreshActiveRefinements();
               doSearch(currentQuery);
            }
         });
      }
      // Tags the chip with its label for lookup by view tag.
      button.setTag(R.id.testing_name_tag_id , "REFINEMENT " + label);
      activeRefinementsList.addView(button);
   }

   /**
    * Splits on " > " exactly; "Tools > Saws > Hand Saws" gives "Hand Saws", and a value without
    * the separator is returned whole.
    */
   private String lastCategorySegment(String value) {
      List<String> categoryPath = Splitter.on(" > ").splitToList(value);
      return categoryPath.get(categoryPath.size() - 1);
   }

   private void updateQueryHint() {
      // Counts values across all facets: exactly one, e.g. a single category "Tools > Saws", gives
      // a hint naming "Saws"; zero or two or more use the plain hint.
      if (refinements.getFilters().values().size() == 1) {
         String filter = refinements.getFilters().values().iterator().next();
         String category = lastCategorySegment(filter);
         searchView.setQueryHint(getResources().getString(R.string.ui_search_filtered_query_hint, category));
      } else {
         searchView.setQueryHint(getResources().getString(R.string.ui_search_query_hint));
      }
   }
}
