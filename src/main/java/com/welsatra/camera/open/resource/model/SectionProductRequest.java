/*
 * Request payload listing product ids together with display width, locale and the further numeric
 * and string fields declared below.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.List;

public class SectionProductRequest extends BaseModel
{
	public SectionProductRequest()
	{
		;
	}

	public List<String> productIds;
	public int mrss;
	public int mrs;
	public int displayWidth;
	public String locale;
	public String occ;
}
