/*
 * Holds four image-adjustment values and carries them through Java serialization and an Android
 * Parcel: brightness, hue and saturation on a progress scale centred at 100, and a transparency
 * that starts at a per-instance default. Callers read or write one value by DetailEditor.BHST
 * through getValue and setValue, or all four at once with setProperties. getEffectiveProperties
 * turns the stored progress into offsets. isPropertiesChanged and needToApplyBHST both decide
 * whether anything differs from the defaults, but they compare transparency against different
 * baselines.
 */
package com.welsatra.camera.open.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.edit.controller.DetailEditor;

import java.io.Serializable;

import jp.naver.android.commons.AppConfig;

public class BHSTProperties implements Serializable, Parcelable
{
    private static final long serialVersionUID = 9111205382537206269L;
    /**
     * Progress 100 is the neutral point for brightness, hue and saturation, and MAX_PROGRESS 200
     * gives an equal range on either side. The setters store values as given and do not clamp them
     * to these limits.
     */
    public static final int DEFAULT_PROGRESS = 100;
    public static final int DEFAULT_TRANSPARENCY_PROGRESS = 0;
    public static final int MAX_PROGRESS = 200;
    public static final int MAX_TRANSPARENCY_PROGRESS = 255;
    
    /**
     * Baseline used by reset and isPropertiesChanged; equals does not take it into account.
     */
    private int defaultTransparency = DEFAULT_TRANSPARENCY_PROGRESS;
    
    private int brightness = DEFAULT_PROGRESS;
    private int hue = DEFAULT_PROGRESS;
    private int saturation = DEFAULT_PROGRESS;
    /**
     * Field initializers run in textual order, so defaultTransparency is already set when this
     * runs and the getter returns 0 here.
     */
    private int transparency = getDefaultTransparency();
    
    public BHSTProperties(int brightness, int hue, int sturation, int transparency)
    {
        setProperties(brightness, hue, sturation, transparency);
    }
    
    /**
     * Reads the five ints in exactly the order writeToParcel writes them; changing one side
     * without the other shifts every value.
     */
    public BHSTProperties(Parcel source)
    {
        defaultTransparency = source.readInt();
        brightness = source.readInt();
        hue = source.readInt();
        saturation = source.readInt();
        transparency = source.readInt();
    }

    public BHSTProperties(BHSTProperties properties)
    {
        super();
        // A null source keeps the field defaults: brightness 100, hue 100, saturation 100,
        // transparency 0 and default transparency 0.
        if (properties == null)
        {
            return;
        }
        this.setProperties(properties.getBrightness(), properties.getHue(), properties.getSaturation(), properties.getTransparency());
        this.setDefaultTransparency(properties.getDefaultTransparency());
    }

    public BHSTProperties()
    {
        this(DEFAULT_PROGRESS, DEFAULT_PROGRESS, DEFAULT_PROGRESS, 0);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Outside debug builds this falls back to Object's class@hash form, so the values are
        // printed only in debug.
        if (!AppConfig.isDebug())
        {
            return super.toString();
        }
        return String.format("bhst = (%x, %d, %d, %d, %d)", this.hashCode(), this.brightness, this.hue, this.saturation, this.transparency);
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
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(defaultTransparency);
        dest.writeInt(brightness);
        dest.writeInt(hue);
        dest.writeInt(saturation);
        dest.writeInt(transparency);
    }
    
    /**
     * Transparency is compared with this instance's defaultTransparency, so with a default of 30 a
     * transparency of 30 counts as unchanged.
     */
    public boolean isPropertiesChanged()
    {
        return getBrightness() != DEFAULT_PROGRESS || getHue() != DEFAULT_PROGRESS || getSaturation() != DEFAULT_PROGRESS
                || getTransparency() != getDefaultTransparency();
    }
    
    /**
     * Unlike isPropertiesChanged, this compares transparency with the constant 0. With a default
     * of 30 and a transparency of 30 it returns true, while isPropertiesChanged returns false.
     */
    public boolean needToApplyBHST()
    {
        return getBrightness() != DEFAULT_PROGRESS || getHue() != DEFAULT_PROGRESS || getSaturation() != DEFAULT_PROGRESS
                || getTransparency() != DEFAULT_TRANSPARENCY_PROGRESS;
    }
    
