/*
 * Hosts a screen of button handlers, each taking the clicked View, that open camera, edit,
 * collage, brush, text, crop, border, shop, webview, home and settings screens with fixed test
 * inputs, or flip static debug flags in camera, filter and billing code. Test photos come from
 * TestImageBuilder by index, fixed or random, and open in the editor once a background task
 * reports back. The crop-channel buttons keep their channel, strategy type and ratio in fields, so
 * onActivityResult can pass results to the channel and onSaveInstanceState and
 * onRestoreInstanceState can rebuild it after recreation. A raw Camera opened by one button is
 * held until the next open or onDestroy releases it.
 */
package com.welsatra.camera.open.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.CropParam;
import com.welsatra.camera.open.activity.param.CropRatioWrapper;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.AlbumToCropChannel;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.GalleryStarter;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.crop.CropBorderActivity;
import com.welsatra.camera.open.crop.CropImageActivity;
import com.welsatra.camera.open.crop.CropPhotoStampActivity;
import com.welsatra.camera.open.crop.model.CropRatio;
import com.welsatra.camera.open.crop.resource.ShapeResourceParser;
import com.welsatra.camera.open.crop.resource.ShapeResourceParserImpl;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.controller.FilterCtrlImpl;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.enums.StartMode;
import com.welsatra.camera.open.gallery.util.GalleryIntentBuilder;
import com.welsatra.camera.open.resource.model.AbstractSectionSummary;
import com.welsatra.camera.open.resource.model.SimpleListContainer;
import com.welsatra.camera.open.resource.model.stamp.StampCategory;
import com.welsatra.camera.open.settings.activity.SettingsSkinAndHomeActivity;
import com.welsatra.camera.open.shooting.controller.CameraCtrl;
import com.welsatra.camera.open.shooting.controller.LiveFilter;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.CameraImageCacheHelper;
import com.welsatra.common.android.utils.helper.EditListHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.bitmap.loader.BitmapLoader;
import com.elbenix.kale.android.camera.shooting.sticker.StickerOverviewBo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

/**
 * 카메라 테스트 및 여러가지 테스트용 엑티비티 입니다.
 */
public class CameraMainTestActivity extends BaseActivity {
    /**
     * Tag for every log line written by onActivityResult.
     */
    static final LogObject LOG = new LogObject("njapp");
    
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same pair or the crop channel cannot be rebuilt.
     */
    private static final String PARAM_CROP_STRATEGY_TYPE = "paramCropStrategyType";
    private static final String PARAM_SUPPORT_CROP_RATIO = "paramSupportCropRatio";
    
