/*
 * A record of one stamp drawn by a rolling brush: where it was placed, which bitmap resource was
 * used, and its rotation and scale. It implements Parcelable, so lists of stamps can be written
 * into and rebuilt from a Parcel.
 */
package com.welsatra.camera.open.edit.brush;

import android.os.Parcel;
import android.os.Parcelable;

public class RollingBrush implements Parcelable {

    /**
     * The top-left corner of the unscaled bitmap, placed so the bitmap is centred on the touch
     * point; the rotation and scale pivot on that centre.
     */
    public float posX = 0;                      //롤링 브러시 분자를 그린 x좌표
    public float posY = 0;                      //롤링 브러시 분자를 그린 y좌표
    public int bitmapId = 0;                    //롤링 브러시에 사용된 비트맵 ID
    public float degrees = 0;                   //분자를 회전시킨 각도
    public float scale = 1.0F;                  //분자 비트맵에 적용된 스케일 비율

    public RollingBrush() {

    }

    /**
     * The bitmap id comes first here, although the fields are declared and parcelled in a
     * different order.
     */
    public RollingBrush(int bitmapId, float posX, float posY, float degrees, float scale) {
        this.posX = posX;
        this.posY = posY;
        this.bitmapId = bitmapId;
        this.degrees = degrees;
        this.scale = scale;
    }

    public RollingBrush(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<RollingBrush> CREATOR = new Creator<RollingBrush>() {
        @Override
        public RollingBrush createFromParcel(Parcel source) {
            return new RollingBrush(source);
        }

        @Override
        public RollingBrush[] newArray(int size) {
            return new RollingBrush[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (posX, posY, bitmapId, degrees, scale) must match readFromParcel exactly, or
     * the values are read back into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.posX);
        dest.writeFloat(this.posY);
        dest.writeInt(this.bitmapId);
        dest.writeFloat(this.degrees);
        dest.writeFloat(this.scale);
    }

    private void readFromParcel(Parcel source) {
        this.posX = source.readFloat();
        this.posY = source.readFloat();
        this.bitmapId = source.readInt();
        this.degrees = source.readFloat();
        this.scale = source.readFloat();
    }
}
