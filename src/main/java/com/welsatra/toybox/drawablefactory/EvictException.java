/*
 * Checked exception whose fixed message reports a bitmap removed from the cache by a newer
 * request.
 */
package com.welsatra.toybox.drawablefactory;

public class EvictException extends Exception {
	/**
	 * 임의의 값
	 */
	private static final long serialVersionUID = 158912519L;
	
	public EvictException() {
		super( "Removed from cache by new request bitmap. If this image must showing. Then, make cache size bigger.");
	}
	
}
