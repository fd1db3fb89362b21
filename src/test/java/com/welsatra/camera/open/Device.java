/*
 * Shadows and setup helpers that give a Robolectric run what a phone would. They provide a camera
 * that returns real JPEG data, and a video path where an EGL swap on a codec's input surface
 * queues an input buffer to that codec. The native libraries are reduced to copying files or
 * passing pixels through, and the media store is a SQLite-backed provider. FrameEgl and
 * InputSurfaceCodec share two identity maps, surface to window and input surface to codec, which
 * are filled when the app creates them and read at every swap. MediaStoreProvider.add writes the
 * file and then inserts its row through the content resolver, so observers are notified as on a
 * phone.
 */
package com.welsatra.camera.open;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Surface;

import com.linecorp.b612.android.ffmpeg.FFmpegHandler;
import com.naver.labs.image.filter.ImageFilter;
import com.nhn.android.common.image.filter.CosmeticFilter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.concurrent.locks.LockSupport;

/**
 * The phone's part for tests and the start runner (test side): what a phone gives the app and
 * Robolectric doesn't. Shadows: {@code @Config(shadows = {Device.JpegCamera.class, Device.FrameEgl.class,
 * Device.InputSurfaceCodec.class, Device.Ffmpeg.class, Device.BeautyFilter.class, Device.LevelFilter.class})}. A test or the runner grants the permissions, calls {@link #setUp()}
 * before the application is created (RuntimeEnvironment.setQualifiers creates it, so before the screen
 * qualifiers), then {@link #addPhotos} for photos already on the phone, then starts the first activity.
 */
public final class Device {
    /**
     * Not instantiable: the class holds only static helpers and nested shadows.
     */
    private Device() {
    }

