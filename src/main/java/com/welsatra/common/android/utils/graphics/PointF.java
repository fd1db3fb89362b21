package com.welsatra.common.android.utils.graphics;

import android.os.Parcel;
import android.os.Parcelable;

public class PointF implements Parcelable {
	
    public float xPos, yPos;

    public PointF() {}

    public PointF(float x, float y) {
    	xPos = x;
    	yPos = y;
    }

    /**
     * Create a new Point corresponding to the specified android.graphics.Point.
     */
    public PointF(android.graphics.Point p) {
    	// Integer coordinates of android.graphics.Point widen to float here.
    	xPos = p.x;
    	yPos = p.y;
    }

    /**
     * Create a new Point from the specified Point.
     */
    public PointF(PointF p) {
    	this.set(p.xPos, p.yPos);
    }
    
    public final void set(float x, float y) {
    	xPos = x;
    	yPos = y;
    }

    public final void set(PointF p) {
    	xPos = p.xPos;
    	yPos = p.yPos;
    }
    
    public final void negate() {
    	xPos = -xPos;
    	yPos = -yPos;
    }

    public final void offset(float dx, float dy) {
    	xPos += dx;
    	yPos += dy;
    }

    @Override
    public boolean equals(Object o) {
    	boolean isSame = false;
        if (o != null && o instanceof PointF) {
        	PointF p = (PointF) o;
        	isSame = this.equals(p.xPos, p.yPos);
        }
        return isSame;
    }
    
    /**
     * 0.x 값을 유지하지 않고 0으로 계산한 후 값이 같은지 확인한다.
     */
    public boolean equalsInt(Object o) {
    	boolean isSame = false;
        if (o != null && o instanceof PointF) {
        	PointF p = (PointF) o;
        	// Casting truncates toward zero, so 1.1 and 1.9 both count as 1, and -0.5 and 0.5 both
        	// count as 0.
        	isSame = (int)this.xPos == (int)p.xPos && (int)this.yPos == (int)p.yPos ;
        }
        return isSame;
    }
    
    public final boolean equals(float x, float y) {
    	// Plain == on floats, so NaN never matches itself and 0.0f matches -0.0f.
    	return this.xPos == x && this.yPos == y;
    }

    public final float length() {
    	return length(xPos, yPos);
    }
    
    public static float length(float x, float y) {
    	// Squares are summed in float, then square-rooted in double and narrowed back. Example:
    	// length(3, 4) is 5.
    	return (float) Math.sqrt(x * x + y * y);
    }
    
    public static final Creator<PointF> CREATOR = new Creator<PointF>() {
        public PointF createFromParcel(Parcel in) {
        	PointF r = new PointF();
            // Reads x then y, the same order writeToParcel writes them.
            r.readFromParcel(in);
            return r;
        }

        public PointF[] newArray(int size) {
            return new PointF[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel out, int flags) {
        // Order must match readFromParcel: x first, then y.
        out.writeFloat(xPos);
        out.writeFloat(yPos);
    }

    public void readFromParcel(Parcel in) {
    	xPos = in.readFloat();
    	yPos = in.readFloat();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append("PointF(");
        sb.append(xPos);
        sb.append(", ");
        sb.append(yPos);
        sb.append(")");
        return sb.toString();
    }
}
