/*
 * Lets the user edit search refinements (field filters, a price range or the sort order) and
 * returns them to the launching activity as a result. A caller builds the launch intent with
 * createIntent and reads the outcome with getRefinementsFromIntent. onCreate parses the intent
 * extras into the shared refinements field, builds one button section per facet from the JSON
 * facet counts, and wires the OK and Cancel buttons. Each value or sort button changes refinements
 * and then redraws its own section, so the highlighting follows the new state. OK records an
 * analytics event and returns the refinements with RESULT_OK. Cancel returns RESULT_CANCELED with
 * no data.
 */
package com.calvafen.mobile.consumer.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.search.SearchCriteria;
import com.calvafen.mobile.consumer.search.SearchFields;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRefineActivity extends AbstractStyledActivity {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(SearchRefineActivity.class);

    /**
     * On entry, this holds the refinements parsed out of the intent. On successful exit, this holds
     * any changed refinements.
     */
    private SearchCriteria refinements;
    /**
     * Parsed from the facetMetadata extra. It answers which fields are hierarchies and gives the
     * display alias for each field name, so it must be set before any section is built.
     */
    private SearchFields facetMetadata;
    /**
     * Text placed in front of each numeric word of the price labels by prefixCurrencyLabels, taken
     * from the currency extra.
     */
    private String currency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Validation runs before setContentView, so a bad launch finishes without inflating
        // anything and without calling setResult.
        if (!hasValidIntent()) {
            LOG.error("SearchRefineActivity launched without valid intent");
            finish();
            return;
        }

        if (MobileConfigManager.getInstance().isConfigMissing()) {
            LOG.warn("SearchRefineActivity launched without mobile config");
            finish();
            return;
        }

        setContentView(R.layout.activity_search_refine);

        MobileConfigManager.getInstance().getStyler().applyStyles(getContentRoot());

        final Bundle intentExtras = getIntent().getExtras();
        // Must be set before populateFacets, because every selection check while building the
        // sections reads refinements.
        this.refinements = new SearchCriteria(intentExtras.getBundle("searchRefinements"));
        this.currency = intentExtras.getString("currency");

        try {
            // A JSONException from the metadata or from any section build, including a missing
            // facet_fields or facet_ranges object, ends up in the catch below and finishes the
            // activity.
            facetMetadata = new SearchFields(getIntentJsonArray("facetMetadata"));
            populateFacets(getIntentJsonObjectExtra("allFacetCounts"),
                    getIntentJsonObjectExtra("filteredFacetCounts"),
                    isSortOnly());
        } catch (JSONException e1) {
            LOG.error("Got JSON Exception", e1);
            finish();
            return;
        }

        Button okButton = (Button) findViewById(R.id.okay_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> args = new HashMap<String, Object>();

                // The tracked property is read from refinements at confirmation time, so it
                // reflects every edit made on this screen: the sort label in sort mode, otherwise
                // the filter string.
                if (isSortOnly()) {
                    args.put("eVar6", refinements.getSortOrder().getLabel(SearchRefineActivity.this));
                } else {
                    args.put("eVar5", refinements.toFilterString());
                }

                getActivityTracker().trackWithProperties(new TrackingEvent(EventType.NAVIGATION, isSortOnly() ?
                        AnalyticsEvent.SORT_SELECT : AnalyticsEvent.FILTER_SELECT), args);
                // applyRefinements calls finish, so tracking has to happen before it.
                applyRefinements();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    private boolean isSortOnly() {
        // Read from the extras on each call. A missing key gives false, which selects filter mode.
        return getIntent().getExtras().getBoolean("showSortOnly");
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void applyRefinements() {
        // The result intent carries only the refinements bundle, under the same key that
        // getRefinementsFromIntent reads back.
        Intent data = new Intent(this, SearchRefineActivity.class);
        data.putExtra("searchRefinements", refinements.toBundle());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Counterpart of applyRefinements for the caller's result handling. It expects the data intent
     * of a RESULT_OK result, because a cancel sets no data.
     */
    public static SearchCriteria getRefinementsFromIntent(Intent data) {
        return new SearchCriteria(data.getBundleExtra("searchRefinements"));
    }

    /**
     * In sort mode only the sort section is built and the counts are never read. Otherwise each
     * key of facet_fields becomes a section, in the JSON key order: hierarchy fields become a
     * drill-down list and the others become toggle grids. A price section follows when
     * facet_ranges contains ListPrice.
     */
    private void populateFacets(JSONObject allFacetCounts, JSONObject filteredFacetCounts, boolean sortOnly) throws JSONException {
        if (sortOnly) {
            addSortFacet();
        } else {
            JSONObject filteredFacetFields = filteredFacetCounts.getJSONObject("facet_fields");
            for (String field : Iterators.toArray(filteredFacetFields.keys(), String.class)) {
                List<FacetValue> facetValues = parseFacetValues(filteredFacetFields.getJSONArray(field));
                if (facetMetadata.isHierarchy(field)) {
                    // A hierarchy section needs a single current path. It is shown only when the
                    // field has zero or one selected value, and with two or more the field gets no
                    // section.
                    Collection<String> currentValues = refinements.getFilters().get(field);
                    if (currentValues.size() <= 1) {
                        // No selection maps to an empty path, which addNestedFacetSection replaces
                        // with the master category or the top level.
                        String previousValue = currentValues.isEmpty() ? "" : currentValues.iterator().next();
                        addNestedFacetSection(field,
                            parseFacetValues(filteredFacetCounts.getJSONObject("facet_fields").getJSONArray(field)),
                            previousValue);
                    }
                } else {
                    addFacetSection(field, facetValues);
                }
            }

            // getJSONObject throws when facet_ranges is absent, which finishes the activity
            // through the catch in onCreate.
            if (filteredFacetCounts.getJSONObject("facet_ranges").has("ListPrice")) {
                List<FacetValue> priceValues = parseFacetValues(filteredFacetCounts
                        .getJSONObject("facet_ranges")
                        .getJSONObject("ListPrice")
                        .getJSONArray("counts"));
                addPriceFacet(buildPriceRanges(priceValues));
            }
        }
    }

    private void addPriceFacet(List<PriceRange> priceRanges) {
        // An empty range list adds nothing, not even the price header.
        if (!priceRanges.isEmpty()) {
            LinearLayout facetList = (LinearLayout) findViewById(R.id.refinements_list);
            View buttonList = getLayoutInflater().inflate(R.layout.facet_button_list, null);
            ((TextView) buttonList.findViewById(R.id.facet_name)).setText(getString(R.string.ui_search_refine_price_label));

            LinearLayout buttonGrid = (LinearLayout) buttonList.findViewById(R.id.facet_buttons_grid);
            // Shows 12 ranges before a more cell. Each click on more raises the limit by 6.
            addPriceButtons(buttonGrid, priceRanges, 12, new FacetSelectListener() {
                @Override
                public void onFacetSelected(FacetValue choice) {
                    PriceRange price = (PriceRange) choice;
                    // Tapping the selected range clears both bounds. Tapping another range stores
                    // its lower bound as the minimum and the next boundary as the maximum, which
                    // stays absent for the open-ended top range.
                    if (isPriceSelected(price)) {
                        refinements.setMinPrice(Optional.absent());
                        refinements.setMaxPrice(Optional.absent());
                    } else {
                        refinements.setMinPrice(Optional.of(price.lowerBound));
                        refinements.setMaxPrice(price.range);
                    }
                }
            });

            facetList.addView(buttonList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addSortFacet() {
        LinearLayout facetList = (LinearLayout) findViewById(R.id.refinements_list);

        View buttonList = getLayoutInflater().inflate(R.layout.facet_button_list, null);
        ((TextView) buttonList.findViewById(R.id.facet_name)).setText(getString(R.string.ui_search_refine_sort_label));
        LinearLayout buttonGrid = (LinearLayout) buttonList.findViewById(R.id.facet_buttons_grid);
        addSortButtons(buttonGrid);
        facetList.addView(buttonList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * One cell per SortOrder constant, with the current order highlighted. A click stores the
     * order and rebuilds the whole grid, which is how the highlight moves. removeAllViews keeps
     * each rebuild from stacking new rows under the old ones.
     */
    private void addSortButtons(final LinearLayout container) {
        container.removeAllViews();
        FacetRowBuilder rowBuilder = new FacetRowBuilder(this, container);

        for (final SearchCriteria.SortOrder sortOrder : SearchCriteria.SortOrder.values()) {
            // With viewCount false the compact layout is used, so the null count is never written
            // to a view.
            View sortCell = createFacetRowView(sortOrder.getLabel(this), null, false, sortOrder == refinements.getSortOrder());
            sortCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refinements.setSortOrder(sortOrder);
                    addSortButtons(container);
                }
            });
            rowBuilder.addCell(sortCell);
        }
    }

    /**
     * Draws up to visibleCount ranges and then a more cell in place of the rest. Example: 15
     * ranges with visibleCount 12 show 12 ranges and a more cell. Clicking more redraws with 18,
     * which shows all 15 and no more cell.
     */
    private void addPriceButtons(final LinearLayout container, final List<PriceRange> priceRanges,
                                 final int visibleCount, final FacetSelectListener listener) {
        container.removeAllViews();
        // Every redraw runs this again on labels that were already rewritten. A prefixed word such
        // as "$10" no longer parses as a number, and split drops the trailing space, so the labels
        // stay the same, as long as the currency text makes a word non-numeric.
        prefixCurrencyLabels(priceRanges);

        FacetRowBuilder rowBuilder = new FacetRowBuilder(this, container);

        int cellCount = 0;
        for (final PriceRange val : priceRanges) {
            if (cellCount == visibleCount) {
                View moreCell = getLayoutInflater().inflate(R.layout.list_item_facet_selector_more, null);
                rowBuilder.addCell(moreCell);
                moreCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int newLimit = visibleCount + 6;
                        addPriceButtons(container, priceRanges, newLimit, listener);
                    }
                });

                break;
            }

            View valueCell = createFacetView(val, isPriceSelected(val));
            valueCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener updates refinements first, so the redraw that follows
                    // highlights from the new state.
                    listener.onFacetSelected(val);
                    addPriceButtons(container, priceRanges, visibleCount, listener);
                }
            });
            rowBuilder.addCell(valueCell);

            cellCount++;
        }
    }

    /**
     * Uses the same paging as addPriceButtons, but the cells go straight into the container one
     * per line instead of into two-column rows. createNestedFacetView gives each cell full-width
     * params. The selected argument is passed to isFacetSelected as the field name.
     */
    private void addNestedFacetButtons(final LinearLayout container, final List<NestedFacet> nestedFacets,
                                 final int visibleCount, final FacetSelectListener listener, final String selected) {
        container.removeAllViews();

        int cellCount = 0;
        for (final NestedFacet val : nestedFacets) {
            if (cellCount == visibleCount) {
                View moreCell = getLayoutInflater().inflate(R.layout.list_item_facet_selector_more, null);
                container.addView(moreCell);
                moreCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int newLimit = visibleCount + 6;
                        addNestedFacetButtons(container, nestedFacets, newLimit, listener, selected);
                    }
                });

                break;
            }

            // Redraws reuse the same entry list, so the shown level stays the one computed when
            // the section was built. Only the highlighting changes.
            View valueCell = createNestedFacetView(val, isFacetSelected(val, selected));
            valueCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFacetSelected(val);
                    addNestedFacetButtons(container, nestedFacets, visibleCount, listener, selected);
                }
            });
            container.addView(valueCell);
            cellCount++;
        }
    }

    /**
     * Rebuilds each label word by word and prefixes the currency to the numeric words. Example:
     * the label "10 to 20" with currency "$" becomes "$10 to $20 ", with a trailing space.
     */
    private void prefixCurrencyLabels(List<PriceRange> priceRanges) {
        for (PriceRange val : priceRanges) {
            String[] words = val.label.split(" ");
            String newLabel = "";
            for (String word : words) {
                if (isNumeric(word)) {
                    newLabel += currency + word + " ";
                } else {
                    newLabel += word + " ";
                }
            }
            val.setLabel(newLabel);
        }
    }

    /**
     * Any text that Double.parseDouble accepts counts as numeric, including "NaN", "Infinity",
     * "1e3" and text with surrounding whitespace. A null argument throws NullPointerException
     * instead of returning false.
     */
    public static boolean isNumeric(String str)
    {
        boolean retVal = false;
        try {
            Double.parseDouble(str);

            retVal = true;
        } catch (NumberFormatException e) {
            // ignore.  Default is "false"
        }

        return retVal;
    }

    /**
     * Shows a two-column grid with the same more-cell paging as addPriceButtons. name is the facet
     * field used for the selection checks, and it is passed on unchanged through each redraw.
     */
    private void addFacetButtons(final LinearLayout container, final List<FacetValue> values,
                                 final int visibleCount, final FacetSelectListener listener, final String name) {
        container.removeAllViews();

        FacetRowBuilder rowBuilder = new FacetRowBuilder(this, container);

        int cellCount = 0;
        for (final FacetValue val : values) {
            if (cellCount == visibleCount) {
                View moreCell = getLayoutInflater().inflate(R.layout.list_item_facet_selector_more, null);
                rowBuilder.addCell(moreCell);
                moreCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int newLimit = visibleCount + 6;
                        addFacetButtons(container, values, newLimit, listener, name);
                    }
                });

                break;
            }

            View valueCell = createFacetView(val, isFacetSelected(val, name));
            valueCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFacetSelected(val);
                    addFacetButtons(container, values, visibleCount, listener, name);
                }
            });
            rowBuilder.addCell(valueCell);

            cellCount++;
        }
    }

    private void addFacetSection(final String name, List<FacetValue> values) {
        // A field with no values adds no section. Otherwise 8 values are shown before the more
        // cell.
        if (!values.isEmpty()) {
            View buttonList = getLayoutInflater().inflate(R.layout.facet_button_list, null);
            ((TextView) buttonList.findViewById(R.id.facet_name)).setText(facetMetadata.resolveAlias(name));
            addFacetButtons((LinearLayout) buttonList.findViewById(R.id.facet_buttons_grid), values, 8, new FacetSelectListener() {
                @Override
                public void onFacetSelected(FacetValue choice) {
                    Multimap<String, String> filters = refinements.getFilters();
                    // This toggles one (field, value) entry in the filters multimap, so several
                    // values of the same field can be selected at once.
                    if (isFacetSelected(choice, name)) {
                        filters.remove(name, choice.label);
                    } else {
                        filters.put(name, choice.label);
                    }
                }
            }, name);

            LinearLayout facetList = (LinearLayout) findViewById(R.id.refinements_list);
            facetList.addView(buttonList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds a drill-down list for a field whose values are full paths joined by " > ". Only the
     * direct children of the current level are shown, plus an up entry below the top level.
     * Example: at level "Tools > Saws", the values "Tools > Saws > Hand" and "Tools > Saws > Hand
     * > Pull" give an up entry for "Tools" and one child shown as "Hand". The deeper path is
     * dropped.
     */
    private void addNestedFacetSection(final String name, List<FacetValue> values, String currentSelectedValue) {
        if (!values.isEmpty()) {
            List<NestedFacet> nestedFacets = Lists.newArrayList();
            String currentLevel = currentSelectedValue;

            // Without a selected value, the master category from refinements is used, and the top
            // level if there is none.
            if (currentLevel.isEmpty()) {
                currentLevel = refinements.getMasterCategory();
                if (currentLevel == null) {
                    currentLevel = "";
                }
            }

            // Below the top level, offer a button that goes up one level of the hierarchy
            if (!currentLevel.isEmpty()) {
                // The up entry's label is the parent path, so choosing it selects the parent, and
                // its count of -1 blanks the count text. Example: "Tools > Saws > Hand" gives the
                // value "Tools > Saws", shown with its last segment "Saws".
                if (currentLevel.contains(" > ")) {
                    String upOneLevelValue = currentLevel.substring(0, currentLevel.lastIndexOf(" > "));
                    NestedFacet upOneLevel = new NestedFacet(upOneLevelValue, -1, false);
                    List<String> pathSegments = Splitter.on(" > ").splitToList(upOneLevelValue);
                    upOneLevel.displayLabel = "\u21E1  " + pathSegments.get(pathSegments.size() - 1);
                    nestedFacets.add(upOneLevel);
                } else {
                    // At the first level the up entry has a null label. Choosing it clears the
                    // field's filter, and isFacetSelected treats it as selected whenever the field
                    // has no filter.
                    NestedFacet upOneLevel = new NestedFacet(null, -1, false);
                    upOneLevel.displayLabel = "\u21E1  All";
                    nestedFacets.add(upOneLevel);
                }
            }

            // Keep only the direct children of the current level
            for (FacetValue val : values) {
                // Appending the separator makes the level "Tools" match "Tools > Saws" but not
                // "Toolsets". At the top level the prefix is empty and every value matches.
                if (val.label.startsWith(currentLevel + (currentLevel.isEmpty() ? "" : " > "))) {
                    // Below the top level, entries are indented. The full path stays in label as
                    // the filter value, and displayLabel gets trimmed for display.
                    NestedFacet child = new NestedFacet(val.label, val.count, !currentLevel.isEmpty());
                    try {
                        // Strips the current level and its separator. Example: at level "Tools", 5
                        // + 3 characters are removed from "Tools > Saws", leaving "Saws". A value
                        // that cannot be trimmed is logged and skipped.
                        child.displayLabel = child.displayLabel.substring(currentLevel.length() + (currentLevel.isEmpty() ? 0 : " > ".length()));
                    } catch (StringIndexOutOfBoundsException e) {
                        LOG.error("Invalid facet value: \"" + child.displayLabel + "\" for current level \"" + currentLevel + "\"");
                        continue;
                    }
                    // A trimmed label that still contains the separator lies two or more levels
                    // down, so it is left out.
                    if (!child.displayLabel.contains(" > ")) {
                        nestedFacets.add(child);
                    }
                }
            }

            View buttonList = getLayoutInflater().inflate(R.layout.facet_button_list, null);
            ((TextView) buttonList.findViewById(R.id.facet_name)).setText(facetMetadata.resolveAlias(name));
            addNestedFacetButtons((LinearLayout) buttonList.findViewById(R.id.facet_buttons_grid), nestedFacets, 8, new FacetSelectListener() {
                @Override
                public void onFacetSelected(FacetValue choice) {
                    Multimap<String, String> filters = refinements.getFilters();
                    // Single-select: all values of the field are removed before the choice is
                    // stored. Choosing the entry that is already selected, or the null-labelled up
                    // entry, leaves the field with no filter.
                    boolean wasSelected = isFacetSelected(choice, name);
                    filters.removeAll(name);
                    if (choice.label != null && !wasSelected) {
                        filters.put(name, choice.label);
                    }
                }
            }, name);

            LinearLayout facetList = (LinearLayout) findViewById(R.id.refinements_list);
            facetList.addView(buttonList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View createFacetView(FacetValue val, boolean isSelected) {
        String countStr = getResources().getQuantityString(
                R.plurals.ui_search_refine_filter_button_product_count_label, val.count, val.count);
        // A negative count, used by up entries, shows blank count text instead of the plural
        // string.
        return createFacetRowView(val.label, val.count < 0 ? "" : countStr, true, isSelected);
    }

    private View createNestedFacetView(NestedFacet val, boolean isSelected) {
        String countStr = getResources().getQuantityString(
            R.plurals.ui_search_refine_filter_button_product_count_label, val.count, val.count);
        View button = createFacetRowView(val.displayLabel, val.count < 0 ? "" : countStr, true, isSelected);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Entries below the top level are indented 20dp. Every entry gets an 8dp bottom margin.
        if (val.nested) {
            params.leftMargin = ViewStyler.dpToPx(20, this);
        }
        params.bottomMargin = ViewStyler.dpToPx(8, this);
        button.setLayoutParams(params);
        return button;
    }

    private View createFacetRowView(String label, String count, boolean viewCount, boolean isSelected) {
        // viewCount picks between the layout with a count view and the compact more layout. The
        // count view is touched only in the first case.
        int buttonViewId = viewCount ? R.layout.list_item_facet_selector : R.layout.list_item_facet_selector_more;
        View buttonView = getLayoutInflater().inflate(buttonViewId, null);

        ((TextView) buttonView.findViewById(R.id.facet_name)).setText(label);

        if (viewCount) {
            // The mobile config can hide counts, in which case the count view is removed from the
            // layout with GONE.
            if (!getMobileConfig().hidesFacetCounts()) {
                ((TextView) buttonView.findViewById(R.id.facet_count)).setText(count);
            } else {
                ((TextView) buttonView.findViewById(R.id.facet_count)).setVisibility(View.GONE);
            }

        }

        styleFacetView(buttonView, viewCount, isSelected);

        return buttonView;
    }

    private void styleFacetView(View buttonView, boolean viewCount, boolean isSelected) {
        // Selected cells take the config's primary button colors. Unselected cells take the
        // background drawable and text color from resources. The count text follows the name's
        // color.
        MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();

        int textColor;
        if (isSelected) {
            buttonView.setBackgroundColor(mobileConfig.getPrimaryButtonColor());
            textColor = mobileConfig.getPrimaryButtonTextColor();
        } else {
            buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ui_search_refine_facet_unselected_background));
            textColor = getResources().getColor(R.color.ui_search_refine_facet_unselected_text);
        }

        ((TextView) buttonView.findViewById(R.id.facet_name)).setTextColor(textColor);
        if (viewCount) {
            ((TextView) buttonView.findViewById(R.id.facet_count)).setTextColor(textColor);
        }
    }

    /**
     * A null label stands for the up entry at the first level. Any other label is selected only
     * when that exact (field, label) pair is in the filters.
     */
    private boolean isFacetSelected(FacetValue val, String name) {
        return val.label == null
                ? !refinements.getFilters().containsKey(name)
                : refinements.getFilters().containsEntry(name, val.label);
    }

    private boolean isPriceSelected(PriceRange val) {
        final Optional<Integer> minPrice = refinements.getMinPrice();
        // A range is matched by its lower bound alone, because the stored minimum is what
        // identifies it. get() returns an Integer, which is unboxed for the comparison with the
        // int.
        return minPrice.isPresent() && minPrice.get() == val.lowerBound;
    }

    /**
     * Each boundary value becomes a range up to the next boundary, and the last boundary becomes
     * an open-ended range. Example: boundaries "0", "50", "100" with counts 4, 7, 2 give 0–50 (4),
     * 50–100 (7) and 100 and up (2). Each range takes the count of its lower boundary.
     */
    private List<PriceRange> buildPriceRanges(List<FacetValue> originalValues) {
        ArrayList<PriceRange> result = new ArrayList<PriceRange>();

        for (int i = 0; i < originalValues.size(); i++) {
            FacetValue lowerVal = originalValues.get(i);
            FacetValue upperVal = i + 1 < originalValues.size() ? originalValues.get(i + 1) : null;
            if (upperVal != null) {
                result.add(new PriceRange(
                        getString(R.string.ui_search_refine_price_range_label,
                                toPriceInt(lowerVal), toPriceInt(upperVal)),
                        lowerVal.count,
                        toPriceInt(lowerVal),
                        Optional.of(toPriceInt(upperVal))));
            } else {
                result.add(new PriceRange(
                        getString(R.string.ui_search_refine_price_range_no_upper_label,
                                toPriceInt(lowerVal)),
                        lowerVal.count,
                        toPriceInt(lowerVal),
                        Optional.<Integer>absent()));
            }
        }

        return result;
    }

    private static int toPriceInt(FacetValue value) {
        // Parses the label as a double and truncates it toward zero, so "49.99" becomes 49. A
        // non-numeric label throws NumberFormatException.
        return Double.valueOf(value.label).intValue();
    }

    // The array alternates between a facet value and its count
    private List<FacetValue> parseFacetValues(JSONArray json) throws JSONException {
        List<FacetValue> values = Lists.newArrayList();

        // Steps by two. Example: ["Saws", 12, "Drills", 3] gives two values. An odd-length array
        // makes getInt(i + 1) throw JSONException at the last element.
        for (int i = 0; i < json.length(); i += 2) {
            values.add(new FacetValue(json.getString(i), json.getInt(i + 1)));
        }

        return values;
    }

    private boolean hasValidIntent() {
        // Requires the refinements bundle and a non-null filteredFacetCounts. Both are read
        // unconditionally in onCreate, while the other extras are not checked here.
        return getIntent() != null
                && getIntent().getExtras().containsKey("searchRefinements")
                && getIntentJsonObjectExtra("filteredFacetCounts") != null;
    }

    public static Intent createIntent(Activity launchingActivity, JSONObject allFacetCounts,
                                      JSONObject filteredFacetCounts, SearchCriteria searchRefinements,
                                      JSONArray facetMetadata, String currency, boolean showSortOnly) {
        // JSON values travel as strings and the refinements travel as a bundle, under the keys
        // that onCreate reads back.
        Intent intent = new Intent(launchingActivity, SearchRefineActivity.class);
        intent.putExtra("filteredFacetCounts", filteredFacetCounts.toString());
        intent.putExtra("searchRefinements", searchRefinements.toBundle());
        intent.putExtra("facetMetadata", facetMetadata.toString());
        intent.putExtra("currency", currency);
        intent.putExtra("showSortOnly", showSortOnly);

        return intent;
    }

    /**
     * One facet entry: the raw value text and its count. label is not final, so
     * PriceRange.setLabel can rewrite it.
     */
    private class FacetValue {
        public String label;
        public final int count;

        public FacetValue(String label, int count) {
            this.label = label;
            this.count = count;
        }
    }

    /**
     * label holds the full path used as the filter value, and displayLabel holds the displayed text.
     */
    private class NestedFacet extends FacetValue {
        public String displayLabel;
        /**
         * True for entries below the top level, which createNestedFacetView indents.
         */
        public final boolean nested;

        public NestedFacet(String label, int count, boolean nested) {
            super(label, count);
            this.displayLabel = label;
            this.nested = nested;
        }
    }

    private class PriceRange extends FacetValue {
        /**
         * range is the upper bound, absent for the open-ended top range. lowerBound is what
         * isPriceSelected compares against the stored minimum.
         */
        public final Optional<Integer> range;
        public final int lowerBound;

        public PriceRange(String label, int count, int lowerBound, Optional<Integer> range) {
            super(label, count);
            this.range = range;
            this.lowerBound = lowerBound;
        }

        public void setLabel(String newLabel) {
            super.label = newLabel;
        }
    }

    /**
     * Lays out cells in rows of two, adding a new row to the container when one fills up.
     */
    @Deprecated
    private class FacetRowBuilder {
        private final Context context;
        private final LinearLayout container;

        private LinearLayout currentRow;
        private FrameLayout leftCell;
        private FrameLayout rightCell;
        /**
         * 0 means the next cell goes to the left slot, and 1 means it goes to the right slot.
         */
        private int cellIndex = 0;

        public FacetRowBuilder(Context context, LinearLayout container) {
            this.context = context;
            this.container = container;
            container.setOrientation(LinearLayout.VERTICAL);

            // Starts with one empty row. Example: 3 cells give the rows [a, b] and [c, empty]. 2
            // cells leave a trailing empty row, because each right cell opens a new row.
            addRow();
        }

        private void addRow() {
            currentRow = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_facet_selector_row, null);
            container.addView(currentRow);
            cellIndex = 0;
            leftCell = (FrameLayout)currentRow.findViewById(R.id.left);
            rightCell = (FrameLayout)currentRow.findViewById(R.id.right);
        }

        public void addCell(View buttonView) {
            if (cellIndex == 0) {
                leftCell.addView(buttonView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                cellIndex++;
            } else {
                rightCell.addView(buttonView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                addRow();
            }
        }
    }

    /**
     * Called with the tapped entry before its section redraws. The implementations update
     * refinements.
     */
    private interface FacetSelectListener {
        void onFacetSelected(FacetValue choice);
    }

    @Override
    protected String getScreenName() {
        // Reports a different screen name for each mode.
        return isSortOnly() ? "SEARCH_SORT" : "SEARCH_FILTER";
    }

}
