/*
 * Holds four short code strings for each resource kind, one each for the section detail, download
 * cancel, download error and shop tab header slots; ResourceType carries one constant as nstat.
 */
package com.welsatra.camera.open.common.model;

public enum ResourceTypeNStat {

    STAMP_NSTAT (
            "cmr_sds",
            "cmr_sdc",
            "cmr_sde",
            "cmr_ssm"),
    FRAME_NSTAT (
            "cmr_fdl",
            "cmr_fdw",
            "cmr_fdf",
            "cmr_fsm");

        public final String sectionDetail;
        public final String sectionDownloadCancel;
        public final String sectionDownloadError;
        public final String shopTabHeader;

        /**
         * Arguments map to fields by position, so the constants list them in that order.
         */
        ResourceTypeNStat(String sectionDetail, String sectionDownloadCancel, String sectionDownloadError, String shopTabHeader) {
            this.sectionDetail = sectionDetail;
            this.sectionDownloadCancel = sectionDownloadCancel;
            this.sectionDownloadError = sectionDownloadError;
            this.shopTabHeader = shopTabHeader;
        }



}
