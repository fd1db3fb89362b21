package com.welsatra.camera.open.resource.model.stamp;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.helper.DeviceStrategyHelper;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.edit.stamp.DateTimeFontFormat;
import com.welsatra.camera.open.edit.stamp.DateTimeProperties;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.font.DateTimeFont;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Stamp.
 * </p>
 * <br>
 * <p>
 * 스탬프.
 * 
 */
public class Stamp extends BaseModel implements
		Serializable, Parcelable {
	private static final long serialVersionUID = -3873396785705388420L;

	public long sectionId;

	/**
	 * 스탬프의 PNG 파일명과 동일한 스탬프의 고유 값
	 */
	public String id;

	public String packageName;

	/**
	 * 스탬프의 GDID
	 */
	public String gdid;

	/**
	 * 유저의 사진을 저장하기 위해 사용되는 PNG 이미지의 폭 (single px)
	 */
	private int width;

	/**
	 * 유저의 사진을 저장하기 위해 사용되는 PNG 이미지의 높이 (single px)
	 */
	private int height;

	/**
	 * 사용자 사진과 PNG 이미지의 사이즈 비율
	 */
	private float scale;

	/**
	 * 스탬프 타입
	 */
	public StampType stampType = StampType.IMAGE;

	/**
	 * 날짜/시간 세부 항목
	 */
	public List<DateTimeFont> details = new ArrayList<DateTimeFont>();

	/**
	 * Detail Edit 버튼 노출 가능 여부
	 */
	public boolean detailControlEnabled = true;

	/**
	 * Stamp image를 다운로드 받을 시 원본을 다운로드 받을지 압축된 stamp 이미지를 받을지 판단
	 */
	private DownloadType downloadType = DownloadType.AUTO;

	/**
	 * NewMark와 같은 임시 스템프 구분을 위한 정보
	 *
	 */
	public boolean isDownloadableItem = true;

	public String imageUri;

	private DateTimeProperties dateTimeProperties;

	/**
	 * 기본 생성자.
	 */
	public Stamp() {
	}

	public Stamp(long sectionId, String id,
			int width, int height,
			float scale, StampType stampType,
			DownloadType downloadType) {
		this.sectionId = sectionId;
		this.id = id;
		this.width = width;
		this.height = height;
		this.scale = scale;
		this.stampType = stampType;
		setDownloadType(downloadType);
	}

	/**
	 * 스탬프 id로 객체 생성.
	 */
	public Stamp(String id) {
		this.id = id;
	}

	/**
	 * 크기로 객체 생성.
	 */
	public Stamp(int width, int height) {
		this(width, height, 1.0f);
	}

	public Stamp(int width, int height, float scale) {
		this.sectionId = 0L;
		this.id = "drawable";

		this.width = width;
		this.height = height;
		this.scale = scale;
		// Passes the field's own current value, which is its declared default AUTO at this point.
		setDownloadType(downloadType);

		// Stamps built from a size only are marked as not downloadable.
		isDownloadableItem = false;
	}

	public Stamp(DownloadType downloadType) {
		setDownloadType(downloadType);
	}

	public Stamp(final Parcel in) {
		// prevent NULL POINTER.
		downloadType = DownloadType.AUTO;

		// Field order must match writeToParcel exactly; adding a field means changing both in the
		// same position.
		this.sectionId = in.readLong();
		this.id = in.readString();
		this.packageName = in.readString();
		this.gdid = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.scale = in.readFloat();
		this.stampType = in.readParcelable(StampType.class.getClassLoader());
		this.details = new ArrayList<DateTimeFont>();
		in.readTypedList(this.details, DateTimeFont.CREATOR);
		this.detailControlEnabled = in.readByte() != 0;
		this.downloadType = in.readParcelable(DownloadType.class.getClassLoader());
		this.imageUri = in.readString();
		// Any nonzero byte reads as true, matching the 1 or 0 written for the flag.
		this.isDownloadableItem = in.readByte() == 0 ? false : true;
	}

	/**
	 * 스티커가 화면에 그려질 때나 디자인 페이지에서 사용되는 값이며 (다운로드 의 대상이 되는 여부에 따라)
	 * 이미지가 다운 샘플링 된 이후에 실제로 사용되는 사이즈를 2로 나눈 값
	 */
	public int getEffectiveWidth() {
		// When the helper reports sampling for this download type and size, the image is
		// downsampled, so half the raw width is used, e.g. 301 becomes 150 by integer division.
		if (DeviceStrategyHelper.needToSampleStamp(this.getDownloadType(), this.width, this.height)) {
			return this.width / 2;
		} else {
			return this.width;
		}
	}

	/**
	 * Backend에서 내려오는 실제 Image의 가로
	 */
	public int getRawWidth() {
		return this.width;
	}

	public int getEffectiveHeight() {
		if (DeviceStrategyHelper.needToSampleStamp(this.getDownloadType(), this.width, this.height)) {
			return this.height / 2;
		} else {
			return this.height;
		}
	}

	/**
	 * Backend에서 내려오는 실제 Image의 높이.
	 */
	public int getRawHeight() {
		return this.height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getRawScale() {
		return scale;
	}

	public float getEffectiveScale() {
		if (DeviceStrategyHelper.needToSampleStamp(this.getDownloadType(), this.width, this.height)) {
			// Sampling halves the pixels, so scale doubles to keep the drawn size, capped at 1.0;
			// e.g. 0.3 becomes 0.6, and 0.7 becomes 1.0.
			return Math.min(1.0f, this.scale * 2);
		} else {
			return this.scale;
		}
	}

	public String getImageUrl() {

		// The first resolved path is cached in imageUri; later changes to sectionId or id do not
		// update it.
		if (imageUri != null) {
			return imageUri;
		}

		// Local path is the stamp base section directory plus "sectionId/id_o.png", e.g.
		// "123/abc_o.png".
		final String subPath = getSubPath(this.sectionId, UrlType.ORIGINAL, this.id);
		String fullpathUri = ZipSectionHelper.getFilePathFromUrl(ZipSectionHelper.getBaseSectionDir(ResourceType.STAMP), subPath);
		imageUri = fullpathUri;

		return imageUri;

	}

	public String getImageSubUrl() {
		return getSubPath(this.sectionId, UrlType.ORIGINAL, this.id);
	}

	public String getThumbImageUrl() {
		final String subPath = getSubPath(this.sectionId, UrlType.THUMBNAIL, this.id);
		return ZipSectionHelper.getFilePathFromUrl(ZipSectionHelper.getBaseSectionDir(ResourceType.STAMP), subPath);
	}

	public String getThumbImageSubUrl() {
		return getSubPath(this.sectionId, UrlType.THUMBNAIL, this.id);
	}

	public String getServerImageUrl() {
		return Stamp.getServerFullPath(this.sectionId, UrlType.ORIGINAL, this.id);
	}

	public String getServerThumbImageUrl() {
		return Stamp.getServerFullPath(this.sectionId, UrlType.THUMBNAIL, this.id);
	}

	public float getScale() {
		return scale;
	}

	public void setDateTimeFonts(List<DateTimeFont> details) {
		if (details == null) {
			return;
		}
		this.details = details;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public DownloadType getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(DownloadType downloadType) {
		this.downloadType = downloadType;
	}

	public DateTimeProperties getDateTimeProperties() {
		return dateTimeProperties;
	}

	public void setDateTimeProperties(DateTimeProperties dateTimeProperties) {
		this.dateTimeProperties = dateTimeProperties;
	}

	/**
	 * Populates resources.
	 * 
	 * @param sectionTimestamp the section timestamp
	 * @param detailControlEnabled is detail control enabled.
	 */
	public void populate(long sectionTimestamp, boolean detailControlEnabled, final DownloadType downloadType) {
		this.sectionId = sectionTimestamp;
		this.downloadType = downloadType;
		for (final DateTimeFont font : this.details) {
			// Each date/time font gets the same section and stamp id, so id should be set before
			// this is called.
			font.sectionId = sectionTimestamp;
			font.stampId = this.id;
		}

		this.detailControlEnabled = detailControlEnabled;
	}

	public boolean isDateStamp() {
		return this.stampType == StampType.DATE;
	}

	public boolean isTimeStamp() {
		return this.stampType == StampType.TIME;
	}

	public boolean isDateTimeStamp() {
		return isDateStamp() || isTimeStamp();
	}

	public boolean is24Hour() {

		if (!isTimeStamp()) {
			return false;
		}

		// A time stamp counts as 24-hour unless one of its fonts uses an AM/PM format; a date
		// stamp always returns false.
		boolean is24Hour = true;

		for (DateTimeFont font : details) {
			// A font with a null format throws NullPointerException here.
			String format = font.format;
			if (format.equalsIgnoreCase(DateTimeFontFormat.A.format)
					|| format.equalsIgnoreCase(DateTimeFontFormat.ANH.format)
					|| format.equalsIgnoreCase(DateTimeFontFormat.ANM.format)
			) {
				is24Hour = false;
				break;
			}
		}

		return is24Hour;

	}

	public void addStampDateItem(DateTimeFont font) {
		this.details.add(font);
	}

	static public Stamp valueOf(String fullImageUrl, float scale,
			int width, int height) {

		Stamp stamp = new Stamp();

		stamp.imageUri = fullImageUrl;
		stamp.scale = scale;
		stamp.width = width;
		stamp.height = height;
		stamp.stampType = StampType.IMAGE;
		// Built from a ready image path, so the URL cache is already filled and the stamp is
		// marked not downloadable.
		stamp.isDownloadableItem = false;

		return stamp;
	}

	public static enum UrlType {
		/** ".png" */
		NONE(".png"),
		/** "_a.png" */
		THUMBNAIL("_a.png"),
		/** "_o.png" */
		ORIGINAL("_o.png");
		final String urlSuffix;

		UrlType(String urlSuffix) {
			this.urlSuffix = urlSuffix;
		}
	}

	/**
	 * (서버 기준의) 완전한 URL
	 */
	public static String getServerFullPath(long sectionId, UrlType urlType, String stampId) {

		final StringBuilder builder = new StringBuilder();
		builder.append(ServerTypeHelper.getCDNServer());
		builder.append("stamp/");
		// Server URL is the CDN base, then "stamp/", then the sub-path, e.g. "stamp/123/abc_a.png"
		// after the base.
		builder.append(getSubPath(sectionId, urlType, stampId));
		return builder.toString();
	}

	/**
	 * (서버 기준의) 완전한 URL 에서 끝부분
	 */
	private static String getSubPath(long timestamp, UrlType urlType, String imageTimestamp) {

		final StringBuilder builder = new StringBuilder();
		builder.append(timestamp);
		builder.append("/");
		builder.append(imageTimestamp);
		// The suffix picks the variant: "_o.png" original, "_a.png" thumbnail, ".png" none.
		builder.append(urlType.urlSuffix);
		return builder.toString();
	}

	/**
	 * 파라미터로 주어진 객체와 이 객체가 서로 같은지 비교한다.
	 * 
	 * @param o 파라미터로 주어진 객체
	 * @return 두 객체가 같으면 true
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof Stamp)) {
			return false;
		}
		final Stamp that = (Stamp) o;
		if (!compareSafely(this.id, that.id)) {
			return false;
		}
		// When both ids are non-null and equal, the stamps are equal and imageUri is ignored; it
		// decides only when both ids are null.
		if (this.id != null) {
			return true;
		}
		return compareSafely(this.imageUri, that.imageUri);
	}

	/**
	 * 파라미터로 주어진 두 문자열이 서로 같은지 검사한다.
	 * 
	 * @param first 비교할 첫번째 문자열
	 * @param second 비교할 두번째 문자열
	 * @return first가 NULL인 경우 second가 NULL이면 true, 아니면 false. first가 NULL이 아닌 경우, second가
	 *         NULL이면 false, 아니면 first.equals(second)의 결과값
	 */
	static private boolean compareSafely(String first, String second) {
		if (first == null) {
			if (second == null) {
				return true;
			}
			return false;
		}
		if (second == null) {
			return false;
		}
		return first.equals(second);
	}

	/**
	 * hashCode is not overridden alongside equals here, so equal stamps may hash differently in
	 * hash-based collections.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.sectionId);
		dest.writeString(this.id);
		dest.writeString(this.packageName);
		dest.writeString(this.gdid);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeFloat(this.scale);
		// A null stamp type or download type is written as null and comes back null on read,
		// replacing the defaults.
		dest.writeParcelable(this.stampType, flags);
		dest.writeTypedList(this.details);
		dest.writeByte((byte) (this.detailControlEnabled ? 1 : 0));
		dest.writeParcelable(this.downloadType, flags);
		dest.writeString(this.imageUri);
		dest.writeByte((byte) (this.isDownloadableItem ? 1 : 0));
	}

	public static final Parcelable.Creator<Stamp> CREATOR = new Parcelable.Creator<Stamp>() {
		@Override
		public Stamp createFromParcel(Parcel source) {
			return new Stamp(source);
		}

		@Override
		public Stamp[] newArray(int size) {
			return new Stamp[size];
		}
	};

}