    public void setProperties(int brightness, int hue, int sturation, int transparency)
    {
        setBrightness(brightness);
        setHue(hue);
        setSaturation(sturation);
        setTransparency(transparency);
    }
    
    public void reset()
    {
        this.setBrightness(DEFAULT_PROGRESS);
        this.setHue(DEFAULT_PROGRESS);
        this.setSaturation(DEFAULT_PROGRESS);
        // Transparency returns to this instance's default, not to 0.
        this.setTransparency(getDefaultTransparency());
    }
    
    /**
     * Converts progress into signed offsets plus an inverted transparency: brightness 150, hue
     * 100, saturation 40 and transparency 55 give (50, 0, -60, 200). The result is a new object
     * whose defaultTransparency is 0.
     */
    public BHSTProperties getEffectiveProperties()
    {
        final int bri = getBrightness() - BHSTProperties.DEFAULT_PROGRESS;
        final int hue = getHue() - BHSTProperties.DEFAULT_PROGRESS;
        final int sat = getSaturation() - BHSTProperties.DEFAULT_PROGRESS;
        final int tra = BHSTProperties.MAX_TRANSPARENCY_PROGRESS - getTransparency();
        return new BHSTProperties(bri, hue, sat, tra);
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
        if (!(o instanceof BHSTProperties))
        {
            return false;
        }
        final BHSTProperties that = (BHSTProperties) o;
        // defaultTransparency is ignored, so two objects with the same four values are equal even
        // when their baselines differ.
        return this.getBrightness() == that.getBrightness() && this.getHue() == that.getHue()
                && this.getSaturation() == that.getSaturation() && this.getTransparency() == that.getTransparency();
    }

    /**
     * A null bhst throws NullPointerException from the switch, and any constant not listed yields
     * 0.
     */
    public int getValue(DetailEditor.BHST bhst)
    {
        int value = 0;
        switch (bhst)
        {
            case BRI:
                value = getBrightness();
                break;
            case HUE:
                value = getHue();
                break;
            case SAT:
                value = getSaturation();
                break;
            case TRA:
                value = getTransparency();
                break;
        }
        return value;
    }
    
    /**
     * A null bhst throws NullPointerException, and any constant not listed changes nothing.
     */
    public void setValue(DetailEditor.BHST bhst, int progress)
    {
        switch (bhst)
        {
            case BRI:
                setBrightness(progress);
                break;
            case HUE:
                setHue(progress);
                break;
            case SAT:
                setSaturation(progress);
                break;
            case TRA:
                setTransparency(progress);
                break;
        }
    }
    
    public int getBrightness()
    {
        return brightness;
    }
    
    public void setBrightness(int brightness)
    {
        this.brightness = brightness;
    }
    
    public int getHue()
    {
        return hue;
    }
    
    public void setHue(int hue)
    {
        this.hue = hue;
    }
    
    public int getSaturation()
    {
        return saturation;
    }
    
    public void setSaturation(int saturation)
    {
        this.saturation = saturation;
    }
    
    public int getTransparency()
    {
        return transparency;
    }
    
    public void setTransparency(int transparency)
    {
        this.transparency = transparency;
    }
    
    public int getDefaultTransparency()
    {
        return defaultTransparency;
    }
    
    public void setDefaultTransparency(int defaultTransparency)
    {
        this.defaultTransparency = defaultTransparency;
    }
    
    /**
     * Copies the four values by direct field access and keeps this object's own
     * defaultTransparency; a null argument throws NullPointerException.
     */
    public void set(BHSTProperties properties)
    {
        this.setProperties(properties.brightness, properties.hue, properties.saturation, properties.transparency);
    }
    
    /**
     * @see Parcelable.Creator
     */
    public static final Parcelable.Creator<BHSTProperties> CREATOR = new Parcelable.Creator<BHSTProperties>()
                                                                   {
                                                                       // Rebuilds instances through the Parcel constructor,
                                                                       // so that constructor's read order must track
                                                                       // writeToParcel.
                                                                       @Override
                                                                       public BHSTProperties createFromParcel(
                                                                               Parcel source)
                                                                       {
                                                                           return new BHSTProperties(source);
                                                                       }
                                                                       @Override
                                                                       public BHSTProperties[] newArray(int size)
                                                                       {
                                                                           return new BHSTProperties[size];
                                                                       }
                                                                   };
}
