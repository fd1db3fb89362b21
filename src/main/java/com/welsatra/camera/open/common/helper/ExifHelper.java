/*
 * Writes camera metadata into a saved JPEG through ExifInterface, and reads metadata back from
 * files, content URIs or raw image bytes. setEXIFInfo picks the GPS preference by photo type and
 * hands its edits to runExifJobSafely. runExifJobSafely checks the JPEG signature, copies the file
 * to a "_bak" sibling, runs the job, and on any throwable restores the copy if the file size
 * changed. Reading goes two ways: ExifInterface for location and taken time, and the
 * metadata-extractor library for getExifInfoFromImageData. getExifInfoFromImageData fills an
 * ExifInfo whose fields setEXIFInfo can later write back.
 */
package com.welsatra.camera.open.common.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.shooting.model.ExifInfo;
import com.welsatra.camera.open.shooting.model.ExifLocation;
import com.welsatra.common.android.image.HandyProfiler;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class ExifHelper {
    private static final LogObject LOG = new LogObject("ExifHelper");

    /**
     * Both names are compared against Directory.getName() in getExifInfoFromImageData to decide
     * which tag mapper handles a tag.
     */
    private static final String EXIF_IFD0_DIR_NAME = "Exif IFD0";
    private static final String EXIF_SUB_IFD_DIR_NAME = "Exif SubIFD";

    /**
     * The JPEG start-of-image marker followed by the first byte of the next marker; only these
     * three bytes are ever compared.
     */
    private static final byte[] JPEG_SIGNATURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    /**
     * Serves as the buffer size, the mark limit and the length of the read, so reset() in
     * getMimeType stays valid.
     */
    private static final int SIGNATURE_CHECK_SIZE = 5000;
    /**
     * getMimeType returns only these two codes, so any non-JPEG file counts as unknown.
     */
    private static final int IMAGE_TYPE_UNKNOWN = 0;
    private static final int IMAGE_TYPE_JPEG = 4;

    /**
     * Writes exifInfo into the file at filePath; on a non-JPEG file or a failed backup copy
     * nothing is written.
     */
    public static void setEXIFInfo(final String filePath, final SavePreference.PhotoType photoType, final ExifInfo exifInfo) {
        LOG.debug("exifInfo:" + exifInfo.toString());

        final SavePreference savePreference = SavePreferenceAsyncImpl.instance();
        // ORIGINAL photos follow the taken-photo GPS setting and every other type follows the
        // edited-photo setting; the value is read before the job runs.
        final boolean saveGPSInfo = photoType == SavePreference.PhotoType.ORIGINAL
                ? savePreference.isTakenPhotoGPSInfoSaving()
                : savePreference.isEditedPhotoGPSInfoSaving();

        LOG.debug("saveGPSInfo = " + saveGPSInfo + ", photoType = " + photoType);

        // Any exception inside this lambda reaches runExifJobSafely, which may restore the backup.
        runExifJobSafely(filePath, () -> {
            ExifInterface exifInterface = new ExifInterface(filePath);
            if (saveGPSInfo) {
                setLocationAttribute(exifInterface, exifInfo.location);
            }

            int flash = exifInfo.flash;
            // Integer.MAX_VALUE marks an unset value, so flash, white balance and focal length are
            // written only when they were filled in.
            if (flash != Integer.MAX_VALUE) {
                exifInterface.setAttribute(ExifInterface.TAG_FLASH, Integer.toString(flash));
            }

            int whiteBalance = exifInfo.whiteBalance;
            if (whiteBalance != Integer.MAX_VALUE) {
                exifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, Integer.toString(whiteBalance));
            }

            float focalLength = exifInfo.focalLength;
            // The int sentinel is widened to float for this comparison, so an unset focal length
            // must hold exactly (float) Integer.MAX_VALUE.
            if (focalLength != Integer.MAX_VALUE) {
                exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, Float.toString(focalLength));
            }

            // Size and orientation are written unconditionally; degrees pass through
            // getExifOrientationFromDegree, so -90 becomes ORIENTATION_ROTATE_270.
            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, Integer.toString(exifInfo.imageLength));
            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, Integer.toString(exifInfo.imageWidth));

            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(getExifOrientationFromDegree(exifInfo.getOrientation())));

            // Make and model come from the running device, not from exifInfo.make or
            // exifInfo.model.
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
            exifInterface.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);

            setDateTimeAttribute(exifInterface);
            setHighVersionAttribute(exifInterface, exifInfo);
            HandyProfiler profiler = new HandyProfiler(LOG);
            profiler.tick();
            // The file is rewritten only here; every setAttribute call before this only changes
            // the in-memory attributes.
            exifInterface.saveAttributes();
            profiler.tockWithInfo("Exif info save completed!!");
        });
    }

    /**
     * reset time for Exif saving time
     */
    private static void setDateTimeAttribute(ExifInterface exifInterface) {
        // A single timestamp is shared by all the date tags so they match; the digitized and
        // original tags are written only on M and N or later.
        String dateTime = getCurrentTime();
        exifInterface.setAttribute(ExifInterface.TAG_DATETIME, dateTime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateTime);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime);
        }
    }

    /**
     * Any exception, such as a missing file, yields false, which makes runExifJobSafely skip the
     * job.
     */
    private static boolean isJpeg(String filePath) {
        boolean result = false;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(filePath);
            // The buffer is as large as the mark limit, so the marked bytes stay buffered until
            // reset.
            int mimeType = getMimeType(new BufferedInputStream(fileInputStream, SIGNATURE_CHECK_SIZE));
            result = mimeType == IMAGE_TYPE_JPEG;
        } catch (Exception e) {
            // This usually means that a file doesn't exist, which shouldn't happen.
        } finally {
            FileHelper.closeSafely(fileInputStream);
        }
        return result;
    }

    private static int getMimeType(BufferedInputStream stream) throws IOException {
        // The stream is marked and reset around the read, but only the leading signature bytes of
        // the array are examined.
        stream.mark(SIGNATURE_CHECK_SIZE);
        final byte[] signature = new byte[SIGNATURE_CHECK_SIZE];
        stream.read(signature);
        stream.reset();
        if (isJpegFormat(signature)) {
            return IMAGE_TYPE_JPEG;
        }
        return IMAGE_TYPE_UNKNOWN;
    }

    private static boolean isJpegFormat(byte[] signature) throws IOException {
        for (int i = 0; i < JPEG_SIGNATURE.length; i++) {
            if (signature[i] != JPEG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs task against a JPEG file, keeping a copy to fall back on; non-JPEG files are left
     * untouched and the task is not run.
     */
    public static void runExifJobSafely(String filePath, ThrowableRunnable task) {
        if (!isJpeg(filePath)) {
            return;
        }

        String backupFilePath = filePath + "_bak";
        // Make a backup file to make sure original file is safe because ExifInterface
        // replaces original file with illegal ExifInterface directly without any validation check
        FileHelper.copy(new File(filePath), backupFilePath);

        File backupFile = new File(backupFilePath);
        // If the copy did not produce a backup, the task is skipped entirely rather than run
        // without one.
        if (!backupFile.exists()) {
            return;
        }

        File originalFile = new File(filePath);
        // The size taken before the task is the only signal used later to decide whether the file
        // was rewritten.
        long originalFileSize = originalFile.length();

        try {
            task.run();
        } catch (Throwable throwable) {
            LOG.warn(throwable);
            throwable.printStackTrace();

            try {
                // The restore happens only when the size differs. A task that throws before saving
                // leaves the file as it was, and the backup is simply discarded.
                if (backupFile.exists() && originalFile.exists()) {
                    long currentOriginalFileSize = originalFile.length();
                    // Restore the original file from the backup if it was already rewritten with illegal ExifInterface.
                    if (currentOriginalFileSize != originalFileSize) {
                        originalFile.delete();
                        // After a successful rename the backup path no longer exists, so the
                        // delete in the finally block has nothing left to remove.
                        backupFile.renameTo(originalFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                // Runs after success and failure alike, so no "_bak" file is left behind in either
                // case.
                backupFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces the colon-separated EXIF date form "yyyy:MM:dd HH:mm:ss"; the fixed English locale
     * keeps the output independent of the device locale.
     */
    private static String getCurrentTime() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(currentTime);
    }

    /**
     * F-number, exposure time and ISO are copied only when their strings are non-blank, and only
     * from Honeycomb on.
     */
    private static void setHighVersionAttribute(ExifInterface exifInterface, ExifInfo exifInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (StringUtils.isNotBlank(exifInfo.aperture)) {
                exifInterface.setAttribute(ExifInterface.TAG_F_NUMBER, exifInfo.aperture);
            }

            if (StringUtils.isNotBlank(exifInfo.exposureTime)) {
                exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exifInfo.exposureTime);
            }

            if (StringUtils.isNotBlank(exifInfo.iso)) {
                exifInterface.setAttribute(ExifInterface.TAG_ISO, exifInfo.iso);
            }
        }
    }

    /**
     * A null location writes nothing. Each GPS field is written only when non-blank, so a partial
     * location yields partial tags.
     */
    private static void setLocationAttribute(ExifInterface exif, ExifLocation location) {
        if (location == null) {
            return;
        }

        if (StringUtils.isNotBlank(location.processingMethod)) {
            exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, location.processingMethod);
        }

        setLatitude(exif, location);
        setLongitude(exif, location);
        setAltitude(exif, location);

        if (AppConfig.isDebug()) {
            LOG.info("=== setLocationAttribute " + location);
        }
    }

    private static void setLatitude(ExifInterface exif, ExifLocation location) {
        if (StringUtils.isNotBlank(location.latitude)) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, location.latitude);
        }
        if (StringUtils.isNotBlank(location.latitudeRef)) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.latitudeRef);
        }
    }

    private static void setLongitude(ExifInterface exif, ExifLocation location) {
        if (StringUtils.isNotBlank(location.longitude)) {
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, location.longitude);
        }
        if (StringUtils.isNotBlank(location.longitudeRef)) {
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.longitudeRef);
        }
    }

    private static void setAltitude(ExifInterface exif, ExifLocation location) {
        // Below Gingerbread no altitude tags are written, even if values are present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        if (StringUtils.isNotBlank(location.altitude)) {
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, location.altitude);
        }

        if (StringUtils.isNotBlank(location.altitudeRef)) {
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, location.altitudeRef);
        }
    }

    /**
     * Returns the <code>ExifInterface</code> orientation constant given
     * degrees.
     *
     * @param degrees rotation in degrees.
     * @return an <code>ExifInterface</code> orientation constant or
     * <code>ExifInterface.ORIENTATION_NORMAL</code>.
     */
    static int getExifOrientationFromDegree(int degrees) {
        // Java's % keeps the sign, so -90 % 360 is -90, and adding 360 gives 270. Angles that are
        // not right angles, such as 45, fall to ORIENTATION_NORMAL.
        int exifOrientation;
        degrees %= 360;
        if (degrees < 0) {
            degrees += 360;
        }

        switch (degrees) {
            case 0:
                exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                break;
            case 90:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }

        return exifOrientation;
    }

    /**
     * A "file" URI is read directly from its path. Any other URI is queried, and only its first
     * row is used.
     */
    public static com.welsatra.camera.open.shooting.model.ExifLocation getExifLocationFromUri(ContentResolver contentResolver, Uri uri) {
        if (uri.getScheme().equals("file")) {
            String path = uri.getPath();
            return getExifLocationFromFile(path);
        } else {
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            // An empty cursor has no row to read from, so no location is returned.
            if (!cursor.moveToNext()) {
                cursor.close();
                return null;
            }
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // When the DATA column index is above zero, the stored file path is read through
            // getExifLocationFromFile. Otherwise the latitude and longitude columns are scanned.
            if (index > 0) {
                String path = cursor.getString(index);
                cursor.close();
                return getExifLocationFromFile(path);
            } else {

                String column[] = cursor.getColumnNames();
                double lat = 0;
                double lng = 0;

                for (int columnSize = 0; columnSize < column.length; columnSize++) {
                    if (column[columnSize].equals(MediaStore.Images.Media.LATITUDE)) {
                        lat = cursor.getDouble(columnSize);
                    } else if (column[columnSize].equals(MediaStore.Images.Media.LONGITUDE)){
                        lng = cursor.getDouble(columnSize);
                    }
                }

                cursor.close();

                // A latitude or longitude of exactly 0, or a missing column that leaves the
                // default 0, yields null instead of a location.
                if (lat != 0 && lng != 0) {
                    Location location = new Location("google");
                    location.setLatitude(lat);
                    location.setLongitude(lng);
                    return new ExifLocation(location);
                }

                return null;
            }
        }
    }

    /**
     * Parses the TAG_DATETIME string with the same format getCurrentTime writes; a null or
     * malformed string leaves the result null because every parse exception is swallowed.
     */
    public static Date getExifTakenTimeDate(String filePath) {
        String exifTakenTimeFromFile = getExifTakenTimeFromFile(filePath);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            date = simpleDateFormat.parse(exifTakenTimeFromFile);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Returns null for a null path, for a read failure (which is logged) or when the file has no
     * TAG_DATETIME.
     */
    public static String getExifTakenTimeFromFile(String filePath) {
        if (filePath == null) {
            return null;
        }
        String taken = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            taken = exif.getAttribute(ExifInterface.TAG_DATETIME);
        } catch (Exception e) {
            LOG.warn(e);
        }

        return taken;
    }

    /**
     * Wraps the file's ExifInterface in an ExifLocation; a null path or any failure while reading
     * yields null.
     */
    public static com.welsatra.camera.open.shooting.model.ExifLocation getExifLocationFromFile(String filePath) {
        if (filePath == null) {
            return null;
        }

        com.welsatra.camera.open.shooting.model.ExifLocation location = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            location = new com.welsatra.camera.open.shooting.model.ExifLocation(exif);
        } catch (Exception ex) {
            LOG.warn(ex);
        }
        return location;
    }

    /**
     * Always returns an ExifInfo: an empty one for null data or a read failure, otherwise one
     * holding the tags found; fields for absent tags keep their defaults.
     */
    public static ExifInfo getExifInfoFromImageData(byte[] imageData) {
        ExifInfo exifInfo = new ExifInfo();

        if (imageData == null) {
            return exifInfo;
        }

        HandyProfiler profiler = new HandyProfiler(LOG);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imageData);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayInputStream);

        try {
            Metadata metadata = ImageMetadataReader.readMetadata(bufferedInputStream);
            byteArrayInputStream.close();
            bufferedInputStream.close();

            // Every tag of every directory is visited, and per-tag exceptions are swallowed so one
            // bad tag does not stop the rest.
            for (Directory directory : metadata.getDirectories()) {
                for (Tag tag : directory.getTags()) {
                    try {
                        if (EXIF_IFD0_DIR_NAME.equals(directory.getName())) {
                            // Orientation is read as the raw EXIF number and stored in degrees, so
                            // ORIENTATION_ROTATE_90 becomes 90.
                            if (tag.getTagType() == ExifIFD0Directory.TAG_ORIENTATION) {
                                exifInfo.setOrientation(getDegreeFromExifOrientation(directory.getInt(ExifIFD0Directory.TAG_ORIENTATION)));
                            } else {
                                updateEXIFIFD0Info(tag, exifInfo);
                            }
                        } else if (EXIF_SUB_IFD_DIR_NAME.equals(directory.getName())) {
                            updateEXIFSubIFDInfo(tag, exifInfo);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Throwable e) {
            LOG.warn(e);
        } finally {
            profiler.tockWithDebug("getExifInfoFromImageData");

            try {
                byteArrayInputStream.close();
            } catch (IOException e) {
                LOG.warn(e);
            }
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                LOG.warn(e);
            }
        }

        return exifInfo;
    }

    /**
     * Copies make and model as their text descriptions; other IFD0 tags are ignored.
     */
    private static void updateEXIFIFD0Info(Tag tag, ExifInfo exifInfo) throws Exception {
        int tagType = tag.getTagType();

        switch (tagType) {
            case ExifIFD0Directory.TAG_MAKE:
                exifInfo.make = tag.getDescription();
                break;
            case ExifIFD0Directory.TAG_MODEL:
                exifInfo.model = tag.getDescription();
                break;
            case ExifIFD0Directory.TAG_ORIENTATION:
                // The orientation is read as a number from its directory in
                // getExifInfoFromImageData and stored in degrees.
                break;
        }
    }

    /**
     * Inverse of getExifOrientationFromDegree; mirrored, transposed or unknown values all map to
     * 0.
     */
    private static int getDegreeFromExifOrientation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Maps SubIFD tags onto ExifInfo. The aperture description loses every capital "F", flash and
     * white balance are reduced to 0 or 1, and all unmatched tags go on to the image-size mapper.
     */
    private static void updateEXIFSubIFDInfo(Tag tag, ExifInfo exifInfo) throws Exception {
        switch (tag.getTagType()) {
            case ExifSubIFDDirectory.TAG_ISO_EQUIVALENT:
                exifInfo.iso = tag.getDescription();
                break;
            case ExifSubIFDDirectory.TAG_APERTURE:
                exifInfo.aperture = tag.getDescription().replace("F", "");
                break;
            case ExifSubIFDDirectory.TAG_FOCAL_LENGTH:
                exifInfo.focalLength = getFocalLength(tag);
                break;
            case ExifSubIFDDirectory.TAG_WHITE_BALANCE_MODE:
                exifInfo.whiteBalance = getWhiteBalanceType(tag);
                break;
            case ExifSubIFDDirectory.TAG_EXPOSURE_TIME:
                exifInfo.exposureTime = tag.getDescription();
                break;
            case ExifSubIFDDirectory.TAG_FLASH:
                exifInfo.flash = getFlashType(tag);
                break;
            case ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL:
                exifInfo.dateTime = tag.getDescription();
                break;
            default:
                updateEXIFSubIFDImageSizeInfo(tag, exifInfo);
                break;
        }
    }

    /**
     * The EXIF image height is stored as imageLength, matching the TAG_IMAGE_LENGTH written by
     * setEXIFInfo.
     */
    private static void updateEXIFSubIFDImageSizeInfo(Tag tag, ExifInfo exifInfo) {
        switch (tag.getTagType()) {
            case ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT:
                exifInfo.imageLength = getImageSize(tag);
                break;
            case ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH:
                exifInfo.imageWidth = getImageSize(tag);
                break;
        }
    }

    /**
     * Only the exact description "Flash did not fire" gives 0; any other description gives 1.
     */
    private static int getFlashType(Tag tag) {
        if ("Flash did not fire".equals(tag.getDescription())) {
            return 0;
        }

        return 1;
    }

    private static float getFocalLength(Tag tag) {
        // " mm" becomes a space, and parseFloat ignores surrounding whitespace, so "4.5 mm" parses
        // as 4.5; a parse failure is logged and gives 0.
        String description = tag.getDescription().replace(" mm", " ");
        try {
            return Float.parseFloat(description);
        } catch (Exception e) {
            LOG.warn(e);
        }
        return 0;
    }

    private static int getImageSize(Tag tag) {
        // "4032 pixels" parses as 4032; any description that does not parse is logged and gives 0.
        String description = tag.getDescription().replace(" pixels", "");
        try {
            return Integer.parseInt(description);
        } catch (Exception e) {
            LOG.warn(e);
        }
        return 0;
    }

    /**
     * Only the exact description "Auto white balance" gives 0; any other value gives 1.
     */
    private static int getWhiteBalanceType(Tag tag) {
        if ("Auto white balance".equals(tag.getDescription())) {
            return 0;
        }

        return 1;
    }

    /**
     * Lets an EXIF job throw checked exceptions such as IOException from ExifInterface;
     * runExifJobSafely catches any Throwable it raises.
     */
    interface ThrowableRunnable {
        public void run() throws Throwable;
    }
}
