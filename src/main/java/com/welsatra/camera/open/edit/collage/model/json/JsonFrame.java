/*
 * Serializable frame entry: an id and a polygon list of strings, starting empty and mutable.
 */
package com.welsatra.camera.open.edit.collage.model.json;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class JsonFrame implements Serializable {

	private static final long serialVersionUID = 4423012456828448523L;
	public String id;
	public List<String> polygon = new LinkedList<String>();
}
