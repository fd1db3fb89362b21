/*
 * Keeps the gallery thumbnail in the camera's top menu showing the newest media item. Two paths
 * end in commit, both posted to the main thread. LoadPreviewCommand queries MediaStore for the
 * newest item; it runs on the first resume and on every gallery status event. onPictureAdded
 * builds a scaled, rotated, centered bitmap from a just-saved picture. commit skips a repeated
 * URI, shows or hides the thumbnail, draws it as a circle, and preloads a larger copy into
 * GalleryPrivateCache. Clicking the thumbnail opens the album, except while recording or when the
 * launch type disables the gallery.
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.GlideHelper;
import com.welsatra.camera.open.common.model.SavedImageInfo;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.gallery.animation.GalleryPrivateCache;
import com.welsatra.camera.open.gallery.media.ImageFacade;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.widget.RotatableImageView;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.PreloadTarget;
import com.bumptech.glide.request.target.Target;
import com.linecorp.b612.android.utils.DeviceInfo;
import com.squareup.otto.Subscribe;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class AlbumPreviewCtrl extends BaseCtrl {
    protected static final LogObject LOG = new LogObject("AlbumPreviewCtrl");
    /**
     * Set by updatePreview. The first resume loads the preview and later resumes do not, though
     * gallery status events still do.
     */
    private boolean previewLoaded;

    RotatableImageView previewThumbnail;
    private final TakeCtrl tc;
    private Activity owner;
    /**
     * A single preload target, sized to GlideHelper's maximum length, is reused for every preload.
     */
    private Target target = PreloadTarget.obtain(GlideHelper.getMaxLength(), GlideHelper.getMaxLength());
    /**
     * The last committed URI, used to skip repeats. It starts null, so the first commit always
     * proceeds.
     */
    private String lastContentUri = null;

    public AlbumPreviewCtrl(TakeCtrl tc) {
        super(tc);
        this.tc = tc;
        this.owner = tc.owner;
        // init runs last because it reads owner and tc.
        init();
    }

    boolean isPreviewDisabled() {
        return tc.cp.getCameraLaunchType().isGalleryDisabled();
    }

    @Subscribe
    public void onStatus(FragmentStatus status) {
        if (status.isResume() && !previewLoaded) {
            updatePreview();
        }
    }

    private void init() {
        // The thumbnail size must be set before onPictureAdded scales anything to
        // PreviewHelper.thumbSize.
        PreviewHelper.setThumbSize(owner.getResources().
                getDimensionPixelSize(R.dimen.album_preview_thumb_size));

        previewThumbnail = tc.topMainMenu.previewThumbnail;
        // The thumbnail stays hidden until commit receives a non-empty URI.
        previewThumbnail.setVisibility(View.GONE);
        previewThumbnail.setOnClickListener(this::onClickPreviewThumbnail);
        if (isPreviewDisabled()) {
            // The thumbnail is dimmed but still clickable, so a click can explain why the gallery
            // is unavailable.
            previewThumbnail.setAlpha(0.3f);
        }
    }

    private void onClickPreviewThumbnail(View view) {
        // Taps are ignored while video is recording.
        if(tc.videoModel.isRecordStarted()){
            return;
        }
        if (isPreviewDisabled()) {
            // The tooltip is anchored to the open bottom popup if there is one, otherwise to the
            // bottom menu.
            tc.simpleTooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder().
                            icon(R.drawable.take_bottom_image_disable).
                            text(R.string.tooltip_camera_gallery_disabled).
                            position(tc.vm.getPopupType().opened() ? tc.bottomPopup.getPopup() : tc.bottomMainMenu.bottomMenu).
                            offsetInDp(15).build()
            );

        } else {
            tc.sendEvent("camerarollphoto");
            try {
                // The take button is disabled before the album launches. Only on Galaxy Note 2
                // does this method re-enable it, 3000 ms later.
                tc.takeMain.setBtnEnabled(false);
                tc.topSettingsPopup.ctrl.close();
                tc.cameraCtrl.cancelTimer();
                tc.cameraCtrl.overlayCtrl.hideAlbumStater();
                tc.startAlbumActivity();
                if(DeviceInfo.isGalaxyNote2()){
                    previewThumbnail.postDelayed(()->tc.takeMain.setBtnEnabled(true),3000);
                }
            } catch (Exception e) {
                // A failure in any step is logged and shown as a warning toast instead of
                // propagating.
                LOG.warn(e);
                CustomToastHelper.showWarn(owner, R.string.album_select_error);
            }
        }
    }

    @Subscribe
    public void onOrientationChanged(Orientation orientation) {
        previewThumbnail.setOrientation(orientation.degree, true);
    }

    private void commit(String contentUri, Bitmap bitmap, final boolean animate) {
        // Posted commits can arrive after the fragment is destroyed, and those are dropped.
        if (tc.tm.getFragmentStatus().isDestroyed()) {
            return;
        }

        // The same URI twice in a row is ignored entirely, including any new bitmap passed with
        // it.
        if (lastContentUri != null && lastContentUri.equals(contentUri)) {
            return;
        }
        lastContentUri = contentUri;

        // A null or empty URI means there is no media, so the thumbnail is hidden.
        if (StringUtils.isEmpty(contentUri)) {
            previewThumbnail.setVisibility(View.GONE);
        } else {
            previewThumbnail.setVisibility(View.VISIBLE);
            updatePreviewThumbnail(contentUri, bitmap, animate);

            final HandyProfiler profiler = new HandyProfiler(LOG);
            LOG.debug("preload begin " + contentUri);
            // The preload fits the image within the maximum length and bypasses both Glide caches.
            // The result is kept only in GalleryPrivateCache.
            BitmapTypeRequest<String> builder = Glide.with(owner).load(contentUri).asBitmap();
            builder.override(GlideHelper.getMaxLength(), GlideHelper.getMaxLength());
            builder.fitCenter();
            builder.skipMemoryCache(true);
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
            builder.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Bitmap.Config config = resource.getConfig();
                    // getConfig can return null, and copy needs a config, so ARGB_8888 is the
                    // fallback.
                    if (null == config)
                        config = Bitmap.Config.ARGB_8888;
                    // An immutable copy is cached under the model string, not the bitmap Glide
                    // delivered.
                    GalleryPrivateCache.put(model.toString(), resource.copy(config, false));
                    profiler.tockWithDebug("preload completed " + contentUri);
                    // Returning false lets Glide still deliver the resource to the target.
                    return false;
                }

            });
            builder.into(target);
        }
    }

    public void updatePreview() {
        // The flag is set before the task starts, so a resume arriving meanwhile does not start a
        // second load.
        previewLoaded = true;
        // The MediaStore query runs on the DB IO executor; only commit returns to the main thread.
        new HandyAsyncTaskEx(new LoadPreviewCommand()).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    @Subscribe
    public void onStatus(GalleryModel.GalleryStatus status) {
        // Every gallery status reloads, whatever the status says.
        updatePreview();
    }

    public void onPictureAdded(final SavedImageInfo info) {
        if (AppConfig.isDebug()) {
            LOG.debug("== AlbumPreviewControllerImpl.onPictureAdded " + info);
        }
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            private Bitmap finalBitmap;

            public boolean executeExceptionSafely() {
                // Uses the captured bitmap if there is one (not recycled: a collage shot's preview
                // dialog still shows it), otherwise decodes from the file path, then rotates and
                // center-crops it for the thumbnail.
                Bitmap bitmap = info.bitmap;
                // A captured bitmap is scaled down directly. Otherwise the image is decoded from
                // the path at the thumbnail size. Either way it is then rotated by the capture
                // orientation and center-cropped.
                bitmap = bitmap != null ? BitmapEx.scaleGracefully(bitmap, PreviewHelper.thumbSize, false, false) :
                        BitmapEx.scaleGracefully(info.path, PreviewHelper.thumbSize, true);
                bitmap = BitmapEx.rotate(bitmap, info.orientation, true);
                finalBitmap = PreviewHelper.getCenteredBitmap(bitmap);

                MainHandler.handler.post(new Runnable() {
                    public void run() {
                        // animate is true so a new shot pops in. A missing URI hides the
                        // thumbnail.
                        commit(info.uri == null ? null : info.uri.toString(), finalBitmap, true);
                    }
                });
                return true;
            }

            public void onResult(boolean success, Exception e) {
            }
        }).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    private final class LoadPreviewCommand implements HandyAsyncCommandEx {
        /**
         * MIME prefix that marks a row as video.
         */
        private static final String VIDEO = "video/";

        private Cursor getCursor() {
            HandyProfiler profiler = new HandyProfiler(LOG);
            // Rows are sorted newest datetaken first, and the limit clause appended to the sort
            // order keeps only that one row.
            Cursor cursor = owner.getContentResolver().query(ImageFacade.getContentUri(), null,
                    ImageFacade.getMediaSelection(), null, "datetaken desc limit 1");

            if (AppConfig.isDebug()) {
                LOG.info("getAlbumQuery count " + cursor.getCount());
                profiler.tockWithDebug("LoadPreviewCommand.getCursor");
            }
            return cursor;
        }

        public boolean executeExceptionSafely() {
            Cursor cursor = getCursor();
            try {
                // An empty result commits null, which hides the thumbnail.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    final String contentUri;
                    // Video rows get the video base URI. Everything else, including a null MIME
                    // type, gets the image base URI.
                    if (mimeType != null && mimeType.startsWith(VIDEO)) {
                        contentUri = ImageFacade.BASE_CONTENT_STRING_VIDEOS + id;
                    } else {
                        contentUri = ImageFacade.BASE_CONTENT_STRING_IMAGES + id;
                    }

                    MainHandler.handler.post(new Runnable() {
                        public void run() {
                            commit(contentUri, null, false);
                        }
                    });
                } else {
                    MainHandler.handler.post(new Runnable() {
                        public void run() {
                            commit(null, null, false);
                        }
                    });
                }
            } finally {
                // The cursor is closed even if reading or posting throws.
                cursor.close();
            }
            return true;
        }

        public void onResult(boolean success, Exception e) {
        }
    }

    private void updatePreviewThumbnail(String contentUri, Bitmap bitmap, final boolean animate) {
        if (StringUtils.isEmpty(contentUri)) {
            previewThumbnail.setImageDrawable(new ColorDrawable(SkinHelper.getColorFromAttr(R.attr.color_bg01_05)));

        } else {
            // With no bitmap, Glide loads a center crop and setResource draws it as a circle. The
            // early return means no pop-in animation on this path, even when animate is true.
            if (bitmap == null) {
                BitmapTypeRequest<String> request = Glide.with(owner).load(contentUri).asBitmap();
                request.centerCrop();

                request.listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Keeps the thumbnail above its siblings once the image arrives.
                        previewThumbnail.bringToFront();
                        return false;
                    }

                });
                request.into(new BitmapImageViewTarget(previewThumbnail) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(owner.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        previewThumbnail.setImageDrawable(circularBitmapDrawable);
                    }
                });
                return;
            } else {
                // A supplied bitmap (from onPictureAdded) is drawn as a circle at once.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(owner.getResources(), bitmap);
                circularBitmapDrawable.setCircular(true);
                previewThumbnail.setImageDrawable(circularBitmapDrawable);
            }
        }
        if (animate) {
            previewThumbnail.bringToFront();

            // Scales from 0 past 1.1 back to 1 over 250 ms. At the end the save progress view is
            // raised above the thumbnail again.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.1f, 1.0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.1f, 1.0f);
            ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(previewThumbnail, pvhX, pvhY);
            scaleAnim.setDuration(250);
            scaleAnim.start();
            scaleAnim.addListener(new EndAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tc.topMainMenu.saveProgress.bringToFront();
                }
            });
        }
    }
}
