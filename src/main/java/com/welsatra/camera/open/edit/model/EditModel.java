/*
 * Holds the state of one editing session behind getters and setters. This covers input type, edit
 * type, aspect ratio, crop rectangle, preview and deco sizes, stamp and frame tab choices, filter,
 * colours, modes and taken time. Only setLayerEnabled announces a change, by posting
 * LayerEnabled.LAYER_ENABLED on the Otto Bus supplied at construction; every other setter just
 * stores its value. Some getters fill in defaults lazily or on each call, so the order in which
 * setters and getters are first called can matter.
 */
package com.welsatra.camera.open.edit.model;

import android.graphics.Color;
import android.graphics.RectF;

import com.welsatra.camera.open.activity.param.PhotoStampParam;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.otto.MainThreadBus;
import com.welsatra.camera.open.crop.model.BorderLastEdit;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.utils.util.ObservableEx;
import com.squareup.otto.Bus;

import java.util.Date;

public class EditModel extends ObservableEx
{
    /**
     * Single-value event type, so subscribers learn only that a change happened and must read
     * isLayerEnabled for the new state.
     */
    public enum LayerEnabled
    {
        LAYER_ENABLED
    }

    /**
     * Package-private; writing it directly skips the bus event.
     */
    boolean layerEnabled = false;

    public boolean isLayerEnabled()
    {
        return layerEnabled;
    }

    /**
     * Posts only when the value actually changes, so setting the same value twice produces at most
     * one event.
     */
    public void setLayerEnabled(boolean layerEnabled)
    {
        if (this.layerEnabled == layerEnabled)
        {
            return;
        }
        this.layerEnabled = layerEnabled;
        this.bus.post(LayerEnabled.LAYER_ENABLED);
    }

    private final Bus bus;

    public EditModel()
    {
        // Without a bus argument a new MainThreadBus is created, so each model built this way has
        // its own bus.
        this(new MainThreadBus());
    }

    public EditModel(Bus bus)
    {
        this.bus = bus;
    }

    public Bus getBus()
    {
        return bus;
    }

    private PhotoInputType photoInputType = PhotoInputType.LC_GALLERY;

    private EditType editType = EditType.NONE;

    private AspectRatio aspectRatio = AspectRatio.ONE_TO_ONE;

    private int originalImgPixelSize;

    /**
     * Despite the name this is a rectangle: left and top give the margins, and width and height
     * give the cropped size.
     */
    private RectF croppedImageSize = new RectF();

    /**
     * setPreviewSize updates this held instance through Size.set instead of replacing it, so
     * getPreviewSize keeps returning the same object.
     */
    private Size previewSize = new Size();

    private Size decoAreaSize = new Size();

    private StampObject focusedStamp;

    private boolean stampControllable = true;

    private StampTabType lastSelectedStampTab = null;

    private FrameTabType lastSelectedFrameTab = null;

    private boolean liveMode = false;

    private boolean isScalable = true;

    private boolean decoCropMode = false;

    private int bgColor = Color.WHITE;

    private FilterModel filterModel = FilterModel.ORIGINAL;

    private CameraLaunchType cameraLaunchType = CameraLaunchType.ROOT;

    /**
     * Null until setFilterHolder is called.
     */
    private FilterTypeHolder FilterHolder;

    private boolean isNeedUpdateThumbnail;

    private BorderLastEdit borderLastEdit = new BorderLastEdit();

    private EditMode editMode = EditMode.EDIT;

    private Date takenTime;

    public AspectRatio getAspectRatio()
    {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio)
    {
        this.aspectRatio = aspectRatio;
    }

    public EditType getEditType()
    {
        return editType;
    }

    public void setEditType(EditType editType)
    {
        this.editType = editType;
    }

    public int getOriginalImgPixelSize()
    {
        return originalImgPixelSize;
    }

    public void setOriginalImgPixelSize(int originalImgPixelSize)
    {
        this.originalImgPixelSize = originalImgPixelSize;
    }

    public PhotoInputType getPhotoInputType()
    {
        return photoInputType;
    }

    public void setPhotoInputType(PhotoInputType photoInputType)
    {
        this.photoInputType = photoInputType;
    }

    /**
     * The default is chosen on the first call while the tab is unset: KIRAKIRA in the China region
     * or in live mode, PAID otherwise. setLiveMode must run before that first call to affect the
     * choice. Passing null to the setter makes the next call choose again.
     */
    public StampTabType getLastSelectedStampTab()
    {
        if (lastSelectedStampTab == null)
        {
            if (SuffixedUrlBuilder.isChina() || isLiveMode())
            {
                lastSelectedStampTab = StampTabType.KIRAKIRA;
            }
            else
            {
                lastSelectedStampTab = StampTabType.PAID;
            }
        }
        return lastSelectedStampTab;
    }

    public void setLastSelectedStampTab(StampTabType lastSelectedStampTab)
    {
        this.lastSelectedStampTab = lastSelectedStampTab;
    }

