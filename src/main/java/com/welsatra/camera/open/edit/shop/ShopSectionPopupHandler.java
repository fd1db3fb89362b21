/*
 * Declares the callbacks that a shop section's popup invokes for its buttons, folding or unfolding
 * a pager, and dismissal.
 */
package com.welsatra.camera.open.edit.shop;

import android.view.View;

public interface ShopSectionPopupHandler {
    void onClickPopupBtn(View v);

    void onClickPopupDeleteBtn(View v);

    void onClickPopupHomepageBtn(View v);

    void onClickPopupFoldBtn(View pager);

    void onClickPopupUnFoldBtn(View pager, boolean focusing);

    void dismissPopup();
}
