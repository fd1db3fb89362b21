/*
 * Shows details of one media item passed in the arguments: name, file size, resolution, taken and
 * added dates, storage folder and whether a location exists. onCreateView reads the item, binds
 * the views and starts LoadPhotoInfoAsyncTask through SimpleProgressAsyncTask. Its background step
 * writes the EXIF date, file size, parent folder name, resolution and GPS coordinates into the
 * item and into this fragment's fields. onResult then hands them to setUI, unless the task failed,
 * in which case the activity goes back, or the fragment has paused.
 */
package com.welsatra.camera.open.gallery.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.helper.Logger;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.util.ImageUtil;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 사진 정보(위치 정보 포함) 를 표시하는 Fragment
 */
public class InfoFragment extends Fragment {
    private View view;
    private MediaItem item;
    /**
     * File length in bytes, left at 0 if the file is missing; setUI shows values under 1048576 as
     * KB with two decimals, e.g. 524288 becomes "512.00 KB", and larger values as MB.
     */
    private long size;
    /**
     * Text in width*height form, e.g. "1920*1080"; it stays null when the file does not exist.
     */
    private String resolution;
    /**
     * Name of the file's immediate parent folder, e.g. "c" for "/a/c/x.jpg".
     */
    private String storage;

    private ImageButton closeButton;
    private TextView imageName;
    private TextView imageSize;
    private TextView imageResolutionTitle;
    private TextView imageResolution;
    private TextView imageTakenDate;
    private TextView imageAddedDate;
    private TextView imageStorage;
    private TextView noLocationInfo;

    private View mapFragmentContainer;

    /**
     * Set on pause and never cleared in this class, so a result that arrives after any pause is
     * dropped.
     */
    private boolean isOnPause;

