/*
 * Clears new marks for brush, filter, skin or watermark items. It turns each element into a
 * NewMarkDao.NewMarkInfo holding the element's id and type. It then hands the whole list to
 * NewMarkHelper in one call. An empty set still reaches the helper, as an empty list.
 */
package com.welsatra.camera.open.edit.adapter.newmark;

import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.edit.brush.BrushGridItem;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.watermark.WatermarkType;
import com.welsatra.camera.open.resource.dao.NewMarkDao;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VersionNewMarkDisabler<T> implements NewMarkDisable<T> {
    @Override
    public void disable(final Set<T> set, final NewMarkType type) {
        List<NewMarkDao.NewMarkInfo> versionInfoList = new ArrayList<NewMarkDao.NewMarkInfo>();

        for (T each : set) {
            // An unsupported type throws on the first element, before the helper is called, so
            // nothing is disabled.
            versionInfoList.add(generateInfo(each, type));
        }

        NewMarkHelper.instance().disableNewMark(versionInfoList);
    }

    /**
     * The type decides the cast. BRUSH expects BrushGridItem and uses its sectionId field; FILTER,
     * SKIN and WATERMARK expect their matching class and use getTypeId. A mismatched element gives
     * ClassCastException.
     */
    private NewMarkDao.NewMarkInfo generateInfo(T each, NewMarkType type) {
        if (type == NewMarkType.BRUSH) {
            final BrushGridItem brushGridItem = (BrushGridItem) each;
            return new NewMarkDao.NewMarkInfo(brushGridItem.sectionId, NewMarkType.BRUSH);
        } else if (type == NewMarkType.FILTER) {
            final FilterModel filterModel = (FilterModel) each;
            return new NewMarkDao.NewMarkInfo(filterModel.getTypeId(), NewMarkType.FILTER);
        } else if (type == NewMarkType.SKIN) {
            final SkinType skinType = (SkinType) each;
            return new NewMarkDao.NewMarkInfo(skinType.getTypeId(), NewMarkType.SKIN);
        } else if (type == NewMarkType.WATERMARK) {
            final WatermarkType watermarkType = (WatermarkType) each;
            return new NewMarkDao.NewMarkInfo(watermarkType.getTypeId(), NewMarkType.WATERMARK);
        } else {
            throw new InvalidParameterException();
        }
    }
}
