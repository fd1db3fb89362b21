/*
 * Builds, in code, a radio list of every LocaleType under a header, with the stored locale
 * checked. Picking a different one saves it, starts SettingsMainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen, so the settings open again in the new
 * language.
 */
package com.welsatra.camera.open.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.LocaleType;

/**
 * Basic settings: the app's language. Choosing one stores it and reopens the settings so every
 * label is rebuilt in it.
 */
public class SettingsBasicActivity extends BaseActivity {

    private BasicPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = BasicPreferenceAsyncImpl.instance();

        RadioGroup group = new RadioGroup(this);
        TextView header = new TextView(this);
        header.setText(R.string.setting_basic_language_header);
        group.addView(header);
        final LocaleType current = preference.getLocale();
        for (final LocaleType type : LocaleType.values()) {
            RadioButton button = new RadioButton(this);
            // Each button's id is its ordinal plus one, and the listener maps back with checkedId
            // - 1. For example, the third LocaleType gets id 3 and maps back to values()[2].
            button.setId(type.ordinal() + 1);
            button.setText(type.resId);
            group.addView(button);
            // The stored locale is checked before the listener is attached, so filling in the
            // current choice does not call onLocaleSelected.
            if (type == current) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((g, checkedId) -> onLocaleSelected(LocaleType.values()[checkedId - 1]));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(group);
        setContentView(scroll);
    }

    void onLocaleSelected(LocaleType type) {
        // Picking the locale already stored does nothing, so there is no restart.
        if (type == preference.getLocale()) {
            return;
        }
        preference.setLocale(type);
        Intent intent = new Intent(this, SettingsMainActivity.class);
        // CLEAR_TOP closes any activities above an existing SettingsMainActivity in the task, and
        // this screen finishes as well, so the main settings screen is shown again with the new
        // locale.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
