/*
 * Adds an "isVariable" flag, default false, to a width or height dimension; resolveVariable does
 * not read the flag.
 */
package com.calvafen.mobile.consumer.layout.reference;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableDimension
		extends Dimension {
	
	public final boolean variable;
	
	public VariableDimension(JSONObject json) throws JSONException {
		super(json);
		this.variable = json.optBoolean("isVariable", false);
	}
	
}
