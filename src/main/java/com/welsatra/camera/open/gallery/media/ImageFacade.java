/*
 * Builds the gallery's folder list from the Android media store and loads, for each folder, the
 * items, counts and cover entry that the gallery shows. loadAllPhotosByFolder runs three passes
 * over one list, in order. createFolderInfo adds one SimpleMediaSet per bucket, moves the
 * camera-related buckets to the front and inserts the all-photos entry at index 0.
 * loadFoldersCoverImage then attaches the newest item of each folder, and loadFoldersImageCount
 * fills the counts and writes the totals into index 0. Every query goes through getContentUri and
 * getMediaSelection: the files table filtered to images and videos when video recording is
 * supported, the images table otherwise. The static SD card fields are shared state that
 * checkAndSetExternalSdCard sets while folders are built and the ordering methods read right
 * after.
 */
package com.welsatra.camera.open.gallery.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.gallery.enums.SortType;
import com.welsatra.camera.open.gallery.helper.Logger;
import com.welsatra.camera.open.gallery.media.SimpleMediaSet.LoadingPhase;
import com.welsatra.camera.open.gallery.util.ExternalStorageChecker;
import com.welsatra.camera.open.gallery.util.LocaleUtils;
import com.welsatra.camera.open.shooting.record.video.VideoCtrl;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.cafe.android.lang.NaverCafeStringUtils;

public class ImageFacade {

    /**
     * Column positions within BUCKET_PROJECTION, read by createFolderInfo; they must follow the
     * order of that array.
     */
    public static final int BUCKET_ID_INDEX = 0;
    public static final int BUCKET_NAME_INDEX = 1;

    /**
     * 전체 사진 앨범 아이디
     */
    public static final long ENTIRE_PHOTOS_BUCKET_ID = 0L;

    public static final String CAMERA_STRING = "Camera";
    public static final String CAMERA_100ANDRO_STRING = "100ANDRO";

    /**
     * Sorts case-insensitively by display name, so createFolderInfo starts from an alphabetical
     * list before the camera folders are moved up.
     */
    public static final String DEFAULT_BUCKET_SORT_ORDER = "upper(bucket_display_name) ASC";

    /**
     * Path of the primary external storage with a trailing slash, computed once at class load; the
     * DCIM and LINECamera bucket ids below are derived from it.
     */
    public static final String INTERNAL_SD_PATH =
            Environment.getExternalStorageDirectory().toString() + "/";
    public static final String CAMERA_DCIM_PATH = INTERNAL_SD_PATH + "DCIM/";
    public static final String LINECAMERA_DIR = "LINECamera";

    /**
     * Expected bucket ids of the primary storage's camera folders, computed with getBucketId so
     * they can be compared with the BUCKET_ID values that the queries return.
     */
    public static final long INTERNAL_CAMERA_BUCKET_ID = getBucketId(CAMERA_DCIM_PATH + CAMERA_STRING);
    public static final long INTERNAL_100ANDRO_BUCKET_ID = getBucketId(CAMERA_DCIM_PATH + CAMERA_100ANDRO_STRING);
    /**
     * Not final, because orderingFolderForLineCamera replaces it with the id of a folder actually
     * named LINECamera when one is found.
     */
    public static long INTERNAL_LINECAMERA_BUCKET_ID = getBucketId(INTERNAL_SD_PATH + LINECAMERA_DIR);
    /**
     * Set by checkAndSetExternalSdCard while folders are built and read by the ordering methods
     * right afterward; as statics they keep their values from one call to the next.
     */
    public static boolean isExternalSdCard = false;
    public static String externalSdCardPath = "";
    public static long EXTERNAL_LINECAMERA_BUCKET_ID = 0;

    public static final String[] BUCKET_PROJECTION = new String[]{//
        MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,//
    };

    /**
     * Newest first by DATE_TAKEN, with DATE_ADDED breaking ties; ADDED_DATE_SORT_ORDER below swaps
     * the two keys.
     */
    public static final String TAKEN_DATE_SORT_ORDER = String.format(Locale.US, "%s DESC, %s DESC",
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED);

    public static final String ADDED_DATE_SORT_ORDER = String.format(Locale.US, "%s DESC, %s DESC",
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_TAKEN);

