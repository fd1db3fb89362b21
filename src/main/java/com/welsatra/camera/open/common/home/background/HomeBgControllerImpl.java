/*
 * Connects the background settings screen to the HomeBgBitmapMaker that renders the home
 * background. Grid taps, seek bar moves and cropped gallery photos become draw calls on the maker,
 * and the selection, blur and brightness are kept in one HomeBackground. Completed draws are
 * mirrored into the grid adapter and the main thumbnail view. save() and releaseBgBitmap() share a
 * CountDownLatch: save() must run first so that the maker is released only after its preview
 * bitmap has been cached on a worker thread. A cropped photo is persisted as the user's photo
 * background only when save() finds it in the memory cache.
 */
package com.welsatra.camera.open.common.home.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.AlbumToCropChannel;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.GalleryStarter;
import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.CameraBitmapDecoder;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.edit.helper.EditImageCacheHelper;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.util.SafeBitmapChecker;
import com.welsatra.camera.open.settings.SkinSettingsLayoutHolder;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.HandyExecutor;

import java.util.concurrent.CountDownLatch;

import jp.naver.android.commons.lang.LogObject;

public class HomeBgControllerImpl implements HomeBgController {
    
    private static final LogObject LOG = new LogObject("ThemeBgController");
    private HomeBgBitmapMaker bgBitmapMaker;
    private Activity owner;
    /**
     * Created by save(); while it is non-null, releaseBgBitmap counts it down instead of releasing
     * the maker, so save's worker can finish caching the preview before it releases the maker
     * itself.
     */
    private CountDownLatch latch;
    private AlbumToCropChannel cropChannel;
    private SkinSettingsLayoutHolder layoutHolder;
    /**
     * Holds the live selection, blur and brightness. setBackgroundProperties copies into this
     * instance rather than replacing it, so the object returned by getBackgroundProperties keeps
     * tracking later changes.
     */
    private HomeBackground properties = new HomeBackground(-1);
    /**
     * Set by onPhotoCropped and never cleared in this class, so once any photo is cropped
     * isPhotoBgChanged depends only on whether the user photo is selected.
     */
    private boolean croppedUserPhoto;
    /**
     * Loaded from preferences in setBackgroundProperties and set true by save(); save() uses it to
     * decide whether a new crop may overwrite the stored photo.
     */
    private boolean hasUserPhoto;
    
    public HomeBgControllerImpl(Activity owner, SkinSettingsLayoutHolder layoutHolder, 
            Size showBackgroundSize, OnBgDrawnListener listener) {
        
        this.owner = owner;
        this.layoutHolder = layoutHolder;
        bgBitmapMaker = new HomeBgBitmapMaker(owner, layoutHolder.getBgImageView(), 
                showBackgroundSize, listener);
        cropChannel = new AlbumToCropChannel(owner, AlbumToCropChannel.StrategyType.CROP_AND_EDIT);
    }
    
    @Override
    public boolean prepareBgBitmap(HomeBackground properties) {
        HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView().getAdapter();
        HomeBgGridItem resource = null;
        // The user photo entry is not always in the grid, because the adapter adds it only once a
        // thumbnail exists, so a standalone item is built with the same arguments the adapter
        // uses.
        if (properties.getSelectedValue() == HomeBgGridItem.USER_PHOTO_VALUE) {
            resource = new HomeBgGridItem(HomeBgGridItem.USER_PHOTO_VALUE, HomeBgGridItem.BgItemType.USER_PHOTO,
                    0, 0, -1);
        } else {
            // If the value is not among the cells shown now, the adapter falls back to the first
            // shown item.
            resource = adapter.getItemByValue(properties.getSelectedValue());
        }

        return bgBitmapMaker.init(resource, properties.blur, properties.brightness);
    }

    @Override
    public void releaseBgBitmap() {
        layoutHolder.getBgImageView().setImageBitmap(null);
        // After save() the waiting worker owns the release; counting down lets it call release
        // once the preview is cached, and releasing here as well would release the maker before
        // that.
        if (latch != null) {
            latch.countDown();
        } else {
            bgBitmapMaker.release();
        }
    }
    
    @Override
    public void drawSkinBackground(int productId) {
        bgBitmapMaker.draw(productId);
    }
    
    @Override
    public void onBgSelected(final HomeBgGridItem selectedBg, final OnBgDrawnListener listener) {
        final HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView().getAdapter();
        HomeBgGridItem.BgItemType bgItemType = selectedBg.type;
        // MORE and GALLERY are commands rather than backgrounds; both return without drawing or
        // touching the selection.
        if (bgItemType == HomeBgGridItem.BgItemType.MORE) {
            adapter.unfold();
            return;
        } else if (bgItemType == HomeBgGridItem.BgItemType.GALLERY) {
            startAlbumActivity();
            return;
        }
        
        // The selected value is written to properties and the adapter only inside the callback, so
        // the highlight and stored selection change only after the new bitmap has been drawn.
        bgBitmapMaker.draw(selectedBg, properties.blur, properties.brightness, 
                new HomeBgBitmapMaker.BitmapDrawListener() {
            @Override
            public void onDrawBitmapFinished() {
                HomeBgControllerImpl.this.properties.setSelectedValue(selectedBg.value);
                adapter.setSelectedValue(selectedBg.value);
                adapter.notifyDataSetChanged();
                listener.onBgDrawn();
                updateMainBgThumbnail();
            }
        });
    }
    