    /**
     * A single retriever for this fragment, used only to read the width and height of videos.
     */
    private MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gallery_screen_photo_info_map, container, false);

        // Order matters: item must be set before the task reads it, and the views must be bound
        // before setUI fills them.
        initData();
        initUI();
        loadPhotoInfo();

        return view;
    }

    private void loadPhotoInfo() {
        SimpleProgressAsyncTask task
                = new SimpleProgressAsyncTask(getActivity(), new LoadPhotoInfoAsyncTask());
        task.executeOnMultiThreaded();
    }

    /**
     * 파일의 EXIF DateTime 정보를 읽어 와서 mDateTakenInMsFromExif 값을 설정 한다.
     */
    private static void adjustDatetimeOfMediaItem(MediaItem item) {
        // Reads the EXIF DateTime tag; a missing tag, an unreadable file or text that does not
        // match the pattern each store -1 as the no-date marker.
        String value = null;
        try {
            ExifInterface exif = new ExifInterface(item.mFilePath);
            value = exif.getAttribute(ExifInterface.TAG_DATETIME);

            if (value == null) {
                item.mDateTakenInMsFromExif = -1;
            } else {
                // The date and time are saved in "YYYY:MM:DD HH:MM:SS" in
                // local time.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

                // Parsing from a position stops after the matched text, so any characters
                // following the seconds field are ignored.
                ParsePosition pos = new ParsePosition(0);

                try {
                    // parse 시에 에러가 발생 하는 경우(해당 포맷이 아닌 경우 등) null 리턴 됨.
                    Date datetime = dateFormat.parse(value, pos);

                    if (datetime == null) {
                        item.mDateTakenInMsFromExif = -1;
                    } else {
                        item.mDateTakenInMsFromExif = datetime.getTime();
                    }
                } catch (IllegalArgumentException e) {
                    ImageLogger.error(e.getMessage());
                    item.mDateTakenInMsFromExif = -1;
                }
            }
        } catch (IOException ex) {
            ImageLogger.error(ex.getMessage());
            item.mDateTakenInMsFromExif = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResult checks this flag so that a background result arriving late never updates views
        // after a pause.
        isOnPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initUI() {
        imageName = (TextView) findViewById(R.id.image_name);
        imageSize = (TextView) findViewById(R.id.image_size);
        imageResolutionTitle = (TextView) findViewById(R.id.image_resolution_title);
        imageResolution = (TextView) findViewById(R.id.image_resolution);
        imageTakenDate = (TextView) findViewById(R.id.image_taken_date);
        imageAddedDate = (TextView) findViewById(R.id.image_added_date);
        imageStorage = (TextView) findViewById(R.id.image_storage);
        noLocationInfo = (TextView) findViewById(R.id.no_location_info);

        LinearLayout locationLayout = (LinearLayout) findViewById(R.id.location_layout);

        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        ResType.IMAGE.apply(closeButton, Option.DEFAULT, StyleGuide.FG02_01);

        mapFragmentContainer = findViewById(R.id.map_fragment_container);

        imageResolutionTitle.setText(R.string.gallery_resolution);
    }

    /**
     * set UI elements, include text.
     */
    private void setUI() {
        // Set image name
        imageName.setText(item.mCaption);

        // Set image size
        imageSize.setText(size < (1024 * 1024) ? String.format("%s KB", String.format("%.2f", (float) size / 1024))
                : String.format("%s MB", String.format("%.2f", (float) size / 1024 / 1024)));

        imageResolution.setText(resolution);

        // Defaults to not-available; videos use the stored taken date, while images use only the
        // EXIF date read in the background.
        imageTakenDate.setText(R.string.gallery_not_available);
        // Set the image taken date.
        if (item.isVideo()) {
            if (item.isDateTakenValid()) {
                imageTakenDate.setText(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.mDateTakenInMs)));
            }
        } else {
            if (item.isDateTakenFromExifValid()) {
                imageTakenDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(item.mDateTakenInMsFromExif)));
            }
        }

        // Set the image added date.
        // MediaStore.Images.ImageColumns.DATE_ADDED 컬럼은 milleseconds가 아닌 SEC 단위이다.
        if (item.isDateAddedValid()) {
            // mDateAddedInSec holds seconds, so it is multiplied by 1000 before a Date is built,
            // e.g. 1500 becomes 1500000 ms.
            imageAddedDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(item.mDateAddedInSec * 1000)));
        } else {
            imageAddedDate.setText(R.string.gallery_not_available);
        }

        // Set the image storage.
        imageStorage.setText(storage);

        // The coordinates come from populateLocation in the background step; without valid ones
        // the map container is hidden and the no-location text is shown.
        if (item.isLatLongValid()) {
            mapFragmentContainer.setVisibility(View.VISIBLE);
            noLocationInfo.setVisibility(View.GONE);
        } else {
            setNoLocationInfoView();
        }
    }

    @SuppressLint("NewApi")
    private void populateLocation() {
        InputStream originalStream = null;
        ExifInterface exif;

        // Videos and paths ending in lower-case ".png" are skipped, leaving the item's coordinates
        // unchanged.
        if (item.isVideo()) {
            return;
        }
        if (item.mFilePath.endsWith(".png")) {
            return;
        }

        try {
            // On Android 10 and later, the file is opened through its MediaStore content URI;
            // earlier versions read EXIF straight from the file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri mediaUri = getUriFromPath(item.mFilePath);
                if (mediaUri == null) {
                    return;
                }
                // setRequireOriginal asks for the unredacted original, since otherwise the
                // location metadata can be removed from the stream.
                Uri originalUri = MediaStore.setRequireOriginal(mediaUri);
                originalStream = CameraApplication.getContext()
                        .getContentResolver()
                        .openInputStream(originalUri);
                // A content resolver may return a null stream, so this is logged and no
                // coordinates are read.
                if (originalStream == null) {
                    Logger.warn("Got a null input stream for " + originalUri);
                    return;
                }
                exif = new ExifInterface(originalStream);
            } else {
                exif = new ExifInterface(item.mFilePath);
            }

            float[] latlong = new float[2];
            // getLatLong fills latitude then longitude and returns false when the GPS tags are
            // absent, leaving the previous values in place.
            if (exif.getLatLong(latlong)) {
                item.mLatitude = latlong[0];
                item.mLongitude = latlong[1];
            }

            // A failure while closing is only logged, because the coordinates have already been
            // copied into the item.
            if (originalStream != null) {
                try {
                    originalStream.close();
                } catch (IOException e) {
                    Logger.warn(e);
                }
            }
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    /**
     * Finds the row in the images table whose _data column equals the path and builds a content
     * URI from its _id, e.g. id 42 gives the external images URI with "/42" appended. Only images
     * are searched, matching populateLocation's early return for videos.
     */
    private Uri getUriFromPath(String filePath) {
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                "_data = ?",
                new String[]{filePath},
                null);

        // Returns null when the path has no row in the images table.
        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }
        // The cursor is closed once the id has been read, before the URI is built.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

        return uri;
    }

    private void setNoLocationInfoView() {
        mapFragmentContainer.setVisibility(View.GONE);
        noLocationInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Background work that fills item, size, storage and resolution; onResult then applies them on
     * the UI side.
     */
    private class LoadPhotoInfoAsyncTask implements HandyAsyncCommandEx {
        @Override
        public boolean executeExceptionSafely() {
            // Runs first so that the EXIF taken date is ready when setUI picks the image date.
            adjustDatetimeOfMediaItem(item);

            File file = new File(item.mFilePath);
            // If the file is missing, size, storage and resolution keep their defaults, but the
            // location lookup is still attempted.
            if (file.exists()) {
                size = file.length();

                // Drops the file name and then keeps only the last folder, e.g. "/a/c/x.jpg"
                // becomes "/a/c" and then "c"; a directory with no slash is kept whole.
                String fullDirectory = item.mFilePath.substring(0, item.mFilePath.lastIndexOf("/"));
                storage = fullDirectory.lastIndexOf("/") > -1 ? fullDirectory.substring(fullDirectory.lastIndexOf("/") + 1, fullDirectory.length()) : fullDirectory;

                if (item.isVideo()) {
                    // Video dimensions are read from the container's metadata through the item's
                    // content URI.
                    metaRetriever.setDataSource(getContext(), item.getUri());

                    String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    // Either value can be null, which concatenates to text such as "null*1080".
                    resolution = width + "*" + height;
                } else {
                    // Index 0 is used as the width and index 1 as the height.
                    int[] imageSize = ImageUtil.getImageSize(file);
                    resolution = imageSize[0] + "*" + imageSize[1];
                }
            }

            populateLocation();

            return item != null;
        }

        @Override
        public void onResult(boolean success, Exception exception) {
            // A failed task leaves the screen through a back press instead of showing empty
            // fields.
            if (!success) {
                getActivity().onBackPressed();
                return;
            }

            // Results are discarded after any pause, so views are not touched while the fragment
            // is paused.
            if (isOnPause) return;

            setUI();
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The item arrives as a Parcelable under this key; onCreateView calls this method before
        // anything else reads item.
        item = bundle.getParcelable("gallery.const.photoItem");
    }

    /**
     * local 변수 적용을 위한 wrapper 메소드.
     *
     * @param id the resource id.
     * @return the view.
     */
    private View findViewById(int id) {
        return view.findViewById(id);
    }
}
