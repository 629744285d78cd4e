package com.calvafen.mobile.consumer.variants;

import android.view.View;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsTracker2;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.AbstractVariantOptionSelectorView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Manages the selection of a single variant out of set of variants.
 * <p/>
 * Variants differ in one or more options e.g. are the same product in multiple sizes and/or colors.
 * This class manages view controls that represent those options, and listens to their controls.
 * <p/>
 * Variants can be made "inactive" at the option level, such that if you select color=Green they are
 * still all present, but visibly disabled for every size that isn't available.
 * <p/>
 * The list of available variants must be set with {@link #setVariants}. After loading the variants,
 * {@link #onVariantsLoaded} must be called to reflect the initial state.
 */
public class VariantSelectionManager
{
	/**
	 * Selection changes of every selector funnel through selectOption, which keeps
	 * selectedOptions, availability flags and views in step.
	 */
	private final static CalvaFenLogger LOG = new CalvaFenLogger(VariantSelectionManager.class);

	// List of variants to choose from
	private List<Product> variants = Lists.newArrayList();

	// Map from option name (eg Color) to VariantOptionSelectorViews for that option
	private Map<String, AbstractVariantOptionSelectorView> selectorViews = Maps.newHashMap();

	// Map from option name (eg Color) to user's selection (eg 'red')
	private Map<String, String> selectedOptions = Maps.newHashMap();

	// Map from option name (eg Color) to possible values
	private ArrayListMultimap<String, VariantOption> variantsByOption = ArrayListMultimap.create();

	// Callbacks for when the selection changes
	private List<Runnable> selectionListeners = Lists.newLinkedList();

	// Map from option name (eg Color) to option title to display
	private Map<String, String> optionTitles = Maps.newHashMap();

	/*
	 * Public interface
	 */

	/**
	 * Bind an option selector (combo box, picker, etc.) to this variant selection manager.
	 * The options should always be named as they appear in the datasource JSON, because these
	 * selectors are matched using those names.
	 *
	 * @param optionName  The option (eg Color) that the selector represents (this is how
	 *                    it is linked to the variants dropdown because it matches)
	 * @param optionTitle The title for the view to display (if any)
	 * @param selector    The selector view
	 */
	public void bindSelector(final String optionName, final String optionTitle, final AbstractVariantOptionSelectorView selector)
	{
		// Binding the same option name again replaces the earlier selector and title.
		selectorViews.put(optionName, selector);
		optionTitles.put(optionName, optionTitle);

		selector.setVariantTitle(optionTitle);

		selector.setOnValueSelectedListener(new Runnable()
		{

			@Override
			public void run()
			{
				// Reads the selector's value only when it fires, so the manager receives the pick
				// current at that moment.
				selectOption(optionName, selector.getSelectedVariantOption());
			}
		});
	}

	/**
	 * Return true if there is at least one possible variant.
	 *
	 * @return Return true if there is at least one possible variant.
	 */
	public boolean hasVariants()
	{
		return !variants.isEmpty();
	}

	/**
	 * True when no options exist at all; only options present in variantsByOption are required.
	 */
	public boolean allOptionsSelected()
	{
		for (Entry<String, Collection<VariantOption>> options : variantsByOption.asMap().entrySet())
		{
			if (!selectedOptions.containsKey(options.getKey()))
				return false;
		}
		return true;
	}

	/*
	 * Internal selection management
	 */

	public void onVariantsLoaded(Product defaultProduct, boolean sortOrderExists, boolean isCatalog)
	{
		// With a sort order, every option is copied straight from the default product, with no
		// narrowing, analytics or listener calls; otherwise only Color goes through selectOption,
		// which may narrow and notifies listeners.
		if (sortOrderExists)
		{
			for (Entry<String, Collection<VariantOption>> entry : variantsByOption.asMap().entrySet())
			{
				selectedOptions.put(entry.getKey(), defaultProduct.readJsonStringValue(entry.getKey()));
			}
		}
		else
		{
			selectOption("Color", Optional.of(defaultProduct.readJsonStringValue("Color")));
		}
		// Needed for the first branch, which writes selectedOptions without refreshing anything.
		refreshOptionAvailability();
		refreshSelectorViews();
	}


	/**
	 * Select a given option value. If the value isn't present, the other options that are present are
	 * selected instead.
	 *
	 * @param optionName  The given variant option name, for example "Color".
	 * @param optionValue The given variant option value, for example "Red". Note that this is optional,
	 *                    and if empty, the selection is removed.
	 */
	private void selectOption(String optionName, Optional<String> optionValue)
	{

		String action;

		// Clearing a selection sends no analytics but still refreshes views and notifies
		// listeners.
		if (!optionValue.isPresent())
		{
			selectedOptions.remove(optionName);
		}
		else
		{
			selectedOptions.put(optionName, optionValue.get());

			List<Product> variantsWithOption = filterVariants(selectedOptions, variants);
			// An impossible combination is not rejected: the new value wins and the other options
			// are rebuilt around it.
			if (variantsWithOption.isEmpty())
			{
				// Selecting this option eliminates all possibilities, so pick a value for each group other than it
				narrowToOption(optionName, optionValue.get());

				action = optionName + ": " + optionValue.get();
			}
			else
			{
				// Tracked as e.g. "G7 Color: Red", using the group of the first match; a narrowed
				// selection is not sent to analytics.
				String variantGroup = variantsWithOption.get(0).getVariantGroupId();
				action = variantGroup + " " + optionName + ": " + optionValue.get();

				if (!action.isEmpty())
				{
					Map<String, Object> context = new HashMap<String, Object>();
					context.put(AnalyticsTracker2.adobeKeyPrefix + "prop17", action);
					CalvaFenApplication.getInstance().getAdobeTracker().trackWithProperties(new TrackingEvent(EventType.PRODUCT, AnalyticsEvent.SET_OPTION, action), context);
				}

			}
		}

		// Availability must be recomputed before the views refresh, and listeners run last so they
		// see the final state.
		refreshOptionAvailability();
		refreshSelectorViews();

		for (Runnable selectionListener : selectionListeners)
			selectionListener.run();
	}


	/**
	 * Make sure the selector views reflect the user's choices (both notably the complete list of options per selector
	 * as well as the currently selected value)
	 */
	private void refreshSelectorViews()
	{
		for (Entry<String, AbstractVariantOptionSelectorView> entry : selectorViews.entrySet())
		{
			String optionName = entry.getKey();
			AbstractVariantOptionSelectorView selector = entry.getValue();

			List<VariantOption> options = Lists.newArrayList(variantsByOption.get(optionName));
			// Every caller runs refreshOptionAvailability first, so these options carry current
			// availability flags.
			selector.setVariantOptions(options);

			// Hide selector views where there are no options
			if (options.isEmpty())
				selector.setVisibility(View.GONE);

			// An option without a selection resets its selector, which also clears picks dropped
			// by narrowToOption.
			String value = selectedOptions.get(optionName);
			if (value != null)
				selector.setSelectedVariantOption(value);
			else
				selector.reset();
		}
	}

	/**
	 * Fill unselected options such that it eliminates all choices except for the values which match the given option/value.
	 *
	 * @param optionName  The option name (eg "Color") to use for narrowing
	 * @param optionValue The option value (eg "red") to use for narrowing
	 */
	private void narrowToOption(String optionName, String optionValue)
	{
		// All earlier picks are discarded, not just the conflicting one. Example: variants Red/S
		// and Blue/M with Size=M selected; picking Red clears Size, then Size=S is chosen because
		// it still matches Red/S.
		selectedOptions.clear();
		selectedOptions.put(optionName, optionValue);

		// Iterate over the unselected options
		for (Entry<String, Collection<VariantOption>> option : variantsByOption.asMap().entrySet())
		{
			// If no option then pick first one that affords new choices

			if (selectedOptions.containsKey(option.getKey()))
				continue;

			// Values are tried in multimap order; if none keeps a match, the option stays
			// unselected.
			for (VariantOption variantOption : option.getValue())
			{
				// A trial copy, so a value that leaves no match never lands in selectedOptions.
				Map<String, String> testSelectedOptions = Maps.newHashMap(selectedOptions);
				testSelectedOptions.put(option.getKey(), variantOption.getValue());

				// Option is the winner if it still shows us available variants
				if (!filterVariants(testSelectedOptions, variants).isEmpty())
				{
					selectedOptions.put(option.getKey(), variantOption.getValue());
					break;
				}
			}
		}
	}

	/**
	 * Update the variant options that can be selected based on what's still available.
	 */
	private void refreshOptionAvailability()
	{
		LOG.debug("Updating variant options");

		// For every option value, check if we can construct a valid query
		// given the current options
		for (Entry<String, Collection<VariantOption>> option : variantsByOption.asMap().entrySet())
		{
			for (VariantOption variantOption : option.getValue())
			{
				// The candidate replaces any current value of its own option, so other values of a
				// selected option stay available when they fit the remaining picks.
				Map<String, String> combinedSelection = Maps.newHashMap(selectedOptions);
				combinedSelection.put(option.getKey(), variantOption.getValue());

				variantOption.setAvailable(!filterVariants(combinedSelection, variants).isEmpty());
			}
		}
	}


	/**
	 * Get a list of option names (e.g. 'Color', 'Size') that are still unselected.
	 *
	 * @return List of option names that are still unselected.
	 */
	public List<String> getUnselectedOptionTitles()
	{
		List<String> unselected = Lists.newArrayList();

		for (String optionName : variantsByOption.keySet())
		{
			// Adds the title given to bindSelector, so an unselected option with no bound selector
			// contributes null.
			if (!selectedOptions.containsKey(optionName))
				unselected.add(optionTitles.get(optionName));
		}

		return unselected;
	}


	/**
	 * Return the list of variants matching the current selections.
	 *
	 * @return The list of variants matching the current selections.
	 */
	public List<Product> getMatchingVariants()
	{
		// With no selections every variant matches.
		return filterVariants(selectedOptions, variants);
	}

	/**
	 * Add a callback that gets invoked whenever a selection is made.
	 *
	 * @param selectionListener Callback invoked whenever a selection is made.
	 */
	public void addSelectionListener(Runnable selectionListener)
	{
		selectionListeners.add(selectionListener);
	}


	/*
	 * Queries about the state of the selection
	 */

	/**
	 * Get the user's currently selected variant, if any.
	 *
	 * @return Return The currently selected variant, or absent() if there isn't exactly one.
	 */
	public Optional<Product> getSelectedVariant()
	{
		// get(0) is reached only when exactly one variant matches.
		return getSelectionState() != SelectionState.VARIANT_SELECTED ? Optional.<Product>absent() :
				Optional.of(getMatchingVariants().get(0));
	}

	/**
	 * Return a state that indicates the current selection state, and lets us take appropriate action
	 * based on that.
	 *
	 * @return State that indicates the current selection state.
	 */
	public SelectionState getSelectionState()
	{
		// Order matters: unselected options are reported even when no variants are set, and zero
		// matches fall under TOO_MANY_MATCHES.
		if (!getUnselectedOptionTitles().isEmpty())
			return SelectionState.OPTIONS_UNSELECTED;
		else if (!hasVariants())
			return SelectionState.VARIANTS_NOT_SET;
		else if (getMatchingVariants().size() != 1)
			return SelectionState.TOO_MANY_MATCHES;
		else
			return SelectionState.VARIANT_SELECTED;
	}


	/**
	 * Throws on an empty collection; the only caller passes single-element collections.
	 */
	private static <T> T firstElement(Collection<T> collection)
	{
		return collection.iterator().next();
	}

	/**
	 * Set or update the variants.
	 *
	 * @param variantsByOption Multimap of possible variants as groups by option type
	 * @param variants         List of possible variants.
	 */
	public void setVariants(ArrayListMultimap<String, VariantOption> variantsByOption, List<Product> variants)
	{
		// selectedOptions is kept, so earlier picks carry over to the new variants.
		this.variants = variants;
		this.variantsByOption = variantsByOption;

		// Preselect options that have only one possible value
		for (Entry<String, Collection<VariantOption>> entry : variantsByOption.asMap().entrySet())
		{
			// Single-valued options count as selected without any user input.
			if (entry.getValue().size() == 1)
				selectedOptions.put(entry.getKey(), firstElement(entry.getValue()).getValue());
		}

		refreshOptionAvailability();
		refreshSelectorViews();
	}


	/*
	 * Helpers
	 */

	/**
	 * Filter by given options
	 *
	 * @param options The desired options, mapping from the option name to the selected value
	 * @param items   List of products to filter
	 * @return List of products matching the options
	 */
	private static List<Product> filterVariants(final Map<String, String> options, List<Product> items)
	{
		List<Product> filteredItems = Lists.newArrayList();

		for (Product item : items)
		{
			boolean matched = true;
			for (Entry<String, String> option : options.entrySet())
			{
				// Every selected option must equal the product's JSON string for that key; an
				// empty selection map matches all items.
				if (!item.getJson().optString(option.getKey()).equals(option.getValue()))
				{
					matched = false;
					break;
				}
			}

			if (matched)
				filteredItems.add(item);
		}

		return filteredItems;
	}

}
