/*
 * Lists six camera options as check boxes. Each box starts from its CameraPreference getter and is
 * wired to the matching setter, so every toggle is written to the preference at once, with no save
 * step.
 */
package com.welsatra.camera.open.settings.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.preference.CameraPreference;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;

/**
 * Camera settings: the on/off switches of the shooting screen, each stored as it is changed.
 */
public class SettingsCameraActivity extends BaseActivity {

    private CameraPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = CameraPreferenceAsyncImpl.instance();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addSwitch(root, "Focus sound", preference.getFocusSoundOn(), preference::setFocusSoundOn);
        addSwitch(root, "Mute shutter", preference.isMuteOn(), preference::setMuteOn);
        addSwitch(root, "Level", preference.isLevelOn(), preference::setLevelOn);
        addSwitch(root, "Mirror front camera", preference.isMirrorMode(), preference::setMirrorMode);
        addSwitch(root, "Edit after shooting", preference.isDirectEdit(), preference::setDirectEdit);
        addSwitch(root, "Capture from preview", preference.isPreviewCaptureOn(), preference::setPreviewCaptureOn);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    /**
     * Setter has the same shape as the preference's boolean setters, so method references such as
     * preference::setMuteOn, bound to the instance taken in onCreate, can be passed.
     */
    interface Setter {
        void set(boolean on);
    }

    private void addSwitch(LinearLayout root, String label, boolean on, Setter setter) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        // The stored value is set before the listener is attached, so filling in the box does not
        // call the setter.
        box.setChecked(on);
        // Every check change is passed straight to the setter, with no batching.
        box.setOnCheckedChangeListener((b, checked) -> setter.set(checked));
        root.addView(box);
    }
}
