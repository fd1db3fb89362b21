/*
 * Describes the two downloadable resource kinds, STAMP and FRAME, as enum constants. Each constant
 * bundles the kind's URL path, table names and directory with its class, string and stat tables.
 * Each constant overrides the abstract accessors so callers can stay kind-neutral. DAO getters
 * read the matching DBContainer field, and create methods build a new business object per call,
 * many of them bound to the kind's OverallContainer singleton. Bean names for image cachers and
 * downloaders are built from urlPath, a LocationType and a suffix, and an ImageFileCacher is
 * fetched from the shared BeanContainer by that name. Parceling writes only the ordinal, so
 * constant order matters.
 */
package com.welsatra.camera.open.common.model;

import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.RoundedGradientBgHelper;
import com.welsatra.camera.open.resource.bo.EventBo;
import com.welsatra.camera.open.resource.bo.FrameEventBo;
import com.welsatra.camera.open.resource.bo.FrameEventPurchaseBo;
import com.welsatra.camera.open.resource.bo.FrameRecommendDetailBo;
import com.welsatra.camera.open.resource.bo.FrameSectionAutoDetailBo;
import com.welsatra.camera.open.resource.bo.FrameSectionDetailBo;
import com.welsatra.camera.open.resource.bo.FrameSectionMetaBo;
import com.welsatra.camera.open.resource.bo.FrameSectionOverallBo;
import com.welsatra.camera.open.resource.bo.FrameSectionOverviewBo;
import com.welsatra.camera.open.resource.bo.ProductEventPurchaseBo;
import com.welsatra.camera.open.resource.bo.RecommendDetailBo;
import com.welsatra.camera.open.resource.bo.SectionAutoDetailBo;
import com.welsatra.camera.open.resource.bo.SectionDetailBo;
import com.welsatra.camera.open.resource.bo.SectionMetaBo;
import com.welsatra.camera.open.resource.bo.SectionOverallBo;
import com.welsatra.camera.open.resource.bo.SectionOverviewBo;
import com.welsatra.camera.open.resource.bo.StampEventBo;
import com.welsatra.camera.open.resource.bo.StampEventPurchaseBo;
import com.welsatra.camera.open.resource.bo.StampRecommendDetailBo;
import com.welsatra.camera.open.resource.bo.StampSectionAutoDetailBo;
import com.welsatra.camera.open.resource.bo.StampSectionDetailBo;
import com.welsatra.camera.open.resource.bo.StampSectionMetaBo;
import com.welsatra.camera.open.resource.bo.StampSectionOverallBo;
import com.welsatra.camera.open.resource.bo.StampSectionOverviewBo;
import com.welsatra.camera.open.resource.dao.SectionDetailDao;
import com.welsatra.camera.open.resource.dao.SectionDetailItemDao;
import com.welsatra.camera.open.resource.dao.SectionMetaDao;
import com.welsatra.camera.open.resource.model.AbstractMarketAwareSection;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.service.FrameDownloadService;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.common.android.image.ImageFileCacher;
import com.welsatra.common.android.utils.util.GraphicUtils;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;

public enum ResourceType implements Parcelable {


