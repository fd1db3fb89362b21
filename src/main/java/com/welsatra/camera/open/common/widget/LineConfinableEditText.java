/*
 * Keeps an EditText's text within a line limit. A TextWatcher saves the text before each edit.
 * After the edit it compares the line count with currentMaxLines. If the count is over the limit,
 * it puts back the saved text for normal typing, or, after a paste, text that EditTextInputHelper
 * has trimmed to the limit. The setMaxLines override keeps currentMaxLines equal to the view's
 * real limit. The paste menu item starts a countdown that afterTextChanged reads to tell a paste
 * from typing. Releasing the back key before the IME handles it calls an optional listener.
 */
package com.welsatra.camera.open.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welsatra.common.android.utils.helper.EditTextInputHelper;

import jp.naver.android.commons.lang.LogObject;

public class LineConfinableEditText extends EditText {
    public static final LogObject LOG = new LogObject("LineConfinableEditText");

    //-------------------------------------------------
    // Interface
    //-------------------------------------------------
    public interface OnLineConfinableListener {
        public void onTextChanged(String text);
    }

    public interface OnEditTextBackKeyListener {
        public void onPressedBackKey();
    }

    //-------------------------------------------------
    // Member variable
    //-------------------------------------------------
    private EditText editText;
    private OnLineConfinableListener onLineConfinableListener;
    private OnEditTextBackKeyListener onBackKeyListener;
    /**
     * Set from getLineCount in beforeTextChanged, in onTextChanged and in
     * adjustOnTextSizeChanged's posted runnable. afterTextChanged reads the value that
     * onTextChanged stored.
     */
    private int currentLineCount = 0;
    /**
     * Always holds the last value passed to setMaxLines, because the override below writes it. It
     * starts at 100 before any call.
     */
    private int currentMaxLines = 100;                               //초기 셋팅 _ 임시 설정
    /**
     * The baseline limit. It is applied again whenever an edit leaves the line count at or below
     * it.
     */
    private int MAX_EDIT_TEXT_LINE = 100;                           //초기 셋팅 - 기본 최대 라인수
    /**
     * One-shot flag set through setJustSizeChanged. The next onTextChanged that does not insert a
     * line break reads it in setDynamicEditTextMaxLimit and clears it.
     */
    private boolean isJustSizeChanged = false;
    /**
     * The paste menu item sets this to 2. An edit over the limit sets it to 0, and an edit within
     * the limit decrements it, so only a value above zero counts as a paste.
     */
    public volatile int countDownOnPasteClicked = 0;                //붙여넣기 사용했음을 표시. afterTextChanged에서 1씩 감소한다.
    /**
     * Created lazily, on the first paste that goes over the line limit.
     */
    private EditTextInputHelper editTextHelper;


    //-------------------------------------------------
    // Common class variable
    //-------------------------------------------------
    private TextWatcher textWatcher = new TextWatcher() {
        // Snapshot of the text before the current edit, used as the rollback value in
        // afterTextChanged.
        private String beforeText;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (onLineConfinableListener != null) {
                String confinableText = null;
                if (s != null) confinableText = s.toString();
                onLineConfinableListener.onTextChanged(confinableText);
            }
            // This is the count that afterTextChanged tests against currentMaxLines.
            currentLineCount = editText.getLineCount();
            LOG.debug("[onTextChanged] currentLineCount:" + currentLineCount
                    + "/start:" + start + "/before:" + before + "/count:" + count
                    + "/text:" + s.toString());
            setDynamicEditTextMaxLimit(s, start);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeText = s.toString();
            currentLineCount = editText.getLineCount();
            LOG.debug("[beforeTextChanged] currentLineCount:" + currentLineCount
                    + "/start:" + start + "/count:" + count + "/after:" + after
                    + "/text:" + beforeText);
        }

