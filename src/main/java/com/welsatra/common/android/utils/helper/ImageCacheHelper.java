/*
 * Binds reference-counted SafeBitmaps to ImageViews by storing each one under the safe_bitmap_tag
 * view tag, and releases them again from single views, collections or a whole view tree. Setting a
 * bitmap first gives back the reference held by the view's previous SafeBitmap, then installs the
 * new one. The tag is how a later release finds what to give back.
 */
package com.welsatra.common.android.utils.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.HashSet;

@Deprecated
public abstract class ImageCacheHelper {
  /**
   * Releases every view's tagged bitmap, then empties the set so the same views are not released
   * twice through it.
   */
  public static void releaseBitmapInHashSet(HashSet<? extends ImageView> views) {
    if (ImageLogger.canDebug()) {
      ImageLogger.debug(String.format("releaseBitmapInHashSet size : %d", views.size()));
    }
    for (ImageView view : views) {
      releaseBitmapInImageView(view);
    }
    views.clear();
  }

  /**
   * A null array is ignored, and the array itself is left unchanged.
   */
  public static void releaseBitmapInArray(ImageView[] views) {
    if (views == null) {
      return;
    }

    for (ImageView imageView : views) {
      releaseBitmapInImageView(imageView);
    }
  }

  /**
   * Takes one reference on the new SafeBitmap, then releases the view's old one, so setting the
   * one the view already holds can't free it; releaseBitmapInImageView gives it back.
   */
  public static void setSafeBtimapInImageView(SafeBitmap safeBitmap, ImageView view) {
    if (view == null) {
      return;
    }

    safeBitmap.increase();
    // release old one
    releaseBitmapInImageView(view);
    setSafeBitmap(safeBitmap, view);
  }

  /**
   * Sets the bitmap's density to the app default so it is scaled for that density when drawn; a
   * null bitmap clears the image, but the SafeBitmap is still tagged.
   */
  private static void setSafeBitmap(SafeBitmap safeBitmap, ImageView view) {
    Bitmap bitmap = safeBitmap.getBitmap();
    if (bitmap != null) {
      bitmap.setDensity(GraphicUtils.getDefaultDensityDpi());
    }

    view.setImageBitmap(bitmap);
    view.setTag(R.id.safe_bitmap_tag, safeBitmap);
  }

  /**
   * Same as the counted form but without increase(), for a caller whose own reference passes to
   * the view; the later release gives that reference back.
   */
  public static void setSafeBtimapInImageViewWithoutReferenceCounting(SafeBitmap safeBitmap, ImageView view) {
    if (view == null) {
      return;
    }

    // release old one
    releaseBitmapInImageView(view);
    setSafeBitmap(safeBitmap, view);
  }

  public static void releaseBitmapInImageView(ImageView view) {
    releaseExistingSafeBitmapInImageView(view);
  }

  /**
   * Clears both tags and the image without calling release on the tagged SafeBitmap, so its count
   * stays as it was.
   */
  public static void releaseImageView(ImageView view) {
    if (view == null) {
      return;
    }

    // clear all tag stuffs
    view.setTag(R.id.image_filter_tag, null);
    view.setTag(R.id.safe_bitmap_tag, null);
    view.setImageBitmap(null);
  }

  /**
   * Returns true only when a tagged SafeBitmap was found and released; clearing the tag makes a
   * second call return false instead of releasing it again.
   */
  public static boolean releaseExistingSafeBitmapInImageView(ImageView view) {
    if (view == null) {
      return false;
    }

    SafeBitmap oldBitmap = (SafeBitmap) view.getTag(R.id.safe_bitmap_tag);
    if (oldBitmap == null) {
      return false;
    }
    oldBitmap.release();
    view.setTag(R.id.safe_bitmap_tag, null);
    return true;
  }

  /**
   * Walks the tree depth-first, releasing each ImageView's tagged bitmap; views that are neither
   * ImageViews nor groups are left alone.
   */
  public static void releaseSafeBitmapWithTraversal(View view) {
    if (view instanceof ImageView) {
      ImageCacheHelper.releaseBitmapInImageView((ImageView) view);
    } else if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      int childCount = viewGroup.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        ImageCacheHelper.releaseSafeBitmapWithTraversal(viewGroup.getChildAt(i));
      }
    }
  }
}
