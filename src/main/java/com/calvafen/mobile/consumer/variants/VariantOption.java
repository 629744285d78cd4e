/*
 * Holds one value of a variation option, an optional subtitle and an availability flag that the
 * selection logic updates.
 */
package com.calvafen.mobile.consumer.variants;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * A selectable value of a variation option like color or size, and whether it is currently available.
 */
public class VariantOption
{
	/**
	 * Null unless the three-argument constructor is used.
	 */
	private String subtitle = null;

	private String value;

	private boolean available;

	public VariantOption(String value, String subtitle, boolean available)
	{
		this.value = value;
		this.available = available;
		this.subtitle = subtitle;
	}

	public VariantOption(String value, boolean available)
	{
		this.value = value;
		this.available = available;
	}

	/**
	 * Compares only value and availability, not subtitle; because availability is mutable, an
	 * option's equality and hash change after setAvailable.
	 */
	@Override
	public boolean equals(Object obj)
	{
		VariantOption other = (VariantOption) obj;
		return Objects.equal(other.available, available) && Objects.equal(other.value, value);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(new Object[]{available, value});
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).add("Available", available).add("Value", value).toString();
	}

	public boolean isAvailable()
	{
		return available;
	}

	public void setAvailable(boolean available)
	{
		this.available = available;
	}

	public String getValue()
	{
		return value;
	}

	public String getSubtitle()
	{
		return subtitle;
	}
}
