/*
 * Picks items at random in proportion to their weights, by storing each item under the running
 * total of weights in a sorted map.
 */
package com.welsatra.camera.open.common.util;

import java.util.Random;
import java.util.TreeMap;

public class RandomCollection<E> {

	private final TreeMap<Double, E> map;

	private final Random random;

	private double total;

	public RandomCollection(final Random random) {
		this.total = 0;
		this.random = random;
		map = new TreeMap<Double, E>();
	}

	public RandomCollection() {
		this(new Random());
	}

	public void put(final double weight, final E object) {
		if (weight <= 0.0D) {
			return;
		}
		
		// Keys are cumulative totals: weights 1 and 3 give keys 1.0 and 4.0, so the second item
		// covers (1, 4] and wins three draws in four. Non-positive weights are ignored.
		total += weight;
		map.put(total, object);
	}

	public E next() {
		if (map.isEmpty()) {
			return null;
		}
		
		// value lies in [0, total), and total is the largest key, so ceilingEntry always finds an
		// entry.
		final double value = random.nextDouble() * total;
		return map.ceilingEntry(value).getValue();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
		total = 0;
	}

}
