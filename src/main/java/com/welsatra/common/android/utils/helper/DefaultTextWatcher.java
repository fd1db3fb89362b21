/*
 * Gives empty bodies to beforeTextChanged and afterTextChanged, so a subclass only has to
 * implement onTextChanged.
 */
package com.welsatra.common.android.utils.helper;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class DefaultTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
