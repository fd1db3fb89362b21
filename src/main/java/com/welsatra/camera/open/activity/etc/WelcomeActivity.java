/*
 * Shows a plain screen built in code with the app name and an OK button that closes it. Closing
 * always goes through finish, which runs the one-time steps the first time, guarded by the welcome
 * flag in the app preferences.
 */
package com.welsatra.camera.open.activity.etc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.migration.MigrationHelper;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.common.android.utils.util.LANHelper;

/**
 * The first-run screen, shown once over the entry screen. Leaving it marks it shown and does what
 * the entry screen skipped for it: the notices and the data migration.
 */
public class WelcomeActivity extends BaseActivity {

    public static void startActivity(Context context, int flags) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(flags);
        // A context that is not an Activity, such as the application, has no task to start into,
        // so the new-task flag is added.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextSize(24);
        root.addView(title);
        Button start = new Button(this);
        start.setText(android.R.string.ok);
        // OK goes through the overridden finish, so the first-run steps run.
        start.setOnClickListener(v -> finish());
        root.addView(start);
        setContentView(root);
    }

    @Override
    public void finish() {
        // The flag is checked and set before the other steps, so a second finish, or a later visit
        // to this screen, skips the notices and the migration.
        if (!AppPreferenceAsyncImpl.instance().isWelcomeShown()) {
            AppPreferenceAsyncImpl.instance().setWelcomeShown(true);
            LANHelper.showNoticesOnlyOnce();
            MigrationHelper.runMigrationIfNeeded(this);
        }
        super.finish();
    }
}
