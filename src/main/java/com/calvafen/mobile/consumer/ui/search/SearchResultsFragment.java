/*
 * Shows product search results in a grid, issuing paged search requests and turning each JSON
 * response into entries of one product list that the adapter shares. A call to search resets the
 * state, cancels any pending request and asks for a first page of 20. The adapter's load-more
 * callback asks for later pages, starting at the current result count and passing the token from
 * the previous response. Every response passes through handleResponse, which replaces or appends
 * products, keeps the raw JSON, sends tracking events and picks a ViewState, which setState maps
 * onto four views. Raw responses are saved in instance state and replayed when the view is
 * rebuilt, with tracking suppressed during replay.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.search.ProductResultsAdapter;
import com.calvafen.mobile.consumer.search.ProductSearchHelper;
import com.calvafen.mobile.consumer.search.SearchCriteria;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.misc.LayoutFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsTracker2;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends AbstractBaseFragment {
    /**
     * Each value selects which of the grid, the no-results area, the progress bar and the
     * bad-connection text setState makes visible; EMPTY hides all four.
     */
    static public enum ViewState {
        EMPTY, NO_RESULTS, RESULTS, WAITING, BAD_CONNECTION
    }

    static private final CalvaFenLogger LOG = new CalvaFenLogger(SearchResultsFragment.class);

    private GridView gridView;
    private ProductResultsAdapter adapter;
    private SearchResultsCallbacks callbacks;

    private ProgressBar progressBar;
    private TextView badConnectionView;
    private View noResultsView;
    /**
     * Last value passed to setState, which onResume and onSaveInstanceState branch on; it stays
     * null until setState first runs.
     */
    private ViewState state;

    /**
     * The adapter is handed this same list in onCreateView, and the list is only cleared and
     * appended to, never reassigned, so the adapter always sees the current products.
     */
    private final List<Product> results = Lists.newArrayListWithExpectedSize(20);
    private String query;
    /**
     * Raw JSON of each page in the order it arrived; the last entry feeds the facet getters, and
     * the whole list is what gets saved and replayed.
     */
    private List<JSONObject> responses = Lists.newLinkedList();
    private SearchCriteria refinements;
    /**
     * True when onCreateView should start a fresh search rather than replay the responses it
     * already holds; onCreate sets it from whether saved state held a query.
     */
    private boolean firstLoad;
    /**
     * Set only while onCreateView feeds stored responses back through handleResponse, so tracking
     * calls are skipped for pages already tracked once.
     */
    private boolean replaying;
    /**
     * Value of the "CalvaFen-Search" header from the latest response, sent with next-page
     * requests; it is null before any response and when a response lacks that header.
     */
    private String searchToken = null;
    /**
     * Handle used to cancel the in-flight request; onPause sets it to null, which onResume reads
     * as a search that must be issued again.
     */
    private String pendingRequest;

    /**
     * Posted 500 ms after a first-page request goes out and removed when a response, an error, a
     * new search or a pause comes first.
     */
    private Runnable showWaitingRunnable = new Runnable() {
        @Override
        public void run() {
            setState(ViewState.WAITING);
        }
    };
    /**
     * Created on the thread that builds the fragment, so showWaitingRunnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    /**
     * Adds the query and the refinements, converted to a nested bundle, to the base class's
     * arguments; onCreate reads both keys back.
     */
    public static Bundle createArguments(String query, SearchCriteria refinements) {
        Bundle arguments = createArguments(false);
        arguments.putString("query", query);
        arguments.putBundle("refinements", refinements.toBundle());
        return arguments;
    }

    public static SearchResultsFragment newInstance(String query, SearchCriteria refinements) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(createArguments(query, refinements));
        return fragment;
    }

    public SearchResultsFragment() {
        // Fresh-search mode with empty refinements holds until onCreate reads the arguments or the
        // saved state.
        firstLoad  = true;
        refinements = new SearchCriteria();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here keeps the grid's click and scroll listeners, which call callbacks without a
        // null check, from running without a host.
        if (!(activity instanceof SearchResultsCallbacks)) {
            throw new IllegalArgumentException("Host activity must implement callbacks");
        }

        callbacks = (SearchResultsCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state holds "query" only when onSaveInstanceState ran while results were showing,
        // so its presence means the responses can be replayed instead of fetched again.
        if (savedInstanceState != null && savedInstanceState.containsKey("query")) {
            query = savedInstanceState.getString("query", "");
            refinements = new SearchCriteria(savedInstanceState.getBundle("refinements"));
            responses = new LinkedList<JSONObject>();
            ArrayList<String> stringSearchResponses =
                    savedInstanceState.getStringArrayList("searchResponses");

            try {
                for (String searchResponseString : stringSearchResponses) {
                    responses.add(new JSONObject(searchResponseString));
                }
            } catch (JSONException e) {
                LOG.fatal("Error reading search response string from saved instance " +
                        "state: " + savedInstanceState.toString());
            }
            firstLoad = false;
        } else {
            Bundle arguments = getArguments();

            // Missing arguments fall back to an empty query, which onCreateView treats as nothing
            // to search.
            if (arguments == null) {
                arguments = createArguments("", new SearchCriteria());
            }

            query = arguments.getString("query", "");
            refinements = new SearchCriteria(arguments.getBundle("refinements"));
            firstLoad = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_search_results,
                container, false);

        bindViews(view);

        adapter = new ProductResultsAdapter(inflater, results,
                MobileConfigManager.getInstance().getStyler(), getActivity());

        adapter.setLoadMoreCallback(new Runnable() {
            @Override
            public void run() {
                // The adapter may ask for more while the fragment is detached or paused; skipping
                // then avoids a request whose response would update a view that is not shown.
                if (getActivity() == null || !isResumed()) {
                    return;
                }
                loadNextPage();
            }
        });

        final SearchLayoutModel layout = MobileConfigManager.getInstance().getConfig().getSearchLayout();
        gridView.setBackgroundColor(layout.getScreenBackgroundColor().toAndroidColor());

        // Spacing is in pixels: NONE gives 0, HALF gives 20, and any other value gives 40.
        switch (layout.getCellMargins()) {
            case NONE:
                gridView.setHorizontalSpacing(0);
                gridView.setVerticalSpacing(0);
                break;

            case HALF:
                gridView.setHorizontalSpacing(20);
                gridView.setVerticalSpacing(20);
                break;

            default:
                gridView.setHorizontalSpacing(40);
                gridView.setVerticalSpacing(40);
        }

        // NONE keeps 150 at top and bottom with no side padding, DEFAULT adds 40 on each side, and
        // any other value leaves the layout's padding as inflated.
        switch (layout.getScreenPadding()) {
            case NONE:
                gridView.setPadding(0,150, 0 , 150);
                break;
                
            case DEFAULT:
                gridView.setPadding(40,150, 40 , 150);
                break;

            default:
                break;
        }


        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions past the results are not products.
                if (position < results.size()) {
                    callbacks.onResultSelected(results.get(position));
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a touch-driven scroll notifies the host; flings and the idle
                // state do not, and no page is fetched here, since paging comes from the adapter's
                // load-more callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    callbacks.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // An empty configured layout id shows the plain text label; otherwise the label is hidden
        // and the configured layout fills the no-results area.
        if (MobileConfigManager.getInstance().getConfig().getNoSearchResultsLayoutId().isEmpty()) {
            ((TextView) noResultsView.findViewById(R.id.no_results_text))
                    .setText(R.string.ui_search_no_results_without_layout_label);
        } else {
            ((TextView) noResultsView.findViewById(R.id.no_results_text)).setVisibility(View.GONE);
            showNoResultsFragment();
        }

        updateGridColumns();

        if (firstLoad) {
            if (!query.isEmpty()) {
                search(query, refinements);
            } else {
                // An empty query shows only the configured no-results layout, and setState is not
                // called, so state keeps its earlier value.
                gridView.setVisibility(View.GONE);
                ((TextView) noResultsView.findViewById(R.id.no_results_text))
                        .setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                badConnectionView.setVisibility(View.GONE);
                showNoResultsFragment();
            }
            firstLoad = false;
        } else {
            // Replay: the first stored response is handled with append false, which clears results
            // and responses, and later ones append; for three pages the calls get false, true,
            // true.
            boolean clear = true;

            // The loop walks a copy because handleResponse clears responses and adds to it on
            // every call.
            Iterator<JSONObject> iterator = new LinkedList<JSONObject>(responses).iterator();
            replaying = true;
            try {
                while (iterator.hasNext()) {
                    JSONObject response = iterator.next();
                    handleResponse(response, !clear);
                    clear = false;
                }
            } finally {
                // Cleared in finally so that live responses arriving later are tracked even if a
                // replayed one throws.
                replaying = false;
            }
        }

        return view;
    }

    private void showNoResultsFragment() {
        /**
         * Shows the configured layout components in the no-results area.
         */
        LayoutFragment fragment = LayoutFragment.newInstance(MobileConfigManager.getInstance().getConfig().getNoSearchResultsLayoutId());
        // Replacing rather than adding keeps a single layout fragment in the area when this runs
        // more than once.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.no_results_layout_fragment_area, fragment)
                .commit();
    }

    private void bindViews(ViewGroup view) {
        gridView = (GridView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        noResultsView = view.findViewById(R.id.no_results);
        badConnectionView = (TextView) view.findViewById(R.id.bad_connection);
    }

    /**
     * Starts a new search from the first page and scrolls the grid back to the top.
     */
    public void search(String query, SearchCriteria refinements) {
        LOG.info("doing search: " + query);

        this.query  = query;
        this.refinements = refinements;
        setState(ViewState.WAITING);

        // Cancelling first keeps a late response to the previous query from replacing this
        // search's results, and the old waiting callback is removed before a new one is posted.
        ProductSearchHelper.cancelSearch(pendingRequest);
        handler.removeCallbacks(showWaitingRunnable);
        if (!query.isEmpty()) {
            // First page: offset 0, page size 20 and no search token; handleResponse is called
            // with append false, so this page replaces any earlier results.
            pendingRequest = ProductSearchHelper.searchProducts(query,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, false);
            }
            }, new ApiErrorListener2() {
                @Override
                protected void onApiError(ApiError error) {
                    SearchResultsFragment.this.onNetworkError();
                }

                @Override
                public void onFailure() {
                    SearchResultsFragment.this.onNetworkError();
                }
            }, refinements, 0, 20, null);
            handler.postDelayed(showWaitingRunnable, 500);
        } else {
            // An empty query sends no request and hides every view.
            setState(ViewState.EMPTY);
        }

        gridView.setSelection(0);
    }

    public Currency getCurrency() {
        // Falls back to USD only when no product has been loaded; otherwise the first product's
        // currency stands for the whole list.
        return results.isEmpty() ? Currency.getInstance("USD") :
                results.get(0).getCurrency();
    }

    /**
     * The next page starts at the current result count: after two pages of 20 the offset is 40,
     * with the same query and refinements and the latest searchToken, and its products are
     * appended.
     */
    private void loadNextPage() {
        if (isResumed()) {
            LOG.debug("Getting next page of results for query: " + query);
            if (query != null) {
                // Any earlier request is cancelled so that only one page is in flight, which keeps
                // the offset from results.size() valid.
                ProductSearchHelper.cancelSearch(pendingRequest);
                pendingRequest = ProductSearchHelper
                        .searchProducts(query, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                handleResponse(response, true);
                            }
                        }, new ApiErrorListener2() {
                            @Override
                            protected void onApiError(ApiError error) {
                                SearchResultsFragment.this.onNetworkError();
                            }

                            @Override
                            public void onFailure() {
                                SearchResultsFragment.this.onNetworkError();
                            }
                        }, refinements, results.size(), 20, searchToken);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves only while results are shown; in any other state nothing is written, so onCreate
        // reads the arguments again and searches anew.
        if (state == ViewState.RESULTS && !responses.isEmpty()) {
            outState.putString("query", query);

            // Responses are stored as their JSON strings, and onCreate parses them back into
            // objects.
            ArrayList<String> stringSearchResponses =
                    Lists.newArrayListWithExpectedSize(responses.size());

            for (JSONObject response : responses) {
                stringSearchResponses.add(response.toString());
            }
            outState.putStringArrayList("searchResponses", stringSearchResponses);
            outState.putBundle("refinements", refinements.toBundle());
        }
    }

    public boolean hasResults() {
        return !responses.isEmpty();
    }

    public JSONObject getLastResponse() {
        return responses.isEmpty() ? null : responses.get(responses.size() - 1);
    }

    /**
     * The facet getters read from the last response only; optJSONObject and optJSONArray give null
     * when the key is missing or holds another type.
     */
    public JSONObject getAllFacetCounts() {
        return !responses.isEmpty() ? getLastResponse().optJSONObject("all_facet_counts") : null;
    }

    public JSONObject getFacetCounts() {
        return !responses.isEmpty() ? getLastResponse().optJSONObject("facet_counts") : null;
    }

    public JSONArray getFacetMetadata() {
        return !responses.isEmpty() ? getLastResponse().optJSONArray("FacetMetadata") : null;
    }

    /**
     * Gives the numFound value inside the "response" object, or 0 when either key is missing or
     * not a number.
     */
    public int getNumFound(JSONObject response) {
        int found = 0 ;
        try {
            found = response.getJSONObject("response").getInt("numFound");
        } catch (JSONException e) {
        }
        return found;
    }

    @Override
    public CalvaFenLogger getLogger() {
        return LOG;
    }

    public void updateGridColumns() {
        // Update grid type
        String gridType = MobileConfigManager.getInstance().getConfig()
                .getSearchLayoutGridType();

        // Matching ignores case, so "two_column" also gives two columns; any unknown type is
        // logged and falls back to two.
        if (gridType.equalsIgnoreCase("THREE_COLUMN")) {
            gridView.setNumColumns(3);
        } else if (gridType.equalsIgnoreCase("TWO_COLUMN")) {
            gridView.setNumColumns(2);
        } else if (gridType.equalsIgnoreCase("ONE_COLUMN")) {
            gridView.setNumColumns(1);
        } else {
            LOG.warn("Unknown grid type: " + gridType);
            gridView.setNumColumns(2);
        }
        // Grid mode is set on even for ONE_COLUMN, unlike setSingleColumn, which turns it off.
        adapter.setGridMode(true);
    }

    public void setSingleColumn() {
        gridView.setNumColumns(1);
        adapter.setGridMode(false);
    }

    @Override
    public void onPause() {
        // Clearing pendingRequest after cancelling is what lets onResume see that a search in
        // WAITING was lost.
        ProductSearchHelper.cancelSearch(pendingRequest);
        pendingRequest = null;
        handler.removeCallbacks(showWaitingRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A search cancelled by a pause before its response arrived is issued again.
        if (state == ViewState.WAITING && pendingRequest == null) {
            search(query, refinements);
        }
    }

    private void handleResponse(JSONObject response, boolean append) {
        try {
            // The token is read before the products are parsed, so it is replaced even when a
            // later step fails.
            searchToken = response.optJSONObject("_RESPONSE_HEADERS").optString("CalvaFen-Search", null);

            List<Product> productList = ProductSearchHelper.parseProducts(
                    response.getJSONObject("response").getJSONArray("docs"));
            LOG.debug("Search response back. Found: " + productList.size());

            // The response has arrived, so the delayed switch to WAITING must not run after this.
            handler.removeCallbacks(showWaitingRunnable);

            // Without append both lists are replaced, so responses holds only the pages that
            // results currently shows.
            if (!append) {
                results.clear();
                responses.clear();
            }
            results.addAll(productList);

            adapter.setLoading(productList.isEmpty());

            // An empty page skips notifying the adapter; if results is then empty, NO_RESULTS
            // hides the grid anyway.
            if (!productList.isEmpty()) {
                adapter.notifyDataSetChanged();
            }

            if (results.isEmpty()) {
                // Tracking runs only for live responses whose refinements enable analytics and
                // whose query is not "*".
                if (!replaying && refinements.isAnalytics() && !"*".equals(query))	
                    { 
                        /**
                         * Send tracking event for null search
                         */
                        Map<String,Object> nullSearchProperties = new HashMap<String,Object>();
                        nullSearchProperties.put(AnalyticsTracker2.adobeKeyPrefix + "prop4", query);
                        nullSearchProperties.put(AnalyticsTracker2.eVarPrefix + "Var1", query);
                        getActivityTracker().trackWithProperties(new TrackingEvent(EventType.PRODUCT, AnalyticsEvent.NULL_SEARCH, query), nullSearchProperties);
                    } 
                setState(ViewState.NO_RESULTS);
            } else {
                if (!replaying) {
                    // The start index of the new page: with 40 results after appending 20
                    // products, tracking starts at 20.
                    getActivityTracker().trackProductPosition(productList, results.size() - productList.size());
                }
		if (!replaying && refinements.isAnalytics() && !"*".equals(query))	
                    { 
                        /**
                         * Send tracking event for successful search
                         */
                        Map<String,Object> searchProperties = new HashMap<String,Object>();
                        searchProperties.put(AnalyticsTracker2.adobeKeyPrefix + "prop4", query);
                        searchProperties.put(AnalyticsTracker2.eVarPrefix + "Var1", query);
                        // The total match count reported by this response, or 0 if it lacks
                        // numFound.
                        searchProperties.put(AnalyticsTracker2.adobeKeyPrefix + "prop15", getNumFound(response));
                        getActivityTracker().trackWithProperties(new TrackingEvent(EventType.PRODUCT, AnalyticsEvent.SUCCESSFUL_SEARCH, query), searchProperties);
                    } 
                setState(ViewState.RESULTS);
            }
            // A response is recorded only when parsing succeeded; on a JSONException the lists
            // keep their contents and the state becomes BAD_CONNECTION.
            responses.add(response);
        } catch (JSONException e) {
            LOG.logJsonError(response, e);
            setState(ViewState.BAD_CONNECTION);
        }
    }

    private void onNetworkError() {
        LOG.warn("Network error performing search");
        setState(ViewState.BAD_CONNECTION);
        handler.removeCallbacks(showWaitingRunnable);
    }

    /**
     * Changes the visibility of all four views, so it needs bindViews to have run first.
     */
    private void setState(ViewState state) {
        LOG.debug("Setting UI to state: " + state);
        this.state = state;
        switch (state) {
            case EMPTY:
                gridView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                badConnectionView.setVisibility(View.GONE);
            break;

            case NO_RESULTS:
                gridView.setVisibility(View.GONE);
                ((TextView) noResultsView.findViewById(R.id.no_results_text))
                        .setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                badConnectionView.setVisibility(View.GONE);
                break;

            case WAITING:
                gridView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                badConnectionView.setVisibility(View.GONE);
                break;

            case BAD_CONNECTION:
                gridView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                badConnectionView.setVisibility(View.VISIBLE);
                break;

            case RESULTS:
                gridView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                badConnectionView.setVisibility(View.GONE);
                break;

            default:
                throw new IllegalStateException("Unknown state: " + state);
        }
    }

    public ViewState getState() {
        return state;
    }
}
