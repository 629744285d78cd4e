package com.calvafen.mobile.consumer.layout.reference;

import com.google.a.a.h;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for a layout dimension read from JSON: an offset plus at most one reference to another
 * view's measure.
 */
public abstract class Dimension {
	
	private final int offset;
	private final h<Reference> references;
	
	/**
	 * offset defaults to 0; "value" is required whenever "reference" is present, otherwise
	 * JSONException is thrown.
	 */
	public Dimension(final JSONObject json) throws JSONException {
		this.offset = json.optInt("offset", 0);
		if (json.has("reference")) {
			final int viewId = json.getInt("reference");
			final ReferenceType type = ReferenceType.parse(json.getString("value"));
			this.references = h.b(new Reference(viewId, type));
		} else {
			this.references = h.e();
		}
	}
	
	public int scaledOffset(final double scale) {
		return (int) (this.offset * scale);
	}
	
	public h<Reference> getReferences() {
		return this.references;
	}

}