    private void startAlbumActivity() {
        cropChannel.setDecoEditType(EditMode.EDIT);
        GalleryStarter starter = new GalleryStarter(owner, cropChannel, new GalleryStarter.GalleryStartFailListener() {
            @Override
            public void onFailed(Exception e) {
                CustomToastHelper.showErrorMessage(owner, R.string.failed_to_load_galley, e);
            }
        }, null);
        
        // A load failure is reported through the toast in the listener above; the crop result
        // comes back later through onPhotoCropped.
        starter.start(false);
    }
    
    @Override
    public void onSeekbarChanged(final OnBgDrawnListener listener) {
        HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView().getAdapter();
        final HomeBgGridItem selectedItem = adapter.getSelectedItem();
        // With nothing selected there is nothing to redraw, and blur and brightness are left
        // unchanged too.
        if (selectedItem == null) {
            return;
        }
        
        properties.blur = layoutHolder.getBlurSeekBar().getProgress();
        // the brightness seek bar is centred at 100, which means no change
        properties.brightness = layoutHolder.getBrightnessSeekBar().getProgress() - 100;
        bgBitmapMaker.draw(selectedItem, properties.blur, properties.brightness, 
                new HomeBgBitmapMaker.BitmapDrawListener() {
            @Override
            public void onDrawBitmapFinished() {
                listener.onBgDrawn();
            }
        });
    }
    
    @Override
    public HomeBackground getBackgroundProperties() {
        return properties;
    }

    @Override
    public void setBackgroundProperties(HomeBackground properties) {
        final HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView().getAdapter();
        // Copied field by field, so the caller's object is not shared with this controller.
        this.properties.set(properties);
        layoutHolder.getBlurSeekBar().setProgress(this.properties.blur);
        layoutHolder.getBrightnessSeekBar().setProgress(this.properties.brightness + 100);
        
        // The preference read and thumbnail decode run off the calling thread; the adapter is
        // refreshed only in onResult, after the thumbnail is known.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                hasUserPhoto = BasicPreferenceAsyncImpl.instance().loadHasUserPhoto();
                if (hasUserPhoto) {
                    SafeBitmap thumb = CameraBitmapDecoder.decodeInternalFile(owner, "homeBgMyPhotoThumbURI",
                            "homeBgMyPhotoThumbURI");
                    Bitmap thumbBitmap = SafeBitmap.getBitmapSafely(thumb);
                    
                    // If the saved thumbnail cannot be decoded, no photo thumb is set, so
                    // refreshBGList leaves the user photo cell out of the grid.
                    if (thumbBitmap == null) {
                        return true;
                    }
                    
                    // The adapter keeps an independent ARGB_8888 copy, which is why the decoded
                    // SafeBitmap can be released right after.
                    thumbBitmap = thumbBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    adapter.setPhotoThumb(thumbBitmap);
                    thumb.release();
                }
                return true;
            }
            