    /**
     * Constructor arguments are, in order: the URL path, the section meta table, the section
     * detail table, the section detail item table and the section directory, then the class,
     * string and stat bundles.
     */
    STAMP(
            "stamp",
            "section_meta",
            "stamp_section_detail_v2",
            "stamp",
            "section",
            ResourceTypeClass.STAMP_CLASS,
            ResourceTypeString.STAMP_STRING,
            ResourceTypeNStat.STAMP_NSTAT
    ) {
        // The no-argument DAO getters go through the DBContainer singleton, while this overload
        // reads the same field from a container the caller supplies.
        public SectionMetaDao getSectionMetaDao() {
            return DBContainer.instance().stampSectionMetaDao;
        }
        public SectionMetaDao getSectionMetaDao(DBContainer dbContainer) {
            return dbContainer.stampSectionMetaDao;
        }
        public SectionDetailDao getSectionDetailDao() {
            return DBContainer.instance().stampSectionDetailDao;
        }
        public SectionDetailItemDao getSectionDetailItemDao() {
            return DBContainer.instance().stampSectionDetailItemDao;
        }
        // Each create method returns a fresh object, and every one that takes an argument receives
        // StampOverallContainer.instance().
        public SectionDetailBo createSectionDetailBo() {
            return new StampSectionDetailBo(StampOverallContainer.instance());
        }
        public SectionOverviewBo createSectionOverviewBo() {
            return new StampSectionOverviewBo();
        }
        public SectionOverallBo createSectionOverallBo() {
            return new StampSectionOverallBo(StampOverallContainer.instance());
        }
        // Returns the subtype StampSectionMetaBo, which still meets the abstract SectionMetaBo
        // return type through a covariant return.
        public StampSectionMetaBo createSectionMetaBo() {
            return new StampSectionMetaBo();
        }

        public SectionAutoDetailBo createAutoDetailBo() {
            return new StampSectionAutoDetailBo(StampOverallContainer.instance());
        }
        public RecommendDetailBo createRecommendDetailBo() {
            return new StampRecommendDetailBo(StampOverallContainer.instance());
        }
        public ProductEventPurchaseBo createEventPurchaseBo() {
            return new StampEventPurchaseBo();
        }
        public OverallContainer getOverallContainer() {
            return StampOverallContainer.instance();
        }
        public SectionDownloadService<AbstractSectionDetail> getSectionDownloadService() {
            return StampDownloadService.instance();
        }
        public EventBo createEventBo() {
            return new StampEventBo();
        }
        // Forwards true, but the three-argument version below does not read isShowRoundBg, so both
        // overloads behave the same.
        public void updateSectionImageViewBackground(ImageView imageView, AbstractMarketAwareSection section) {
            this.updateSectionImageViewBackground(imageView, section, true);
        }
        public void updateSectionImageViewBackground(ImageView imageView, AbstractMarketAwareSection section, boolean isShowRoundBg) {
            // A color of 0 is treated as no background, and the view's background is cleared. Any
            // other value, say opaque red 0xFFFF0000, becomes a solid drawable whose corners are
            // rounded by 3 dip converted to pixels.
            int bgColor = section.getBgColor();
            if (bgColor != 0) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(GraphicUtils.dipsToPixels(3.0f));
                drawable.setColor(bgColor);
                imageView.setBackgroundDrawable(drawable);
            }else {
                imageView.setBackgroundDrawable(null);
            }
        }
        public boolean isStampResource() {
            return true;
        }

    },

    /**
     * Same argument order as STAMP; the detail item table and the directory are named differently
     * from the stamp ones.
     */
    FRAME(
            "frame",
            "frame_section_meta",
            "frame_section_detail_v2",
            "frame_section_detail",
            "frame_section",
            ResourceTypeClass.FRAME_CLASS,
            ResourceTypeString.FRAME_STRING,
            ResourceTypeNStat.FRAME_NSTAT


    ) {
        public SectionMetaDao getSectionMetaDao() {
            return DBContainer.instance().frameSectionMetaDao;
        }
        public SectionMetaDao getSectionMetaDao(DBContainer dbContainer) {
            return dbContainer.frameSectionMetaDao;
        }
        public SectionDetailDao getSectionDetailDao() {
            return DBContainer.instance().frameSectionDetailDao;
        }
        public SectionDetailItemDao getSectionDetailItemDao() {
            return DBContainer.instance().frameSectionDetailItemDao;
        }
        public SectionDetailBo createSectionDetailBo() {
            return new FrameSectionDetailBo(FrameOverallContainer.instance());
        }
        public SectionOverviewBo createSectionOverviewBo() {
            return new FrameSectionOverviewBo();
        }
        public SectionOverallBo createSectionOverallBo() {
            return new FrameSectionOverallBo(FrameOverallContainer.instance());
        }
        public SectionMetaBo createSectionMetaBo() {
            return new FrameSectionMetaBo();
        }
        public SectionAutoDetailBo createAutoDetailBo() {
            return new FrameSectionAutoDetailBo(FrameOverallContainer.instance());
        }
        public RecommendDetailBo createRecommendDetailBo() {
            return new FrameRecommendDetailBo(FrameOverallContainer.instance());
        }
        public ProductEventPurchaseBo createEventPurchaseBo() {
            return new FrameEventPurchaseBo();
        }
        public OverallContainer getOverallContainer() {
            return FrameOverallContainer.instance();
        }
        public SectionDownloadService<AbstractSectionDetail> getSectionDownloadService() {
            return FrameDownloadService.instance();
        }
        public EventBo createEventBo() {
            return new FrameEventBo();
        }
        public void updateSectionImageViewBackground(ImageView imageView, AbstractMarketAwareSection section) {
            // Forwards false; as with STAMP, the flag is not read by the three-argument version.
            this.updateSectionImageViewBackground(imageView, section, false);
        }
        public void updateSectionImageViewBackground(ImageView imageView, AbstractMarketAwareSection section, boolean isShowRoundBg) {
            // Unlike STAMP, always sets FIT_XY, which stretches the image to the view bounds. It
            // always replaces the background with a gradient between the section's start and end
            // color codes, with a radius of 0.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundDrawable(RoundedGradientBgHelper.getDrawable(section.getBackgroundColorCode(), section.getEndBackgroundColorCode(), 0.0f));
        }
        public boolean isStampResource() {
            return false;
        }
    };

    /**
     * Its constant name becomes part of every bean name built below, since string concatenation
     * calls toString, which LocationType does not override.
     */
    public enum LocationType {
        REMOTE, LOCAL;
    }

    private static final String THUMB_IMAGE_DOWNLOADER_SUFFIX = "ThumbImageDownloader";
    private static final String ORIG_IMAGE_DOWNLOADER_SUFFIX = "OrigImageDownloader";
    private static final String IMAGE_FILE_CACHER_SUFFIX = "ImageFileCacher";


    /**
     * urlPath also prefixes the bean names built below and is the value ShopType.getGdid returns.
     */
    public final String urlPath;
    public final String secionMetaTableName;
    public final String sectionDetailTableName;
    public final String sectionDetailItemTableName;
    public final String sectionDir;
    public final ResourceTypeClass clazz;
    public final ResourceTypeString string;
    public final ResourceTypeNStat nstat;




    /**
     * Stores the arguments unchanged; the meta table name lands in the field secionMetaTableName.
     */
    ResourceType(String urlPath, String sectionMetaTableName, String sectionDetailTableName, String sectionDetailItemTableName, String sectionDir, ResourceTypeClass clazz, ResourceTypeString string, ResourceTypeNStat nstat) {
        this.urlPath = urlPath;
        this.secionMetaTableName = sectionMetaTableName;
        this.sectionDetailTableName = sectionDetailTableName;
        this.sectionDetailItemTableName = sectionDetailItemTableName;
        this.sectionDir = sectionDir;
        this.clazz = clazz;
        this.string = string;
        this.nstat = nstat;
    }


    /**
     * Static fields declared after the constants are still unset while the constant constructors
     * run, so no constant's constructor or initializer may use container. The overridden methods
     * run later and see it set.
     */
    private static BeanContainer container = BeanContainerImpl.instance();
    public abstract SectionMetaDao getSectionMetaDao();
    public abstract SectionMetaDao getSectionMetaDao(DBContainer dbContainer);
    public abstract SectionDetailDao getSectionDetailDao();
    public abstract SectionDetailItemDao getSectionDetailItemDao();
    public abstract SectionDetailBo createSectionDetailBo();
    public abstract SectionOverviewBo createSectionOverviewBo();
    public abstract SectionOverallBo createSectionOverallBo();
    public abstract SectionMetaBo createSectionMetaBo();
    public abstract SectionAutoDetailBo createAutoDetailBo();
    public abstract RecommendDetailBo createRecommendDetailBo();
    public abstract ProductEventPurchaseBo createEventPurchaseBo();
    public abstract OverallContainer getOverallContainer();

    public abstract SectionDownloadService<AbstractSectionDetail> getSectionDownloadService();
    public abstract EventBo createEventBo();

    public abstract void updateSectionImageViewBackground(ImageView imageView, AbstractMarketAwareSection section);

    public abstract void updateSectionImageViewBackground(ImageView imageView, AbstractMarketAwareSection section, boolean isShowRoundBg);

    public abstract boolean isStampResource();


    /**
     * Plain concatenation with no separator: STAMP with REMOTE gives "stampREMOTEImageFileCacher",
     * and FRAME with LOCAL gives "frameLOCALImageFileCacher". A null locationType becomes the text
     * "null" rather than failing.
     */
    public String getImageFileCacherName(LocationType locationType) {
        return  urlPath + locationType + IMAGE_FILE_CACHER_SUFFIX;
    }
    /**
     * Same pattern, e.g. FRAME with REMOTE gives "frameREMOTEThumbImageDownloader".
     */
    public String getThumbImageDownloaderName(LocationType locationType) {
        return  urlPath + locationType + THUMB_IMAGE_DOWNLOADER_SUFFIX;
    }
    public String getOrigImageDownloaderName(LocationType locationType) {
        return  urlPath + locationType + ORIG_IMAGE_DOWNLOADER_SUFFIX;
    }

    /**
     * Takes the location from the download type's locationType field and delegates to the overload
     * below.
     */
    public ImageFileCacher getImageFileCacher(DownloadType downloadType) {
        return this.getImageFileCacher(downloadType.locationType);
    }

    public ImageFileCacher getImageFileCacher(LocationType locationType) {
        // Looks the cacher up by the built name and the ImageFileCacher type, so a registered bean
        // name has to match this string exactly for the lookup to find it.
        return container.getBean(this.getImageFileCacherName(locationType), ImageFileCacher.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written: STAMP is 0 and FRAME is 1. Reordering or inserting
        // constants changes which kind an already written parcel decodes to.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<ResourceType> CREATOR = new Parcelable.Creator<ResourceType>()
    {

        @Override
        public ResourceType createFromParcel(Parcel source)
        {
            // Reads back the ordinal and indexes values(), so a value outside 0 to 1 throws
            // ArrayIndexOutOfBoundsException.
            return ResourceType.values()[source.readInt()];
        }

        @Override
        public ResourceType[] newArray(int size)
        {
            return new ResourceType[size];
        }
    };

}
