/*
 * Turns parsed dimensions into pixel values using a map of already laid-out view bounds keyed by
 * view id. resolveDimension reads the referenced view's measurement through resolveReference and
 * adds the scaled offset. resolveVariable and resolveNegated wrap it, and resolveNegated can also
 * subtract a value the caller supplies.
 */
package com.calvafen.mobile.consumer.layout.reference;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.layout.geometry.Bounds;

import java.util.Map;

public final class ReferenceResolver {
	
	/**
	 * The referenced view id must be a key in views. EX and EY give the far edges, so x 10 and
	 * width 100 give 110.
	 */
	public static int resolveReference(final Reference reference, final Map<Integer, Bounds> views) {
		final Bounds viewBounds = views.get(reference.viewId);
		final int result;
		
		// Resolve the reference
		switch (reference.type) {
			case X:
				result = viewBounds.getX();
				break;
			
			case Y:
				result = viewBounds.getY();
				break;
			
			case W:
				result = viewBounds.getWidth();
				break;
			
			case H:
				result = viewBounds.getHeight();
				break;
			
			case EX:
				final int xStart = viewBounds.getX();
				result = xStart + viewBounds.getWidth();
				break;
			
			case EY:
				final int yStart = viewBounds.getY();
				result = yStart + viewBounds.getHeight();
				break;
			
			default:
				throw new IllegalArgumentException("Unknown reference value: " + reference.type);
		}
		
		return result;
	}
	
	private static int resolveDimension(final Dimension dimension, final Map<Integer, Bounds> views, final double scale) {
		final Optional<Reference> reference = dimension.getReferences();
		
		final int result;
		// Use reference or offset, if no reference was supplied
		if (reference.isPresent()) {
			// With a reference to EX of that view, offset 8 and scale 2 give 110 + 16 = 126.
			result = resolveReference(reference.get(), views) + dimension.scaledOffset(scale);
		} else {
			result = dimension.scaledOffset(scale);
		}
		
		return result;
	}
	
	public static int resolveVariable(final VariableDimension dimension, final Map<Integer, Bounds> views, final double scale) {
		return resolveDimension(dimension, views, scale);
	}
	
	public static int resolveNegated(NegatableDimension dimension, final Map<Integer, Bounds> views, final double scale, final int reference) {
		final int result;
		
		result = resolveDimension(dimension, views, scale);
		
		// Do not use the negative option, if not supplied
		if (dimension.negated) {
			// With negated set, a resolved 40 and a reference of 300 give -260.
			return result - reference;
		} else {
			return result;
		}
	}
	
}
