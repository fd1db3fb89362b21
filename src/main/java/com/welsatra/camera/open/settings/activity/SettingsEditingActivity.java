/*
 * Lets the user switch five editing options on and off, and shows a one-time "new" badge for the
 * share option. Each option's stored value sets whether its view starts selected. A click flips
 * the selection, sends a stat event whose code ends in "on" or "off", and writes the new value
 * back. Four options are stored through the shared EditPreference instance. The share option is
 * stored in its own "prefShareActivity" preference file and defaults to true. The badge is
 * disabled the first time it is shown, which also hides the matching badge that
 * SettingsMainActivity checks on resume.
 */
package com.welsatra.camera.open.settings.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.model.SettingTypeForNewmark;
import com.welsatra.camera.open.common.preference.EditPreference;
import com.welsatra.camera.open.common.preference.EditPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.HandyPreference;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.share.helper.TitleHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;

public class SettingsEditingActivity extends BaseActivity {

    /**
     * Area code passed as the first argument of every stat event sent from this screen.
     */
    static final String AREA_CODE = "set_edt";

    /**
     * Assigned in onCreate before initUI runs; every checkbox reads its start state through it and
     * each click listener writes through it.
     */
    private EditPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_editing);
        // Must be assigned before initUI, because initUI calls getters on it right away.
        preference = EditPreferenceAsyncImpl.instance();
        initUI();
    }

    private void initUI() {
        SkinStyleHelper.updateSettings(findViewById(R.id.setting_root));
        TitleHelper.setTitleBar(this, R.string.setting_deco_header, -1, -1);
        View shareEnableCheckbox = findViewById(R.id.share_enable_checkbox);
        // Start state comes from getShareEnabled, so a user who never touched this option sees it
        // selected, because the stored default is true.
        shareEnableCheckbox.setSelected(getShareEnabled());
        shareEnableCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is flipped first, so the event code and the stored value both
                // reflect the new state: unselected becomes selected, sends "shareenabledon" and
                // stores true.
                view.setSelected(!view.isSelected());
                NStatHelper.sendEvent(AREA_CODE, view.isSelected() ? "shareenabledon" : "shareenabledoff");
                setShareEnabled(view.isSelected());
            }
        });

        View angleHandleEnableCheckBox = findViewById(R.id.left_stamp_handle_checkbox);
        // Same flip, log and store pattern as the share option, but backed by EditPreference; the
        // other three checkboxes below repeat it with their own getter, setter and event codes.
        angleHandleEnableCheckBox.setSelected(preference.getLeftStampHandleEnable());
        angleHandleEnableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                NStatHelper.sendEvent(AREA_CODE, view.isSelected() ? "stamphorizontalon" : "stamphorizontaloff");
                preference.setLeftStampHandleEnable(view.isSelected());
            }
        });

        View scaleHandleEnableCheckBox = findViewById(R.id.bottom_stamp_handle_checkbox);
        scaleHandleEnableCheckBox.setSelected(preference.getBottomStampHandleEnable());
        scaleHandleEnableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                NStatHelper.sendEvent(AREA_CODE, view.isSelected() ? "stampverticalon" : "stampverticaloff");
                preference.setBottomStampHandleEnable(view.isSelected());
            }
        });

        View textAngleHandleEnableCheckBox = findViewById(R.id.left_text_stamp_handle_checkbox);
        textAngleHandleEnableCheckBox.setSelected(preference.getLeftTextStampHandleEnable());
        textAngleHandleEnableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                NStatHelper.sendEvent(AREA_CODE, view.isSelected() ? "fonthorizontalon" : "fonthorizontaloff");
                preference.setLeftTextStampHandleEnable(view.isSelected());
            }
        });

        View textScaleHandleEnableCheckBox = findViewById(R.id.bottom_text_stamp_handle_checkbox);
        textScaleHandleEnableCheckBox.setSelected(preference.getBottomTextStampHandleEnable());
        textScaleHandleEnableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                NStatHelper.sendEvent(AREA_CODE, view.isSelected() ? "fontverticalon" : "fontverticaloff");
                preference.setBottomTextStampHandleEnable(view.isSelected());
            }
        });

        // Runs after all checkboxes are set up; it only changes the badge view and does not touch
        // the stored options.
        initNewMark();
    }

    private void initNewMark() {
        View shareEnableNewmark = findViewById(R.id.share_enable_newmark);
        NewMarkHelper helper = NewMarkHelper.instance();
        // Showing and disabling in the same pass means the badge appears on this visit only; the
        // next visit finds it not visible and hides it.
        if (helper.isNewMarkVisible(SettingTypeForNewmark.SHARE_ENABLE.id, NewMarkType.SETTING)) {
            shareEnableNewmark.setVisibility(View.VISIBLE);
            helper.disableNewMark(SettingTypeForNewmark.SHARE_ENABLE.id, NewMarkType.SETTING);
        } else {
            shareEnableNewmark.setVisibility(View.GONE);
        }
    }

    private void setShareEnabled(boolean isEnabled) {
        // A new HandyPreference is built on each call; the file name and key must match
        // getShareEnabled exactly, or writes would not be read back.
        new HandyPreference(this, "prefShareActivity", Context.MODE_PRIVATE).putBoolean("prefShareEnabled", isEnabled);
    }

    private boolean getShareEnabled() {
        // Returns true when the key was never written, so the option is on by default.
        return new HandyPreference(this, "prefShareActivity", Context.MODE_PRIVATE).getBoolean("prefShareEnabled", true);
    }
}
