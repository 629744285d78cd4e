/*
 * Immutable pair naming another view by id and which of its measurements to read.
 */
package com.calvafen.mobile.consumer.layout.reference;

public class Reference {
	
	public final int viewId;
	public final ReferenceType type;
	
	public Reference(final int viewId, final ReferenceType type) {
		this.viewId = viewId;
		this.type 	= type;
	}

}
