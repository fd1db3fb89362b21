/*
 * Adds a horizontal-flip flag to the brightness, hue, saturation and transparency values, and
 * includes it in parceling, change checks, reset, equality and copying. The parcel layout is the
 * base class's five ints followed by one byte for the flag. equals and isPropertiesChanged take
 * the flag into account. isEqualOnlyBhst, isBHSTChanged and the string key from getId use only the
 * four values and ignore the flag.
 */
package com.welsatra.camera.open.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailProperties extends BHSTProperties
{
    private static final long serialVersionUID = 4652756733082720216L;
    /**
     * One shared instance holding default values. It is mutable, so a change made through it is
     * seen by every user.
     */
    public static DetailProperties NULL_PROPERTIES = new DetailProperties();
    
    public boolean isFliped = false;

    /**
     * @param b
     * @param h
     * @param s
     * @param tp
     */
    public DetailProperties(int b, int h, int s, int tp, boolean fliped)
    {
        // The implicit super() has already set the defaults, so these calls overwrite them;
        // defaultTransparency stays 0.
        super.setProperties(b, h, s, tp);
        isFliped = fliped;
    }
    
    public DetailProperties(Parcel source)
    {
        super(source);
        // Must come after the base constructor, which consumes the five ints that precede the flag
        // byte.
        isFliped = source.readByte() != 0;
    }

    public DetailProperties(BHSTProperties properties)
    {
        // Copies the four values and defaultTransparency; isFliped stays false.
        super(properties);
    }
    
    public DetailProperties(DetailProperties properties)
    {
        super();
        if (properties == null)
        {
            return;
        }
        // Takes the four values and the flag; defaultTransparency is not taken from the source and
        // stays 0.
        super.setProperties(properties.getBrightness(), properties.getHue(), properties.getSaturation(), properties.getTransparency());
        this.isFliped = properties.isFliped;
    }

    public DetailProperties()
    {
        this(DEFAULT_PROGRESS, DEFAULT_PROGRESS, DEFAULT_PROGRESS, DEFAULT_TRANSPARENCY_PROGRESS, false);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isFliped ? 1 : 0));
    }
    
    @Override
    public boolean isPropertiesChanged()
    {
        // A flipped image counts as changed even when all four values are at their defaults.
        return super.isPropertiesChanged() || isFliped;
    }
    
    public boolean isBHSTChanged()
    {
        return super.isPropertiesChanged();
    }
    
    @Override
    public void reset()
    {
        super.reset();
        isFliped = false;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        // Requires a DetailProperties, so a plain BHSTProperties never equals one from this side,
        // and the flags must also match.
        if (!(o instanceof DetailProperties))
        {
            return false;
        }
        final DetailProperties that = (DetailProperties) o;
        return super.equals(that) && this.isFliped == that.isFliped;
    }
    
    public boolean isEqualOnlyBhst(DetailProperties that)
    {
        if (that == null)
        {
            return false;
        }
        if (!(that instanceof DetailProperties))
        {
            return false;
        }
        // Compares the four values only and ignores isFliped.
        return super.equals(that);
    }
    
    /**
     * This overloads rather than overrides set(BHSTProperties). An argument whose static type is
     * BHSTProperties therefore selects the base method, which copies no flag.
     */
    public void set(DetailProperties properties)
    {
        this.isFliped = properties.isFliped;
        super.set(properties);
    }
    
    /**
     * Key built from the BHST values, joined with "_".
     */
    public String getId()
    {
        // Brightness 120, hue 100, saturation 80 and transparency 0 give "120_100_80_0". isFliped
        // and defaultTransparency are not part of the key, so flipped and unflipped copies share
        // an id.
        StringBuilder builder = new StringBuilder();
        builder.append(getBrightness()).append("_");
        builder.append(getHue()).append("_");
        builder.append(getSaturation()).append("_");
        builder.append(getTransparency());
        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        // this method can return either 0 or CONTENTS_FILE_DESCRIPTOR.
        return 0;
    }
    
    /**
     * @see Parcelable.Creator
     */
    public static final Parcelable.Creator<DetailProperties> CREATOR = new Parcelable.Creator<DetailProperties>()
                                                                     {
                                                                         @Override
                                                                         public DetailProperties createFromParcel(
                                                                                 Parcel source)
                                                                         {
                                                                             return new DetailProperties(source);
                                                                         }
                                                                         @Override
                                                                         public DetailProperties[] newArray(int size)
                                                                         {
                                                                             return new DetailProperties[size];
                                                                         }
                                                                     };
}
