/*
 * Contract for a view holder that refreshes its views from one item of type T.
 */
package com.prilarex.offside.core;

public interface OffsideViewHolder <T> {
	void update(T data);
}
