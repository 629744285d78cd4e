/*
 * Adds a "minusDimension" flag, default false, which tells ReferenceResolver.resolveNegated to
 * subtract its extra argument from the resolved value.
 */
package com.calvafen.mobile.consumer.layout.reference;

import org.json.JSONException;
import org.json.JSONObject;

public class NegatableDimension
		extends Dimension {
	
	public final boolean negated;
	
	public NegatableDimension(JSONObject json) throws JSONException {
		super(json);
		this.negated = json.optBoolean("minusDimension", false);
	}
	
}
