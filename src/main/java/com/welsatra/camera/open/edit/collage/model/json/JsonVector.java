/*
 * Serializable vector entry: an id with start and end strings.
 */
package com.welsatra.camera.open.edit.collage.model.json;

import java.io.Serializable;

public class JsonVector implements Serializable {

	private static final long serialVersionUID = -8059221884907140574L;

	public String id;
	public String start;
	public String end;
}
