/*
 * Shows a text entry screen where the user types text, resizes it in 2-dip steps with plus and
 * minus buttons, and inserts dates from a two-column list that fills the space below the text. The
 * static launchers pack their arguments into Intent extras; onCreate, onResume, initViews and
 * startTextFontActivity read them back. Pressing OK wraps the typed lines into a TextInfo and
 * opens TextTabActivity, and a successful result from it is forwarded to this activity's caller
 * before finishing. The fields keyboardHeight, initOnce and isIMEShowing carry layout and keyboard
 * state across lifecycle callbacks and saved instance state.
 */
package com.welsatra.camera.open.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.preference.EditPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.KeyboardDetector;
import com.welsatra.camera.open.common.widget.LineConfinableEditText;
import com.welsatra.camera.open.edit.helper.DateTimePicker;
import com.welsatra.camera.open.edit.helper.LongClickEventTickHelper;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.stamp.DateTimeProperties;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.text.TextImageHelper;
import com.welsatra.camera.open.resource.bo.EmptyOnLoadListener;
import com.welsatra.camera.open.resource.bo.FontOverviewBo;
import com.welsatra.common.android.utils.helper.EditTextInputHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.IMEHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.EmojiUtils;
import com.welsatra.common.android.utils.widget.StatusChangeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.naver.android.common.container.BeanContainerImpl;

