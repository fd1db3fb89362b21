/*
 * Holds one collage layout: an id plus lists of points, vectors, frames and move buttons.
 */
package com.welsatra.camera.open.edit.collage.model.json;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JsonCollageLayout implements Serializable {

	private static final long serialVersionUID = 6105304537151791840L;
	public String id;

	/**
	 * These start as the shared immutable empty list, so adding throws
	 * UnsupportedOperationException until buildList swaps in mutable LinkedLists.
	 */
	public List<JsonPoint> points = Collections.emptyList();
	public List<JsonVector> vectors = Collections.emptyList();
	public List<JsonFrame> frames = Collections.emptyList();
	public List<JsonMoveButton> moveButtons = Collections.emptyList();

	public void buildList() {
		points = new LinkedList<JsonPoint>();
		vectors = new LinkedList<JsonVector>();
		frames = new LinkedList<JsonFrame>();
		moveButtons = new LinkedList<JsonMoveButton>();
	}
}