        @Override
        @SuppressLint("NewApi")
        public void afterTextChanged(Editable s) {
            //최대 라인수를 넘기면 텍스트를 되돌리고 커서를 끝으로 보낸다.
            removeTextChangedListener(textWatcher);                   //setText로 인한 무한 loop 방지.
            String wrappedText;
            LOG.debug("[afterTextChanged.1] currentLineCount:" + currentLineCount + "/currentMaxLines:" + currentMaxLines
                    + "/countDownOnPasteClicked:" + countDownOnPasteClicked);
            LOG.debug("[afterTextChanged.2] measureText:" + editText.getPaint().measureText(s.toString())
                    + "/" + editText.getWidth() + "/" + editText.getMeasuredWidth());
            if (currentLineCount > currentMaxLines) {
                //최대라인수를 넘겼을때. 최대한 넣을 수 있는 문장을 잘라서 붙여넣기한다.
                //1. 입력 문자열을 Backup
                String afterText = s.toString();
                if (countDownOnPasteClicked > 0) {                            //붙여넣기를 한 경우
                    countDownOnPasteClicked = 0;
                    //2. 최대 라인수까지 잘라낸 문자열을 구한다.
                    if (editTextHelper == null) {
                        editTextHelper = new EditTextInputHelper();
                    }
                    wrappedText = editTextHelper.getWrappedTextString(editText, beforeText, s.toString(), currentMaxLines);
                } else {
                    //일반 입력 기능을 사용: 1글자
                    wrappedText = beforeText;                     //입력 전 텍스트로 되돌린다.
                }

                LOG.debug("[afterTextChanged.3]:wrappedText:" + wrappedText.length() + "/currentLineCount:" + currentLineCount + "/currentMaxLines:" + currentMaxLines);
                // The watcher was removed above, so this setText does not re-enter this logic. The
                // cursor then moves to the end of the restored text, and the current limit is
                // applied again.
                setText(wrappedText);
                setSelection(wrappedText.length());
                setMaxLines(currentMaxLines);
            } else {
                // When the text fits, any raised limit drops back to the baseline once the count
                // is at or under 100. For example, a limit raised to 120 returns to 100 on an edit
                // that leaves 90 lines.
                if (currentLineCount <= MAX_EDIT_TEXT_LINE) {
                    setMaxLines(MAX_EDIT_TEXT_LINE);
                }
                // A paste that stays within the limit uses up one step, so the paste state lasts
                // through one more edit.
                countDownOnPasteClicked--;
            }

            // Attached again only after the rollback above, so that later user edits are watched.
            addTextChangedListener(textWatcher);
        }
    };

    //-------------------------------------------------
    // Constructor and init
    //-------------------------------------------------
    public LineConfinableEditText(Context context) {
        super(context);
        init();
    }

    public LineConfinableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineConfinableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The watcher is attached once from each constructor, and it stays attached except during
        // its own rollback.
        addTextChangedListener(textWatcher);
        editText = this;

    }

    //-------------------------------------------------
    // Public method
    //-------------------------------------------------
    public void setOnLineConfinableListener(OnLineConfinableListener onLineConfinableListener) {
        this.onLineConfinableListener = onLineConfinableListener;
    }

    public void setOnEditTextBackKeyListener(OnEditTextBackKeyListener onBackKeyListener) {
        this.onBackKeyListener = onBackKeyListener;
    }

    public void setJustSizeChanged(boolean justSizeChanged) {
        isJustSizeChanged = justSizeChanged;
    }

    /**
     * Checks whether the character at start is "\r" or "\n", and only for text of two or more
     * characters. If start + 1 runs past the end, as after deleting the last character, the
     * exception is caught and the edit counts as no line break. Example: "ab\n" with start 2 is a
     * line break, so nothing changes. Otherwise a pending isJustSizeChanged flag is used up, and
     * the limit becomes the larger of currentLineCount and 100: 130 lines give 130, and 40 lines
     * give 100.
     */
    private void setDynamicEditTextMaxLimit(CharSequence s, int start) {
        boolean isInsertedCharacterAsCarriageReturn = false;
        if (s != null && s.length() > 1) {        //콘텐츠가 2글자 이상일때
            String[] tempArr = {"\r", "\n"};
            try {
                String addedSubString = s.toString().substring(start, start + 1);
                for (String temp : tempArr) {
                    if (addedSubString.equals(temp)) {
                        isInsertedCharacterAsCarriageReturn = true;
                        break;
                    }
                }
            } catch (StringIndexOutOfBoundsException se) {
                LOG.debug(se.getMessage());
            }
        }

        if (isInsertedCharacterAsCarriageReturn) {
            //줄바꿈이 입력된 경우에는 최대 라인수를 조정하지 않는다.
        } else {
            if (isJustSizeChanged) {
                isJustSizeChanged = false;
                if (currentLineCount > MAX_EDIT_TEXT_LINE) {
                    //MAX_EDIT_TEXT_LINE보다 현재 라인수가 큰 경우 현재 라인수로 설정
                    setMaxLines(currentLineCount);
                } else {
                    //MAX_EDIT_TEXT_LINE보다 현재 라인수가 작거나 같은 경우
                    setMaxLines(MAX_EDIT_TEXT_LINE);
                }
                LOG.debug("isJustSizeChanged:" + currentLineCount + "/currentMaxLines:" + currentMaxLines);
            }
        }
    }

    /**
     * Can only raise the limit. With currentMaxLines 100, a call with 80 is ignored and a call
     * with 150 sets 150.
     */
    public void initialMaxLines(int maxLine) {
        //현재 최대 라인수보다 큰 경우에만 적용
        if (maxLine > currentMaxLines) {
            setMaxLines(maxLine);
        }
    }

    /**
     * 텍스트 크기가 바뀐 뒤 기존 텍스트를 다시 설정하고, 라인수가 최대 라인수를 넘으면 최대 라인수를 늘린다.
     */
    public void adjustOnTextSizeChanged() {
        // The setText runs through the attached watcher like any other edit. Empty text is
        // skipped.
        final String str = editText.getText().toString();
        if (str != null && !str.equals("")) {
            editText.setText(str);
            editText.setSelection(str.length());
            // The line count is read in a runnable posted to the view, not right after setText.
            // The limit is only raised, never lowered, to match that count.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    currentLineCount = editText.getLineCount();
                    if (currentLineCount > currentMaxLines) {
                        setMaxLines(currentLineCount);
                    }
                }
            });
        }
    }

    /**
     * Every limit change in this class goes through here. That keeps currentMaxLines, and so
     * getMaxLinesAlter, equal to the limit the view enforces.
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        currentMaxLines = maxlines;
    }

    public int getMaxLinesAlter() {
        return currentMaxLines;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The result of super is returned unchanged. The listener is only notified, and only when
        // the back key is released.
        boolean consumed = super.onKeyPreIme(keyCode, event);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (onBackKeyListener != null)
                    onBackKeyListener.onPressedBackKey();
            }
        }
        return consumed;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.cut: {

            }
            break;
            case android.R.id.paste: {
                // Gives afterTextChanged the countdown that marks the coming change as a paste.
                // The menu action itself still runs in super below.
                countDownOnPasteClicked = 2;              //afterTextChanged에서 1씩 감소한다.
            }
            break;
        }
        return super.onTextContextMenuItem(id);
    }
}
