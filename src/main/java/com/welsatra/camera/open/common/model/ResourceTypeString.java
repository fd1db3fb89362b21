/*
 * Maps each resource kind to ten Android string resource ids, so shared screens and messages can
 * pick stamp or frame wording through ResourceType.string. The values are int ids from R.string,
 * not text.
 */
package com.welsatra.camera.open.common.model;

import com.welsatra.camera.open.R;

public enum ResourceTypeString {



    /**
     * STAMP uses the generic purchase_failed id for its last slot, while FRAME has its own
     * frame_purchase_failed.
     */
    STAMP_STRING (
            R.string.stamp_download_fail,
            R.string.my_stamps_title,
            R.string.stamp_edit_cancel,
            R.string.stamp_edit_desc,
            R.string.stamp_download_detail,
            R.string.move_to_purchased_stamp_tab_description,
            R.string.select_stamp_on_shop_only,
            R.string.stamp_not_accessible_error,
            R.string.stamp_download_description,
            R.string.purchase_failed),

    FRAME_STRING (
            R.string.frame_download_fail,
            R.string.my_frames_title,
            R.string.frame_edit_cancel,
            R.string.frame_edit_desc,
            R.string.frame_download_detail,
            R.string.move_to_purchased_frame_tab_description,
            R.string.select_frame_on_shop_only,
            R.string.frame_not_accessible_error,
            R.string.frame_download_description,
            R.string.frame_purchase_failed);

        /**
         * Several field names differ from the resources given to them: editTitile holds the
         * my_*_title id, itemAvailableInEdit holds the select_*_on_shop_only id, and expiredError
         * holds the *_not_accessible_error id.
         */
        public final int downloadFail;
        public final int editTitile;
        public final int editCancel;
        public final int editDesc;
        public final int downloadDetail;
        public final int moveToPurchased;
        public final int itemAvailableInEdit;
        public final int expiredError;
        public final int downloadDesc;
        public final int purchaseFailed;



        /**
         * All ten parameters are ints, so the compiler cannot catch two ids given in the wrong
         * positions in the constant lists.
         */
        ResourceTypeString (int downloadFailId, int editTitleId, int editCancelId, int editDescId, int downloadDetailId, int moveToPurchasedId, int itemAvailableInEdit, int expiredErrorId, int downloadDescId, int purchaseFailedId) {
            this.downloadFail = downloadFailId;
            this.editTitile = editTitleId;
            this.editCancel = editCancelId;
            this.editDesc = editDescId;
            this.downloadDetail = downloadDetailId;
            this.moveToPurchased = moveToPurchasedId;
            this.itemAvailableInEdit = itemAvailableInEdit;
            this.expiredError = expiredErrorId;
            this.downloadDesc = downloadDescId;
            this.purchaseFailed = purchaseFailedId;

        }





}
