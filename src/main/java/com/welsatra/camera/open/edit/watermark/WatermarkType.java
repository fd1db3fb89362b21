/*
 * Enumerates the watermark choices: OFF plus twelve logos. Each constant carries an integer id, a
 * list thumbnail drawable, white and black drawables for preview, full-size save and tiny save, a
 * string tag, and a version code. findById turns a stored integer back into a constant. getTypeId
 * and getVersionCode expose the id and version through VersionAwareType. Callers pick the white or
 * black variant and the preview, save or tiny slot themselves, and OFF holds 0 in every one of
 * those slots.
 */
package com.welsatra.camera.open.edit.watermark;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.VersionAwareType;

/**
 * Define all kinds of watermark.
 */
public enum WatermarkType implements VersionAwareType {
    /**
     * OFF uses the short constructor, so its six preview and save resource ids and its version
     * code are all 0. It is also what findById returns for any id that matches no constant.
     */
    OFF(0, R.drawable.share_watermark_off_skin_flat, "0"), // Watermark off
    /**
     * Arguments follow the long constructor's order: id, thumbnail, preview white, preview black,
     * save white, save black, tiny save white, tiny save black, tag, version. So white_01 and
     * black_01 land in the preview fields, not the save fields.
     */
    LOGO_01(
            1,
            R.drawable.share_watermark_list_01, R.drawable.share_watermark_white_01,
            R.drawable.share_watermark_black_01,
            R.drawable.share_watermark_save_white_01,
            R.drawable.share_watermark_save_black_01,
            R.drawable.share_watermark_tiny_save_white_01,
            R.drawable.share_watermark_tiny_save_black_01,            
            "wm_001",1),
    LOGO_02(
            2,
            R.drawable.share_watermark_list_02, R.drawable.share_watermark_white_02,
            R.drawable.share_watermark_black_02,
            R.drawable.share_watermark_save_white_02,
            R.drawable.share_watermark_save_black_02,
            R.drawable.share_watermark_tiny_save_white_02,
            R.drawable.share_watermark_tiny_save_black_02,
            "wm_002",1),
    LOGO_03(
            3,
            R.drawable.share_watermark_list_03, R.drawable.share_watermark_white_03,
            R.drawable.share_watermark_black_03,
            R.drawable.share_watermark_save_white_03,
            R.drawable.share_watermark_save_black_03,
            R.drawable.share_watermark_tiny_save_white_03,
            R.drawable.share_watermark_tiny_save_black_03,            
            "wm_003",1),
    LOGO_04(
            4,
            R.drawable.share_watermark_list_04, R.drawable.share_watermark_white_04,
            R.drawable.share_watermark_black_04,
            R.drawable.share_watermark_save_white_04,
            R.drawable.share_watermark_save_black_04,
            R.drawable.share_watermark_tiny_save_white_04,
            R.drawable.share_watermark_tiny_save_black_04,            
            "wm_004",1),
    LOGO_05(
            5,
            R.drawable.share_watermark_list_05, R.drawable.share_watermark_white_05,
            R.drawable.share_watermark_black_05,
            R.drawable.share_watermark_save_white_05,
            R.drawable.share_watermark_save_black_05,
            R.drawable.share_watermark_tiny_save_white_05,
            R.drawable.share_watermark_tiny_save_black_05,
            "wm_005",1),
    LOGO_06(
            6,
            R.drawable.share_watermark_list_06, R.drawable.share_watermark_white_06,
            R.drawable.share_watermark_black_06,
            R.drawable.share_watermark_save_white_06,
            R.drawable.share_watermark_save_black_06,
            R.drawable.share_watermark_tiny_save_white_06,
            R.drawable.share_watermark_tiny_save_black_06,
            "wm_006",1),
    LOGO_07(
            7,
            R.drawable.share_watermark_list_07, R.drawable.share_watermark_white_07,
            R.drawable.share_watermark_black_07,
            R.drawable.share_watermark_save_white_07,
            R.drawable.share_watermark_save_black_07,
            R.drawable.share_watermark_tiny_save_white_07,
            R.drawable.share_watermark_tiny_save_black_07,
            "wm_007",1),
    LOGO_08(
            8,
            R.drawable.share_watermark_list_08, R.drawable.share_watermark_white_08,
            R.drawable.share_watermark_black_08,
            R.drawable.share_watermark_save_white_08,
            R.drawable.share_watermark_save_black_08,
            R.drawable.share_watermark_tiny_save_white_08,
            R.drawable.share_watermark_tiny_save_black_08,
            "wm_008",1),
    LOGO_09(
            9,
            R.drawable.share_watermark_list_09, R.drawable.share_watermark_white_09,
            R.drawable.share_watermark_black_09,
            R.drawable.share_watermark_save_white_09,
            R.drawable.share_watermark_save_black_09,
            R.drawable.share_watermark_tiny_save_white_09,
            R.drawable.share_watermark_tiny_save_black_09,
            "wm_009",1),
    LOGO_10(
            10, 
            R.drawable.share_watermark_list_10, R.drawable.share_watermark_white_10,
            R.drawable.share_watermark_black_10, 
            R.drawable.share_watermark_save_white_10,
            R.drawable.share_watermark_save_black_10,
            R.drawable.share_watermark_tiny_save_white_10,
            R.drawable.share_watermark_tiny_save_black_10,
            "wm_010",1),
    LOGO_11(
            11, 
            R.drawable.share_watermark_list_11, R.drawable.share_watermark_white_11,
            R.drawable.share_watermark_black_11, 
            R.drawable.share_watermark_save_white_11,
            R.drawable.share_watermark_save_black_11, 
            R.drawable.share_watermark_tiny_save_white_11,
            R.drawable.share_watermark_tiny_save_black_11,           
            "wm_011",1),
    LOGO_12(
            12, 
            R.drawable.share_watermark_list_12, R.drawable.share_watermark_white_12,
            R.drawable.share_watermark_black_12, 
            R.drawable.share_watermark_save_white_12,
            R.drawable.share_watermark_save_black_12, 
            R.drawable.share_watermark_tiny_save_white_12,
            R.drawable.share_watermark_tiny_save_black_12,           
            "wm_012",1);
    
