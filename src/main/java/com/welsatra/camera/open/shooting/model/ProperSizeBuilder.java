/*
 * Chooses a camera picture size from the sizes the camera supports. Camera.Size entries are
 * wrapped as PictureSize, and the result is sorted with a comparator so that the first entry is
 * taken. One path ranks plain sizes by closeness to a screen width; the other expands each size
 * into sample sizes 1, 2 and 4 and ranks those by their sampled width against a target. Empty or
 * null input fails the AssertException checks before any sorting happens.
 */
package com.welsatra.camera.open.shooting.model;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ProperSizeBuilder {
    private static final LogObject LOG = new LogObject("SizeBuilder");

    public static PictureSize getProperPictureSize(List<Camera.Size> supportedSizeList, int lcdWidth) {
        return getProperPictureSizeEx(populatePictureSizeFromSize(supportedSizeList), lcdWidth);
    }

    public static ArrayList<PictureSize> populatePictureSizeFromSize(List<Camera.Size> supportedSizeList) {
        // A null or empty list is rejected here, so the get(0) calls later always have an element.
        AssertException.assertNotNull(supportedSizeList);
        AssertException.assertTrue(supportedSizeList.size() > 0);

        ArrayList<PictureSize> oList = new ArrayList<PictureSize>();
        for (Camera.Size size : supportedSizeList) {
            oList.add(new PictureSize(size));
        }
        return oList;
    }

    public static PictureSize getProperPictureSizeEx(List<PictureSize> oSizeList, int lcdWidth) {
        // Sorts the caller's list in place; afterwards the list is ordered from the best match to
        // the worst.
        Collections.sort(oSizeList, new PictureSize.ComparatorImpl(lcdWidth));

        PictureSize oSize = oSizeList.get(0);

        if (AppConfig.isDebug()) {
            LOG.debug("getProperSize.sorted : " + oSizeList);
            LOG.debug("estimated result : " + oSize);
        }

        return oSize;
    }

    /**
     * @param cameraSizeList 카메라가 지원하는 사이즈 목록
     * @param targetWidth 목표 너비
     * @return 적합한 이미지 사이즈
     */
    public static PictureSizeWithSample getProperPictureSizeWithSample(List<Camera.Size> cameraSizeList, int targetWidth) {
        PictureSizeWithSample properPictureSizeWithSampleEx = getProperPictureSizeWithSampleEx(populatePictureSizeFromSize(cameraSizeList), targetWidth);
        if(AppConfig.isDebug()) {
            LOG.info(String.format("getProperPictureSizeWithSample(%d) = %s", targetWidth, properPictureSizeWithSampleEx));
        }
        return properPictureSizeWithSampleEx;
    }


    public static PictureSizeWithSample getProperPictureSizeWithSampleEx(List<PictureSize> sizeList, int targetWidth) {
        AssertException.assertNotNull(sizeList);
        AssertException.assertTrue(sizeList.size() > 0);

        List<PictureSizeWithSample> result = new ArrayList<PictureSizeWithSample>();
        // Each size yields three candidates, so n sizes give 3n entries to rank.
        for (PictureSize ps : sizeList) {
            result.add(new PictureSizeWithSample(ps, 1));
            result.add(new PictureSizeWithSample(ps, 2));
            result.add(new PictureSizeWithSample(ps, 4));
        }

        // After sorting, the lowest getDistance is first; for a target of 1440, 3264x2448 sampled
        // by 2 (width 1632) would beat the same size sampled by 4 (width 816).
        Collections.sort(result, new PictureSizeWithSample.ComparatorImpl(targetWidth));

        if(AppConfig.isDebug()) {
            LOG.debug("getProperPictureSizeWithSampleEx.sorted : " + result);
            LOG.info(String.format("getProperPictureSizeWithSample(%d) = %s", targetWidth, result.get(0)));
        }

        return result.get(0);
    }

}
