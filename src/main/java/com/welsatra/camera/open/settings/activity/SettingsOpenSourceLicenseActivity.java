/*
 * Shows the open source license text from a bundled asset. onCreate sets the layout and title,
 * then starts a SimpleProgressAsyncTask. Its command reads the whole asset into the licenseText
 * field and reports success only when the text is not blank. onResult then copies licenseText into
 * the view on success; on failure, the view keeps whatever the layout gave it.
 */
package com.welsatra.camera.open.settings.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;

import java.io.IOException;
import java.io.InputStream;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class SettingsOpenSourceLicenseActivity extends BaseActivity {

    public static final LogObject LOG = new LogObject("njapp-setting");

    private AutoFitTextView titleTextView;

    private TextView licenseTextView;

    /**
     * Written by executeExceptionSafely and read by onResult, which shows it only when the read
     * succeeded.
     */
    private String licenseText;

    private SimpleProgressAsyncTask readLicenseTextFileTask;

    // ====================================================================
    // Event Handler
    // ====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_open_source_license);
        initView();
    }

    /**
     * initialize UI
     */
    private void initView() {
        titleTextView = (AutoFitTextView) findViewById(R.id.linecam_title_text);
        titleTextView.setText(R.string.setting_open_source_license);
        licenseTextView = (TextView) findViewById(R.id.open_source_license_text);

        readLicenseFile();
    }

    // ====================================================================
    // private method
    // ====================================================================
    private void readLicenseFile() {
        readLicenseTextFileTask = new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() throws Exception {
                InputStream inputStream = null;

                try {
                    inputStream = getAssets().open("License_LINE_Aillis_Android.txt");
                    // The buffer is sized from available() and filled by a single read call.
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];

                    inputStream.read(buffer);
                    inputStream.close();

                    // The bytes are decoded with the platform default charset.
                    licenseText = new String(buffer);
                    // An empty or whitespace-only file counts as a failure, so onResult leaves the
                    // view unchanged.
                    return StringUtils.isNotBlank(licenseText);

                } catch (IOException e) {
                    // A read error is logged and falls through to the final return false.
                    LOG.warn(e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            return false;
                        }
                    }
                }

                return false;
            }

            @Override
            public void onResult(boolean isSuccessful, Exception e) {
                if (isSuccessful) {
                    // Runs only on success, so licenseText is set and not blank here.
                    licenseTextView.setText(licenseText);
                }
            }
        });

        // Starts the task built above; the view is filled only once onResult receives a successful
        // read.
        readLicenseTextFileTask.executeOnMultiThreaded();
    }
}