    /** Robolectric's camera hands over empty picture data; this one hands over a JPEG of the picture size (a light blue-grey scene). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera being shadowed, read for its current parameters.
         */
        @RealObject private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The size is whatever the app last set as picture size, so the JPEG has the
            // dimensions the app asked for.
            Camera.Size size = camera.getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF8FA8C8);
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The base handles shutter and raw; passing null for jpeg keeps it from delivering its
            // empty data, and the JPEG bytes are delivered after it returns.
            super.takePicture(shutter, raw, null);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** The device's GPU hands each frame swapped on a codec's input surface to that codec; with no GPU here it is blank. */
    @Implements(EGL14.class)
    public static class FrameEgl extends ShadowEGL14 {
        /**
         * Maps each EGL window surface to the object it was created on. Keys are compared by
         * identity because the same surface object comes back at swap time, and the map is
         * synchronized so calls from different threads don't corrupt it.
         */
        static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());

        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
            // Remembered so a later swap on this surface can find its codec.
            windows.put(surface, window);
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            // Two lookups: surface to window, then window to codec; a surface not made on a
            // codec's input surface finds no codec, and the swap queues nothing.
            MediaCodec codec = InputSurfaceCodec.inputs.get(windows.get(surface));
            if (codec != null) InputSurfaceCodec.queue(codec, 0);
            // Reports success whether or not a frame was queued.
            return true;
        }
    }

    /** Robolectric's codec takes input buffers only; the device's also takes frames through an input surface. */
    @Implements(MediaCodec.class)
    public static class InputSurfaceCodec extends ShadowMediaCodec {
        /**
         * Keyed by the very Surface returned from createInputSurface, the object FrameEgl.windows
         * records as the window.
         */
        static final Map<Object, MediaCodec> inputs = Collections.synchronizedMap(new IdentityHashMap<>());
        @RealObject private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            // A Surface needs a SurfaceTexture behind it; texture name 0 is used.
            Surface surface = new Surface(new SurfaceTexture(0));
            inputs.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // End of stream is queued as an empty input buffer carrying BUFFER_FLAG_END_OF_STREAM.
            queue(codec, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        static void queue(MediaCodec codec, int flags) {
            // Waits up to 100,000 microseconds, 100 ms, for a free input buffer; if none frees up,
            // the frame or end-of-stream marker is not queued.
            int index = codec.dequeueInputBuffer(100_000);
            // A frame fills the buffer's whole capacity with its current contents at time 0, while
            // the end-of-stream marker has size 0.
            if (index >= 0) codec.queueInputBuffer(index, 0, flags == 0 ? codec.getInputBuffer(index).capacity() : 0, 0, flags);
        }
    }

    /**
     * The app's native video library (libffmpeg*), which this host lacks: its libraries "load" (Robolectric makes the
     * loads of a class it shadows no-ops) and {@code ffmpegMain} writes the output that its arguments name from the
     * first input, passed through as it is (as the renderer's stand-in passes frames through).
     */
    @Implements(FFmpegHandler.class)
    public static class Ffmpeg {
        @Implementation
        protected void ffmpegMain(String[] argv) throws IOException {
            String input = null, output = null;
            // argv[0] is skipped and "-y" is skipped alone. Any other option also consumes the
            // next argument, the first -i's argument becomes the input, and the last bare argument
            // is the output. For {"ffmpeg","-y","-i","a.mp4","-c","copy","b.mp4"} the input is
            // a.mp4, -c consumes "copy", and the output is b.mp4.
            for (int i = 1; i < argv.length; i++) {
                if (argv[i].equals("-y")) continue;
                if (!argv[i].startsWith("-")) output = argv[i];
                else if (argv[i++].equals("-i") && input == null && i < argv.length) input = argv[i];
            }
            // Nothing is written unless both an input and an output were found; an existing output
            // is replaced.
            if (input != null && output != null) Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The app's native beauty library, which this host lacks: it "loads"; the image set is handed through unchanged
     * by each process call. Face detection is the app's Java part (its stand-ins find no face).
     */
    @Implements(CosmeticFilter.class)
    public static class BeautyFilter {
        /**
         * The image given to setImage, kept between calls; process draws it into each target.
         */
        private Bitmap image;

        @Implementation
        protected int setImage(Bitmap bitmap) {
            // A copy, so later changes to the caller's bitmap don't reach the filter; null clears
            // the image.
            image = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            return CosmeticFilter.COFILTER_ERR_OK;
        }

        @Implementation
        protected int process(CosmeticFilter.Operation operation, Bitmap target, boolean isFacingFront) {
            // Without an image, process fails with SRCIMAGE_EMPTY and leaves the target untouched.
            if (image == null) return CosmeticFilter.COFILTER_ERR_SRCIMAGE_EMPTY;
            // Drawn at the origin without scaling, so a target of another size is partly covered
            // or cut off; the operation and facing are ignored.
            new Canvas(target).drawBitmap(image, 0, 0, null);
            return CosmeticFilter.COFILTER_ERR_OK;
        }
    }

    /** The app's native auto level and white balance, which this host lacks: it "loads" and leaves the pixels as they are. */
    @Implements(ImageFilter.class)
    public static class LevelFilter {
        @Implementation
        protected int nativeAutoLevelAndWhiteBalance(Bitmap bitmap, boolean useAutoLevel, boolean useAutoWhiteBalance) {
            return 0;
        }
    }

    /**
     * After Permissions.grantManifestPermissions(), before the application is created (the app finds its
     * storage in onCreate): one external storage with its figures, back and front camera, microphone
     * source, media store provider, the system fonts. Creates the application.
     */
    public static void setUp() throws Exception {
        systemFonts();
        // One external storage: Robolectric gives the public folders (and so the app's own external
        // folders, from which the app finds its storage roots) a folder of their own.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // DCIM is made up front so it exists before any photo is added.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera id 0 faces back (facing 0) mounted at 90 degrees, and id 1 faces front
            // (facing 1) at 270.
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // 4 GB of external storage, half of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The microphone gives its 16-bit 44.1 kHz mono samples in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // Sleeps as long as the requested bytes would last at 88,200 bytes a second
                // (44,100 samples of 2 bytes), so 4,410 bytes wait 50 ms. The buffer is left as it
                // is, and every byte is reported read.
                LockSupport.parkNanos(length * 1_000_000_000L / 88_200);
                return length;
            }
        });
        // Registered under MediaStore.AUTHORITY, so resolver calls on media uris reach
        // MediaStoreProvider.
        MediaStoreProvider.register();
    }

    /**
     * A phone has Android's fonts in /system/fonts, which the app lists by that path; the host has none. Where that
     * folder is absent and can be made (as root), it gets a copy, once, of the Android fonts Robolectric ships
     * (nativeruntime-dist-compat's fonts/*.ttf); else it stays absent.
     */
    private static void systemFonts() throws Exception {
        File fonts = new File("/system/fonts");
        URL font = Device.class.getClassLoader().getResource("fonts/DroidSans.ttf");
        // Nothing to do if the folder already exists, the fonts aren't on the class path, or they
        // sit in a folder rather than a jar.
        if (fonts.exists() || font == null || !"jar".equals(font.getProtocol())) return;
        // Made aside and then renamed, so a run beside this one sees all of the fonts or none.
        File copy = new File("/system/fonts." + ProcessHandle.current().pid());
        // If the folder can't be made, for instance without permission or with a leftover of the
        // same name, fonts are skipped.
        if (!copy.mkdirs()) return;
        // The jar holding the resource, located through its jar URL connection.
        try (JarFile jar = new JarFile(new File(((JarURLConnection) font.openConnection()).getJarFileURL().toURI()))) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                // Only .ttf entries under fonts/ are copied, named without that prefix.
                if (!entry.getName().startsWith("fonts/") || !entry.getName().endsWith(".ttf")) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    Files.copy(in, new File(copy, entry.getName().substring("fonts/".length())).toPath());
                }
            }
        }
        // The rename fails, for instance, if another run created /system/fonts first; this run's
        // copy is then deleted and the other's stays.
        if (!copy.renameTo(fonts)) {
            for (File f : copy.listFiles()) f.delete();
            copy.delete();
        }
    }

    /** Copies each image or video file into the device's DCIM/Camera and lists it in the media store, as photos and videos already on the phone. */
    public static void addPhotos(List<File> photos) throws Exception {
        // Files land in DCIM/Camera under their own names, not the lower-cased ones used to find
        // the type.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Taken one second apart in the given order, the last one just now.
        long seconds = System.currentTimeMillis() / 1000 - photos.size();
        for (File photo : photos) {
            String name = photo.getName().toLowerCase(Locale.ROOT);
            // The MIME type is guessed from the name; where the JDK has no guess, .mp4 and .3gp
            // map to video types and anything else counts as a JPEG.
            String mimeType = URLConnection.guessContentTypeFromName(name);
            if (mimeType == null) mimeType = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".3gp") ? "video/3gpp" : "image/jpeg";
            // Videos go to the video table and everything else to the images table; a repeated
            // name overwrites the file but adds a second row.
            MediaStoreProvider.add(mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new File(camera, photo.getName()), Files.readAllBytes(photo.toPath()), mimeType, ++seconds);
        }
    }

    /**
     * Installs other apps, as any phone has, that take a shared photo or video: for each {@code package:label}, that
     * package with its label and an icon (a coloured disc), and its share activity, whose filters take ACTION_SEND
     * and ACTION_SEND_MULTIPLE of image/* and video/*.
     */
    public static void addApps(List<String> apps) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = Shadows.shadowOf(context.getPackageManager());
        // Colours cycle by position, so a fifth app reuses the first colour.
        int[] colours = {0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFF6A1B9A};
        for (int i = 0; i < apps.size(); i++) {
            // Split once, so a label may contain colons; without a colon the label is the package
            // name.
            String[] app = apps.get(i).split(":", 2);
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app.length > 1 ? app[1] : app[0];
            // Icon resource id 1, the same id the drawable is registered under below.
            info.applicationInfo.icon = 1;
            packages.installPackage(info);
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            icon.setColor(colours[i % colours.length]);
            // 48 dp in pixels at the current density, so 96 at density 2.
            int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
            icon.setSize(size, size);
            packages.addDrawableResolution(app[0], 1, icon);
            packages.setApplicationIcon(app[0], icon);
            ComponentName share = new ComponentName(app[0], app[0] + ".ShareActivity");
            packages.addActivityIfNotPresent(share);
            // Both send actions get a filter in the default category, which implicit intents need
            // in order to match.
            for (String action : new String[] {Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
                IntentFilter filter = new IntentFilter(action);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataType("image/*");
                filter.addDataType("video/*");
                packages.addIntentFilterForActivity(share, filter);
            }
        }
    }

    /** The folders of the device's storage (external storage, the app's own files/cache) whose files the runner lists after a run. */
    public static List<File> storageRoots() {
        Context context = RuntimeEnvironment.getApplication();
        // In this order: shared external storage, then the app's files folder, then its cache
        // folder.
        return Arrays.asList(Environment.getExternalStorageDirectory(), context.getFilesDir(), context.getCacheDir());
    }

    /**
     * The device's media store (Robolectric has none): one SQLite files table seen through
     * the images, video and files uris, with the bucket columns the platform derives from _data.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        public static MediaStoreProvider register() {
            return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so the rows last only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " _display_name TEXT, mime_type TEXT, media_type INTEGER, datetaken INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, width INTEGER, height INTEGER,"
                    + " _size INTEGER, latitude REAL, longitude REAL)");
            return true;
        }

        /** The media type a uri stands for, or null for the files table. */
        private static String mediaType(Uri uri) {
            // Segment 1 names the table, so external/images/media gives images; 1 and 3 are the
            // media_type values for images and video.
            String kind = uri.getPathSegments().get(1);
            return "images".equals(kind) ? "1" : "video".equals(kind) ? "3" : null;
        }

        private static String where(Uri uri, String selection) {
            String type = mediaType(uri);
            String w = type == null ? null : "media_type = " + type;
            // An id is present when the path is longer than its table's base: images and video
            // uris have 3 segments before it, the files uri 2. So external/images/media/42 gives
            // "media_type = 1 AND _id = 42".
            if (uri.getPathSegments().size() > 3 || (type == null && uri.getPathSegments().size() > 2)) {
                w = (w == null ? "" : w + " AND ") + "_id = " + ContentUris.parseId(uri);
            }
            if (selection == null) return w;
            // The caller's selection is put in parentheses so any OR in it stays inside the
            // restriction.
            return w == null ? selection : w + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // distinct=true as a query parameter asks for a DISTINCT query.
            boolean distinct = "true".equals(uri.getQueryParameter("distinct"));
            return db.query(distinct, "files", projection, where(uri, selection), args, null, null, sortOrder, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copied, so the columns added here don't change the caller's values.
            ContentValues row = new ContentValues(values);
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            // null for the files uri, which leaves media_type unset.
            row.put("media_type", mediaType(uri));
            // The bucket columns come from the parent folder: for DCIM/Camera/a.jpg, the id is the
            // hash of the lower-cased folder path and the name is Camera.
            row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            long id = db.insert("files", null, row);
            // Observers of the uri are notified, so open media lists can reload.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = db.delete("files", where(uri, selection), args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("files", values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            // The first matching row's mime_type, or null when no row matches.
            try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                // With no row there is no file; otherwise the file at _data opens in the mode
                // given, such as "r".
                if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        /** Writes bytes to a file and adds its row, taken and added at the given second. */
        public static Uri add(Uri table, File file, byte[] bytes, String mimeType, long seconds) throws IOException {
            // Makes the folders and overwrites any file of that name.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // DATE_TAKEN is in milliseconds, while the other two dates are in seconds.
            values.put(MediaStore.MediaColumns.DATE_TAKEN, seconds * 1000);
            values.put(MediaStore.MediaColumns.DATE_ADDED, seconds);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, seconds);
            values.put(MediaStore.MediaColumns.SIZE, bytes.length);
            // Inserted through the resolver, so the row reaches the registered provider and its
            // change notice goes out.
            return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        }
    }
}
