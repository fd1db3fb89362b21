/*
 * Lets the user preview and choose an app skin and a home-screen background, including a gallery
 * photo with blur and brightness, and saves them only when something has changed. The home and
 * camera screens are shown as scaled-down previews side by side. onCreate wires the helpers and
 * views and then needs the root view's size. That size comes from a cached preference or, failing
 * that, from the first global layout pass. Only then is the real background controller built, and
 * it redraws the background and repaints the previews through OnBgDrawnListener callbacks. The
 * preview skin lives in SkinController.INSTANCE and the preview background in homeApplier, while
 * currentType gates which list's clicks are honoured.
 */
package com.welsatra.camera.open.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.attribute.BusAware;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.home.HomeStyleApplier;
import com.welsatra.camera.open.common.home.background.HomeBgController;
import com.welsatra.camera.open.common.home.background.HomeBgControllerImpl;
import com.welsatra.camera.open.common.home.background.HomeBgGridAdapter;
import com.welsatra.camera.open.common.home.background.HomeBgGridItem;
import com.welsatra.camera.open.common.home.background.NullHomeBgController;
import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.otto.MainThreadBus;
import com.welsatra.camera.open.common.preference.ScreenPreference;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.ExpandableHeightGridView;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.adapter.newmark.VersionNewMarkDisabler;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.util.GalleryAndCropConnector;
import com.welsatra.camera.open.home.HomeAdapter;
import com.welsatra.camera.open.home.HomeLayoutUtil;
import com.welsatra.camera.open.settings.SkinItemAdapter;
import com.welsatra.camera.open.settings.SkinSettingsHelper;
import com.welsatra.camera.open.settings.SkinSettingsLayoutHolder;
import com.welsatra.camera.open.shooting.record.video.VideoCtrl;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder;
import com.squareup.otto.Bus;

import jp.naver.android.commons.lang.LogObject;

/**
 * Registers itself as a global layout listener so it can measure the root view when no cached size
 * exists, and exposes a main-thread Otto bus through BusAware.
 */
public class SettingsSkinAndHomeActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, BusAware {
    /**
     * Event area codes passed to NStatHelper; AREA_CODE is used for home and background events and
     * AREA_CODE_SKIN for skin and back-button events.
     */
    public static final String AREA_CODE = "set_hom";
    private static final String AREA_CODE_SKIN = "set_skn";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String PARAM_BACKGROUND_PREVIEW = "paramHomeBackgroundPreview";
    private static final String PARAM_SKIN_PREVIEW = "paramSkinPreview";
    private static final String PARAM_CURRENT_MENU = "paramThemeSettingsType";
    private static final String PARAM_BG_IMAGE_SIZE = "paramBgImageSize";

    public HomeAdapter homeAdapter;
    private ImageView character;
    private View rootView;
    private ScreenPreference screenPreference;
    private ImageButton settingButton;
    private RecyclerView homeGridView;
    private ImageButton doneBtn;

    /**
     * Starts as a NullHomeBgController so calls made before the root size is known still have a
     * target; initBgController replaces it with the real controller.
     */
    private HomeBgController bgController = new NullHomeBgController();
    private HomeBgGridAdapter bgAdapter;

    private HomeStyleApplier homeApplier;

    /**
     * Set only when onCreate registers this activity as a layout listener, so onDestroy removes
     * the listener only if it was added.
     */
    private boolean hasGlobalLayoutListener;
    /**
     * Measured size of the root view, cached in ScreenPreference; initPreview and the background
     * controller both depend on it being non-null.
     */
    private Size rootViewSize;
    private SkinItemAdapter skinAdapter;
    private SkinSettingsHelper skinChanger;

    // 메뉴 상태 관련
    private SkinSettingsHelper.ThemeSettingsType currentType = SkinSettingsHelper.ThemeSettingsType.MAIN;

    private LogObject LOG = new LogObject("SkinSetting");
    /**
     * Returned by getBus for components that post events to this screen.
     */
    Bus bus = new MainThreadBus();

