/* Stand-in for the maker's framework (jraf): a cached set of parameters that can be reloaded from its table. */
package com.valbetor.jraf.services;

public abstract class AbstractParameter {
	/** Drops the cached values; the next read loads them again. */
	public abstract void refresh();
}
