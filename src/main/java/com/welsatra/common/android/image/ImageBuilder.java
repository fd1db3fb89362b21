/*
 * Holds the URLs a download job fetches in order, plus the object that builds an image from them;
 * the single-URL constructor wraps that URL in a one-element list.
 */
package com.welsatra.common.android.image;

import java.util.ArrayList;
import java.util.List;

public class ImageBuilder {
	public List<String> urlList;
	public ImageBuildableFromList imageBuildableFromList;
	public ImageBuilder() {
		
	}
	public ImageBuilder(ImageBuildableFromList imageBuildableFromList, List<String> urlList) {
		this.imageBuildableFromList = imageBuildableFromList;
		this.urlList = urlList;
	}
	public ImageBuilder(ImageBuildableFromList imageBuildableFromList, String url) {
		this.imageBuildableFromList = imageBuildableFromList;
		urlList = new ArrayList<String>();
		urlList.add(url);
	}
}
