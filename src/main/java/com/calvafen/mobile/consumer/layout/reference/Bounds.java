/*
 * Parses one layout rectangle from JSON. Keys "x" and "y" become negatable dimensions and "w" and
 * "h" become variable dimensions, which are resolved later against other views.
 */
package com.calvafen.mobile.consumer.layout.reference;

import org.json.JSONException;
import org.json.JSONObject;

public class Bounds {
	
	public final NegatableDimension xDimension;
	public final NegatableDimension yDimension;
	public final VariableDimension widthDimension;
	public final VariableDimension heightDimension;
	
	/**
	 * All four keys are required, and a missing one throws JSONException.
	 */
	public Bounds(final JSONObject json) throws JSONException {
		this.xDimension = new NegatableDimension(json.getJSONObject("x"));
		this.yDimension = new NegatableDimension(json.getJSONObject("y"));
		this.widthDimension = new VariableDimension(json.getJSONObject("w"));
		this.heightDimension = new VariableDimension(json.getJSONObject("h"));
	}
	
}
