/*
 * Serializable wrapper for a list of collage layouts; layoutList stays null until assigned.
 */
package com.welsatra.camera.open.edit.collage.model.json;

import java.io.Serializable;
import java.util.List;

public class JsonCollageLayoutContainer implements Serializable {

	private static final long serialVersionUID = -1603720791724883365L;
	public List<JsonCollageLayout> layoutList;
}