    /**
     * Prefixes to which populateMediaItemFromCursor appends a row's _ID to form its content URI,
     * e.g. the images prefix followed by 42.
     */
    public static final String BASE_CONTENT_STRING_IMAGES = //
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + '/';
    public static final String BASE_CONTENT_STRING_VIDEOS = //
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + '/';


    /**
     * The three calls must run in this order: the cover and count passes read the folders and the
     * all-photos entry that createFolderInfo adds, and each pass moves mLoadingPhase forward from
     * FIRST to SECOND to THIRD.
     */
    public static final List<SimpleMediaSet> loadAllPhotosByFolder(Context app, SortType sortType) {
        CopyOnWriteArrayList<SimpleMediaSet> folders = new CopyOnWriteArrayList<SimpleMediaSet>();

        createFolderInfo(app, folders);
        loadFoldersCoverImage(app, folders, sortType);
        loadFoldersImageCount(app, folders);

        return folders;
    }

    /**
     * 폴더 리스트 생성 (폴더명, 고유 Id 세팅)
     *
     * @param context
     * @param folders
     */
    private static final void createFolderInfo(Context context, List<SimpleMediaSet> folders) {

        Logger.info("Building albums.");

        // The distinct parameter asks the provider for distinct rows, so that each bucket id and
        // name pair comes back once instead of once per file.
        final Uri contentUri = getContentUri()
                .buildUpon()
                .appendQueryParameter("distinct", "true")
                .build();

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = cr.query(contentUri, BUCKET_PROJECTION, getMediaSelection(), null, DEFAULT_BUCKET_SORT_ORDER);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    // An interrupt stops the build before the ordering and before the all-photos
                    // entry is added; the finally block still closes the cursor.
                    if (Thread.interrupted()) {
                        return;
                    }

                    long itemId = cursor.getLong(BUCKET_ID_INDEX);

                    SimpleMediaSet item = new SimpleMediaSet();

                    // The primary Camera bucket is shown under the localized gallery_camera name
                    // instead of its display name.
                    if (itemId == INTERNAL_CAMERA_BUCKET_ID) {

                        item.mId = INTERNAL_CAMERA_BUCKET_ID;

                        item.mName = context.getResources().getString(R.string.gallery_camera);
                    } else {

                        item.mId = itemId;
                        item.mName = cursor.getString(BUCKET_NAME_INDEX);
                    }
                    item.mLoadingPhase = LoadingPhase.FIRST;
                    folders.add(item);
                } while (cursor.moveToNext());