    /**
     * Looks up each view by id on every call rather than caching it, so the helpers always receive
     * the views in the current content layout.
     */
    private SkinSettingsLayoutHolder layoutHolder = new SkinSettingsLayoutHolder() {

        @Override
        public ViewGroup getSkinSettingBottomLayout() {
            return (ViewGroup) findViewById(R.id.skin_setting_bottom_layout);
        }

        @Override
        public ViewGroup getSubMenuLayout(SkinSettingsHelper.ThemeSettingsType type) {
            // Any type other than SKIN or BACKGROUND falls through to the main menu layout.
            switch(type) {
                case SKIN:
                    return (ViewGroup)findViewById(R.id.skin_settings_skin_layout);
                case BACKGROUND:
                    return (ViewGroup)findViewById(R.id.skin_settings_bg_layout);
                case MAIN:
                default:
                    return (ViewGroup)findViewById(R.id.skin_settings_main_layout);
            }
        }

        @Override
        public ExpandableHeightGridView getBgGridView() {
            return (ExpandableHeightGridView) findViewById(R.id.bgSelectGrid);
        }

        @Override
        public SeekBar getBlurSeekBar() {
            return (SeekBar) findViewById(R.id.blurSeekBar);
        }

        @Override
        public SeekBar getBrightnessSeekBar() {
            return (SeekBar) findViewById(R.id.brightnessSeekBar);
        }

        @Override
        public ImageView getBgImageView() {
            return (ImageView) findViewById(R.id.home_image_bg);
        }

        @Override
        public ImageView getMainBgThumbView() {
            return (ImageView) findViewById(R.id.theme_setting_bg_type_label);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_skin_theme_layout);

        screenPreference = new ScreenPreference(this);
        rootView = findViewById(R.id.root_view);

        skinChanger = new SkinSettingsHelper(layoutHolder);
        skinChanger.setSkinShowEndAnimationListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                skinAdapter.notifyDataSetChanged();
            }
        });

        homeApplier = new HomeStyleApplier(this);
        // galleryConnectorListener is a field initializer, so it already exists by the time
        // onCreate passes it here.
        galleryConnector = new GalleryAndCropConnector(this, galleryConnectorListener, false);

        homeApplier.setThemeSettingsPreviewMode(true);

        // A fresh start resets the preview skin. On recreation the saved preview background is
        // restored, except one with selected value -10, the value onCropped assigns after a
        // gallery crop.
        if (savedInstanceState == null) {
            SkinController.INSTANCE.initPreviewSkinType();
        } else {
            HomeBackground bg = (HomeBackground) savedInstanceState.getSerializable(PARAM_BACKGROUND_PREVIEW);
            if (bg.getSelectedValue() != -10) {
                homeApplier.setPreviewBackground(bg);
            }
        }

        init();

        initView();

        initSkinListView();
        initBgGridListView();

        // Skips waiting for layout when a size was cached earlier. Otherwise onGlobalLayout
        // measures the root and calls initBgController itself.
        rootViewSize = screenPreference.getSkinAndHomeSize();
        if (rootViewSize == null) {
            hasGlobalLayoutListener = true;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } else {
            initBgController();
        }

        // A background whose selected value is -1 has nothing to blur or brighten, so both
        // seekbars start disabled.
        setEnableBGSeekbar(homeApplier.getPreviewBackground().getSelectedValue() != -1);
        // When the skin list has unseen items, the skin submenu opens at once and the list scrolls
        // to the first item still carrying a new mark.
        if(NewMarkHelper.instance().isNewMarkVisible(NewMarkType.SKIN)){
            onSkinSettingClick(null);
            ((ListView)findViewById(R.id.skin_list)).setSelection(skinAdapter.getFirstNewMark());
        }
    }

    /**
     * Builds the two-column home menu preview. The line margin is home_skin_line when the saved
     * theme background is the skin background and 50dp otherwise, so the grid sits where it would
     * on the real home screen.
     */
    private void init() {
        homeGridView = (RecyclerView) findViewById(R.id.home_menu_preview);
        character = (ImageView) findViewById(R.id.home_image_skin);
        settingButton = (ImageButton) findViewById(R.id.home_button_setting);
        settingButton.setClickable(false);

        homeAdapter = new HomeAdapter(true);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        homeGridView.setLayoutManager(manager);
        homeGridView.setAdapter(homeAdapter);
        homeGridView.setVisibility(View.VISIBLE);

        int lineBottomMargin = homeApplier.getThemeBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE
                ? (int) this.getResources().getDimension(R.dimen.home_skin_line)
                : GraphicUtils.dipsToPixels(50);
        HomeLayoutUtil.initGridViewLayout(homeGridView, character, lineBottomMargin);
    }

    /**
     * Resets currentType to MAIN first so list clicks stop being accepted. If skinChanger does not
     * handle the back press itself, the screen closes and saves only when isChangedTheme reports a
     * change.
     */
    @Override
    public void onBackPressed() {
        NStatHelper.sendEvent(AREA_CODE_SKIN, "backbutton");
        currentType = SkinSettingsHelper.ThemeSettingsType.MAIN;
        if (!skinChanger.onBackPressed()) {
            if (isChangedTheme()) {
                saveAndFinish();
            } else {
                finish();
            }
        }
        // Runs even after finish so the skin new marks are cleared once the user has seen the
        // list.
        skinAdapter.disableNewMark(NewMarkType.SKIN);
    }

    @Override
    protected void onDestroy() {
        // The listener stays registered for the activity's lifetime because onGlobalLayout never
        // removes it.
        if (hasGlobalLayoutListener) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        homeApplier.release();
        bgController.releaseBgBitmap();
        skinAdapter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        skinAdapter.disableNewMark(NewMarkType.SKIN);
    }

    /**
     * Ignores layout passes while the gallery is open, and passes where the height matches the
     * stored size. Any other height is stored, cached in preferences and used to rebuild the
     * background controller and previews.
     */
    @Override
    public void onGlobalLayout() {
        if (isGoAlbum) {
            return;
        }
        if (rootViewSize != null && rootView.getHeight() == rootViewSize.height) {
            return;
        }

        rootViewSize = new Size(rootView.getWidth(), rootView.getHeight());
        screenPreference.putSkinAndHomeSize(rootViewSize);

        initBgController();
    }

    /**
     * Replaces the placeholder controller. Each completed background draw refreshes the theme and
     * reapplies the preview skin so the previews match the new background.
     */
    private void initBgController() {
        bgController = new HomeBgControllerImpl(this, layoutHolder, rootViewSize, new HomeBgControllerImpl.OnBgDrawnListener() {
            @Override
            public void onBgDrawn() {
                homeApplier.onThemeChanged();
                SettingsSkinAndHomeActivity.this.updateSkin();
            }
        });
        initPreviewAndBackground();
    }

    private void initView(){

        doneBtn = (ImageButton) findViewById(R.id.theme_setting_done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(AREA_CODE_SKIN, "backbutton");
                saveAndFinish();
            }
        });
        ResType.IMAGE.apply(StyleGuide.OK_BTN, doneBtn);

        SkinStyleHelper.updateSettings(findViewById(R.id.skin_setting_bottom_layout));

        View[] imageBackArray = new View[]{findViewById(R.id.setting_skin_button_back), findViewById(R.id.setting_skin_bg_button_back)};
        ResType.IMAGE.apply(StyleGuide.SIMPLE_FG, Option.DEEPCOPY, imageBackArray);

        blurSeekBar = (PopupSeekBar) findViewById(R.id.blurSeekBar);
        brightnessSeekBar = (PopupSeekBar) findViewById(R.id.brightnessSeekBar);
        blurTextView = (TextView) findViewById(R.id.skin_bg_text_blur);
        brightnessTextView = (TextView) findViewById(R.id.skin_bg_text_brightness);
    }

    /**
     * Applies the preview background's properties, lays out and skins the previews, and only then
     * asks for the bitmap. The theme is refreshed here only when prepareBgBitmap returns true.
     */
    private void initPreviewAndBackground() {
        HomeBackground bg = homeApplier.getPreviewBackground();
        LOG.debug("loaded background: " + bg);
        bgController.setBackgroundProperties(bg);
        initPreview();
        updateSkin();

        if (!bgController.prepareBgBitmap(bg)) {
            return;
        }
        homeApplier.onThemeChanged();
    }

    /**
     * Scales both previews to the same factor and places them side by side above the bottom panel.
     * For example, with a 1080x1920 root and a 600px bottom panel, previewHeight is 1320,
     * previewHalfWidth 486, scale 0.45 and scaled height 864. That gives offset 36 and offsetY
     * 228, so the home preview shifts 558px right and the camera preview 36px right.
     */
    private void initPreview() {
        int rootWidth = rootViewSize.width;
        int rootHeight = rootViewSize.height;
        int rootBottomHeight = getResources().getDimensionPixelSize(R.dimen.setting_skin_bottom_height);
        int offset;
        int offsetY;

        int previewHeight = rootHeight - rootBottomHeight;
        View homePreview = findViewById(R.id.home_preview);
        View cameraPreview = findViewById(R.id.camera_preview);

        View[] imageArray = new View[]{findViewById(R.id.camera_preview_border), findViewById(R.id.home_preview_border)};
        ResType.BG.apply(StyleGuide.FG01_10_8, imageArray);

        int previewHalfWidth = (int)((rootWidth / 2f) * 0.9f); // preview 사이즈는 원래의 90%
        float previewScale = previewHalfWidth / (float)rootWidth;
        int newPreviewHeight = (int)(rootHeight * previewScale);

        offset = (int)(rootWidth * 0.1 / 3); // 나머지 10%를 좌/중간/우 여백으로 3등분

        // Taken when the width-based scale would make the previews too tall. With a 1080x1920 root
        // and a 720px preview area, the scale becomes 0.375 x 0.9 = 0.3375, the width 364, offsetY
        // 36 and the side gaps 117.
        if (newPreviewHeight > previewHeight) {
            previewScale = (previewHeight / (float)rootHeight) * 0.9f; // preview 사이즈는 원래의 90%
            previewHalfWidth = (int)(rootWidth * previewScale);
            offsetY = (int)(previewHeight * 0.05); // preview 상/하, 남는 여백을 딱 반반씩 나눔
            offset = (rootWidth - previewHalfWidth * 2) / 3; // 현재 preview 폭에서 좌/우의 여백을 빼고, 양쪽 / 중간 여백 3등분
        } else {
            offsetY = (previewHeight - newPreviewHeight) / 2;
        }

        // The home preview moves past the camera preview's left gap, its own width and the middle
        // gap.
        int translateX = previewHalfWidth + offset * 2;

        AnimationSet aniSetHome = new AnimationSet(true);
        TranslateAnimation aniT1 = new TranslateAnimation(0, translateX, 0, offsetY);

        aniSetHome.addAnimation(new ScaleAnimation(previewScale, previewScale, previewScale, previewScale));
        aniSetHome.addAnimation(aniT1);
        // No duration is set, so the transform applies at once, and fillAfter keeps each preview
        // at its scaled and shifted position afterwards.
        aniSetHome.setFillAfter(true);
        homePreview.startAnimation(aniSetHome);

        AnimationSet aniSetCamera = new AnimationSet(false);
        ScaleAnimation aniC1 = new ScaleAnimation(previewScale, previewScale, previewScale, previewScale);
        TranslateAnimation aniC2 = new TranslateAnimation(0, offset, 0, offsetY);
        aniSetCamera.addAnimation(aniC1);
        aniSetCamera.addAnimation(aniC2);
        aniSetCamera.setFillAfter(true);
        cameraPreview.startAnimation(aniSetCamera);

        // Hides preview buttons for features the device does not support, so the preview matches
        // the real camera screen.
        if(!VideoCtrl.isVideoRecordSupported()){
            findViewById(R.id.bottom_switch_btn).setVisibility(View.GONE);
        }

        if(!FaceDetectorHolder.INSTANCE.isEnabled()) {
            findViewById(R.id.shop_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the skin list and marks the current preview skin as selected.
     */
    private void initSkinListView() {
        colorHolder = (ViewGroup) findViewById(R.id.skin_color_holder);
        SkinStyleHelper.updateSkinStatus(colorHolder, SkinController.INSTANCE.getPreviewSkinType());
        ListView skinList = (ListView) findViewById(R.id.skin_list);
        skinAdapter = new SkinItemAdapter(this);
        skinAdapter.setSelectedValue(SkinController.INSTANCE.getPreviewSkinType().value);
        skinAdapter.setRadioBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Radio clicks count only while the skin submenu is the active one, which keeps
                // taps during menu transitions from changing the skin.
                if (currentType != SkinSettingsHelper.ThemeSettingsType.SKIN) {
                    return;
                }
                // The item's holder is stored as the tag of the radio button's parent row.
                SkinItemAdapter.ListItemHolder holder = (SkinItemAdapter.ListItemHolder) ((View)v.getParent()).getTag();
                NStatHelper.sendEvent(AREA_CODE_SKIN, "color", String.format("S:%s", holder.item.nClickDocId));
                SkinType type = SkinType.getThemeTypeFromValue(holder.item.value);
                updateSkin(type);
                SkinStyleHelper.updateSkinStatus(colorHolder, type);
                skinAdapter.setSelectedValue(type.value);
                skinAdapter.notifyDataSetChanged();
                // The preview skin is stored in SkinController before the theme refresh, so
                // onThemeChanged picks it up.
                SkinController.INSTANCE.setPreviewSkinType(type);
                homeApplier.onThemeChanged();
            }
        });

        skinAdapter.addNewMarkDisabler(new VersionNewMarkDisabler<>());

        skinList.setAdapter(skinAdapter);
    }

    /**
     * One listener serves both seekbars. Only the end of a drag redraws the background and copies
     * the controller's properties into the preview background.
     */
    private void initBgGridListView() {
        ResType.TEXT.apply(StyleGuide.SETTING_LABEL, blurTextView, brightnessTextView);
        PopupSeekBar.OnPopupSeekBarChangeListener seekbarListener = new PopupSeekBar.OnPopupSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                bgController.onSeekbarChanged(new HomeBgControllerImpl.OnBgDrawnListener() {
                    @Override
                    public void onBgDrawn() {
                        homeApplier.setPreviewBackground(bgController.getBackgroundProperties());
                        homeApplier.onThemeChanged();
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public View onCreateView(Context context) {
                return PopupSeekBarHelper.inflatePopupLayout(context);
            }

            @Override
            public void onUpdateView(View popupView, PopupSeekBar seekBar) {
                TextView tv = (TextView) popupView;
                int progress = seekBar.getProgress();
                // Brightness progress is shown shifted by -100, so progress 130 displays 30 and
                // progress 0 displays -100, while blur is shown as its raw progress.
                int valueToDraw = seekBar.getId() == R.id.brightnessSeekBar ? progress - 100 : progress;
                tv.setText(Integer.toString(valueToDraw));
            }
        };

        blurSeekBar.setOnSeekBarChangeListener(seekbarListener);

        brightnessSeekBar.setOnSeekBarChangeListener(seekbarListener);

        SkinStyleHelper.updateSettingSeekBar(blurSeekBar);
        SkinStyleHelper.updateSettingSeekBar(brightnessSeekBar);

        ExpandableHeightGridView bgGrid = (ExpandableHeightGridView) findViewById(R.id.bgSelectGrid);
        bgAdapter = new HomeBgGridAdapter(this);
        bgGrid.setExpanded(true);
        bgGrid.setAdapter(bgAdapter);
        bgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
                // Grid clicks count only while the background submenu is active.
                if (currentType != SkinSettingsHelper.ThemeSettingsType.BACKGROUND) {
                    return;
                }
                final HomeBgGridItem item = (HomeBgGridItem) bgAdapter.getItem(position);
                NStatHelper.sendEvent(AREA_CODE, "background", item.nClicksId);
                // The gallery item opens the album and sets isGoAlbum, which stops onGlobalLayout
                // from rebuilding the controller while the album is open.
                if (item.type == HomeBgGridItem.BgItemType.GALLERY) {
                    galleryConnector.startAlbumActivity();
                    isGoAlbum = true;
                } else {
                    // Items with value -1 disable the seekbars. MORE keeps the seekbars as the
                    // current background allows, and every other item also resets them before the
                    // new background is drawn.
                    boolean bEnableSeekbar = (item.value != -1);
                    if (item.type  == HomeBgGridItem.BgItemType.MORE){
                        bEnableSeekbar = (bgController.getBackgroundProperties().getSelectedValue() != -1);
                    } else {
                        bgController.resetSeekbar();
                    }
                    setEnableBGSeekbar(bEnableSeekbar);
                    bgController.onBgSelected(item, new HomeBgControllerImpl.OnBgDrawnListener() {
                        @Override
                        public void onBgDrawn() {
                            // After the draw, the selection mark, preview background, theme, skin
                            // and character visibility are all refreshed from the controller's new
                            // state.
                            bgAdapter.notifyDataSetChanged();
                            homeApplier.setPreviewBackground(bgController.getBackgroundProperties());
                            homeApplier.onThemeChanged();
                            SettingsSkinAndHomeActivity.this.previewInvalidate();
                            SettingsSkinAndHomeActivity.this.updateSkin();
                            SettingsSkinAndHomeActivity.this.updateCharacter();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the character image only when the preview background is the skin background, and lays
     * out the grid with the matching margin, as init does for the saved theme.
     */
    private void updateCharacter() {
        int lineBottomMargin;
        if (homeApplier.getPreviewBackground().getSelectedValue() == HomeBgGridItem.SKIN_VALUE) {
            character.setVisibility(View.VISIBLE);
            lineBottomMargin = (int) this.getResources().getDimension(R.dimen.home_skin_line);
        } else {
            character.setVisibility(View.GONE);
            lineBottomMargin = GraphicUtils.dipsToPixels(50);
        }

        HomeLayoutUtil.initGridViewLayout(homeGridView, character, lineBottomMargin);
    }

    /**
     * Enables or disables both seekbars and their labels together so the labels' look follows the
     * bars.
     */
    private void setEnableBGSeekbar(boolean bEnable) {
        blurSeekBar.setEnabled(bEnable);
        brightnessSeekBar.setEnabled(bEnable);
        blurTextView.setEnabled(bEnable);
        brightnessTextView.setEnabled(bEnable);
    }

    /**
     * Reapplies whichever skin SkinController currently holds as the preview.
     */
    private void updateSkin() {
        updateSkin(SkinController.INSTANCE.getPreviewSkinType());
    }

    private void updateSkin(final SkinType type) {
        View homePreview = findViewById(R.id.home_preview);
        View cameraPreview = findViewById(R.id.camera_preview);

        // The home preview helper returns a background value that the home grid adapter needs in
        // order to draw its items for this skin.
        int bg = SkinStyleHelper.updateSkinHomePreview(homeApplier, bgController, type.themeId);
        SkinStyleHelper.updateSkinCameraPreview(type, cameraPreview);
        homeAdapter.updateSkinPreview(type, bg);
        homePreview.invalidate();

        // The left scroll arrow is always hidden in the preview. One skin type gets a fixed white
        // tint on the right arrow, and the others take the type's color_p2_01 attribute.
        findViewById(R.id.home_left_scroll).setVisibility(View.GONE);
        ImageButton ib = (ImageButton) findViewById(R.id.home_right_scroll);
        if (type.isLINECamera())
            ib.setColorFilter(Color.WHITE);
        else
            SkinStyleHelper.updateSkinStatus(type, ib, R.attr.color_p2_01);
    }

    /**
     * Checks the home applier, then the photo background, then the skin controller, and stops at
     * the first one that reports a change.
     */
    private boolean isChangedTheme() {
        boolean changed = homeApplier.isChanged();
        if (!changed) {
            changed = bgController.isPhotoBgChanged();
        }

        if (!changed) {
            changed = SkinController.INSTANCE.isChanged();
        }

        return changed;
    }

    private void previewInvalidate() {
        findViewById(R.id.home_preview).invalidate();
    }

    /**
     * Bound from the layout and also called by onCreate with a null view when new skin items
     * exist.
     */
    public void onSkinSettingClick(View v) {
        NStatHelper.sendEvent(AREA_CODE , "skinsetting");
        skinAdapter.notifyDataSetChanged();
        activateSubMenu(SkinSettingsHelper.ThemeSettingsType.SKIN);
    }

    public void onThemeBgSettingClick(View v) {
        NStatHelper.sendEvent(AREA_CODE, "bgsetting");
        activateSubMenu(SkinSettingsHelper.ThemeSettingsType.BACKGROUND);
    }

    /**
     * currentType is set before the submenu is shown so that the click gates in the skin list and
     * background grid match the visible menu.
     */
    private void activateSubMenu(SkinSettingsHelper.ThemeSettingsType type) {
        currentType = type;
        skinChanger.activateSubMenu(type);
    }

    public void onClickBackBtn(View v) {
        onBackPressed();
    }

    /**
     * Sends a save event such as "S:<skin id>,B:<bg id>", with "NONE" when the background's
     * nClicksId is "-3". It then saves the background, applies the skin and saves the home style
     * before closing.
     */
    private void saveAndFinish() {

        if (!isChangedTheme()) {
            finish();
            return;
        }

        String n = "S:" + SkinController.INSTANCE.getPreviewSkinType().nClickDocId;
        HomeBgGridItem item = bgAdapter.getSelectedItem();
        n += "," + "B:" + (item.nClicksId.equals("-3") ? "NONE" : item.nClicksId);
        NStatHelper.sendEvent(AREA_CODE, "save", n);

        bgController.save();

        SkinController.INSTANCE.apply();
        homeApplier.save();
        finish();
    }

    /**
     * These fields are first set in onCreate, initView and initSkinListView.
     */
    private GalleryAndCropConnector galleryConnector;
    private PopupSeekBar blurSeekBar;
    private PopupSeekBar brightnessSeekBar;
    private TextView blurTextView;
    private TextView brightnessTextView;
    /**
     * Set when the album is opened from the background grid.
     */
    private boolean isGoAlbum;
    private ViewGroup colorHolder;
    /**
     * Measured once from home_image_bg and reused; it is also written to and read from the
     * instance state bundle.
     */
    private Size bgImageSize;

    /**
     * A finished crop is drawn by the controller. The preview background is then replaced by value
     * -10 with zero blur and brightness, and the preview and character are refreshed.
     */
    private GalleryAndCropConnector.GalleryAndCropConnectorListener galleryConnectorListener = new GalleryAndCropConnector.GalleryAndCropConnectorListener() {
        @Override
        public void onCropped(SafeBitmap bitmap) {
            bgController.onPhotoCropped(bitmap, new HomeBgControllerImpl.OnBgDrawnListener() {
                @Override
                public void onBgDrawn() {
                    HomeBackground background = new HomeBackground(-10);
                    background.blur = 0;
                    background.brightness = 0;

                    homeApplier.setPreviewBackground(background);
                    homeApplier.onThemeChanged();
                    previewInvalidate();
                    updateCharacter();
                }
            });

        }

        @Override
        public Size getCropTargetSize() {
            // Crops to the size of the home background image view so the photo fills it.
            return getBgSize();
        }

        @Override
        public Size getThumbTargetSize() {
            // No thumbnail size is requested.
            return null;
        }
    };

    /**
     * Lets galleryConnector handle its own results first. A successful result for request 1003
     * enables the seekbars, since a photo background can be blurred and brightened.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        galleryConnector.onActivityResult(requestCode, resultCode, data);

        if (1003 == requestCode && Activity.RESULT_OK == resultCode) {
            setEnableBGSeekbar(true);
        }
    }

    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown on this screen.
        return false;
    }

    /**
     * Measures the view on the first call and returns that same size afterwards.
     */
    private Size getBgSize() {
        if (bgImageSize == null) {
            View imageBg = findViewById(R.id.home_image_bg);
            bgImageSize = new Size(imageBg.getWidth(), imageBg.getHeight());
        }

        return bgImageSize;
    }

    /**
     * Saves the preview skin value, the submenu state, the background image size, the preview
     * background and the active menu type so that recreation restores the same screen.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PARAM_SKIN_PREVIEW, SkinController.INSTANCE.getPreviewSkinType().value);
        skinChanger.onSaveInstanceState(outState);

        outState.putSerializable(PARAM_BG_IMAGE_SIZE, getBgSize());
        outState.putSerializable(PARAM_BACKGROUND_PREVIEW, homeApplier.getPreviewBackground());
        outState.putSerializable(PARAM_CURRENT_MENU, currentType);
    }

    /**
     * Android calls this after onStart, so it runs once onCreate has built the views. It restores
     * the preview skin into SkinController and the active submenu into currentType so click gating
     * resumes where it was.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        skinChanger.onRestoreInstanceState(savedInstanceState);

        bgImageSize = (Size) savedInstanceState.getSerializable(PARAM_BG_IMAGE_SIZE);

        int value = savedInstanceState.getInt(PARAM_SKIN_PREVIEW);
        SkinType previewSkinType = SkinType.getThemeTypeFromValue(value);
        SkinController.INSTANCE.setPreviewSkinType(previewSkinType);

        currentType = (SkinSettingsHelper.ThemeSettingsType) savedInstanceState.getSerializable(PARAM_CURRENT_MENU);
    }
}
