/*
 * Base for one layout coordinate parsed from JSON: a pixel offset plus an optional link to another
 * view's position or size, which ReferenceResolver adds together.
 */
package com.calvafen.mobile.consumer.layout.reference;

import com.google.common.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Dimension {
	
	private final int offset;
	private final Optional<Reference> references;
	
	public Dimension(final JSONObject json) throws JSONException {
		this.offset = json.optInt("offset", 0);
		if (json.has("reference")) {
			final int viewId = json.getInt("reference");
			final ReferenceType type = ReferenceType.parse(json.getString("value"));
			this.references = Optional.of(new Reference(viewId, type));
		} else {
			this.references = Optional.absent();
		}
	}
	
	/**
	 * The cast truncates toward zero, so offset 15 at scale 1.5 gives 22 and offset -15 gives -22.
	 */
	public int scaledOffset(final double scale) {
		return (int) (this.offset * scale);
	}
	
	public Optional<Reference> getReferences() {
		return this.references;
	}

}