                cursor.close();
            }

            Logger.info("Done building albums.");

            // Ordering runs before makeEntirePhotosFolder, so the all-photos entry added at index
            // 0 stays ahead of the camera folders.
            makeCameraFolderToTopOrder(folders);
            makeEntirePhotosFolder(context, folders);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }
    }

    /**
     * 카메라 폴더를 앞 순번으로
     * @param folders
     */
    private static void makeCameraFolderToTopOrder(List<SimpleMediaSet> folders) {

        // Must run first, because it sets isExternalSdCard, externalSdCardPath and
        // EXTERNAL_LINECAMERA_BUCKET_ID, which the following steps read.
        checkAndSetExternalSdCard(folders);

        if (isExternalSdCard) {
            orderingExternaSdCardFolder(folders);
        } else {
            orderingInternalSdCardFolder(folders);
        }
        // LINECamera folders are moved last, so they end up ahead of the camera folders.
        orderingFolderForLineCamera(folders, isExternalSdCard);
    }

    /**
     * 전체 사진 폴더 생성
     * @param context
     * @param folders
     */
    private static void makeEntirePhotosFolder(Context context, List<SimpleMediaSet> folders) {
        SimpleMediaSet item = new SimpleMediaSet();
        item.mId = ENTIRE_PHOTOS_BUCKET_ID;
        item.mName = context.getResources().getString(R.string.gallery_entire_photos);
        item.mLoadingPhase = LoadingPhase.FIRST;
        // Index 0 is where loadFoldersImageCount writes the totals, so this entry must stay first.
        folders.add(0, item);
    }

    /**
     * 라인카메라 폴더 순서 설정
     * @param folders
     */
    private static void orderingFolderForLineCamera(List<SimpleMediaSet> folders,
                                                    boolean isExternalStorage) {

        // Matches by display name, so this is the first folder named exactly LINECamera, or -1 if
        // there is none.
        long linecameraId = findBucketId(LINECAMERA_DIR, folders);

        if (linecameraId != -1) {
            INTERNAL_LINECAMERA_BUCKET_ID = linecameraId;
        }

        // With an external card, the external LINECamera id is moved after the internal one and so
        // ends up at index 0.
        orderingFolderList(folders, INTERNAL_LINECAMERA_BUCKET_ID);

        if (isExternalStorage) {
            orderingFolderList(folders, EXTERNAL_LINECAMERA_BUCKET_ID);
        }
    }

    /**
     * 내부 메모리 100ANDRO -> Camera 폴더 순서 설정
     * @param folders
     */
    private static void orderingInternalSdCardFolder(List<SimpleMediaSet> folders) {

        // Each orderingFolderList call moves its folder to index 0, so the last call takes the top
        // spot. Example: [A, 100ANDRO, B, Camera] becomes [100ANDRO, A, B, Camera] and then
        // [Camera, 100ANDRO, A, B].
        orderingFolderList(folders, INTERNAL_100ANDRO_BUCKET_ID);
        orderingFolderList(folders, INTERNAL_CAMERA_BUCKET_ID);
    }

    /**
     * 내부/외장 메모리 100ANDRO, Camera 폴더 순서 설정
     * @param folders
     */
    private static void orderingExternaSdCardFolder(List<SimpleMediaSet> folders) {

        // Bucket ids for the card's DCIM folders, built with the same lowercase path hash as the
        // internal ones.
        long external100Id = getBucketId(externalSdCardPath + "/DCIM/" + CAMERA_100ANDRO_STRING);
        long externalCameraId = getBucketId(externalSdCardPath + "/DCIM/" + CAMERA_STRING);

        // The calls run in reverse of the wanted order, which leaves external Camera, internal
        // Camera, external 100ANDRO and internal 100ANDRO at the front.
        orderingFolderList(folders, INTERNAL_100ANDRO_BUCKET_ID);
        orderingFolderList(folders, external100Id);
        orderingFolderList(folders, INTERNAL_CAMERA_BUCKET_ID);
        orderingFolderList(folders, externalCameraId);

    }

    /**
     * Decides whether a removable card is present and where it is, recording the result in the
     * static fields that makeCameraFolderToTopOrder reads.
     */
    private static void checkAndSetExternalSdCard(List<SimpleMediaSet> folders) {

        ExternalStorageChecker externalStorageChecker = new ExternalStorageChecker();
        String[] storageList = externalStorageChecker.determineStorageOptions();

        String internalPath = Environment.getExternalStorageDirectory().toString();

        // The second entry of the storage list is taken as the card only when the list has one and
        // it is not blank.
        if (storageList != null && storageList.length > 1 && StringUtils.isNotBlank(storageList[1])) {

            externalSdCardPath = storageList[1];

            isExternalSdCard = true;
            EXTERNAL_LINECAMERA_BUCKET_ID = findBucketId(LINECAMERA_DIR, folders);

        }

        // When storageList is null, this branch is skipped. This branch handles a second entry
        // that is really the internal storage, and looks from index 2 onward for a path that is
        // not internal.
        if (internalPath.equals(externalSdCardPath) && storageList != null && storageList.length > 2) {

            isExternalSdCard = false;

            // Takes the first entry from index 2 on that differs from the internal path. For
            // entries [X, I, Y] with internal path I, Y is chosen; if no entry differs,
            // isExternalSdCard stays false.
            for (int i = 2; i < storageList.length; i++) {

                if (!internalPath.equals(storageList[i])) {

                    externalSdCardPath = storageList[i];
                    isExternalSdCard = true;
                    EXTERNAL_LINECAMERA_BUCKET_ID = findBucketId(LINECAMERA_DIR, folders);
                    break;
                }
            }
        }

    }

    private static void orderingFolderList(List<SimpleMediaSet> folders, long primaryId) {

        // The loop stops right after the move, so the list is not walked further once it has
        // changed; if no folder has primaryId, the list stays as it is.
        for (SimpleMediaSet folder : folders) {
            if (folder.mId == primaryId) {
                folders.remove(folder);
                folders.add(0, folder);
                break;
            }
        }
    }

    /**
     * 폴더별 이미지 개수 로딩
     *
     * @param context
     * @param folders
     */
    public static void loadFoldersImageCount(Context context, List<SimpleMediaSet> folders) {

        // Thread.interrupted also clears the thread's interrupt flag, so a later check in the same
        // thread will not see the interrupt.
        if (folders == null || folders.size() == 0 || Thread.interrupted()) {
            return;
        }

        Logger.info("Loading Image Count.");

        // The sums cover every folder except the all-photos one and are then stored on index 0.
        // Example: Camera with 10 items, 8 of them images, plus B with 5 images gives 15 and 13.
        int totalCount = 0;
        int totalImageCount = 0;

        for (SimpleMediaSet item : folders) {

            // Every folder moves to THIRD before its counts are set, the all-photos one included.
            item.mLoadingPhase = LoadingPhase.THIRD;
            if (item.mId == ENTIRE_PHOTOS_BUCKET_ID) {
                continue;
            }
            // mCount uses the media selection, so it counts videos too when video recording is
            // supported; mImageCount always queries the images table.
            item.mCount = getFolderItemCount(context, item.mId);
            item.mImageCount = getFolderImageCount(context, item.mId);
            totalCount += item.mCount;
            totalImageCount += item.mImageCount;
        }
        if (folders.size() > 0) {
            Logger.info("Done Loading Image Count.");
        }

        // Relies on the all-photos entry sitting at index 0, where createFolderInfo places it.
        folders.get(0).mCount = totalCount;
        folders.get(0).mImageCount = totalImageCount;

    }

    /**
     * 폴더별 첫 이미지 객체 생성
     *
     * @param context
     * @param folders
     * @param sortOrder
     */
    public static final void loadFoldersCoverImage(Context context, List<SimpleMediaSet> folders, SortType sortOrder) {

        if (folders == null || folders.size() == 0 || Thread.interrupted()) {

            return;
        }

        Logger.info("Loading Cover Image.");

        final Uri uri = getContentUri();
        final ContentResolver resolver = context.getContentResolver();
        String lastDateTaken;

        // TAKEN and NONE share the taken-date order.
        switch (sortOrder) {
            case TAKEN:
            case NONE:
                lastDateTaken = TAKEN_DATE_SORT_ORDER;
                break;
            case ADDED:
                lastDateTaken = ADDED_DATE_SORT_ORDER;
                break;
            default:
                lastDateTaken = null;
                break;
        }

        String selection;
        Cursor cursor = null;

        for (SimpleMediaSet folder : folders) {

            if (folder.mId != ENTIRE_PHOTOS_BUCKET_ID) {
                // The all-photos entry gets no bucket filter, so its cover is the newest item
                // overall.
                selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = " + folder.mId;
            } else {
                selection = null;
            }

            try {

                // Appending LIMIT 1 to the sort clause keeps only the first row, which is the
                // newest under the chosen order.
                cursor = resolver.query(uri, null, getMediaSelection(selection), null,
                        lastDateTaken + " LIMIT 1");

                if (Thread.interrupted()) {
                    cursor.close();
                    return;
                }

                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        if (Thread.interrupted()) {

                            return;
                        }

                        MediaItem item = new MediaItem();
                        populateMediaItemFromCursor(item, cursor);

                        // A row with id 0 or no file path does not become the cover, and the
                        // folder's mItem is left unchanged.
                        if (item.mId != 0L && !NaverCafeStringUtils.isEmpty(item.mFilePath)) {

                            folder.mItem = item;
                        }

                    } while (cursor.moveToNext());
                }

            } catch (Exception exception) {

                Logger.warn("loadFoldersCoverImage", exception);

            } finally {

                if (cursor != null) {

                    cursor.close();
                    cursor = null;
                }
                // This runs in finally, so the folder reaches SECOND even after a failed query or
                // an interrupt return; folders the loop has not reached stay at FIRST.
                folder.mLoadingPhase = LoadingPhase.SECOND;
            }
        }

        if (folders.size() > 0) {

            Logger.info("Done Loading Cover Image.");
        }
    }

    /**
     * 미디어 리소스가 포함된 Uri로 부터 MediaItem 객체 생성
     *
     * @param context
     * @param uri
     * @return
     */
    public static MediaItem getItem(Context context, Uri uri) {

        ContentResolver resolver = context.getContentResolver();
        // Uses the full projection, because populateMediaItemFromCursor reads many columns by
        // name.
        Cursor cursor = resolver.query(uri, null, null, null, null);

        if (cursor == null) {

            return null;
        }

        MediaItem item = new MediaItem();
        // An empty cursor yields null.
        if (!cursor.moveToFirst()) {

            cursor.close();
            return null;
        }
        populateMediaItemFromCursor(item, cursor);

        cursor.close();
        return item;
    }

    /**
     * 전체 아이템 개수 조회
     *
     * @param context
     * @return 커서 오픈 실패 시 -1
     */
    public static int getCountAllItemByQuery(Context context) {

        final Uri contentUri = getContentUri();
        final ContentResolver resolver = context.getContentResolver();

        Cursor cursor;

        // Only _ID is projected because just the row count is needed; -1 is returned when the
        // provider gives no cursor.
        cursor = resolver.query(contentUri, new String[]{ImageColumns._ID}, getMediaSelection(),
                null, null);

        if (cursor == null) {
            return -1;
        }

        cursor.moveToFirst();
        final int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 로딩된 폴더 내의 이미지 Cursor 오픈
     *
     * @param context
     * @param bucketId  0(전체폴더)일 경우, 전체 아이템 조회
     * @param type
     * @return
     */
    private static final Cursor loadFolderImages(Context context, long bucketId,
                                                 SortType type) {

        // Returns an open cursor that the caller owns and must close, or null on an exception or
        // interruption.
        final Uri contentUri = getContentUri();
        final ContentResolver resolver = context.getContentResolver();

        String order;
        switch (type) {
            case TAKEN:
            case NONE:
                order = TAKEN_DATE_SORT_ORDER;
                break;
            case ADDED:
                order = ADDED_DATE_SORT_ORDER;
                break;
            default:
                order = null;
                break;
        }

        // Bucket 0 gives no bucket filter, so every item passing the media selection is returned.
        final String selection = getBucketSelection(bucketId);

        Logger.info("Updating dirty albums where " + selection);

        Cursor ret = null;

        try {

            ret = resolver.query(contentUri, null, getMediaSelection(selection), null, order);

            // Only a non-null cursor is closed here; a null query result falls through and is
            // returned as null.
            if (Thread.interrupted() && ret != null) {

                ret.close();
                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();

            if (ret != null) {

                ret.close();
            }
            return null;
        }

        Logger.info("Done querying items.");

        return ret;
    }

    /**
     * 로딩된 폴더 내의 이미지 Cursor 로 변경해서 리턴
     *
     * @param context
     * @param bucketId
     * @param sortOrder
     * @return
     */
    public static final MediaSet loadFolderImagesWithCursor(Context context, long bucketId,
                                                            SortType sortOrder) {

        MediaSet item = new MediaSet();

        final Cursor cursor = loadFolderImages(context, bucketId, sortOrder);

        if (cursor == null) {

            throw new RuntimeException("Cursor open fail");
        }

        // The cursor is closed as soon as setCursor returns, so MediaSet has to take what it needs
        // during that call; a null cursor throws instead of yielding an empty set.
        item.setCursor(cursor, sortOrder);
        cursor.close();

        return item;
    }

    /**
     * 폴더에 포함되어 있는 아이템 수를 계산해서 반환
     *
     * @param context
     * @param bucketId
     * @return count
     */
    public static final int getFolderItemCount(Context context, long bucketId) {

        final Uri contentUri = getContentUri();
        final ContentResolver resolver = context.getContentResolver();
        final String[] projection = new String[]{ImageColumns._ID};

        final String selection = getBucketSelection(bucketId);

        Cursor cursor = null;

        try {
            // Interruption and any exception both give 0, so callers cannot tell an empty folder
            // from a failed count.
            cursor = resolver.query(contentUri, projection, getMediaSelection(selection), null, null);

            if (Thread.interrupted()) {

                cursor.close();
                return 0;
            }

            cursor.moveToFirst();
            final int count = cursor.getCount();
            cursor.close();

            return count;

        } catch (Exception e) {

            e.printStackTrace();

            if (cursor != null) {

                cursor.close();
            }

        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return 0;
    }

    public static final int getFolderImageCount(Context context, long bucketId) {

        final ContentResolver resolver = context.getContentResolver();
        final String[] projection = new String[]{ImageColumns._ID};

        final String selection = getBucketSelection(bucketId);

        Cursor cursor = null;

        try {
            // Always queries the images table with no media-type filter, so videos are never
            // counted here.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);

            if (cursor == null) {
                return 0;
            }

            if (Thread.interrupted()) {

                cursor.close();
                return 0;
            }

            cursor.moveToFirst();
            final int count = cursor.getCount();
            cursor.close();

            return count;

        } catch (Exception e) {

            e.printStackTrace();

            if (cursor != null) {

                cursor.close();
            }

        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return 0;
    }

    /**
     * 미디어 커서로 부터 아이템 정보 변수 할당
     *
     * @param item
     * @param cursor
     */
    public static final void populateMediaItemFromCursor(MediaItem item, Cursor cursor) {

        // Columns are looked up by name, so the cursor's projection must include every column read
        // below.
        item.mId = cursor.getLong(cursor.getColumnIndex(ImageColumns._ID));
        item.mCaption = cursor.getString(cursor.getColumnIndex(ImageColumns.TITLE));
        item.mMimeType = cursor.getString(cursor.getColumnIndex(ImageColumns.MIME_TYPE));
        item.mDateTakenInMs = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_TAKEN));
        item.mDateAddedInSec = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_ADDED));
        item.mDateModifiedInSec = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_MODIFIED));
        item.mFilePath = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
        item.mBucketId = cursor.getLong(cursor.getColumnIndex(ImageColumns.BUCKET_ID));

        // Videos get the video content prefix and their DURATION; all other rows get the image
        // prefix and ORIENTATION as their rotation.
        if (item.isVideo()) {

            item.mContentUri = BASE_CONTENT_STRING_VIDEOS + item.mId;
            item.mDuration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
        } else {

            item.mContentUri = BASE_CONTENT_STRING_IMAGES + item.mId;
            item.mRotation = cursor.getInt(cursor.getColumnIndex(ImageColumns.ORIENTATION));
        }

        // Equal raw values are taken to mean that DATE_TAKEN holds seconds, so it is scaled to
        // milliseconds: 1000 becomes 1000000.
        if (item.mDateTakenInMs == item.mDateModifiedInSec) {

            item.mDateTakenInMs = item.mDateModifiedInSec * 1000;
        }
    }

    /**
     * 버킷 아이디 조회
     *
     * @param path
     * @return
     */
    public static long getBucketId(String path) {
        // Lowercases with the app locale and uses String.hashCode, so paths that differ only in
        // case give the same id.
        return path.toLowerCase(LocaleUtils.getAppLocale()).hashCode();
    }

    /**
     * 미디어 버켓 이름으로 bucket Id 리턴
     *
     * @param dirName (folder name)
     * @param folders
     * @return no bucket : -1
     */
    public static long findBucketId(String dirName,
                                    List<SimpleMediaSet> folders) {

        // The first match wins; the comparison with mName is exact and case-sensitive.
        for (SimpleMediaSet folder : folders) {
            if (dirName.equals(folder.mName)) {
                return folder.mId;
            }
        }
        return -1;
    }


    private static String getBucketSelection(long id) {
        // The all-photos id 0 means no filter; any other id gives e.g. "(bucket_id = 123)".
        if (id == ENTIRE_PHOTOS_BUCKET_ID) {
            return null;
        }
        return String.format(Locale.US, "(%s = %d)", MediaStore.Images.ImageColumns.BUCKET_ID, id);
    }

    /*
     * Get the file uri from media database
     */
    public static Uri getContentUri() {
        // The files table also holds other kinds of files, which is why getMediaSelection filters
        // by media type whenever it is used.
        return VideoCtrl.isVideoRecordSupported() ?
                MediaStore.Files.getContentUri("external")
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static String getMediaSelection(){
        // Yields "(media_type = 1 OR media_type = 3)", the image and video type codes; it is null
        // when only the images table is queried.
        return VideoCtrl.isVideoRecordSupported() ?
                String.format(Locale.US, "(%s = %s OR %s = %s)",
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                : null;
    }

    public static String getMediaSelection(String selection){
        if (VideoCtrl.isVideoRecordSupported()) {
            // A null selection becomes just the media filter, and a non-null one is joined with it
            // by AND, e.g. "bucket_id = 5 AND (media_type = 1 OR media_type = 3)". Without video
            // support the input is returned unchanged, possibly null.
            if (selection == null) {
                return getMediaSelection();
            }
            selection = String.format(Locale.US, "%s AND %s",
                    selection,
                    getMediaSelection());
        }

        return selection;
    }
}
