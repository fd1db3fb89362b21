/*
 * Serializable move-button entry: an id, display point strings, a moveWith string list and a
 * Direction that stays UP_DOWN unless set.
 */
package com.welsatra.camera.open.edit.collage.model.json;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class JsonMoveButton implements Serializable {

	private static final long serialVersionUID = 1279980138321348773L;

	public String id;
	public List<String> displayPoints = new LinkedList<String>();

	public Direction direction = Direction.UP_DOWN;

	public List<String> moveWith = new LinkedList<String>();
}
