/*
 * Which measurement of a referenced view to read: position, size or far edge.
 */
package com.calvafen.mobile.consumer.layout.reference;

import java.util.Locale;

enum ReferenceType {
	X,
	Y,
	W,
	H,
	EX,
	EY;
	
	public static ReferenceType parse(final String value) {
		return valueOf(value.toUpperCase(Locale.US));
	}
	
}