    /**
     * Ids run from 0 to 12 with no repeats, so findById can match at most one constant.
     */
    private final int id;
    private final int thumbDrawableId;
    private final int saveWhiteResId;
    private final int previewWhiteResId;
    private final int previewBlackResId;
    private final int saveBlackResId;
    private final int tinySaveWhiteResId;
    private final int tinySaveBlackResId;
    /**
     * Tag string: "0" for OFF, and "wm_" plus the three-digit logo number for each logo.
     */
    private final String nstat;
    /**
     * Set only by the constructor: 0 for OFF and 1 for every logo.
     */
    private int versionCode;
    /**
     * Delegates for entries with no overlay artwork, filling all six preview, save and tiny ids
     * with 0 and using version 0.
     */
    WatermarkType(int id, int thumbDrawableId, String nstat) {
        this(id, thumbDrawableId, 0, 0, 0, 0, 0,0, nstat,0);
    }
    
    /**
     * The parameters list preview ids before save ids, while the fields are declared save-white
     * first. Because every slot is a plain int, moving an argument in an entry still compiles and
     * silently puts a drawable in the wrong slot.
     */
    WatermarkType(int id, int thumbDrawableId, int previewWhiteResId,
            int previewBlackResId, int saveWhiteResId, int saveBlackResId,
            int tinySaveWhiteResId, int tinySaveBlackResId,String nstat,int versionCode) {
        this.id = id;
        this.thumbDrawableId = thumbDrawableId;
        this.nstat = nstat;
        this.saveWhiteResId = saveWhiteResId;        
        this.saveBlackResId = saveBlackResId;
        this.previewBlackResId = previewBlackResId;
        this.previewWhiteResId = previewWhiteResId;		
		this.tinySaveWhiteResId = tinySaveWhiteResId;
        this.tinySaveBlackResId = tinySaveBlackResId;
		this.versionCode=versionCode;
    }
    
    /**
     * Get specific type instance according id
     * 
     * @param id
     * @return specific type for input id, or OFF if none matches.
     */
    public static WatermarkType findById(int id) {
        // Linear scan over the 13 constants in declaration order; since ids are unique, the first
        // hit is the only hit.
        WatermarkType[] list = WatermarkType.values();
        for (WatermarkType type : list) {
            if (type.id == id) {
                return type;
            }
        }
        // Reached only when no constant has the id. For example, findById(5) returns LOGO_05,
        // while findById(42) or findById(-1) ends here with OFF.
        return OFF;
    }

    /**
     * get id
     * 
     * @return id
     */
    public int getId() {
        return id;
    }
    
    /**
     * get thumbnail drawable id
     * 
     * @return thumb drawable id
     */
    public int getThumbDrawableId() {
        return thumbDrawableId;
    }
    
    /**
     * get save white watermark src id in origin pic size
     * @return white watermark resource id
     */
    public int getSaveWhiteResId() {
        return saveWhiteResId;
    }
    
	 /**
     * get preview white watermark src id
     * @return white watermark resource id
     */
    public int getPreviewWhiteResId() {
        return previewWhiteResId;
    }
    /**
     * get preview black watermark src id
     * @return black watermark resource id
     */
    public int getPreviewBlackResId() {
        return previewBlackResId;
    }
	
    /**
     * get save black watermark src id in origin pic size
     * @return black watermark resource id
     */
    public int getSaveBlackResId() {
        return saveBlackResId;
    }
    
    /**
     * get save white resource id in tiny pic
     * @return white watermark resource id
     */
    public int getTinySaveWhiteResId() {
        return tinySaveWhiteResId;
    }
    /**
     * get save black resource id in tiny pic
     * @return black watermark resource id
     */	
    public int getTinySaveBlackResId() {
        return tinySaveBlackResId;
    }
    
    
    /**
     * Returns the tag given at construction, e.g. "wm_003" for LOGO_03 and "0" for OFF.
     */
    public String getNstat() {
        return nstat;
    }
    
    /**
     * get versionCode for this type; OFF has version 0, the logos version 1.
     * 
     * @return version value.
     */
    @Override
    public int getVersionCode() {
        return versionCode;
    }
    
    /**
     * get original typeId for this type.
     * 
     * @return original typeId.
     */
    @Override
    public int getTypeId() {
        // Returns the same value as getId, so the type id seen through VersionAwareType is the
        // value findById accepts.
        return id;
    }
}