    public FrameTabType getLastSelectedFrameTab()
    {
        if (lastSelectedFrameTab == null)
        {
            // Unset falls back to PAID without checking region or mode, unlike the stamp tab.
            lastSelectedFrameTab = FrameTabType.PAID;
        }
        return lastSelectedFrameTab;
    }

    public void setLastSelectedFrameTab(FrameTabType lastSelectedFrameTab)
    {
        this.lastSelectedFrameTab = lastSelectedFrameTab;
    }

    public void setPreviewSize(Size previewSize)
    {
        this.previewSize.set(previewSize);
    }

    public Size getPreviewSize()
    {
        return previewSize;
    }

    public void setDecoAreaSize(Size decoAreaSize)
    {
        this.decoAreaSize.set(decoAreaSize);
    }

    public Size getDecoAreaSize()
    {
        return this.decoAreaSize;
    }

    public int getLeftMargin()
    {
        // The cast truncates toward zero, so a left of 12.9 gives 12.
        return (int) croppedImageSize.left;
    }


    public int getTopMargin()
    {
        return (int) croppedImageSize.top;
    }


    /**
     * Uses the rounded cropped size, so 400.4 by 300.6 becomes 400 by 301, about 1.329. A height
     * that rounds to 0 makes the float division give Infinity or NaN rather than throw.
     */
    public float getCurrentAspectRatio()
    {
        final Size croppedImageSize = getCroppedImageSize();
        return (float) croppedImageSize.width / (float) croppedImageSize.height;
    }

    public void setBorderLastEdit(BorderLastEdit borderLastEdit)
    {
        // Null is ignored, so borderLastEdit, which starts as a new BorderLastEdit, is never null.
        if (borderLastEdit == null)
        {
            return;
        }
        this.borderLastEdit = borderLastEdit;
    }

    public PhotoStampParam getPhotoStampParam()
    {
        // Builds a new param on each call from the current pixel size, border edit and edit mode.
        return new PhotoStampParam(this.originalImgPixelSize, this.borderLastEdit, editMode);
    }

    public void setCropMode(boolean decoCropMode)
    {
        this.decoCropMode = decoCropMode;
    }

    public boolean isCropMode()
    {
        return decoCropMode;
    }

    public void setLiveMode(boolean liveMode)
    {
        this.liveMode = liveMode;
    }

    public boolean isLiveMode()
    {
        return liveMode;
    }

    public void setEditMode(EditMode editMode)
    {
        this.editMode = editMode;
    }

    public EditMode getEditMode()
    {
        return editMode;
    }

    public void setScalable(boolean isScalable)
    {
        this.isScalable = isScalable;
    }

    public boolean isScalable()
    {
        return isScalable;
    }

    public boolean isStampControllable()
    {
        return stampControllable;
    }

    public void setStampControllable(boolean stampControllable)
    {
        this.stampControllable = stampControllable;
    }

    public FilterTypeHolder getFilterHolder()
    {
        return FilterHolder;
    }

    public void setFilterHolder(FilterTypeHolder holder)
    {
        this.FilterHolder = holder;
    }

    public void setFilterModel(FilterModel filterModel)
    {
        this.filterModel = filterModel;
    }

    public FilterModel getFilterModel()
    {
        return filterModel;
    }

    public void setCameraLaunchType(CameraLaunchType cameraLaunchType)
    {
        this.cameraLaunchType = cameraLaunchType;
    }

    public CameraLaunchType getCameraLaunchType()
    {
        return cameraLaunchType;
    }

    public boolean isNeedToUpdateThumbnail()
    {
        return isNeedUpdateThumbnail;
    }

    public void setIsNeedToUpdateThumbnail(boolean isNeedToUpdateThumbnail)
    {
        this.isNeedUpdateThumbnail = isNeedToUpdateThumbnail;
    }

    public void setCroppedImageSize(RectF newSize)
    {
        if (newSize == null)
        {
            return;
        }
        // Stores the caller's RectF itself, so later changes the caller makes to it show through
        // the margin and size getters; null is ignored.
        croppedImageSize = newSize;
    }

    public Size getCroppedImageSize()
    {
        // Rounds each side to the nearest int, so a width of 99.5 becomes 100.
        return new Size(Math.round(croppedImageSize.width()), Math.round(croppedImageSize.height()));
    }

    public RectF getCroppedImageRect()
    {
        // Returns the held RectF, so changes made through it alter this model's crop state.
        return croppedImageSize;
    }

    public boolean isCurrentScaleable()
    {
        // Depends on editType alone and is independent of the isScalable flag.
        return editType == EditType.FILTER || editType == EditType.FILTER_FX2 || editType == EditType.FRAME;
    }

    public void setImageBackgroundColor(int bgColor)
    {
        this.bgColor = bgColor;
    }

    public int getImageBackgroundColor()
    {
        return bgColor;
    }

    public void setTakenTime(Date takenTime)
    {
        this.takenTime = takenTime;
    }

    public Date getTakenTime()
    {
        // With no time set, each call returns a new Date for the moment of that call, so two calls
        // may differ.
        return this.takenTime == null ? new Date() : this.takenTime;
    }
}
