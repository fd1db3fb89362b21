/*
 * Callbacks a shop section order list raises for download, cancel, delete and restore taps. Item
 * actions pass the row position and its section detail.
 */
package com.welsatra.camera.open.shop;

import com.welsatra.camera.open.resource.model.AbstractSectionDetail;

public interface ShopSectionOrderAccessible {
    void onClickDownloadBtn(int position, AbstractSectionDetail item);
    void onClickDownloadCancelBtn(int position, AbstractSectionDetail item);
    void onClickDeleteBtn(int position, AbstractSectionDetail item);
    void onClickRestoreBtn();
}
