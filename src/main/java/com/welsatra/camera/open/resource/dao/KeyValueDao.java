/*
 * Interface for a string key-value store with put, get, and whole or per-key delete.
 */
package com.welsatra.camera.open.resource.dao;

public interface KeyValueDao {

	public void put(String key, String value);

	public String get(String key);

	public void delete();

	public void delete(String key);


	
}