    /**
     * Maps a test image index to a file path; its static testList length bounds the random index
     * pickers below.
     */
    TestImageBuilder testImgBuilder = new TestImageBuilder(); 
    /**
     * Non-null only between onClickOpenCameraBtn and the next releaseCameraSafely.
     */
    Camera camera = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_test_main_layout);
    }

    public void onClickClearSkinIntro(View view) {
        // Clears the welcome-shown flag, so code that reads it treats the welcome as not yet
        // shown.
        AppPreferenceAsyncImpl.instance().setWelcomeShown(false);
    }

    public void onClickClearSticker(View view) {
        // Deletes the sticker rows and clears dbLoaded as well, so the in-memory overview no
        // longer reports the now-empty table as loaded.
        DBContainer.instance().stickerDao.delete();
        StickerOverviewBo.INSTANCE.dbLoaded = false;
    }
    
    /**
     * Computed once when the class loads; the external capture, direct photo-stamp crop and
     * crop-and-edit buttons all write their output to this one file.
     */
    static final String TEST_FILE_OUT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_out.jpg";

    /**
     * Custom action; the intent reaches whichever activity declares an intent filter for it.
     */
    static final String IMAGE_CAPTURE = "com.welsatra.camera.open.IMAGE_CAPTURE";

    /**
     * Request code of the crop-and-edit button; the switch in onActivityResult has no case for it,
     * so its result only reaches the log lines and the crop channel.
     */
    static final int EDIT_REQ = 10001;
    
    public void onClickTestExternalBtn(View view) {
        Intent intent = new Intent(IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the capturing activity to write the photo to TEST_FILE_OUT_PATH.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEST_FILE_OUT_PATH)));
        // REQ_CAPTURE is the one onActivityResult logs as a camera result.
        startActivityForResult(intent, RequestConst.REQ_CAPTURE);
    }
        
    public void onClickTestBeautyProfileBtn(View view) {
        CameraParam param = new CameraParam();
        param.setEntryModeType(CameraParam.EntryModeType.BEAUTY);
        // Asks the beauty entry mode to prefer a 1:1 frame.
        param.setRatioOneToOnePrefered(true);
        CameraActivity.startActivityForResult(this, param, RequestConst.REQ_CAPTURE);
    }
    
    public void onClickCollage(View view) {
        EditParam editParam = new EditParam();
        editParam.cameraParam.setCameraLaunchType(CameraLaunchType.NULL);
        editParam.editMode = EditMode.COLLAGE;
        editParam.photoInputType = PhotoInputType.COLLAGE;
        EditActivity.startActivity(this, editParam);
    }
    
    public void onClickTestCollage(View view) {
        // Unlike onClickCollage, builds the EditParam around a fresh CameraParam and sets
        // isCollageTestMode.
        EditParam editParam = new EditParam(new CameraParam());
        editParam.cameraParam.setCameraLaunchType(CameraLaunchType.NULL);
        editParam.editMode = EditMode.COLLAGE;
        editParam.photoInputType = PhotoInputType.COLLAGE;
        editParam.isCollageTestMode = true;
        EditActivity.startActivity(this, editParam);
    }
    
    private Uri getRandomTestPhotoUri() {
        // test code
        Random random = new Random();
        // nextInt(n) returns 0 to n-1, so with five test images the index is 0, 1, 2, 3 or 4 and
        // never out of range.
        int index = random.nextInt(TestImageBuilder.testList.length);
        return Uri.parse("file://" + testImgBuilder.getFilePath(index));
    }
    
    private Uri getTestPhotoUri(int index) {
        return Uri.parse("file://" + testImgBuilder.getFilePath(index));
    } 

    private SafeBitmap getRandomTestPhotoBitmap() {
        // test code
        Random random = new Random();
        int index = random.nextInt(TestImageBuilder.testList.length);
        return  loadTestPhotoBitmap(index);
    } 
    
    private SafeBitmap loadTestPhotoBitmap(int index) {
        Bitmap bitmap = BitmapFactoryEx.decodeFile(testImgBuilder.getFilePath(index));
        // The decoded bitmap is converted to 32-bit before being wrapped with the tag
        // "testMainPhoto".
        bitmap = BitmapEx.to32bitBitmap(bitmap);
        return new SafeBitmap(bitmap, "testMainPhoto");
    } 
    
    private SimpleListContainer<? extends AbstractSectionSummary> getSimpleListContainer(StampCategory category) {
        List<AbstractSectionSummary> summaryList = new ArrayList<AbstractSectionSummary>();
        summaryList.addAll(category.getSectionSummaries());
        for (AbstractSectionSummary s : category.getSectionSummaries()) {
        	summaryList.add(s);
        }
        SimpleListContainer<AbstractSectionSummary> container = new SimpleListContainer<AbstractSectionSummary>(summaryList);
        return container;
    }
    
    
    public void onClickEmulateCameraTopTransparentBtn(View v) {
 
        
    }
    

    public void onClickSelectThemeBtn(View v) {
        
        // Sized to the number of skin types and filled by ordinal, so a dialog index maps straight
        // back through values().
        CharSequence[] items = new CharSequence[SkinType.values().length];
        
        for (SkinType type : SkinType.values()) {
            // Marks the current skin with a leading "*", e.g. "*" followed by its name, so the
            // dialog shows which one is active.
            items[type.ordinal()] = (type.equals(BasicPreferenceAsyncImpl.instance().getSkinType()) ? "*" : "") + type.toString();
        }
        
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Default_Dialog)).setTitle("select theme type")
        .setItems(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Valid because items were indexed by ordinal, so which equals the chosen type's
                // ordinal.
                SkinType type = SkinType.values()[which];
                SkinController.INSTANCE.setSkin(type);
            }
        }).create().show();
        
    }
   
    public void onClickTestBrushBtn(View v) {
        BrushActivity.startActivity(this);
    }

    
    public void onClickBrushBtn(View v) {
        // Opens the brush tabs on the SIMPLE tab in EDIT mode, passing 2 and the list height
        // computed for this screen.
        BrushTabActivity.startActivity(this, 2, EditMode.EDIT, BrushTabType.SIMPLE, EditListHelper.getComputedListHeight(this));
    }

    public void onClickTestClearImageMemoryCacheBtn(View v) {
    	CameraImageCacheHelper.clearMemoryCache(false);
    }

    public void onClickStampSectionDetailBtn(View v) {
        // Default id kept when the field is empty or not a number: parseLong throws, the catch
        // does nothing, and e.g. "abc" leaves 1964.
        long id = 1964;
    	try {
        	id = Long.parseLong(((EditText)findViewById(R.id.stamp_section_id_et)).getText().toString());
    	} catch (Exception e) {
    	}

    	AbstractShopSectionDetailActivity.startActivity(this, new SectionDetailParam(ResourceType.STAMP, id), StampShopSectionDetailActivity.class);
    }
    
    public void onClickFrameSectionDetailBtn(View v) {
        // Same fallback as the stamp button, with 191 as the default frame section id.
        long id = 191;
    	try {
        	id = Long.parseLong(((EditText)findViewById(R.id.frame_section_id_et)).getText().toString());
    	} catch (Exception e) {
    	}
    	AbstractShopSectionDetailActivity.startActivity(this, new SectionDetailParam(ResourceType.FRAME, id), FrameShopSectionDetailActivity.class);
    }

    public void onClickStoreDetailBtn(View v) {
    	try {
        	Integer.parseInt(((EditText)findViewById(R.id.store_id_et)).getText().toString());
    	} catch (Exception e) {
    	}
    }
    
    public void onClickOpenCameraBtn(View v) {
        // Releases any camera this activity already holds first, since a second open while this
        // process still holds the device fails.
        releaseCameraSafely();
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none.
        camera = Camera.open();
    }

    @Override
    protected void onDestroy() {
        // Frees the camera before the activity goes away, so other apps can open it.
        releaseCameraSafely();
        super.onDestroy();
    }
    
    /**
     * Nulling the field makes repeat calls no-ops, so both the open button and onDestroy can call
     * it freely.
     */
    void releaseCameraSafely() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
    
    public void onClickCreateMyPhotoStampHistory(View v) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height, e.g. a 192x192 icon
        // becomes 48x48, a sixteenth of the pixels.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactoryEx.decodeResource(getResources(), R.mipmap.icon, options);
        // Queues 100 saves named test_0 to test_99, all sharing the one decoded bitmap.
        for (int i=0; i<100; ++i) {
            String name = "test_" + String.valueOf(i);
        	MyStampHelper.saveAsync(new MyStampHelper.MyStampParam.Builder(HistoryType.MYSTAMP_PHOTO, name)
        			.setUri(name).setBitmap(bitmap).setMakeThumb(true).setScale(1.0f).build());
        }
        
        // The saves run one by one on DB_IO_EXECUTOR, so this check, queued there after them, runs
        // once all 100 have ended, off the UI thread. "end" shows when at least 100 photo stamps
        // exist; if some saves failed, nothing shows.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                BeanContainerImpl.instance();
                DBContainer dbContainer = DBContainer.instance();
                // Yields true only when the photo stamp history holds at least 100 entries, which
                // is what lets onResult show the toast.
                return dbContainer.historyDao.getMyStampList(HistoryType.MYSTAMP_PHOTO).size() >= 100;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                if (success) {
                    Toast.makeText(CameraMainTestActivity.this, "end", Toast.LENGTH_LONG).show();
                }
            }
        }).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }
    

    public void onClickLinkageBtn(View v) {
        startActivity(new Intent(this, LinkageDecoActivity.class));
    }
    
    /*
     * testcode
     */
    AlbumToCropChannel.StrategyType cropStrategyType ;
    /**
     * Kept so onSaveInstanceState can store the ratio chosen by the crop-only or theme background
     * button.
     */
    CropRatioWrapper supportCropRatio;
    /**
     * Receives activity results first in onActivityResult once a crop button has set it; stays
     * null otherwise.
     */
    AlbumToCropChannel channel;    

    public void onClickPhotoStampCrop(View btn) {
    	cropStrategyType = AlbumToCropChannel.StrategyType.PHOTO_STAMP;
		// The type-only constructor passes no crop ratio, unlike the crop-only and theme
		// background buttons.
		channel = new AlbumToCropChannel(this, cropStrategyType);
        channel.startSystemAlbumActivity();
    }
    
    public void onClickPhotoStampCropDirectly(View v) {
	    Intent intent = new Intent(this, CropPhotoStampActivity.class);
	    intent.setDataAndType(Uri.fromFile(new File(testImgBuilder.getFilePath(0))), "image/*");
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEST_FILE_OUT_PATH)));
	    startActivity(intent);
    }
     
    
	public void onClickWebviewTestBtn(View v) {
		// Loads a fixed test page in the in-app webview.
		CustomWebviewActivity.loadUrl(this, "http://webview-test.example/app/ja/");
	}

	public void onClickWebviewTest2Btn(View v) {
		// Loads a local HTML file from external storage into the same webview.
		CustomWebviewActivity.loadUrl(this, "file://mnt/sdcard/linecamera_android.html");
	}

    // testcode
    public void onClickOpenGallery(View v) {
    }
    
    // testcode
    public void onClickSelectProcessPolicyBtn(View v) {
    }
    
    // testcode
    public void onClickTextFontDownloadDetail(View v) {
    }
    
    public void onClickTestFrameShopBtn(View btn) {
    }

    public void onClickTestFrameShop2Btn(View btn) {
    }

    public void onClickTestStampShopBtn(View btn) {
    }
    
    public void onClickTestStampShop2Btn(View btn) {
    }
    
    public void onClickTestBeautyBtn(View btn) {
    	// Opens test image 0 in the editor through the same background path as the random edit
    	// button.
    	openImageAsync(getTestPhotoUri(0));
	}

	public void onClickTestEdit3To4Btn(View v) {
    	// Opens test image 1.
    	openImageAsync(getTestPhotoUri(1));
	}
	
	public void onClickTestEdit1To1Btn(View v) {
    	// Opens test image 2.
    	openImageAsync(getTestPhotoUri(2));
	}
   
    public void onClickTestStampEditBtn(View btn) {
    }
        
    public void onClickTestFrameOrderEditBtn(View btn) {
    }
    
    public void onClickTestEditBtn(View btn) {
    	openImageAsync(getRandomTestPhotoUri());
	}
	
    public void onClickTestCameraFromHomeBtn(View v) {
    	CameraParam cameraParam = new CameraParam();
        // POPUP launch with REQ_CAPTURE, so the result is logged by the capture case in
        // onActivityResult.
        cameraParam.setCameraLaunchType(CameraLaunchType.POPUP);
        CameraActivity.startActivityForResult(this, cameraParam, RequestConst.REQ_CAPTURE);
	}

    public void onClickTestCollageCameraBtn(View v) {
    	CameraParam cameraParam = new CameraParam();
        cameraParam.setCameraLaunchType(CameraLaunchType.COLLAGE);
        // Request code 7 has no case in the switch, so the result only reaches the general log
        // lines and the crop channel.
        CameraActivity.startActivityForResult(this, cameraParam, 7);
	}
    
    public void onClickTestStampHistoryBtn(View btn) {
    }
    
    public void onClickStampDrawTestBtn(View v) {
    	
    }
    
    // testcode
    public void onClickTextTabBtn(View v) {
    	ArrayList<String> textList = new ArrayList<String>();
    	textList.add("test1~\n\n text2");
    	// One string with embedded line breaks, size 48, grey colour 0x777777 and the fill palette
    	// picker.
    	TextInfo textInfo = new TextInfo(textList, "", 48, 0x777777, TextColorCtrl.ColorPickerType.FILL_PALETTE);
    	// Opens on the FONT tab; 480 * 480 evaluates to 230400 before being passed.
    	TextTabActivity.startActivityForResult(this, 3, EditMode.EDIT, TextTabType.FONT, 1000, 480 * 480, textInfo, new Rect(90, 0, 90, 0));        
    }
    
    public void onClickMultiSelectAlbumBtn(View view) {
        // Opens the collage gallery with an animation and a collage count of 5.
        Intent intent = new GalleryIntentBuilder.Builder(this, GalleryType.COLLAGE)
            .isStartWithAnimation(true)
            .startMode(StartMode.NONE)
            .collageCount(5).build();
        // Request code 1001 has no switch case either; only the log lines and the crop channel see
        // its result.
        startActivityForResult(intent, 1001);
    }
    
    public void onClickCropOnlyChannelBtn(View btn) {
        cropStrategyType = AlbumToCropChannel.StrategyType.CROP_ONLY;
        // User-defined ratio of 10 to 16, kept in the field so it survives recreation.
        supportCropRatio = new CropRatioWrapper(CropRatio.USER_DEFINE, 10, 16);
    	channel = new AlbumToCropChannel(this, cropStrategyType, supportCropRatio, null);
    	startChannel(channel);
    }
    
    private void startChannel(AlbumToCropChannel channel) {
        // The failure listener shows the gallery-load error string together with the exception.
        GalleryStarter starter = new GalleryStarter(this, channel, new GalleryStarter.GalleryStartFailListener() {
            @Override
            public void onFailed(Exception e) {
                CustomToastHelper.showErrorMessage(CameraMainTestActivity.this, R.string.failed_to_load_galley, e);
            }
        }, null);
        starter.start(false);
    }
    
    
    public void onClickThemeBackgroundChannelBtn(View btn) {
    	cropStrategyType = AlbumToCropChannel.StrategyType.THEME_BACKGROUND;
        supportCropRatio = new CropRatioWrapper(CropRatio.USER_DEFINE, 10, 16);
    	// Passes the THEME_BACKGROUND constant directly; it equals the field just set, so a
    	// restore rebuilds the same type.
    	channel = new AlbumToCropChannel(this, AlbumToCropChannel.StrategyType.THEME_BACKGROUND, supportCropRatio, null);
    	startChannel(channel);
    }

    
    // testcode
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Both values are null until a crop button sets them, and the bundle stores those nulls.
    	outState.putSerializable(PARAM_CROP_STRATEGY_TYPE, cropStrategyType);
    	outState.putParcelable(PARAM_SUPPORT_CROP_RATIO, supportCropRatio);
    	super.onSaveInstanceState(outState);
    }
    
    // testcode
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The channel object itself is not saved, so it is rebuilt here from the saved type; this
        // runs before onResume, and onActivityResult is delivered just before onResume, so the
        // rebuilt channel is ready for the gallery result.
        cropStrategyType = (AlbumToCropChannel.StrategyType) savedInstanceState.getSerializable(PARAM_CROP_STRATEGY_TYPE);
        supportCropRatio = savedInstanceState.getParcelable(PARAM_SUPPORT_CROP_RATIO);

        if (cropStrategyType != null) {
            // Only CROP_ONLY with a saved ratio uses the ratio constructor; any other type, theme
            // background included, is rebuilt from its type alone.
            if (cropStrategyType == AlbumToCropChannel.StrategyType.CROP_ONLY && supportCropRatio != null) {
                channel = new AlbumToCropChannel(this, supportCropRatio); 
            } else {
                channel = new AlbumToCropChannel(this, cropStrategyType);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    public void onClickHomeBtn(View btn) {
        startActivity(new Intent(this, HomeActivity.class));
    }
    
    public void onClickHomeThemeSettingBtn(View btn) {
        startActivity(new Intent(this, SettingsSkinAndHomeActivity.class));
    }
    
    public void onClickProxyBtn(View btn) {
        startActivity(new Intent(this, ProxyActivity.class));
    }
    
    public void onClickCropAndEditRequestBtn(View btn) {
        Intent intent = new Intent(this, CropImageActivity.class);
        CropParam.Builder builder = new CropParam.Builder(this, intent);
        builder.setInputImageUri(Uri.fromFile(new File(testImgBuilder.getFilePath(0))));
        builder.setOutputImageUri(Uri.fromFile(new File(CameraMainTestActivity.TEST_FILE_OUT_PATH)));
        CropParam param = new CropParam(builder);
        param.ableToGoToHome = false;
        param.ableToGoToShare = false;
        param.captureRequested = true;
        param.ableToSaveImage = false;
        intent.putExtra("crop", param);
        startActivityForResult(intent, EDIT_REQ);
    }
    
    public void onClickOnAutoShotBtn(View btn) {
    	// Static flag, so it applies to every camera controller until switched off here or the
    	// process ends.
    	CameraCtrl.autoShotMode = true;
    }
    public void onClickOffAutoShotBtn(View btn) {
    	CameraCtrl.autoShotMode = false;
    }
    
    public void onClickOnAutoChageFilterBtn(View btn) {
        FilterCtrlImpl.debugAutoChangeMode = true;
        // Both filter debug flags move together, in the editor filter controller and the live
        // camera filter.
        LiveFilter.Ctrl.autoChangeMode = true;
    }
    
    public void onClickOffAutoChageFilterBtn(View btn) {
        FilterCtrlImpl.debugAutoChangeMode = false;
        LiveFilter.Ctrl.autoChangeMode = false;
    }
    
    public void onClickOnAutoSwitchBtn(View btn) {
    	CameraCtrl.autoSwitchMode = true;
    }

    public void onClickOffAutoSwitchBtn(View btn) {
    	CameraCtrl.autoSwitchMode = false;
    }

    public void onClickVirtualPurcahseTestBtn(View btn) {
    	// No handler here sets it back to false.
    	BillingFacade.instance().setVirtualPurchase(true);
    }

    /**
     * Request code of the border crop launched from saveBitmapAndRun, matched by the first switch
     * case.
     */
    static final int BORDER_REQUEST = 1;
    
    public void onClickBorderBtn(View btn) {
		// Target file that saveBitmapAndRun fills from /mnt/sdcard/test.jpg before starting the
		// border crop.
		Uri uri = Uri.fromFile(new File("/mnt/sdcard/test.raw"));
    	saveBitmapAndRun(uri);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs both codes, e.g. "== onActivityResult (1, -1)" for a successful border crop, since
        // RESULT_OK is -1.
        LOG.info(String.format("== onActivityResult (%d, %d)", requestCode, resultCode));
    	switch (requestCode) {
        case BORDER_REQUEST:
            if (resultCode == RESULT_OK) {
                // The border result is read from the "resultBorder" extra and logged as text.
                LOG.debug("BORDER_REQUEST ok, RESULT_BORDER " + String.valueOf(data.getParcelableExtra("resultBorder")));
            } else {
                LOG.debug("BORDER_REQUEST canceled");
            }
        	break;
        case RequestConst.REQ_CAPTURE:
            if (resultCode == RESULT_OK) {
                // REQ_CAPTURE covers all camera launches in this activity, including the
                // external capture intent.
                LOG.info("CAMERA_REQUEST ok, " + data.getParcelableExtra("savedImage"));
            } else {
                LOG.info("CAMERA_REQUEST canceled");
            }
            break;
        default:
            break;
        }
        
        LOG.info(String.format("== onActivityResult (%d, %d)", requestCode, resultCode));
        
        // The crop channel gets every result after the switch; when it consumes one, super is
        // skipped.
        if (channel != null && channel.onActivityResult(requestCode, resultCode, data))  {
            return;
        }
        
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    void saveBitmapAndRun(final Uri uri) {
    	SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
    		
    		// Set on the worker thread in executeExceptionSafely and read in onResult, which runs
    		// afterwards; onResult returns early on failure, so it only reads the parser after a
    		// successful run.
    		ShapeResourceParser parser;
    		
    		@Override
    		public void onResult(boolean result, Exception exception) {
    			if (!result) {
    				CustomToastHelper.showWarn(CameraMainTestActivity.this, "failed to save bitmap");
    				return;
    			}
    			BorderParam param = new BorderParam();
    			// Picks one named shape from the parsed shapes resource for the border crop.
    			param.shapeItem = parser.getShapeItemByName("camera_crop_shape11_01");
    			param.imageUri = uri;
    			// The border result is written as a PNG beside the raw input.
    			param.outImageUri = Uri.fromFile(new File("/mnt/sdcard/test_out.png"));
    			
    			CropBorderActivity.startActivityForResult(CameraMainTestActivity.this, param, BORDER_REQUEST);
    		}
    		
    		@Override
    		public boolean executeExceptionSafely() throws Exception {
    			// The shapes resource is parsed off the UI thread, together with the bitmap save
    			// below.
    			parser = new ShapeResourceParserImpl(CameraMainTestActivity.this, R.raw.shapes);
    			parser.run();
    			// Decodes the test JPEG, converts it to 32-bit and saves it at the path of the uri
    			// passed in, which the border crop then reads.
    			BitmapLoader.saveBitmap(BitmapEx.to32bitBitmap(BitmapFactoryEx.decodeFile("/mnt/sdcard/test.jpg")), uri.getPath());
    			return true;
    		}
    	});
    	// Runs on a multi-threaded executor while the progress dialog is showing.
    	task.executeOnMultiThreaded();
    }

    public void onClickBorderTestBtn(View v) {
        Intent intent = new Intent(this, CropBorderActivity.class);
        startActivity(intent);
    }
    
    
    private void openImageAsync(final Uri data) {
        SimpleProgressAsyncTask mCheckImageTask = new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            @Override
            public void onResult(boolean result, Exception exception) {
                // Ignores the result flag, so the editor always opens with the given uri as
                // LC_GALLERY input.
                EditActivity.startActivity(CameraMainTestActivity.this, data, PhotoInputType.LC_GALLERY);
            }

            @Override
            public boolean executeExceptionSafely() throws Exception {
                // No check is made; the task only provides the progress dialog and the thread hop
                // before the editor opens.
                return true;
            }
        });
        // Not cancelable, so the dialog stays until onResult opens the editor.
        mCheckImageTask.setCancelable(false);
        // Runs on the file IO executor, so it queues behind other work there.
        mCheckImageTask.executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR);
    }
}
