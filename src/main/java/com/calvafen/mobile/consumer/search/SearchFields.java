/*
 * Wraps the field descriptions given as a JSON array and answers lookups by field name. Names are
 * matched against each object's "Name" without regard to case.
 */
package com.calvafen.mobile.consumer.search;

import com.calvafen.mobile.consumer.util.ColorJsonHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFields {
	
	private final List<JSONObject> fields;
	
	public SearchFields(final JSONArray fields) throws JSONException {
		this.fields = ColorJsonHelper.toJsonObjectList(fields);
	}
	
	public boolean isHierarchy(final String name) {
		boolean hierarchy = false;
		
		for (final JSONObject obj : this.fields) {
			// Scanning continues past a same-named entry whose FieldType differs, so any matching
			// HIERARCHY entry yields true.
			if (obj.optString("Name").equalsIgnoreCase(name)) {
				if (obj.optString("FieldType").equalsIgnoreCase("HIERARCHY")) {
					hierarchy = true;
					break;
				}
			}
		}
		
		return hierarchy;
	}
	
	public String resolveAlias(final String name) {
		String result = name;
		
		for (final JSONObject obj : this.fields) {
			// Only the first matching entry is used, so Name "brand" with Alias "Maker" makes
			// resolveAlias("BRAND") return "Maker".
			if (obj.optString("Name").equalsIgnoreCase(name)) {
				// Use name as fallback if Alias is missing
				final String alias = obj.optString("Alias", name);
				// Use name as fallback if Alias is empty
				if (!alias.isEmpty()) {
					result = alias;
				}
				break;
			}
		}
		
		return result;
	}
	
}
