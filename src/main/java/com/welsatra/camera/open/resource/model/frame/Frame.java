/*
 * Models one frame within a section: how it is rendered, its layout type, transparency, margins
 * and stickers, plus section data filled in later. Parcel support writes and reads every field in
 * one fixed order. The URL helpers join the section id, the frame name, an aspect-ratio suffix and
 * a file ending chosen by rendering type into relative paths or CDN addresses. populate and
 * setBackgroundColorInfo copy section-level data in after the frame is loaded.
 */
package com.welsatra.camera.open.resource.model.frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.edit.model.AspectRatio;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.AbstractMarketAwareSection;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.common.android.utils.model.BaseModel;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

import org.parceler.Parcels;

public class Frame extends BaseModel implements Serializable, Parcelable {
	
	private static final long serialVersionUID = -8961329949292450144L;
	
	private long sectionId;
	
	@Expose
	private String name;
	
	@Expose
	private FrameRenderingType renderingType = FrameRenderingType.STRETCH;
	
	@Expose
	private FrameType type = FrameType.SEPARATED;
	
	@Expose
	private int transparency;
	
	@Expose
	private FrameStretchMargin stretchMargin;
	
	@Expose
	private FrameRectMaskMargin rectMaskMargin;

	@Expose
	private List<FrameSticker> stickerList = new ArrayList<FrameSticker>();
	
	//Whether this frame is candidate of the representative frame
	private boolean representativeFlag;
	
	private SectionMeta sectionMeta;
	
	private boolean detailControlEnabled;

	private int backgroundColorStart;
	
	private int backgroundColorEnd;
	
