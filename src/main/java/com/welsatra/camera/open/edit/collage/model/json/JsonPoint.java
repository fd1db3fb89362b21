/*
 * Serializable point: coordinates, a scalar, string references and a movable flag.
 */
package com.welsatra.camera.open.edit.collage.model.json;

import java.io.Serializable;

public class JsonPoint implements Serializable {

	private static final long serialVersionUID = -7506495948253272300L;

	public String id;

	public float x;
	public float y;
	public float scalar;

	public String movable;

	public String vector;

	public String crossVector;

	/**
	 * Any value other than "NO" in any case, including null, counts as movable.
	 */
	public boolean isMovable() {
		return "NO".equalsIgnoreCase(movable) == false;
	}
}
