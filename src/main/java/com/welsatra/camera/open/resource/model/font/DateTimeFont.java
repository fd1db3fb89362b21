/*
 * Models how a date/time stamp draws its text: the section and stamp it belongs to, a format
 * string, position, rotation, height and font name. It crosses process boundaries as a Parcelable:
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * exactly that order. Its image is resolved under the stamp section directory as
 * "<sectionId>/<font>.png". No thumbnail is provided.
 */
package com.welsatra.camera.open.resource.model.font;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.attribute.DownloadableItem;
import com.welsatra.common.android.utils.model.BaseModel;

public class DateTimeFont extends BaseModel implements DownloadableItem, Parcelable {

    private static final long serialVersionUID = -839014504513829409L;

    /**
     * Suffix appended after the font name in getSubPath.
     */
    public static final String BASE_IMG_RULE = ".png";

    public long sectionId;
    public String stampId;
    public int index;
    public String format;
    public int xposition;
    public int yposition;
    public float angle;
    public String font;
    public int height;

    /**
     * Leaves every field at its Java default: zero for the numbers and null for the strings.
     */
    public DateTimeFont() {

    }
    
    /**
     * The parameter order differs from the field and parcel order: format comes before index, and
     * height comes before angle.
     */
    public DateTimeFont(long sectionId, String stampId, String format, int index, int xposition, int yposition, int height, float angle, String font) {
        this.sectionId = sectionId;
        this.stampId = stampId;
        this.format = format;
        this.index = index;

        this.xposition = xposition;
        this.yposition = yposition;
        this.angle = angle;
        this.font = font;
        this.height = height;
    }

    // #########################################
    // Parcelable 관련 implementation
    // #########################################

    public static final Parcelable.Creator<DateTimeFont> CREATOR = new Parcelable.Creator<DateTimeFont>() {
        @Override
        public DateTimeFont createFromParcel(Parcel source) {
            return new DateTimeFont(source);
        }

        @Override
        public DateTimeFont[] newArray(int size) {
            return new DateTimeFont[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them. Changing either method alone
     * shifts every later field.
     */
    public DateTimeFont(Parcel in) {
        sectionId = in.readLong();
        stampId = in.readString();
        index = in.readInt();
        format = in.readString();
        xposition = in.readInt();
        yposition = in.readInt();
        angle = in.readFloat();
        font = in.readString();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field.
        dest.writeLong(sectionId);
        dest.writeString(stampId);
        dest.writeInt(index);
        dest.writeString(format);
        dest.writeInt(xposition);
        dest.writeInt(yposition);
        dest.writeFloat(angle);
        dest.writeString(font);
        dest.writeInt(height);
    }

    @Override
    public String getImageUrl() {
        // For sectionId 12 and font "digit", getSubPath gives "12/digit.png", which is then placed
        // under the STAMP section base directory.
        return ZipSectionHelper.getFilePathFromUrl(ZipSectionHelper.getBaseSectionDir(ResourceType.STAMP), getSubPath());
    }

    @Override
    public String getThumbImageUrl() {
        // Always returns null, so callers must handle a missing thumbnail.
        return null;
    }
    
    public String getSubPath() {
        return sectionId + "/" + font + BASE_IMG_RULE;
    }

}
