/*
 * Base type holding a generic identifier of type K for subclasses.
 */
package com.telvator.hca.bean;

public abstract class Bean<K> {
	private K id;

	protected Bean() {
	}

	public void setId(K id) {
		this.id = id;
	}

	public K getId() {
		return id;
	}
}
