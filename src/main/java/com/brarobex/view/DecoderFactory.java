package com.brarobex.view;

/**
 * Creates instances of T; make() passes on reflection failures to the caller.
 */
public interface DecoderFactory<T> {
	/**
	 * Produces new instances of {@code T}.
	 */
	T make() throws IllegalAccessException, InstantiationException;
}
