/*
 * Shows one radio button per ServerType, with the current type checked. Choosing one switches
 * ServerTypeHelper's type for the whole process at once and refreshes the text that shows the API
 * and CDN server addresses. The choice lives only in ServerTypeHelper's static field and is not
 * stored anywhere else here.
 */
package com.welsatra.camera.open.settings.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;

/**
 * Debug settings (debug builds only): which server set the app talks to, LOCAL being the content
 * server on this machine. The choice holds until the process ends.
 */
public class SettingsDebugActivity extends BaseActivity {

    private TextView serversView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioGroup group = new RadioGroup(this);
        for (ServerType type : ServerType.values()) {
            RadioButton button = new RadioButton(this);
            // Each id is the ordinal plus one, and the listener maps back with checkedId - 1. For
            // example, RELEASE, the third constant, gets id 3 and maps to values()[2].
            button.setId(type.ordinal() + 1);
            button.setText(type.name());
            group.addView(button);
        }
        // The current type is checked before the listener is attached, so opening the screen does
        // not call setServerType.
        group.check(ServerTypeHelper.getServerType().ordinal() + 1);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            ServerTypeHelper.setServerType(ServerType.values()[checkedId - 1]);
            showServers();
        });
        serversView = new TextView(this);
        // The address text sits inside the group after the buttons. Since it is not a RadioButton,
        // it plays no part in the selection.
        group.addView(serversView);
        showServers();
        setContentView(group);
    }

    private void showServers() {
        serversView.setText("API " + ServerTypeHelper.getApiServer() + "\nCDN " + ServerTypeHelper.getCDNServer());
    }
}
