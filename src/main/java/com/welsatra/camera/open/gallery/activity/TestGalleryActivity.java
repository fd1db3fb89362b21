/*
 * Launches the gallery screen for single or multiple images or videos and shows what comes back.
 * Each button handler starts LineGalleryActivity with a MIME type and a request code.
 * onActivityResult uses that code to choose how to read the result. Single requests read one URI
 * from getData and toast it. Multi requests read a Uri list from EXTRA_STREAM and toast only its
 * size. Every result, including a cancelled one, first registers a new empty MediaSet under
 * "selectedItems" in the bean container.
 */
package com.welsatra.camera.open.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.gallery.media.MediaSet;

import java.util.ArrayList;

import jp.naver.android.common.container.BeanContainerImpl;

//테스트 클래스.
public class TestGalleryActivity extends Activity {
    public TestGalleryActivity() {
    }

    /**
     * The request codes are the only thing that tells onActivityResult which result shape to
     * expect. Single codes read data.getData(), and multi codes read the EXTRA_STREAM list.
     */
    private static final int REQUEST_SINGLE_IMAGE = 1001;
    private static final int REQUEST_SINGLE_VIDEO = 1002;
    private static final int REQUEST_MULTI_IMAGE = 1003;
    private static final int REQUEST_MULTI_VIDEO = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The click handlers below are public, return void and take one View, which is the
        // signature an XML onClick attribute in this layout needs.
        setContentView(R.layout.gallery_screen_test);
    }

    /**
     * 싱글버튼 temp
     */
    public void onClickSingleImage(View v) {
    }

    /**
     * 싱글버튼 temp
     */
    public void onClickSingleVideo(View v) {
        // The single and multi video launches build the same intent. Only the request code
        // differs, so the caller alone decides whether the result is read as one URI or as a list.
        Intent startIntent = new Intent(this, LineGalleryActivity.class);
        startIntent.setType("video/*");
        startActivityForResult(startIntent, REQUEST_SINGLE_VIDEO);
    }


    /**
     * 멀티버튼 temp
     */
    public void onClickMultiImage(View v) {
        Intent startIntent = new Intent(this, LineGalleryActivity.class);
        startIntent.setType("image/*");
        startActivityForResult(startIntent, REQUEST_MULTI_IMAGE);
    }

    /**
     * 멀티버튼 temp
     */
    public void onClickMultiVideo(View v) {
        Intent startIntent = new Intent(this, LineGalleryActivity.class);
        startIntent.setType("video/*");
        startActivityForResult(startIntent, REQUEST_MULTI_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs before the resultCode check, so even a cancelled pick resets the
        // "selectedItems" bean to an empty MediaSet.
        BeanContainerImpl.instance().registerBean("selectedItems", new MediaSet());
        // Any non-OK result shows no toast. On RESULT_OK the code assumes data is non-null and
        // holds the payload for the request's shape.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SINGLE_IMAGE) {
                Uri selectedUri = data.getData();
                CustomToastHelper.showInfo(this, selectedUri.toString());
            } else if (requestCode == REQUEST_SINGLE_VIDEO) {
                Uri selectedUri = data.getData();
                CustomToastHelper.showInfo(this, selectedUri.toString());
            } else if (requestCode == REQUEST_MULTI_IMAGE) {
                // Multi-select results arrive as a parcelable ArrayList<Uri> under
                // Intent.EXTRA_STREAM. The toast shows only the count, so three picked items show
                // "3".
                ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                CustomToastHelper.showInfo(this, Integer.toString(uris.size()));
            } else if (requestCode == REQUEST_MULTI_VIDEO) {
                ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                CustomToastHelper.showInfo(this, Integer.toString(uris.size()));
            }
        }
        // The base class is called after the result has been handled, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