            @Override
            public void onResult(boolean result, Exception exception) {
                // Runs whatever the result. The selection is applied before refreshBGList because
                // the adapter decides whether to fold the list from the selected index.
                adapter.setSelectedValue(HomeBgControllerImpl.this.properties.getSelectedValue());
                adapter.refreshBGList();
                adapter.notifyDataSetChanged();
                updateMainBgThumbnail();
            }
        }).executeOnMultiThreaded();
    }

    private void updateMainBgThumbnail() {
        HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView().getAdapter();
        ImageView thumb = layoutHolder.getMainBgThumbView();
        HomeBgGridItem selectedItem = adapter.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        
        // The photo thumbnail gets a padding dimension, while built-in patterns fill the view from
        // their drawable resource.
        if (selectedItem.type == HomeBgGridItem.BgItemType.USER_PHOTO) {
            int padding = thumb.getResources().getDimensionPixelSize(R.dimen.theme_bg_photo_thumb_padding);
            thumb.setPadding(padding, padding, padding, padding);
            thumb.setImageBitmap(adapter.getPhotoThumb());
        } else {
            thumb.setPadding(0, 0, 0, 0);
            thumb.setImageResource(selectedItem.thumbResource);
        }
        // The skin's alpha style is applied after the image is set, so it acts on the image just
        // placed.
        ResType.IMAGE.apply(thumb, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SIMPLE_ALPHA});
    }

    @Override
    public void resetSeekbar() {
        // Brightness 0 puts the brightness bar at 100, its neutral point.
        updateSeekbar(0, 0);
    }
    
    @Override
    public void updateSeekbar(int blur, int brightness) {
        properties.blur = blur;
        properties.brightness = brightness;
        layoutHolder.getBlurSeekBar().setProgress(blur);
        layoutHolder.getBrightnessSeekBar().setProgress(brightness + 100);
    }
    
    @Override
    public void onPhotoCropped(SafeBitmap croppedSafeBitmap, OnBgDrawnListener listener) {
        Bitmap croppedBitmap = SafeBitmap.getBitmapSafely(croppedSafeBitmap);
        // Without a usable bitmap the crop is ignored and no selection or seek bar changes.
        if (croppedBitmap == null) {
            return;
        }
        // A fresh crop starts with no blur and neutral brightness.
        resetSeekbar();
        bgBitmapMaker.setCroppedPhotoBitmap(croppedBitmap);
        croppedSafeBitmap.increase();
        // The crop is kept in memory under "homeBgCropPhotoURI", the key save() reads to decide
        // whether there is a photo to persist.
        EditImageCacheHelper.add("bigImageMemoryCacher", null, 
                croppedSafeBitmap, "homeBgCropPhotoURI");
        
        HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView().getAdapter();
        // makeThumb is called after setCroppedPhotoBitmap, so the thumbnail is taken from the new
        // crop.
        adapter.setPhotoThumb(bgBitmapMaker.makeThumb());
        adapter.setSelectedValue(HomeBgGridItem.USER_PHOTO_VALUE);
        adapter.refreshBGList();
        adapter.notifyDataSetChanged();
        properties.setSelectedValue(HomeBgGridItem.USER_PHOTO_VALUE);
        // isPhotoBgChanged reports this flag while the user photo is selected.
        croppedUserPhoto = true;
        listener.onBgDrawn();
        updateMainBgThumbnail();
    }
    
    
    @Override
    public boolean isPhotoBgChanged() {
        HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView()
                .getAdapter();
        HomeBgGridItem selectedItem = adapter.getSelectedItem();
        
        if (selectedItem == null) {
            return false;
        }
        if (selectedItem.type != HomeBgGridItem.BgItemType.USER_PHOTO) {
            return false;
        }
        return croppedUserPhoto;
    }
    
    @Override
    public void save() {
        // The latch must exist before the worker starts, since the worker awaits it and
        // releaseBgBitmap checks it.
        latch = new CountDownLatch(1);

        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The preview is stored in both the memory and the file cacher; the worker then
                // waits for releaseBgBitmap before releasing the maker.
                EditImageCacheHelper.add("bigImageMemoryCacher",
                        "genericResourceImageFileCacher",
                        bgBitmapMaker.getPreviewBitmap(),
                        "skinHomeBgSavedBitmapURI");

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    LOG.warn(e);
                } finally {
                    // In finally, so the maker is released even if the wait is interrupted.
                    bgBitmapMaker.release();
                }
            }
        });

        HomeBgGridAdapter adapter = (HomeBgGridAdapter) layoutHolder.getBgGridView().getAdapter();
        final Bitmap currentPhotoThumb = adapter.getPhotoThumb();
        final SafeBitmap croppedSafeBitmap = EditImageCacheHelper.get(
                "bigImageMemoryCacher", null,
                "homeBgCropPhotoURI");
        Bitmap croppedBitmap = SafeBitmapChecker.getBitmapSafely(croppedSafeBitmap);
        
        // No crop in memory means there is no new photo to persist; the preview save above still
        // proceeds.
        if (croppedBitmap == null) {
            return;
        }
        
        // A crop is stored as the user photo when a thumbnail exists and either no photo was saved
        // before or the photo is currently selected. Cropping a new photo and then picking a
        // pattern keeps the older saved photo.
        if (currentPhotoThumb != null
                && (!hasUserPhoto || properties.getSelectedValue() == HomeBgGridItem.USER_PHOTO_VALUE)) {
            EditImageCacheHelper.add("bigImageMemoryCacher", null,
                    croppedSafeBitmap, "homeBgMyPhotoURI");
            EditImageCacheHelper.add("smallImageMemoryCacher", null,
                    currentPhotoThumb, "homeBgMyPhotoThumbURI");
            hasUserPhoto = true;
            
            // Disk writes run on a worker: the preference flag, the full crop in the file cache
            // and the raw thumbnail that setBackgroundProperties decodes under the same key next
            // time.
            HandyExecutor.execute(new Runnable() {
                
                @Override
                public void run() {
                    BasicPreferenceAsyncImpl.instance().saveHasUserPhoto(true);
                    EditImageCacheHelper.add(null,
                            "genericResourceImageFileCacher",
                            croppedSafeBitmap, "homeBgMyPhotoURI");
                    croppedSafeBitmap.release();
                    
                    CameraBitmapSaver.saveRawBitmapToInternal(currentPhotoThumb,
                            "homeBgMyPhotoThumbURI");
                }
            });
        }
    }
    
    /**
     * Called once a background change has been drawn or applied, so the caller can react to the
     * new background.
     */
    public interface OnBgDrawnListener {
        public void onBgDrawn();
    }
}
