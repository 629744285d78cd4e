package com.calvafen.mobile.consumer.variants;

/**
 * State used to indicate the state of {@link VariantSelectionManager}, that is,  whether the options selection state is one to be acted on.
 */
public enum SelectionState
{
	/**
	 * Checked first by getSelectionState, so it outranks VARIANTS_NOT_SET.
	 */
	OPTIONS_UNSELECTED, // One or more option was not selected
	VARIANTS_NOT_SET, // Variants were not set in the selector
	TOO_MANY_MATCHES, // There are too many/0 options that match
	VARIANT_SELECTED // Exactly one variant matches
}
