/*
 * Computes, for each of three menu layouts, where the camera preview surface sits on screen, which
 * part of it is visible, which part of it to crop, and whether a menu background is transparent.
 * Each constant overrides the four abstract methods and switches on the raster aspect ratio, with
 * the shooting aspect ratio changing the 9:16 case. calcRelativeCropRect takes a surface rect and
 * a visible rect, of the kind the other two calc methods return, and derives the crop from their
 * sizes in the surface's own coordinates. The static centerCrop and fitCenter helpers do the ratio
 * fitting the constants share.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.shooting.model.AspectRatioType;

/**
 * Any raster ratio other than 3:4, 1:1 and 9:16 falls to a default branch, where each calc method
 * returns null.
 */
public enum MenuLayoutType {
    /**
     * Places the 3:4 and 1:1 surface at y = top, while 9:16 ignores top and is fitted to the whole
     * surface area.
     */
    TOP_BOTTOM{
        // 1:1 gets the same 3:4 surface as 3:4 itself; only the visible rect and the crop narrow
        // it to a square. Example: width 1080 and top 100 give (0, 100, 1080, 1540), since 1080 *
        // 4 / 3 = 1440.
        @Override
        public Rect calcGlobalSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    return new Rect(0, top, surfaceWidth, (surfaceWidth * 4) / 3 + top);
                }
                case ONE_TO_ONE: {
                    return new Rect(0, top, surfaceWidth, (surfaceWidth * 4) / 3 + top);
                }
                case NINE_TO_SIXTEEN: {
                    // For 9:16 shooting the surface is the 9:16 cover of the full area; otherwise
                    // that cover is re-fitted to a 3:4 cover. Example on 1080 x 2160: the 9:16
                    // cover is (-67, 0, 1148, 2160), and the 3:4 pass turns it into (-269, 0,
                    // 1351, 2160), wider than the screen on both sides.
                    if (shootingAspectRatio == AspectRatioType.NINE_TO_SIXTEEN) {
                        return centerCrop(9, 16, surfaceWidth, surfaceHeight);
                    } else {
                        return centerCrop(3, 4, centerCrop(9, 16, surfaceWidth, surfaceHeight));
                    }
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public Rect calcGlobalVisibleSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    return new Rect(0, top, surfaceWidth, (surfaceWidth * 4) / 3 + top);
                }
                case ONE_TO_ONE: {
                    // The margin centres the square inside the 3:4 area: width 1080 gives (1440 -
                    // 1080) / 2 = 180, so with top 100 the visible square is (0, 280, 1080, 1360).
                    int margin = ((surfaceWidth * 4) / 3 - surfaceWidth) / 2;
                    return new Rect(0, top + margin, surfaceWidth, top + margin + surfaceWidth);
                }
                case NINE_TO_SIXTEEN: {
                    // 9:16 is visible over the whole surface, whichever shooting ratio is used.
                    return new Rect(0, 0, surfaceWidth, surfaceHeight);
                }
                default: {
                    return null;
                }
            }
        }

        // Returns the crop in the surface rect's own coordinates, not screen coordinates; for 3:4
        // it is simply the visible rect's size at the origin.
        @Override
        public RectF calcRelativeCropRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int activityWidth, final int activityHeight, final Rect globalSurfaceRect, final Rect globalVisibleSurfaceRect, final int actionBarHeight) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    return new RectF(0, 0, globalVisibleSurfaceRect.width(), globalVisibleSurfaceRect.height());
                }
                case ONE_TO_ONE: {
                    RectF result = new RectF();
                    result.left = 0;
                    // The crop top is half the height gap between the 3:4 surface and the visible
                    // square, and the crop is an activityWidth square: for heights 1440 and 1080
                    // the top is 180 and the bottom is 180 + activityWidth.
                    result.top = (globalSurfaceRect.height() - globalVisibleSurfaceRect.height()) / 2;
                    result.right = (float) activityWidth;
                    result.bottom = result.top + result.right;
                    return result;
                }
                case NINE_TO_SIXTEEN: {
                    if (shootingAspectRatio == AspectRatioType.NINE_TO_SIXTEEN) {
                        return new RectF(0, 0, globalVisibleSurfaceRect.width(), globalVisibleSurfaceRect.height());
                    } else {
                        RectF result = new RectF();
                        // The 3:4 surface is wider than the visible area, so the crop is centred
                        // horizontally: widths 1620 and 1080 give left 270 and right 1350, at full
                        // surface height. The gap is halved in int arithmetic before it is stored
                        // as a float.
                        result.left = (globalSurfaceRect.width() - globalVisibleSurfaceRect.width()) / 2;
                        result.top = 0;
                        result.right = result.left + globalVisibleSurfaceRect.width();
                        result.bottom = globalSurfaceRect.height();
                        return result;
                    }
                }
                default: {
                    return null;
                }
            }
        }

        // Only the raster ratio matters here: 9:16, whose visible rect is the whole surface, is
        // transparent; every other ratio is opaque, and position is ignored.
        @Override
        public boolean isBgTransparent(final AspectRatioType rasterAspectRatio, final SkinSelectorForGlow.ViewPosition position) {
            switch (rasterAspectRatio) {
                case NINE_TO_SIXTEEN: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
    },

    /**
     * Unlike TOP_BOTTOM, the 3:4 and 1:1 surfaces start at y = 0, and top only places the 1:1
     * visible square.
     */
    BOTTOM {
        @Override
        public Rect calcGlobalSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    return new Rect(0, 0, surfaceWidth, (surfaceWidth * 4) / 3);
                }
                case ONE_TO_ONE: {
                    return new Rect(0, 0, surfaceWidth, (surfaceWidth * 4) / 3);
                }
                case NINE_TO_SIXTEEN: {
                    if (shootingAspectRatio == AspectRatioType.NINE_TO_SIXTEEN) {
                        return centerCrop(9, 16, surfaceWidth, surfaceHeight);
                    } else {
                        return centerCrop(3, 4, centerCrop(9, 16, surfaceWidth, surfaceHeight));
                    }
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public Rect calcGlobalVisibleSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    return new Rect(0, 0, surfaceWidth, (surfaceWidth * 4) / 3);
                }
                case ONE_TO_ONE: {
                    // The square starts at top with side surfaceWidth; for example, top 200 and
                    // width 1080 give (0, 200, 1080, 1280).
                    return new Rect(0, top, surfaceWidth, top + surfaceWidth);
                }
                case NINE_TO_SIXTEEN: {
                    return new Rect(0, 0, surfaceWidth, surfaceHeight);
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public RectF calcRelativeCropRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final Rect globalSurfaceRect, final Rect globalVisibleSurfaceRect, final int actionbarHeight) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    return new RectF(0, 0, globalVisibleSurfaceRect.width(), globalVisibleSurfaceRect.height());
                }
                case ONE_TO_ONE: {
                    RectF result = new RectF();
                    result.left = 0;
                    // The 1:1 crop is offset by actionbarHeight rather than by a centring margin,
                    // and it is square with the third argument (named surfaceWidth here) as its
                    // side.
                    result.top = actionbarHeight;
                    result.right = (float) surfaceWidth;
                    result.bottom = result.top + result.right;
                    return result;
                }
                // Both branches return, so this brace-less case never falls into default. Unlike
                // TOP_BOTTOM, 9:16 shooting crops to the surface rect's size, not the visible
                // rect's.
                case NINE_TO_SIXTEEN:
                        if (shootingAspectRatio == AspectRatioType.NINE_TO_SIXTEEN) {
                            return new RectF(0, 0, globalSurfaceRect.width(), globalSurfaceRect.height());
                        } else {
                            RectF result = new RectF();
                            result.left = (globalSurfaceRect.width() - globalVisibleSurfaceRect.width()) / 2;
                            result.top = 0;
                            result.right = result.left + globalVisibleSurfaceRect.width();
                            result.bottom = globalSurfaceRect.height();
                            return result;
                        }
                default: {
                    return null;
                }
            }
        }

        // 9:16 is always transparent and 1:1 never is; 3:4 is transparent only at TOP_MENU.
        @Override
        public boolean isBgTransparent(final AspectRatioType rasterAspectRatio, final SkinSelectorForGlow.ViewPosition position) {
            switch (rasterAspectRatio) {
                case NINE_TO_SIXTEEN: {
                    return true;
                }
                case THREE_TO_FOUR: {
                    if (position == SkinSelectorForGlow.ViewPosition.TOP_MENU) {
                        return true;
                    } else if (position == SkinSelectorForGlow.ViewPosition.BOTTOM_MENU) {
                        return false;
                    } else {
                        return false;
                    }
                }
                case ONE_TO_ONE: {
                    return false;
                }
                default: {
                    return false;
                }
            }
        }
    },

    /**
     * Fits the surface to the whole area with no offset; neither rect method reads top.
     */
    NONE {
        @Override
        public Rect calcGlobalSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top) {
            switch (rasterAspectRatio) {
                // 3:4 covers the area: on 1080 x 2160, centerCrop gives (-270, 0, 1350, 2160),
                // since 2160 * 3 / 4 = 1620.
                case THREE_TO_FOUR: {
                    return centerCrop(3, 4, surfaceWidth, surfaceHeight);
                }
                case ONE_TO_ONE: {
                    return new Rect(0, 0, surfaceWidth, (surfaceWidth * 4) / 3);
                }
                case NINE_TO_SIXTEEN: {
                    // 9:16 shooting fits the ratio inside the area instead of covering it, so 1080
                    // x 2160 gives (0, 120, 1080, 2040); other shooting ratios use the 3:4 cover.
                    if (shootingAspectRatio == AspectRatioType.NINE_TO_SIXTEEN) {
                        return fitCenter(9 ,16, surfaceWidth, surfaceHeight);
                    } else {
                       return centerCrop(3, 4, surfaceWidth, surfaceHeight);
                    }
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public Rect calcGlobalVisibleSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    // The whole surface area is visible; the cover's overhang falls outside it.
                    return new Rect(0, 0, surfaceWidth, surfaceHeight);
                }
                case ONE_TO_ONE: {
                    return new Rect(0, 0, surfaceWidth, surfaceWidth);
                }
                case NINE_TO_SIXTEEN: {
                    // Visibility for 9:16 is the fitted 9:16 rect, whatever the shooting ratio.
                    return fitCenter(9, 16, surfaceWidth, surfaceHeight);
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public RectF calcRelativeCropRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final Rect globalSurfaceRect, final Rect globalVisibleSurfaceRect, final int actionBarHeight) {
            switch (rasterAspectRatio) {
                case THREE_TO_FOUR: {
                    RectF result = new RectF();
                    // The crop is centred horizontally inside the wider cover: widths 1620 and
                    // 1080 give left 270 and right 1350, with the visible rect's height.
                    result.left = (globalSurfaceRect.width() - globalVisibleSurfaceRect.width()) / 2;
                    result.top = 0;
                    result.right = result.left + globalVisibleSurfaceRect.width();
                    result.bottom = result.top + globalVisibleSurfaceRect.height();
                    return result;
                }
                case ONE_TO_ONE: {
                    return new RectF(0, 0, globalVisibleSurfaceRect.width(), globalVisibleSurfaceRect.width());
                }
                case NINE_TO_SIXTEEN: {
                    if (shootingAspectRatio == AspectRatioType.NINE_TO_SIXTEEN) {
                        return new RectF(0, 0, globalVisibleSurfaceRect.width(), globalVisibleSurfaceRect.height());
                    } else {
                        RectF result = new RectF();
                        result.left = (globalSurfaceRect.width() - globalVisibleSurfaceRect.width()) / 2;
                        result.top = 0;
                        result.right = result.left + globalVisibleSurfaceRect.width();
                        result.bottom = result.top + globalVisibleSurfaceRect.height();
                        return result;
                    }
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public boolean isBgTransparent(final AspectRatioType rasterAspectRatio, final SkinSelectorForGlow.ViewPosition position) {
            // TOP_MENU is always transparent; other positions are opaque only for 1:1.
            if (position == SkinSelectorForGlow.ViewPosition.TOP_MENU) {
                return true;
            } else if (rasterAspectRatio == AspectRatioType.ONE_TO_ONE) {
                return false;
            } else {
                return true;
            }
        }
    };
    
    /**
     * Only TOP_BOTTOM counts as normal.
     */
    boolean isNormal() {
    	return equals(TOP_BOTTOM);
	}

    /**
     * Returns the smallest ratioWidth:ratioHeight rect that covers width x height, centred on it,
     * so its edges may be negative or beyond the size. If the ratio is wider than the view, the
     * height is kept and the width grows; otherwise the width is kept and the height grows.
     * Example: 3:4 on 1080 x 2160 gives imageWidth 1620 and left -270, while 9:16 on 1080 x 1920
     * takes the second branch with difference 0 and returns the view itself.
     */
    @VisibleForTesting
    static Rect centerCrop(final int ratioWidth, final int ratioHeight, final int width, final int height)
    {
        float aspectRatio = (float)ratioWidth * 1.0F / (float)ratioHeight;
        float viewRatio = (float)width * 1.0F / (float)height;
        Rect result = new Rect();

        if (aspectRatio > viewRatio) {
            int imageWidth = (int)(1.0F * (float)height * (float)ratioWidth / (float)ratioHeight);
            int difference = (imageWidth - width) / 2;
            result.left = -difference;
            result.top = 0;
            result.right = result.left + imageWidth;
            result.bottom = height;
        } else {
            int imageHeight = (int)((float)width * (float)ratioHeight / (float)ratioWidth);
            int difference = (imageHeight - height) / 2;
            result.left = 0;
            result.top = -difference;
            result.right = width;
            result.bottom = result.top + imageHeight;
        }

        return result;
    }

    /**
     * Fits the ratio the same way as the int overload but measures targetRect's size; the
     * ratio-wider branch keeps targetRect.top and shifts from targetRect.left. Example: re-fitting
     * (-67, 0, 1148, 2160) to 3:4 gives imageWidth 1620, difference 202, so (-269, 0, 1351, 2160).
     */
    @VisibleForTesting
    static Rect centerCrop(final int ratioWidth, final int ratioHeight, final Rect targetRect) {
        float aspectRatio = (float)ratioWidth * 1.0F / (float)ratioHeight;
        int width = targetRect.width();
        int height = targetRect.height();
        float viewRatio = (float)width * 1.0F / (float)height;
        Rect result = new Rect();

        if (aspectRatio > viewRatio) {
            int imageWidth = (int)(1.0F * (float)height * (float)ratioWidth / (float)ratioHeight);
            int difference = (imageWidth - width) / 2;
            result.left = targetRect.left - difference;
            result.top = targetRect.top;
            result.right = result.left + imageWidth;
            result.bottom = result.top + targetRect.height();
        } else {
            int imageHeight = (int)((float)width * (float)ratioHeight / (float)ratioWidth);
            int difference = (imageHeight - height) / 2;
            result.left = targetRect.left;
            result.top = -difference;
            result.right = -result.left + targetRect.width();
            result.bottom = result.top + imageHeight;
        }
        return result;
    }

    /**
     * Returns the largest aspectRatioWidth:aspectRatioHeight rect that fits inside width x height,
     * centred. If the ratio is wider, the width is kept with bars above and below; otherwise the
     * height is kept and difference is negative, which moves left inward. Example: 9:16 in 1080 x
     * 1800 gives imageWidth 1012 and difference -34, so (34, 0, 1046, 1800).
     */
    @VisibleForTesting
    static Rect fitCenter(final int aspectRatioWidth, final int aspectRatioHeight, final int width, final int height) {
        float aspectRatio = (float)aspectRatioWidth * 1.0F / (float)aspectRatioHeight;
        float viewRatio = (float)width * 1.0F / (float)height;
        Rect result = new Rect();

        if (aspectRatio > viewRatio) {
            int imageHeight = (int)((float)width * (float)aspectRatioHeight / (float)aspectRatioWidth);
            result.left = 0;
            result.top = (height - imageHeight) / 2;
            result.right = width;
            result.bottom = result.top + imageHeight;
        } else {
            int imageWidth = (int)(1.0F * (float)height * (float)aspectRatioWidth / (float)aspectRatioHeight);
            int difference = (imageWidth - width) / 2;
            result.left = -difference;
            result.top = 0;
            result.right = result.left + imageWidth;
            result.bottom = height;
        }

        return result;
    }

    /**
     * Same fitting as the int overload using surfaceRect's width and height; the result is
     * relative to the origin, not to surfaceRect's offset.
     */
    @VisibleForTesting
    static Rect fitCenter(final int aspectRatioWidth, final int aspectRatioHeight, final Rect surfaceRect) {
        float aspectRatio = (float)aspectRatioWidth * 1.0F / (float)aspectRatioHeight;
        int surfaceWidth = surfaceRect.width();
        int surfaceHeight = surfaceRect.height();
        float viewRatio = (float)surfaceWidth * 1.0F / (float)surfaceHeight;
        Rect result = new Rect();

        if (aspectRatio > viewRatio) {
            int imageHeight = (int)((float)surfaceWidth * (float)aspectRatioHeight / (float)aspectRatioWidth);
            result.left = 0;
            result.top = (surfaceHeight - imageHeight) / 2;
            result.right = surfaceWidth;
            result.bottom = result.top + imageHeight;
        } else {
            int imageWidth = (int)(1.0F * (float)surfaceHeight * (float)aspectRatioWidth / (float)aspectRatioHeight);
            int difference = (imageWidth - surfaceWidth) / 2;
            result.left = -difference;
            result.top = 0;
            result.right = result.left + imageWidth;
            result.bottom = surfaceHeight;
        }

        return result;
    }

    /**
     * Each constant supplies all four; calcRelativeCropRect is the only one that takes rects as
     * input.
     */
    public abstract boolean isBgTransparent(final AspectRatioType rasterAspectRatio, final SkinSelectorForGlow.ViewPosition position);
    public abstract Rect calcGlobalVisibleSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top);
    public abstract RectF calcRelativeCropRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final Rect globalSurfaceRect, final Rect globalVisibleSurfaceRect, final int actionBarHeight);
    public abstract Rect calcGlobalSurfaceRect(final AspectRatioType rasterAspectRatio, final AspectRatioType shootingAspectRatio, final int surfaceWidth, final int surfaceHeight, final int top);
}
