package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.crop.helper.Util;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.Random;

/**
 * 필터와 이미지 ID 를 연결한다.</br>
 * - Filter 와 이를 적용할 이미지의 연결
 * - Filter 적용이 완료된후 UI에 변경된 사항을 전달하기 위한 용도로 사용
 */
public class FilterHelper {
    /* package */
    static final int THUMBNAIL_SIZE = GraphicUtils.dipsToPixels(64.0F);

    private static Random random = new Random();

    /**
     * Filter 별 필터를 적용한 이미지의 URI 를 반환한다.
     *
     * @param originalBitmap image
     * @param type filter type
     * @return URI
     */
    public static String getURIFromResource(Bitmap originalBitmap, FilterModel type) {
        if (originalBitmap==null){
            return type.toString() + ".null";
        }
        // Height is written before width, e.g. "<type>.1920x1080" for a 1080-wide, 1920-tall
        // image.
        return String.format("%s.%sx%s", type, Integer.toString(originalBitmap.getHeight()),
                Integer.toString(originalBitmap.getWidth()));
    }

    /**
     * ImageView 와 FilterType 을 연결
     *
     * @param imageView 필터를 적용하기 위해 필터가 적용될 이미지
     * @param type Filter Type
     */
    public static void linkImageViewAndFilterType(ImageView imageView, FilterModel type) {
        // Uses the same tag key as the link id, so this overwrites any link id and vice versa.
        imageView.setTag(R.id.image_filter_tag, type);
    }

    private static int generateLinkId() {
        return random.nextInt();
    }

    /**
     * @param imageView 랜덤 link id 를 설정할 ImageView
     */
    public static void imageViewUpdateLindId(ImageView imageView) {
        FilterHelper.linkImageViewAndLinkId(imageView, FilterHelper.generateLinkId());
    }

    public static void linkImageViewAndLinkId(ImageView imageView, int linkId) {
        imageView.setTag(R.id.image_filter_tag, linkId);
    }

    /**
     * ImageView 에 연결된 key Id 를 가져옵니다.
     *
     * @return 연결된 값이 Integer 가 아니라면 0을 리턴 합니다.
     */
    public static int getLinkIdFromImageView(ImageView imageView) {
        Object filterType = imageView.getTag(R.id.image_filter_tag);
        // Also returns 0 when the tag holds a FilterModel or nothing.
        if (!(filterType instanceof Integer)) {
            return 0;
        }
        return (Integer) filterType;
    }

    public static boolean isImageViewLinkedWithLinkId(ImageView imageView, int linkId) {
        if (imageView.getTag(R.id.image_filter_tag) == null) {
            return false;
        }
        // Throws ClassCastException if the tag holds a FilterModel instead of an Integer.
        return linkId == (Integer) imageView.getTag(R.id.image_filter_tag);
    }

    /**
     * ImageView 가 주어진 Type 과 연결되었는지 확인한다.
     *
     * @param imageView ImageView
     * @param type Filter Type
     * @return True 일 경우 연결 됨
     */
    /* package */
    static boolean isImageViewLinkedWithFilterType(ImageView imageView, FilterModel type) {
        if (imageView.getTag(R.id.image_filter_tag) == null) {
            return false;
        }
        // Throws ClassCastException if the tag holds a link id instead of a FilterModel.
        return (FilterModel) imageView.getTag(R.id.image_filter_tag) == type;
    }

    /**
     * 원본이미지에서 썸네일 이미지를 생성합니다.
     *
     * @param originalBitmap original image
     * @return thumbnail image
     */
    static Bitmap makeThumbnailFromOriginal(Bitmap originalBitmap) {
        HandyProfiler handyProfiler = new HandyProfiler(ImageLogger.LOG);
        // Scaled to THUMBNAIL_SIZE, 64 dp converted to pixels.
        Bitmap thumbnailBitmap = Util.scaleImage(originalBitmap, THUMBNAIL_SIZE);
        if (ImageLogger.canInfo()) {
            handyProfiler.tockWithInfo("makeThumbnailFromOriginal");
        }
        return thumbnailBitmap;
    }
}
