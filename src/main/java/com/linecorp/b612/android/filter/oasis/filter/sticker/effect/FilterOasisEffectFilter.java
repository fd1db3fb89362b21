/*
 * Extends a filter group with an empty setCaptureRequest hook and adds a shared NULL instance
 * built with no filter list.
 */
package com.linecorp.b612.android.filter.oasis.filter.sticker.effect;

import com.linecorp.b612.android.filter.gpuimage.attribute.AbleToFilter;
import com.linecorp.b612.android.filter.oasis.FilterOasisGroup;

import java.util.List;

public class FilterOasisEffectFilter extends FilterOasisGroup {
    public FilterOasisEffectFilter() {
        super();
    }

    public FilterOasisEffectFilter(List<AbleToFilter> filter) {
        super(filter);
    }

    /**
     * Empty here; as a public method, subclasses can override it to react to capture requests.
     */
    public void setCaptureRequest(boolean isRequested) {
    }

    public static FilterOasisEffectFilter NULL = new FilterOasisEffectFilter();
}
