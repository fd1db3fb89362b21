/*
 * Serializable description of a brush: effect type, three colours, four pattern image ids, random
 * order and rotation flags, and BHST properties. The constructors chain to the seven-argument
 * form, which sets the first pattern id and copies non-null properties into a new BHSTProperties.
 * The long form then fills the other pattern slots and flags. equals compares type, colours, flags
 * and pattern ids, and compares bhstProperties only when the other object's pattern ids are not
 * all zero.
 */
package com.welsatra.camera.open.edit.brush;

import android.graphics.Color;

import com.welsatra.camera.open.edit.model.BHSTProperties;

import java.io.Serializable;

public class BrushEffectInfo implements Serializable {

    /**
     * Fixed so that stored instances keep deserializing while the fields stay compatible.
     */
    private static final long serialVersionUID = -1760571330406757719L;

    /**
     * 預設白色 畫筆資訊
     */
    public static final BrushEffectInfo SIMPLE_WHITE = new BrushEffectInfo(
            BrushEffectType.DEFAULT,Color.WHITE, 0, 0, 0,
            0, null);

    /**
     * 預設黑色 畫筆資訊
     */
    public static final BrushEffectInfo SIMPLE_BLACK = new BrushEffectInfo(
            BrushEffectType.DEFAULT, Color.BLACK, 0, 0, 0,
            0, null);


    public BrushEffectType type = BrushEffectType.DEFAULT;
    public int innerColor = 0;
    public int midColor = 0;
    public int outerColor = 0;
    /**
     * Four pattern slots, where 0 marks an empty slot, as isEmptyPatternId shows; the
     * seven-argument constructor fills only index 0.
     */
    public int[] patternImgId = { 0, 0, 0, 0 };
    public int historyResourceId = 0;
    public boolean isRandomOrder = false;
    public boolean isRandomRotate = false;
    /**
     * Default properties, replaced by a copy when a constructor receives a non-null
     * BHSTProperties.
     */
    public BHSTProperties bhstProperties = new BHSTProperties();
    public boolean reseted = false;

    public BrushEffectInfo() {
        super();
    }

    public BrushEffectInfo(BrushEffectType type, int innerColor, int midColor,
            int outerColor, int patternId, int historyResourceId,
            BHSTProperties properties) {
        super();
        this.type = type;
        this.innerColor = innerColor;
        this.midColor = midColor;
        this.outerColor = outerColor;
        this.patternImgId[0] = patternId;
        this.historyResourceId = historyResourceId;
        if (properties != null) {
            this.bhstProperties = new BHSTProperties(properties);
        }
    }

    /**
     * Goes through the long constructor, so bhstProperties is copied into a new object and the
     * pattern ids land in this instance's own array.
     */
    public BrushEffectInfo(BrushEffectInfo copy) {
        this(copy.type, copy.innerColor,copy.midColor,
                    copy.outerColor,copy.patternImgId[0],
                    copy.patternImgId[1],copy.patternImgId[2],
                    copy.patternImgId[3],copy.isRandomOrder,copy.isRandomRotate,
                    copy.historyResourceId,copy.bhstProperties,copy.reseted);
    }
    /**
     * Short form with no history resource and default BHST properties.
     */
    public BrushEffectInfo(BrushEffectType type, int innerColor, int midColor,
            int outerColor, int patternId) {
        this(type, innerColor,midColor,outerColor,patternId
                ,0,null);
    }

    public BrushEffectInfo(BrushEffectType type, int innerColor, int midColor,
            int outerColor, int patternId1,int patternId2,int patternId3,int patternId4
            , boolean isRandomOrder,boolean isRandomRotate,
            int historyResourceId, BHSTProperties properties, boolean reseted) {
        this(type, innerColor,midColor,outerColor,patternId1
                ,historyResourceId,properties);
        this.patternImgId[1] = patternId2;
        this.patternImgId[2] = patternId3;
        this.patternImgId[3] = patternId4;
        this.isRandomOrder = isRandomOrder;
        this.isRandomRotate = isRandomRotate;
        this.reseted = reseted;
    }



    /**
     * 當畫筆為 穿透(see through)功能 目前會讀innerColor color透明值
     */
    public void setBHSTPropertiesForSeeThroughType() {
        if (this.type != BrushEffectType.SEE_THROUGH)
            return;

        // Opacity is the inverse of the inner colour's alpha: an opaque colour (alpha 255) gives
        // 0, and alpha 64 gives 191.
        int See_Through_Opacity =  255 - Color.alpha(innerColor);

        // The first three values are fixed at 100; only the fourth carries the computed opacity.
        bhstProperties.setProperties(100, 100, 100, See_Through_Opacity);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if(!(o instanceof BrushEffectInfo))
            return false;

        BrushEffectInfo da = (BrushEffectInfo)o;
        int[] patternID = da.patternImgId;
        // Since da is statically typed BrushEffectInfo, this call resolves to the private overload
        // rather than recursing into equals(Object).
        boolean ret = equals(da) && comparePatternId(patternID);

        // BHST properties count only when the other brush has patterns, so two pattern-less
        // brushes that differ only in BHST compare equal.
        if(!isEmptyPatternId(patternID)){
            ret = ret && bhstProperties.equals(da.bhstProperties);
        }

        return ret;
    }

    private boolean equals(BrushEffectInfo da) {
        return this.type == da.type &&
               this.innerColor == da.innerColor &&
               this.midColor == da.midColor &&
               this.outerColor == da.outerColor &&
               this.isRandomOrder == da.isRandomOrder &&
               this.isRandomRotate == da.isRandomRotate &&
               comparePatternId(this.patternImgId);
    }

    /**
     * Walks the length of this object's array, so the argument must hold at least four entries or
     * an ArrayIndexOutOfBoundsException follows.
     */
    private boolean comparePatternId(int[] patterns){
        int len = this.patternImgId.length;
        for(int i=0;i<len;++i){
            if(this.patternImgId[i] != patterns[i])
                return false;
        }
        return true;
    }

    /**
     * Returns true for an array of all zeros, and also for an empty array.
     */
    private boolean isEmptyPatternId(int[] patterns) {
        for(int i : patterns){
            if(i != 0)
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("innerColor = "+innerColor);
        sb.append(", midColor = "+midColor);
        sb.append(", outerColor = "+outerColor);
        sb.append(", isRandomOrder = "+isRandomOrder);
        sb.append(", isRandomRotate = "+isRandomRotate+"\n");
        // Guards against a null array. Type, history resource and BHST properties are not included
        // in the text.
        int len = patternImgId == null?0:patternImgId.length;
        for(int i=0;i<len;++i){
            sb.append(", patternImgId["+i+"]"+patternImgId[i]);
        }
        return sb.toString();
    }
}