	public Frame(long sectionId, String frameName){
		this.sectionId = sectionId;
		this.name = frameName;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
	 * side only would shift every later read.
	 */
	public Frame(Parcel src) {
		name = src.readString();
		renderingType = src.readParcelable(FrameRenderingType.class.getClassLoader());
		type = src.readParcelable(FrameType.class.getClassLoader());
		transparency = src.readInt();
		stretchMargin = src.readParcelable(FrameStretchMargin.class.getClassLoader());
		rectMaskMargin = src.readParcelable(FrameRectMaskMargin.class.getClassLoader());
		stickerList = new ArrayList<FrameSticker>();
		src.readTypedList(stickerList, FrameSticker.CREATOR);
		// Booleans travel as one byte, 1 for true and 0 for false.
		representativeFlag = src.readByte() != 0;
		// The section meta travels wrapped by Parceler and is unwrapped here.
		sectionMeta = Parcels.unwrap(src.readParcelable(SectionMeta.class.getClassLoader()));
		detailControlEnabled = src.readByte() != 0;
		sectionId = src.readLong();
		backgroundColorStart = src.readInt();
		backgroundColorEnd = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeParcelable(renderingType, flags);
		dest.writeParcelable(type, flags);
		dest.writeInt(transparency);
		dest.writeParcelable(stretchMargin, flags);
		dest.writeParcelable(rectMaskMargin, flags);
		dest.writeTypedList(stickerList);
		dest.writeByte((byte) (representativeFlag?1:0));
		dest.writeParcelable(Parcels.wrap(sectionMeta), flags);
		dest.writeByte((byte) (detailControlEnabled?1:0));
		dest.writeLong(sectionId);
		dest.writeInt(backgroundColorStart);
		dest.writeInt(backgroundColorEnd);
	}
	
	public static final Creator<Frame> CREATOR = new Creator<Frame>() {
		@Override
		public Frame createFromParcel(Parcel source) {
			return new Frame(source);
		}
		@Override
		public Frame[] newArray(int size) {
			return new Frame[size];
		}
	};

	/**
	 * Equality rests on the name alone: the other frame's name must be non-blank and equal to this
	 * one. Section id and all other fields are ignored, so FrameHistory.contains matches frames by
	 * name.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		if(!(o instanceof Frame)) return false;

		String srcName = ((Frame)o).name;
		if(StringUtils.isBlank(srcName)) return false;
		
		return srcName.equals(this.name);
	}

	/**
	 * Nine-patch rendering needs the .9.png image; any other rendering uses plain .png.
	 */
	private String getBaseImageRule(){
		if(renderingType.needNinePatchImage()){
			return FrameConst.NINE_IMG_EXTENTION;
		}else{
			return FrameConst.IMG_EXTENTION;
		}
	}
	
	public String getName() {
		return name;
	}

	public FrameRenderingType getRenderingType() {
		return renderingType;
	}

	public FrameType getType() {
		return type;
	}

	public int getTransparency() {
		return transparency;
	}
	
	/**
	 * Treats transparency as a percent and turns it into a 0-255 alpha, cutting off the fraction:
	 * 50 gives 0.5 × 255 = 127.5, returned as 127.
	 */
	public int getTransparencyForDetail(){
		float value = getTransparency() / 100f;
		float result = value * 255;
		
		return (int) result;
	}

	public FrameStretchMargin getStretchMargin() {
		return stretchMargin;
	}
	
	public FrameRectMaskMargin getRectMaskMargin() {
		return rectMaskMargin;
	}

	/**
	 * Never returns null. A missing list gives a fresh empty list that is not stored, so adding to
	 * it leaves the frame unchanged.
	 */
	public List<FrameSticker> getStickerList() {
		if(stickerList == null){
			return new ArrayList<FrameSticker>();
		}else{
			return stickerList;
		}
	}

	public boolean isDetailControlEnabled() {
		return detailControlEnabled;
	}

	public boolean isRepresentativeFlag() {
		return representativeFlag;
	}

	public SectionMeta getSectionMeta() {
		return sectionMeta;
	}
	
	public long getSectionId() {
		return sectionId;
	}

	public void setSectionId(long sectionId) {
	}
	
	public int getBackgroundColorStart() {
		return backgroundColorStart;
	}

	public int getBackgroundColorEnd() {
		return backgroundColorEnd;
	}
	
	private String getBaseThumbImageRule(){
		if(renderingType.needNinePatchImage()){
			return FrameConst.NINE_THUMB_IMG_POSTFIX;
		}else{
			return FrameConst.THUMB_IMG_POSTFIX;
		}
	}
	
	public String getCombinedUrl(FrameCombinedType type) {
		return FrameConst.getCombinedUrl(sectionId, name, type);
	}
	
	private String getBaseUrl(){
		return Long.toString(sectionId) + "/";
	}
	
	/**
	 * ORIGINAL frames always use the 1:1 suffix. BOTH frames use the 4:3 suffix for any ratio
	 * other than 1:1. Every other type uses the ratio passed in.
	 */
	private String getAspectRatioSuffix(AspectRatio aspectRatio){
		if(type == FrameType.ORIGINAL){
			return AspectRatio.ONE_TO_ONE.getSuffix();
		}else if(aspectRatio != AspectRatio.ONE_TO_ONE && type == FrameType.BOTH){
			return AspectRatio.FOUR_TO_THREE.getSuffix();
		} else {
			return aspectRatio.getSuffix();
		}
	}
	
	/**
	 * With section 12 and name "a", this gives "12/a" followed by the suffix chosen for the ratio.
	 */
	public String getCommonUrl(AspectRatio aspectRatio){
		return getBaseUrl() + name + getAspectRatioSuffix(aspectRatio);
	}
	
	public String getImageSubUrl(){
		return getImageSubUrl(AspectRatio.ONE_TO_ONE);
	}
	
	public String getImageSubUrl(AspectRatio aspectRatio){
		return getCommonUrl(aspectRatio) + getBaseImageRule();
	}
	
	/**
	 * Takes the relative thumbnail path for the 3:4 ratio and turns it into a local file path
	 * under the frame section directory.
	 */
	public String getThumbImageUrl() {
		String imageUrl = getThumbImageSubUrl(AspectRatio.THREE_TO_FOUR);
		String baseSectionDir = ZipSectionHelper.getBaseSectionDir(ResourceType.FRAME);
		return ZipSectionHelper.getFilePathFromUrl(baseSectionDir, imageUrl);
	}
	
	public String getThumbImageSubUrl(){
		return getThumbImageSubUrl(AspectRatio.ONE_TO_ONE);
	}
	
	public String getThumbImageSubUrl(AspectRatio aspectRatio){
		return getCommonUrl(aspectRatio) + getBaseThumbImageRule();
	}
	
	/**
	 * Absolute CDN address of the 1:1 thumbnail, placed under the "frame/" folder.
	 */
	public String getServerThumbImageUrl(){
		return ServerTypeHelper.getCDNServer() + "frame/" + getCommonUrl(AspectRatio.ONE_TO_ONE) + getBaseThumbImageRule();
	}
	
	/**
	 * Section 12, frame "a" and id "3" give "12/a_sticker_3.png". Unlike the attachable image, no
	 * aspect-ratio suffix is added.
	 */
	public String getStickerImageUrl(String id){
		return getBaseUrl() + getName() + FrameConst.STICKER_IMG_RULE + id + FrameConst.IMG_EXTENTION;
	}
	
	public String getAttachableImageUrl(AspectRatio aspectRatio, FrameImageDirectionType directionType){
		String url = getBaseUrl() + getName() + getAspectRatioSuffix(aspectRatio);
		return url + FrameConst.ATTACHABLE_IMG_RULE +
			directionType.getDirection() + FrameConst.IMG_EXTENTION; 
	}
	
	/**
	 * Gives one URL per direction, in enum order: left, top, right, bottom.
	 */
	public List<String> getPatternImageUrlList(){
		List<String> result = new ArrayList<String>();
		for(FrameImageDirectionType dirType : FrameImageDirectionType.values()){
			result.add(getPatternImageUrl(dirType));
		}
		return result;
	}

	/**
	 * Section 12, frame "a" and TOP give "12/a_pattern_top.png".
	 */
	public String getPatternImageUrl(FrameImageDirectionType dirType){
		return getBaseUrl() + name + FrameConst.PATTERN_IMG_RULE +
			dirType.getDirection() + FrameConst.IMG_EXTENTION; 
	}
	
	/**
	 * Takes the section meta and id from the owning section. The URL helpers read sectionId, so
	 * their paths reflect that section only after this runs.
	 */
	public void populate(AbstractMarketAwareSection abstractMarketAwareSection) {
		this.representativeFlag = representativeFlag;
		this.sectionMeta = abstractMarketAwareSection.getSectionMeta();
		this.sectionId = abstractMarketAwareSection.id;
	}
	
	/**
	 * The gradient start and end colours come from the section summary.
	 */
	public void setBackgroundColorInfo(FrameSectionSummary sectionSummary){
		this.backgroundColorStart = sectionSummary.getBackgroundColorCode();
		this.backgroundColorEnd = sectionSummary.getEndBackgroundColorCode();
	}
}
