/*
 * A test screen whose click handlers, each taking the clicked View, drive GTMHelper by asking it
 * to dispatch hits, storing a typed screen name, or pushing an open-screen event built from a
 * typed number.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.gtm.GTMHelper;

public class GTMTestActivity extends Activity {
    private EditText screenNameEdit;
    /**
     * Stays at this default until onClickOpenScreen receives non-blank text.
     */
    private String screenName = "first_launch";
    private EditText nbCount;
    private String nbTestMessage = "test nb ";
    private Button nbTestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_gtm);
        screenNameEdit = (EditText) findViewById(R.id.gtm_text_edit);
        nbTestButton = (Button) findViewById(R.id.gtm_button_nb);
        nbCount = (EditText) findViewById(R.id.gtm_text_nb);
    }

    public void onClickDispatch(View view) {
        GTMHelper.dispatchHits(this);
    }

    public void onClickOpenScreen(View view) {
        // Text that is empty or only whitespace keeps the previous name, but accepted text is
        // stored untrimmed.
        if(screenNameEdit.getText().toString().trim().length() != 0) {
            screenName = screenNameEdit.getText().toString();
        }
    }

    public void onClickNB50(View view) {
        try {

            // Empty, non-numeric or out-of-int-range text throws NumberFormatException and is
            // caught below. For example, "50" gives the message "test nb 50" and the value 50.
            final int value = Integer.parseInt(nbCount.getText().toString());
            final String val = nbTestMessage + value;
            Toast.makeText(this, "push: " + val, Toast.LENGTH_SHORT).show();
            GTMHelper.pushOpenScreenEvent(this, val, value);
        } catch(NumberFormatException e) {
            Toast.makeText(this, "Check nb value", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickRefresh(View view) {
    }
}
