/*
 * Applies skin styling to Android views, with one enum constant per kind of target: an ImageView's
 * image, one of a TextView's compound drawables, a background or background color, text colors, or
 * a seek bar's thumb or progress drawable. Each constant implements two overloads. The resource
 * overload first sets a resource on the view and then delegates to the other. That one reads the
 * current drawable, passes it through StyleGuide.build with an Option, and sets the result back.
 * With several StyleGuides, a LayerDrawable is styled layer by layer through
 * updateDrawableIfLayerDrawable.
 */
package com.welsatra.camera.open.common.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.widget.SeekBarCompat;

public enum ResType {
    IMAGE() {
        // Sets the image resource first, so the styling below works on the freshly loaded
        // drawable.
        @Override
        public void apply(View view, int imageResource, Option option, StyleGuide... styleGuides) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(imageResource);
            apply(view, option, styleGuides);
        }

        // Returns without change on a null view or an ImageView with no drawable; IMAGE is the
        // only constant that checks the view for null. One guide styles the whole drawable. Two or
        // more guides style the layers of a LayerDrawable, and a drawable that is not layered is
        // set back unchanged.
        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            if (view == null) {
                return;
            }
            ImageView imageView = (ImageView) view;
            final Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                return;
            }
            if (styleGuides.length <= 1) {
                imageView.setImageDrawable(styleGuides[0].build(drawable, option));
            } else {
                imageView.setImageDrawable(updateDrawableIfLayerDrawable(option, drawable, styleGuides));
            }
        }
    },

    LEFT_DRAWABLE() {
        // Replaces all four compound drawables: the left one comes from the resource and the other
        // three are cleared before styling.
        @Override
        public void apply(View view, int imageResource, Option option, StyleGuide... styleGuides) {
            TextView textView = (TextView) view;
            textView.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
            apply(view, option, styleGuides);
        }

        // Styles only slot 0 of getCompoundDrawables (left, top, right, bottom order) and passes
        // the other three through. It then recolors the text with the same guides. A missing left
        // drawable ends the call before the text is touched.
        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            TextView textView = (TextView) view;
            Drawable drawable = textView.getCompoundDrawables()[0];
            if (drawable == null) {
                return;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(styleGuides[0].build(drawable, option), textView.getCompoundDrawables()[1], textView.getCompoundDrawables()[2], textView.getCompoundDrawables()[3]);
            applyText(view, option, styleGuides);
        }
    },

    TOP_DRAWABLE() {
        @Override
        public void apply(View view, int imageResource, Option option, StyleGuide... styleGuides) {
            TextView textView = (TextView) view;
            textView.setCompoundDrawablesWithIntrinsicBounds(0, imageResource, 0, 0);
            apply(view, option, styleGuides);
        }

        // Same as LEFT_DRAWABLE but for slot 1; a missing top drawable also skips the text
        // recoloring.
        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            TextView textView = (TextView) view;
            Drawable drawable = textView.getCompoundDrawables()[1];
            if (drawable == null) {
                return;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(textView.getCompoundDrawables()[0], styleGuides[0].build(drawable, option), textView.getCompoundDrawables()[2], textView.getCompoundDrawables()[3]);
            applyText(view, option, styleGuides);
        }
    },

    RIGHT_DRAWABLE() {
        @Override
        public void apply(View view, int imageResource, Option option, StyleGuide... styleGuides) {
            TextView textView = (TextView) view;
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResource, 0);
            apply(view, option, styleGuides);
        }

        // Slot 2 is the right drawable; no constant here styles the bottom slot 3.
        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            TextView textView = (TextView) view;
            Drawable drawable = textView.getCompoundDrawables()[2];
            if (drawable == null) {
                return;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(textView.getCompoundDrawables()[0], textView.getCompoundDrawables()[1], styleGuides[0].build(drawable, option), textView.getCompoundDrawables()[3]);
            applyText(view, option, styleGuides);
        }
    },

    BG() {
        @Override
        public void apply(View view, int bgResource, Option option, StyleGuide... styleGuides) {
            view.setBackgroundResource(bgResource);
            apply(view, option, styleGuides);
        }

        // Padding is captured before the background changes and written back afterwards, because
        // setting a background drawable with its own padding can replace the view's padding. Only
        // the layered path wraps the result in a ripple when rippleFlag is set; the single-guide
        // path passes the option to StyleGuide.build instead.
        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            int paddingTop = view.getPaddingTop();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            final Drawable drawable = view.getBackground();
            if (drawable == null) {
                return;
            }

            if (styleGuides.length <= 1) {
                view.setBackgroundDrawable(styleGuides[0].build(drawable, option));
            } else {
                final Drawable drawableNew = updateDrawableIfLayerDrawable(option, drawable, styleGuides);
                view.setBackgroundDrawable(option.rippleFlag ? SkinHelper.getRippleDrawable(drawableNew) : drawableNew);
            }

            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    },

    BG_COLOR() {
        // The resource id is ignored; the color comes from the guide alone.
        @Override
        public void apply(View view, int bgResource, Option option, StyleGuide... styleGuides) {
            apply(view, option, styleGuides);
        }

        // Uses only the first guide's normal attribute and normalAlpha (0 to 255), so state
        // variants and any extra guides have no effect.
        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            StyleGuide styleGuide = styleGuides[0];
            view.setBackgroundColor(SkinHelper.getColorFromAttrAndAlpha(styleGuide.stateGuide.normal, styleGuide.stateGuide.normalAlpha));
        }
    },

    TEXT() {
        // Builds a ColorStateList from the first guide only. Android picks the first entry whose
        // states match, so selected+pressed must precede selected, and the empty state set at the
        // end is the normal fallback.
        @Override
        public void apply(View view, int id, Option option, StyleGuide... styleGuides) {
            TextView textView = (TextView) view;
            ColorStateList colorStateList;
            StyleGuide styleGuide = styleGuides[0];

            // In ALPHA mode the RGB part is kept from the view's current default text color, and
            // each state value becomes the alpha byte. For example, 0xFF112233 with a normal value
            // of 128 gives 0x80112233. Otherwise every state color is resolved from theme
            // attributes.
            if (StateDrawableType.ALPHA.equals(styleGuide.stateGuide.stateDrawableType)) {
                int oldColor = textView.getTextColors().getDefaultColor();

                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[0]
                };

                int colors[] = new int[]{
                        (oldColor & 0x00FFFFFF) | (styleGuide.stateGuide.selectedPressed << 24),
                        (oldColor & 0x00FFFFFF) | (styleGuide.stateGuide.selected << 24),
                        (oldColor & 0x00FFFFFF) | (styleGuide.stateGuide.disabled << 24),
                        (oldColor & 0x00FFFFFF) | (styleGuide.stateGuide.pressed << 24),
                        (oldColor & 0x00FFFFFF) | (styleGuide.stateGuide.normal << 24)
                };

                colorStateList = new ColorStateList(states, colors);
            } else {
                colorStateList = buildColorStateList(styleGuide);
            }

            textView.setTextColor(colorStateList);
        }

        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            apply(view, 0, option, styleGuides);
        }
    },

    SEEKBAR_THUMB() {
        // Loads the thumb through the static context, so setContext must be called first. The
        // thumb offset is saved before setThumb and restored afterwards, so the new thumb keeps
        // the prior offset.
        @Override
        public void apply(View view, int id, Option option, StyleGuide... styleGuides) {
            SeekBarCompat seekBar = (SeekBarCompat) view;
            int thumbOffset = seekBar.getThumbOffset();
            seekBar.setThumb(context.getResources().getDrawable(id));
            seekBar.setThumbOffset(thumbOffset);
            apply(view, option, styleGuides);
        }

        // Restyles the current thumb the same way as IMAGE and again restores the saved offset.
        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            SeekBarCompat seekBar = (SeekBarCompat) view;
            int thumbOffset = seekBar.getThumbOffset();
            final Drawable drawable = seekBar.getThumb();
            if (drawable == null) {
                return;
            }
            if (styleGuides.length <= 1) {
                seekBar.setThumb(styleGuides[0].build(drawable, option));
            } else {
                seekBar.setThumb(updateDrawableIfLayerDrawable(option, drawable, styleGuides));
            }
            seekBar.setThumbOffset(thumbOffset);
        }
    },

    SEEKBAR_PROGRESS_DRAWABLE() {
        // The resource id is not applied; this only restyles the current progress drawable.
        @Override
        public void apply(View view, int resourceId, Option option, StyleGuide... styleGuides) {
            apply(view, option, styleGuides);
        }

        @Override
        public void apply(View view, Option option, StyleGuide... styleGuides) {
            SeekBar seekBar = (SeekBar) view;
            final Drawable drawable = seekBar.getProgressDrawable();
            if (drawable == null) {
                return;
            }
            if (styleGuides.length <= 1) {
                seekBar.setProgressDrawable(styleGuides[0].build(drawable, option));
            } else {
                seekBar.setProgressDrawable(updateDrawableIfLayerDrawable(option, drawable, styleGuides));
            }
        }
    },
    ;

    /**
     * Used by the three compound-drawable constants to recolor text through TEXT, so the first
     * guide also sets the text colors.
     */
    private static void applyText(View view, Option option, StyleGuide[] styleGuides) {
        if (option.dontApplyText) {
            return;
        }
        TEXT.apply(view, option, styleGuides);
    }

    /**
     * Returns non-layered drawables as given. For a LayerDrawable it builds a new one whose layer
     * i is guide i applied to old layer i, in order from layer 0. It copies each layer's id so id
     * lookups still find the layers. On API 23 and later it also copies each layer's insets,
     * because those getters exist only from that level. Callers must set the returned drawable on
     * the view.
     */
    public static Drawable updateDrawableIfLayerDrawable(Option option, Drawable drawable, StyleGuide... styleGuides) {
        if (drawable instanceof LayerDrawable) {
            final LayerDrawable drawableOld = (LayerDrawable) drawable;
            // already styled when the first layer is a StateDrawable
            if (drawableOld.getNumberOfLayers() > 0 && drawableOld.getDrawable(0) instanceof StateDrawable) {
                return drawable;
            }

            LayerDrawable drawableNew;
            if (option.deepCopyFlag) {
                drawable.mutate().getConstantState().newDrawable(); // make this drawable unshared.
            }

            Drawable[] drawableNews = new Drawable[drawableOld.getNumberOfLayers()];
            int index = 0;
            for (StyleGuide styleGuide : styleGuides) {
                drawableNews[index] = styleGuide.build(drawableOld.getDrawable(index++), option);
            }
            drawableNew = new LayerDrawable(drawableNews);
            for (int i = 0; i < drawableNews.length; i++) {
                drawableNew.setId(i, drawableOld.getId(i));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    drawableNew.setLayerInset(i, drawableOld.getLayerInsetLeft(i), drawableOld.getLayerInsetTop(i),
                            drawableOld.getLayerInsetRight(i), drawableOld.getLayerInsetBottom(i));
                }
            }
            drawableNew.invalidateSelf();

            return drawableNew;
        }

        return drawable;
    }

    /**
     * Uses the same five-state order as TEXT, and the first match wins. Each color is a theme
     * attribute with its alpha (0 to 255) ANDed in by SkinHelper.getColorFromAttrAndAlpha, which
     * can only lower the attribute's own alpha.
     */
    public static ColorStateList buildColorStateList(StyleGuide styleGuide) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[0]
        };

        int colors[] = new int[]{
                SkinHelper.getColorFromAttrAndAlpha(styleGuide.stateGuide.selectedPressed, styleGuide.stateGuide.selectedPressedAlpha),
                SkinHelper.getColorFromAttrAndAlpha(styleGuide.stateGuide.selected, styleGuide.stateGuide.selectedAlpha),
                SkinHelper.getColorFromAttrAndAlpha(styleGuide.stateGuide.disabled, styleGuide.stateGuide.disabledAlpha),
                SkinHelper.getColorFromAttrAndAlpha(styleGuide.stateGuide.pressed, styleGuide.stateGuide.pressedAlpha),
                SkinHelper.getColorFromAttrAndAlpha(styleGuide.stateGuide.normal, styleGuide.stateGuide.normalAlpha)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Static and shared by all constants; null until setContext runs, and only SEEKBAR_THUMB reads
     * it.
     */
    private static Context context;

    public static void setContext(Context context) {
        ResType.context = context;
    }

    /**
     * Apply style after setting the given resource, for types that use one
     */
    public void apply(View view, int resId, StyleGuide... styleGuides) {
        apply(view, resId, Option.DEFAULT, styleGuides);
    }

    /**
     * Apply style after setting the given resource, for types that use one
     */
    public abstract void apply(View view, int resId, Option option, StyleGuide... styleGuides);

    /**
     * Apply style with View
     */
    public abstract void apply(View view, Option option, StyleGuide... styleGuides);

    public void apply(View view, StyleGuide styleGuide) {
        apply(view, Option.DEFAULT, styleGuide);
    }

    public void apply(StyleGuide styleGuide, View... views) {
        apply(styleGuide, Option.DEFAULT, views);
    }

    /**
     * Looks each id up through the finder and styles it with Option.DEFAULT. An id that finds
     * nothing passes a null view, which only IMAGE returns from quietly.
     */
    public void apply(StyleGuide styleGuide, ViewFindableById viewFindable, int... resIds) {
        for (final int resId : resIds) {
            View view = viewFindable.findViewById(resId);
            apply(view, Option.DEFAULT, styleGuide);
        }
    }

    public void apply(StyleGuide styleGuide, Option option, View... views) {
        for (View view : views) {
            apply(view, option, styleGuide);
        }
    }

    /**
     * Chooses the static or the animation resource and its guide by useStatic; both go through
     * IMAGE with Option.DEEPCOPY.
     */
    public static void applyImage(View view, boolean useStatic,
                                  int staticResourceId, int animationResourceId,
                                  StyleGuide staticGuide, StyleGuide animationGuide
    ) {
        if (useStatic) {
            IMAGE.apply(view, staticResourceId, Option.DEEPCOPY, staticGuide);
        } else {
            IMAGE.apply(view, animationResourceId, Option.DEEPCOPY, animationGuide);
        }
    }
}