/**
 * Implements EditModeAware so the analytics calls can pass the mode received in the launch Intent.
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class TextInputActivity extends BaseActivity implements EditModeAware {
    // Area code passed with every NStatHelper.sendEvent call in this class.
    public static final String AREA_CODE_TTI = "cmr_tti";

    // Bounds in dip for onClickTextOptionSize; a stored size exactly equal to either bound
    // disables the matching button when the screen opens.
    public static final int LIMIT_TEXT_SIZE_MIN = 18;
    public static final int LIMIT_TEXT_SIZE_MAX = 30;
    public static final float DEFAULT_TEXT_SIZE = 24;
    // Passed to setMaxLines on the edit text in initViews.
    public static final int MAX_EDIT_TEXT_LINE = 10;

    // Step in dip for each size change; for example, 24 becomes 26 with plus and 22 with minus.
    public static final int RATIO_TEXT_UNIT = 2;



    // Milliseconds the emoji error dialog is configured to wait before it dismisses itself.
    private static final int ERROR_DIALOG_DELAY = 1500;




    private View parentView;
    private ListView listView;

    private View historyLayout;
    private View nextButton;


    // Height given to the date list. The keyboard listener sets it to the display height minus the
    // detected value, so it is not the raw detected value. It stays zero until the first
    // detection, and onClickDateBtn ignores taps until then.
    private int keyboardHeight;

    // Value of keyboardHeight before the latest detection; updateListViewVisibility compares the
    // two to skip a relayout when nothing changed.
    private int oldKeyboardHeight;

    // Lets the work at the end of onResume (font screen relaunch and font preload) run only once;
    // it is saved and restored so recreating the activity does not repeat it.
    private boolean initOnce = false;
    // Set in onPause to true when the list is hidden, meaning the keyboard was in use; onResume
    // then reopens the keyboard.
    private boolean isIMEShowing = false;

    // Starts from the launch extra, is replaced by the tab returned from a canceled font screen,
    // and is sent back on the back button.
    private TextTabType lastSelectedTextTab;

    private TextInputAdapter adapter;

    private DateTimePicker datePicker;

    // Extra keys; the two public ones are also read by callers and by this activity, and the
    // private ones are used only in the saved instance Bundle.
    public static final String PARAM_TEXT_RESULT_TYPE = "paramTextResultType";
    public static final String PARAM_TEXT_TAKEN_TIME = "paramTextTakenTime";
    private static final String PARAM_IS_LIST_VIEW_VISIBLE = "paramIsListViewVisible";
    private static final String PARAM_KEYBOARD_HEIGHT = "paramKeyboardHeight";
    private static final String PARAM_INIT_ONCE = "paramInitOnce";

    public static final int REQ_CODE_SELECT_FONT = 10000;

    private EditMode editMode;
    // Date shown in every list entry and used as the date picker's starting value; the Activity
    // launcher passes the current time.
    private Date takenTime;

    private LineConfinableEditText editText;
    private View tabSelectImg;

    private StatusChangeDialog statusChangeDialog;

    // Fragment launcher for typing new text, with no TextInfo and result type NONE.
    public static void startActivityForResult(Fragment fragment, int reqCode, TextTabType textTabType, int viewHeight, int originalImageSize, Rect editTextMargin, EditMode editMode, Date takenTime) {
        startActivityForResult(fragment, reqCode, textTabType, viewHeight, originalImageSize, editTextMargin, TextResultType.NONE, null, editMode, takenTime);
    }

    // Fragment launcher that also passes an existing TextInfo; with TEXT_FONT, onResume goes
    // straight to the font screen with that text, and initViews fills the edit text with it.
    public static void startFontActivityForResult(Fragment fragment, int reqCode, TextTabType textTabType, int viewHeight, int originalImageSize, Rect editTextMargin, TextResultType textResultType, TextInfo textInfo, EditMode editMode, Date takenTime) {
        startActivityForResult(fragment, reqCode, textTabType, viewHeight, originalImageSize, editTextMargin, textResultType, textInfo, editMode, takenTime);
    }

    private static void startActivityForResult(Fragment fragment, int reqCode, TextTabType textTabType, int viewHeight, int originalImageSize, Rect editTextMargin, TextResultType textResultType, TextInfo textInfo, EditMode editMode, Date takenTime) {
        Intent intent = new Intent(fragment.getActivity(), TextInputActivity.class);
        setIntent(textTabType, viewHeight, originalImageSize, editTextMargin, textResultType, textInfo, editMode, intent, takenTime);
        fragment.startActivityForResult(intent, reqCode);
    }


    // Activity launcher; unlike the Fragment variants it always uses the current time as the taken
    // time.
    public static void startActivityForResult(Activity activity, int reqCode, TextTabType textTabType, int viewHeight, int originalImageSize, Rect editTextMargin, EditMode editMode) {
        Intent intent = new Intent(activity, TextInputActivity.class);
        setIntent(textTabType, viewHeight, originalImageSize, editTextMargin, TextResultType.NONE, null, editMode, intent, new Date());
        activity.startActivityForResult(intent, reqCode);
    }

    // The string keys here must match the ones read in onCreate, onResume, initViews and
    // startTextFontActivity; a missing key yields null or the default 0 there.
    private static void setIntent(TextTabType textTabType, int viewHeight, int originalImageSize, Rect editTextMargin, TextResultType textResultType, TextInfo textInfo, EditMode editMode, Intent intent, Date takenTime) {
        intent.putExtra("textTabType", textTabType);
        intent.putExtra("gridHeight", viewHeight);
        intent.putExtra("originalImgPixelSize", originalImageSize);
        intent.putExtra("editTextMargin", editTextMargin);
        intent.putExtra("textInfo", textInfo);
        intent.putExtra(PARAM_TEXT_RESULT_TYPE, textResultType);
        intent.putExtra("editMode", editMode);
        intent.putExtra(PARAM_TEXT_TAKEN_TIME, takenTime);
    }




    // Extras are read before initListView because the DateTimePicker is built from takenTime. The
    // list must exist before the saved state is applied, since updateListViewVisibility changes
    // its layout.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_text_input_layout);
        lastSelectedTextTab = (TextTabType) getIntent().getSerializableExtra("textTabType");
        editMode = (EditMode) getIntent().getSerializableExtra("editMode");
        takenTime = (Date) getIntent().getSerializableExtra(PARAM_TEXT_TAKEN_TIME);
        initViews();
        initListView();
        if (savedInstanceState != null) {
            initOnce = savedInstanceState.getBoolean(PARAM_INIT_ONCE, false);
            boolean listViewVisible = savedInstanceState.getBoolean(PARAM_IS_LIST_VIEW_VISIBLE);
            keyboardHeight = savedInstanceState.getInt(PARAM_KEYBOARD_HEIGHT, 0);
            // The list is shown again only if it was visible and a height is known; otherwise it
            // waits for the next keyboard detection.
            if (listViewVisible && keyboardHeight != 0) {
                updateListViewVisibility();
            }
        }
        // Only show events are handled, so the list keeps its last height and visibility when the
        // keyboard hides. For example, a display height of 1800 and a detected value of 1000 give
        // the list 800.
        new KeyboardDetector(parentView, true).addOnKeyboardDetectListener(new KeyboardDetector.OnKeyboardDetectListener() {
            @Override
            public void onKeyboardDetected(boolean isShowing, int keyboardHeight) {
                if (isShowing) {
                    oldKeyboardHeight = TextInputActivity.this.keyboardHeight;
                    // the list below the text takes the space left between the detected value and the display height
                    TextInputActivity.this.keyboardHeight = DeviceUtils.getExtendableDisplayHeight() - keyboardHeight;
                    updateListViewVisibility();
                }
            }
        });
        // Keeps the display height used in the keyboard listener equal to the latest measured
        // height of this view, so the list height follows layout changes.
        findViewById(R.id.galaxy_view).addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (top != oldTop || bottom != oldBottom) {
                DeviceUtils.setExtendableDisplayHeight(bottom - top);
            }
        });
        // Focus is requested in a posted runnable so it runs after the view is attached and laid
        // out.
        editText.post(() -> {
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // The keyboard is reopened on every resume when it was in use at pause. The rest runs only on
    // the first resume: a TEXT_FONT launch opens the font screen at once, and the font overview is
    // loaded on a background thread with its result ignored.
    @Override
    protected void onResume() {
        super.onResume();
        if (isIMEShowing) {
            IMEHelper.showIME(TextInputActivity.this, editText);
        }
        if(initOnce) {
            return;
        }
        TextResultType textResultType = (TextResultType) getIntent().getSerializableExtra(PARAM_TEXT_RESULT_TYPE);
        if(textResultType == TextResultType.TEXT_FONT) {
            TextInfo textInfo = (TextInfo) getIntent().getSerializableExtra("textInfo");
            if(textInfo != null) {
                startTextFontActivity(textInfo);
            }
        }

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                FontOverviewBo bo = BeanContainerImpl.instance().getBean(FontOverviewBo.class);
                bo.load(new EmptyOnLoadListener());
                return true;
            }

            @Override
            public void onResult(boolean result, Exception exception) {

            }
        }).executeOnMultiThreaded();
        initOnce = true;
    }

    // Records whether the keyboard should come back, hides it, and stores the current size in dip
    // so the next launch starts at the same size.
    @Override
    protected void onPause() {
        super.onPause();
        isIMEShowing = listView.getVisibility() != View.VISIBLE;
        IMEHelper.hideIME(this, editText);
        setLastTextStampInputSize(convertPixelToDIP(editText.getTextSize()));
    }

    // Returns RESULT_CANCELED with the last selected tab so the caller can restore it; the edit
    // text's back key listener also ends here.
    @Override
    public void onBackPressed() {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TTI, "backbutton");
        Intent data = new Intent();
        data.putExtra("textTabType", lastSelectedTextTab);
        setResult(Activity.RESULT_CANCELED, data);
        super.onBackPressed();
    }

    // Reads the stored size and disables the plus or minus button only on an exact match with a
    // bound. It uses findViewById, so it must run after setContentView.
    private float getLastTextStampInputSize() {
        float textSize = EditPreferenceAsyncImpl.instance().getTextStampInputSize();
        if (textSize == TextInputActivity.LIMIT_TEXT_SIZE_MAX) {
            ((ImageButton) findViewById(R.id.btn_text_size_plus)).setEnabled(false);
        } else if (textSize == TextInputActivity.LIMIT_TEXT_SIZE_MIN) {
            ((ImageButton) findViewById(R.id.btn_text_size_minus)).setEnabled(false);
        }
        return textSize;
    }

    private void setLastTextStampInputSize(float textSize) {
        EditPreferenceAsyncImpl.instance().setTextStampInputSize(textSize);
    }

    // Pixels to dip through the screen density; for example, 72 px at density 3 gives 24.
    private float convertPixelToDIP(float size) {
        return size / getResources().getDisplayMetrics().density;
    }

    // Reads the current size in dip and applies one step in the direction of the pressed button.
    // At 28 with plus, the size becomes 30, which equals the maximum, so plus is disabled. At 30
    // with plus, 32 would exceed the maximum, so the button is disabled and the size is left
    // unchanged. Any applied change re-enables the opposite button. adjustOnTextSizeChanged runs
    // in both cases.
    private void onClickTextOptionSize(View view, boolean isPlusButton) {
        float size = convertPixelToDIP(editText.getTextSize());
        float afterSize = 0;
        ImageButton imageButton = null;
        boolean isLimitSize = false;
        if (isPlusButton) {
            afterSize = size + RATIO_TEXT_UNIT;
            imageButton = (ImageButton) findViewById(R.id.btn_text_size_minus);
            isLimitSize = (afterSize > LIMIT_TEXT_SIZE_MAX);
        } else {
            afterSize = size - RATIO_TEXT_UNIT;
            imageButton = (ImageButton) findViewById(R.id.btn_text_size_plus);
            isLimitSize = (afterSize < LIMIT_TEXT_SIZE_MIN);
        }
        if (isLimitSize) {
            view.setEnabled(false);
        } else {
            if (!view.isEnabled()) {
                view.setEnabled(true);
            }
            if (!imageButton.isEnabled()) {
                imageButton.setEnabled(true);
            }
            // Flags the next change as a size change, which the edit text can tell apart from a
            // text edit.
            editText.setJustSizeChanged(true);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, afterSize);
            if (afterSize == LIMIT_TEXT_SIZE_MAX || afterSize == LIMIT_TEXT_SIZE_MIN) {
                view.setEnabled(false);
            }
        }
        editText.adjustOnTextSizeChanged();
    }

    // Ignored until the list has a height from the keyboard listener. Otherwise it hides the
    // keyboard so the list is visible and moves the selection marker under the date button.
    public void onClickDateBtn(View v) {
        if (keyboardHeight == 0) {
            return;
        }
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TTI, "date");
        IMEHelper.hideIME(TextInputActivity.this, editText);
        setTextTabSelectImgVisibility(true, v);
    }

    // Centers the marker's left margin on v; for example, left 100 and width 60 give a margin of
    // 130. v is used only when visible is true, so callers pass null when hiding.
    private void setTextTabSelectImgVisibility(boolean visible, View v) {
        if (visible) {
            int pivotX = v.getLeft() + v.getWidth() / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabSelectImg.getLayoutParams();
            params.leftMargin = pivotX;
            tabSelectImg.setVisibility(View.VISIBLE);
        } else {
            tabSelectImg.setVisibility(View.GONE);
        }
    }

    // Gives the list the computed height and shows it, then anchors the history layout above the
    // list instead of to the parent's bottom. It returns early when the list is already visible
    // and the height has not changed.
    private void updateListViewVisibility() {
        if (listView.getVisibility() == View.VISIBLE && oldKeyboardHeight == keyboardHeight) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.height = keyboardHeight;
        listView.setLayoutParams(params);
        listView.setVisibility(View.VISIBLE);
        // reset history layout rule
        RelativeLayout.LayoutParams historyLayoutParams = (RelativeLayout.LayoutParams) historyLayout.getLayoutParams();
        // A rule value of 0 removes ALIGN_PARENT_BOTTOM, so it no longer conflicts with ABOVE.
        historyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        historyLayoutParams.addRule(RelativeLayout.ABOVE, R.id.text_input_history_list);
        historyLayout.setLayoutParams(historyLayoutParams);
    }




    // Applies skin styles, sets the edit text's size, line limit and listeners, fills it from a
    // passed TextInfo, and attaches repeat-on-hold handlers to the size buttons.
    private void initViews() {
        parentView = findViewById(R.id.text_input_parent_layout);
        nextButton = findViewById(R.id.text_ok_btn);
        ResType.TEXT.apply(nextButton , StyleGuide.NEXT_TEXT);
        {

            ResType.LEFT_DRAWABLE.apply(findViewById(R.id.text_button_date), StyleGuide.SIMPLE_FG);
            ResType.IMAGE.apply(findViewById(R.id.btn_text_size_minus), StyleGuide.SIMPLE_FG);
            ResType.IMAGE.apply(findViewById(R.id.btn_text_size_plus), StyleGuide.SIMPLE_FG);
        }

        editText = (LineConfinableEditText) findViewById(R.id.text_input_edit_text);
        historyLayout = findViewById(R.id.text_input_history_layout);
        tabSelectImg = findViewById(R.id.text_input_tab_select_img);

        {

            ResType.BG.apply(tabSelectImg , Option.DEFAULT , StyleGuide.BG01_02, StyleGuide.LINE01_01);
        }

        // Also disables a size button when the stored size sits on a bound.
        float textSize = getLastTextStampInputSize();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        editText.setMaxLines(MAX_EDIT_TEXT_LINE);
        // The edit text fills its parent while editing; onClickTextStampOkBtn switches it to wrap
        // content for a moment while measuring the wrapped lines.
        setEditTextSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Blank or null text disables the OK button. Text with emoji is replaced by the same text
        // without emoji, and the OK button state is left as it was.
        editText.setOnLineConfinableListener(new LineConfinableEditText.OnLineConfinableListener() {
            @Override
            public void onTextChanged(String inputText) {
                if (inputText == null || TextImageHelper.isBlank(inputText)) {
                    nextButton.setEnabled(false);
                }else if (EmojiUtils.hasEmoji(inputText)) {
                    setTextWithoutEmojisWithErrorDialog(inputText);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
        // Routes the edit text's back key through onBackPressed so the canceled result with the
        // tab is still set.
        editText.setOnEditTextBackKeyListener(new LineConfinableEditText.OnEditTextBackKeyListener() {
            @Override
            public void onPressedBackKey() {
                IMEHelper.hideIME(TextInputActivity.this, editText);
                onBackPressed();
            }
        });
        // Tapping the text returns to typing: the keyboard opens and the date marker hides.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMEHelper.showIME(TextInputActivity.this, editText);
                setTextTabSelectImgVisibility(false, null);
            }
        });
        // Joins the passed lines with newlines and no trailing one; for example, ["a","b"] becomes
        // "a\nb". The cursor goes to the end, and the line count is passed to initialMaxLines.
        TextInfo textInfo = (TextInfo) getIntent().getSerializableExtra("textInfo");
        if (textInfo != null) {
            ArrayList<String> strList = textInfo.textList;
            StringBuilder strBuilder = new StringBuilder();
            int listSize = strList.size();
            for (int i = 0; i < listSize; i++) {
                String str = strList.get(i);
                if (i != listSize - 1) {
                    str += "\n";
                }
                strBuilder.append(str);
            }
            editText.setText(strBuilder.toString());
            editText.setSelection(strBuilder.length());
            editText.initialMaxLines(listSize);
        }

        // Each helper reports ticks every 100 ms while a button is held, and a release, to
        // longClickHandleListener.
        new LongClickEventTickHelper(findViewById(R.id.btn_text_size_plus), 100, longClickHandleListener);
        new LongClickEventTickHelper(findViewById(R.id.btn_text_size_minus), 100, longClickHandleListener);
    }

    // The adapter's contents depend on the device locale at creation; the picker starts from
    // takenTime.
    private void initListView() {
        listView = (ListView) findViewById(R.id.text_input_history_list);
        listView.setSelector(R.drawable.camera_empty_selector);
        adapter = new TextInputAdapter();
        listView.setAdapter(adapter);
        datePicker = new DateTimePicker(this, takenTime);
    }

    private void setEditTextSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        editText.setLayoutParams(layoutParams);
    }

    // Removes emoji, puts the cursor at the end of the remaining text, and shows the error dialog.
    private void setTextWithoutEmojisWithErrorDialog(String text) {
        text = EmojiUtils.deleteEmoticons(text);
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        showStatusChangeDialog(R.string.unable_to_use_emoticon, R.drawable.alert_icon_exclam_skin_flat);
        dismissStatusChangeDialog();
    }

    // Cancels a dialog that is still showing so that only one is shown at a time; exceptions
    // raised while building or showing it are logged and swallowed.
    private void showStatusChangeDialog(int textResId, int iconDrawableResId) {
        if (statusChangeDialog != null && statusChangeDialog.isShowing()) {
            statusChangeDialog.cancel();
        }
        try {
            statusChangeDialog = new StatusChangeDialog.Builder(this)
                    .setMessage(textResId)
                    .setIcon(iconDrawableResId)
                    .setProgressBar(false)
                    .setDelayMillsBeforeDismiss(ERROR_DIALOG_DELAY)
                    .show();
            statusChangeDialog.setCancelable(true);
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    public void dismissStatusChangeDialog() {
        if (statusChangeDialog != null) {
            if (statusChangeDialog.isShowing()) {
                try{
                    statusChangeDialog.dismiss(-1);
                }catch(Exception e){
                    LOG.warn(e);
                }
            }
        }
    }

    // Switches the edit text to wrap content and hides the keyboard, then does the rest in a
    // runnable posted to the main thread, which runs after this click handler returns. Blank text
    // stops there. Otherwise the text is split into the lines the edit text wraps it into, within
    // its line limit, and passed to the font screen.
    public void onClickTextStampOkBtn(View v) {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TTI, "ok");
        setEditTextSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        IMEHelper.hideIME(this, editText);
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String text = editText.getText().toString();
                if (text == null || TextImageHelper.isBlank(text)) {
                    return;
                }
                ArrayList<String> textList = new EditTextInputHelper().getWrappedTextList(editText, text, editText.getMaxLinesAlter());
                float textSize = editText.getTextSize();
                // The size here is in pixels straight from getTextSize, unlike the dip value
                // stored in onPause; the color starts as black with the fill palette.
                TextInfo textInfo = new TextInfo(textList, null, textSize, Color.BLACK,
                        TextColorCtrl.ColorPickerType.FILL_PALETTE);
                setEditTextSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                startTextFontActivity(textInfo);
            }
        });
    }

    // Forwards the geometry extras from the launch Intent (0 or null when absent) together with
    // the text to TextTabActivity, under REQ_CODE_SELECT_FONT.
    private void startTextFontActivity(final TextInfo textInfo) {
        int viewHeight = getIntent().getIntExtra("gridHeight", 0);
        int originalImageSize = getIntent().getIntExtra("originalImgPixelSize", 0);
        Rect editTextMargin = getIntent().getParcelableExtra("editTextMargin");
        TextTabActivity.startActivityForResult(this, REQ_CODE_SELECT_FONT, editMode, lastSelectedTextTab, viewHeight, originalImageSize, textInfo, editTextMargin, true);
    }

    // On RESULT_OK, copies the returned data, tags it TEXT_FONT when it came from the font
    // request, and finishes with it. On a canceled result that carries data from the font request,
    // it keeps only the returned tab so a later back or OK uses it.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(data);
            intent.putExtra(PARAM_TEXT_RESULT_TYPE, requestCode == REQ_CODE_SELECT_FONT ? TextResultType.TEXT_FONT : TextResultType.NONE);
            setResult(RESULT_OK, intent);
            finish();
        } else if (resultCode == RESULT_CANCELED && data != null) {
            if (requestCode == REQ_CODE_SELECT_FONT) {
                lastSelectedTextTab = (TextTabType) data.getSerializableExtra("textTabType");
            }
        }
    }

    // The list visibility and height saved here let onCreate show the list again at once instead
    // of waiting for a keyboard event.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PARAM_INIT_ONCE, initOnce);
        outState.putSerializable("textTabType", lastSelectedTextTab);
        outState.putBoolean(PARAM_IS_LIST_VIEW_VISIBLE, listView.getVisibility() == View.VISIBLE);
        outState.putInt(PARAM_KEYBOARD_HEIGHT, keyboardHeight);
    }

    // Runs after onCreate, so the saved tab replaces the one onCreate read from the launch Intent.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initOnce = savedInstanceState.getBoolean(PARAM_INIT_ONCE, false);
        lastSelectedTextTab = (TextTabType) savedInstanceState.getSerializable("textTabType");
    }

    // Puts the formats two per row in list order. An odd count leaves the last row with a null
    // second item; for example, five formats give rows (0,1), (2,3) and (4,null).
    class TextInputAdapter extends BaseAdapter {
        private ArrayList<TextInputRowItem> itemList = new ArrayList<TextInputRowItem>();

        public TextInputAdapter() {
            List<String> dateFormatList = makeDateFormatList();
            TextInputItem tempListItem = null;
            TextInputRowItem rowItem;
            int size = dateFormatList.size();
            for (int i = 0; i < size; ++i) {
                String dateFormat = dateFormatList.get(i);
                int remainder = i % 2;
                // An even index is held until the next odd index completes the row, unless it is
                // the last index, which gets a row of its own.
                if (remainder == 0) {
                    tempListItem = new TextInputItem(dateFormat, true);
                    if (i == size - 1) {
                        itemList.add(new TextInputRowItem(tempListItem, null));
                    }
                } else if (remainder == 1) {
                    itemList.add(new TextInputRowItem(tempListItem, new TextInputItem(dateFormat, true)));
                }
            }
        }

        /**
         * Every item built in this adapter is marked as a date format, so setItemTextView formats
         * it and appendEditText opens the date picker for it.
         */
        class TextInputItem {
            public String str = "";
            public boolean isDateFormat = false;

            public TextInputItem(String str, boolean isDate) {
                this.str = str;
                this.isDateFormat = isDate;
            }
        }

        class TextInputRowItem {
            public TextInputItem firstItem;
            public TextInputItem secondItem;

            public TextInputRowItem(TextInputItem firstItem, TextInputItem secondItem) {
                this.firstItem = firstItem;
                this.secondItem = secondItem;
            }
        }

        /**
         * Attached as the row view's tag; onClickTextInputItem reads it back to find which item a
         * tapped TextView stands for.
         */
        public class TextInputItemHolder {
            public TextView firstTextView, secondTextView;
            public TextInputRowItem rowItem;
        }

        /**
         * Uses all three format arrays in every case and changes only their order: Korean first
         * for the Korean locale, the ch array first for Japanese, China and Taiwan, and English
         * first otherwise. Locale.equals compares language and country, so a locale that differs
         * only in country falls to the English-first order.
         */
        private List<String> makeDateFormatList() {
            List<String> enDateFormatStringList = Arrays.asList(getResources().getStringArray(R.array.text_input_date_format_en));
            List<String> koDateFormatStringList = Arrays.asList(getResources().getStringArray(R.array.text_input_date_format_ko));
            List<String> chDateFormatStringList = Arrays.asList(getResources().getStringArray(R.array.text_input_date_format_ch));
            List<String> dateFormatList = new ArrayList<String>();
            Locale locale = getResources().getConfiguration().locale;
            if (locale.equals(LocaleType.KOREAN.locale)) {
                dateFormatList.addAll(koDateFormatStringList);
                dateFormatList.addAll(enDateFormatStringList);
                dateFormatList.addAll(chDateFormatStringList);
            } else if (locale.equals(LocaleType.JAPANESE.locale) || locale.equals(LocaleType.CHINA.locale)
                    || locale.equals(LocaleType.TAIWAN.locale)) {
                dateFormatList.addAll(chDateFormatStringList);
                dateFormatList.addAll(enDateFormatStringList);
                dateFormatList.addAll(koDateFormatStringList);
            } else {
                dateFormatList.addAll(enDateFormatStringList);
                dateFormatList.addAll(chDateFormatStringList);
                dateFormatList.addAll(koDateFormatStringList);
            }
            return dateFormatList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row whenever the given parent has no tag, and returns the ViewGroup that
         * holds the holder. The holder's rowItem is updated on every call so taps map to the row
         * currently shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextInputItemHolder holder;
            if (parent == null || parent.getTag() == null) {
                parent = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.camera_text_input_item_layout, null);
                holder = new TextInputItemHolder();
                holder.firstTextView = (TextView) parent.findViewById(R.id.text_input_item_1);
                holder.secondTextView = (TextView) parent.findViewById(R.id.text_input_item_2);
                parent.setTag(holder);
            } else {
                holder = (TextInputItemHolder) parent.getTag();
            }
            TextInputRowItem rowItem = itemList.get(position);
            holder.rowItem = rowItem;
            setItemTextView(holder.firstTextView, rowItem.firstItem);
            setItemTextView(holder.secondTextView, rowItem.secondItem);
            return parent;
        }

        /**
         * A null item, such as the second slot of an odd last row, gives an empty, unclickable
         * view. Date patterns are shown formatted with takenTime in the English locale.
         */
        public void setItemTextView(TextView textView, TextInputItem item) {
            if (item == null) {
                textView.setClickable(false);
                textView.setText("");
            } else {
                textView.setClickable(true);
                String str = item.str;
                if (item.isDateFormat) {
                    SimpleDateFormat sdf = new SimpleDateFormat(str, Locale.ENGLISH);
                    str = sdf.format(takenTime);
                }
                textView.setText(str);
            }
        }
    }

    // Finds the holder through the clicked view's grandparent, so it relies on each TextView
    // sitting two levels under the row root in the item layout.
    public void onClickTextInputItem(View view) {
        TextInputAdapter.TextInputItemHolder holder = (TextInputAdapter.TextInputItemHolder) ((View) view.getParent().getParent()).getTag();
        if (holder == null) {
            return;
        }
        TextInputAdapter.TextInputRowItem rowItem = holder.rowItem;
        if (view == holder.firstTextView) {
            appendEditText(rowItem.firstItem);
        } else if (view == holder.secondTextView) {
            appendEditText(rowItem.secondItem);
        }
    }

    // A null item (empty slot) does nothing. For a date item the picker opens, and the chosen day
    // is formatted with the item's pattern and inserted. Both outcomes of the picker reopen the
    // keyboard and hide the marker. Any other item is inserted directly.
    private void appendEditText(final TextInputAdapter.TextInputItem item) {
        if (item == null) {
            return;
        }
        if (item.isDateFormat) {
            datePicker.showDatePickerDialog(new DateTimePicker.OnDateTimeSetCompletedListener() {
                @Override
                public void onSetCompleted(DateTimeProperties properties) {
                    Calendar calendar = Calendar.getInstance();
                    // The picker's month is one-based while Calendar's is zero-based, so 3 becomes
                    // 2, Calendar.MARCH. The time of day stays at the current time.
                    calendar.set(properties.year, properties.month - 1, properties.day);
                    SimpleDateFormat sdf = new SimpleDateFormat(item.str, Locale.ENGLISH);
                    String dateText = sdf.format(calendar.getTime());
                    appendText(dateText);
                    IMEHelper.showIME(TextInputActivity.this, editText);
                    setTextTabSelectImgVisibility(false, null);
                }
                @Override
                public void onCancel() {
                    IMEHelper.showIME(TextInputActivity.this, editText);
                    setTextTabSelectImgVisibility(false, null);
                }

            });
        } else {
            appendText(item.str);
            IMEHelper.showIME(this, editText);
            setTextTabSelectImgVisibility(false, null);
        }
    }

    // Replaces the current selection with the text, or inserts it at the cursor when nothing is
    // selected. Negative selection values are clamped to 0, and min/max handles a selection made
    // backward; for example, start 5 and end 2 replace characters 2 to 5.
    private void appendText(String text) {
        int selectStart = Math.max(editText.getSelectionStart(), 0);
        int selectEnd = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(
                Math.min(selectStart, selectEnd),
                Math.max(selectStart, selectEnd), text, 0,
                text.length());
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }

    // TEXT_FONT in the launch Intent makes onResume open the font screen at once; in a result it
    // tells the caller that the data came from the font screen.
    public enum TextResultType {
        NONE,
        TEXT_FONT
    }

    // Each tick while a size button is held applies one step. A release that is not canceled sends
    // the bigger or smaller event and applies one more step, so a plain tap changes the size once.
    // Other view ids are ignored.
    private LongClickEventTickHelper.OnLongClickEventTickListener longClickHandleListener = new LongClickEventTickHelper.OnLongClickEventTickListener() {
        @Override
        public void onClickStart(View v) {
        }

        @Override
        public void onClickEventTick(View v) {
            switch (v.getId()) {
                case R.id.btn_text_size_plus:
                    onClickTextOptionSize(v, true);
                    break;
                case R.id.btn_text_size_minus:
                    onClickTextOptionSize(v, false);
                    break;
            }
        }

        @Override
        public void onClickEnd(View v, boolean isCancel) {
            if (!isCancel) {
                switch (v.getId()) {
                    case R.id.btn_text_size_plus:
                        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TTI, "bigger");
                        onClickTextOptionSize(v, true);
                        break;
                    case R.id.btn_text_size_minus:
                        NStatHelper.sendEvent(getEditMode(), AREA_CODE_TTI, "smaller");
                        onClickTextOptionSize(v, false);
                        break;
                }
            }
        }
    };
}
