/*
 * Drives the panel on a shop detail screen for items that must be unlocked before download: a
 * serial code to enter, a page to visit, a review to write, or a purchase mission to complete.
 * update() filters the section and calls show(). show() either offers a confirm dialog when the
 * mission is met, or lazily inflates the panel from a ViewStub, disables download and pushes the
 * list below it. The serial is typed across two fields whose joined text MustItemBoImpl checks off
 * the main thread. Failed attempts go to a MustbuyFailureCounter, which is loaded from and saved
 * to a key-value store, and the confirm button stays disabled until that load has finished.
 */
package com.welsatra.camera.open.common.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.CustomWebviewActivity;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.DownloadButtonType;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.MustPresentConfirmDialog;
import com.welsatra.camera.open.gallery.util.PluralUtil;
import com.welsatra.camera.open.resource.bo.MustItemBoImpl;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.CustomWebviewHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.common.android.utils.widget.DelKeyAwareEditText;

import java.util.Date;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

public class MustItemController {
    protected static final LogObject LOG = new LogObject("njapp");

    /**
     * Request codes passed to startActivityForResult and matched again in
     * isMustActionValidOnActivityResult.
     */
    public static final int REQ_CODE_MUST_SEE = 7001;
    public static final int REQ_CODE_MUST_REVIEW = 7002;

    /**
     * Set once initLazily has inflated the stub; hide() returns early before that because the
     * panel views are still null.
     */
    private boolean inited;
    private Activity owner;
    private View viewRoot;
    private RecyclerView listView;

    private AbstractSectionDetail sectionDetail;
    private ShopDetailControllable shopDetailControllable;
    private EditModeAware editModeAware;
    /**
     * Handed to every MustItemBoImpl this class creates, both for serial checks and for marking an
     * item valid.
     */
    private boolean virtualValidated;

    /**
     * Length each serial half must reach. It is 8 until setSerialLength replaces it with half the
     * section's serial length.
     */
    private int editTextMaxLength = 8;

    /**
     * Panel views, all assigned in initLazily and null until then.
     */
    View containerLayout;
    View infoLayout;
    View inputLayout;
    TextView appDescTextView;
    TextView appSubDescTextView;
    Button confirmBtn;
    EditText forepartText;
    DelKeyAwareEditText backpartText;
    BeanContainer container = BeanContainerImpl.instance();
    private SaleType saleType;

    /**
     * Shared with background tasks that load and save it; save() and the confirm button both wait
     * on its loaded flag.
     */
    MustbuyFailureCounter mustbuyFailureCounter = new MustbuyFailureCounter();

    public MustItemController(Activity owner, View viewRoot, ShopDetailControllable shopDetailControllable,
            EditModeAware editModeAware, boolean virtualValidated) {
        this.owner = owner;
        this.viewRoot = viewRoot;
        this.shopDetailControllable = shopDetailControllable;
        this.editModeAware = editModeAware;
        this.virtualValidated = virtualValidated;
    }

    /**
     * Splits the serial into two equal halves. The first field accepts one extra character so its
     * watcher can see the overflow and move it into the second field. For example, serialLength 16
     * gives editTextMaxLength 8, a forepart limit of 9 and a backpart limit of 8.
     */
    private void setSerialLength(int serialLength) {
        editTextMaxLength = serialLength / 2;

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(editTextMaxLength + 1);
        forepartText.setFilters(filterArray);

        InputFilter[] filterArray2 = new InputFilter[1];
        filterArray2[0] = new InputFilter.LengthFilter(editTextMaxLength);
        backpartText.setFilters(filterArray2);
    }

    /**
     * Does nothing for a null section, a sale type that is not a must item, or a section already
     * validated. Otherwise it stores the list, section and sale type, which show() and the click
     * handlers read later.
     */
    public void update(RecyclerView listView, AbstractSectionDetail sectionDetail) {
        if (sectionDetail == null) {
            return;
        }

        if (!SaleType.isMustItem(sectionDetail.saleType)) {
            return;
        }

        if (sectionDetail.getSectionMeta().mustItemValidated) {
            return;
        }

        this.listView = listView;
        this.sectionDetail = sectionDetail;
        this.saleType = sectionDetail.saleType;
        show();
    }

    /**
     * Only MUSTBUY sections, or a controller never given a sale type, persist the counter. Saving
     * is skipped until the counter has loaded, so an empty in-memory record never overwrites the
     * stored one. The write runs on a background thread under getUrl(), and its result is ignored.
     */
    public void save() {
        if (saleType != null && !saleType.equals(SaleType.MUSTBUY)) {
            return;
        }

        if (!mustbuyFailureCounter.isLoaded()) {
            return;
        }

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                DBContainer.instance().keyValueDao.put(mustbuyFailureCounter.getUrl(), mustbuyFailureCounter.toJson());
                return true;
            }

            @Override
            public void onResult(boolean result, Exception e) {
            }
        }).executeOnMultiThreaded();
    }

    /**
     * A MUSTBUY_CONTENTS section whose mission is met gets a confirm dialog that validates the
     * item and enables free download. Every other case shows the inline panel with download
     * disabled.
     */
    private void show() {
        if (SaleType.MUSTBUY_CONTENTS.equals(saleType) && isFullFillPresentableStatus()) {
            final AbstractSectionDetail sectionDetail = this.sectionDetail;
            final String name = sectionDetail.name;

            final MustPresentConfirmDialog dialog = new MustPresentConfirmDialog(owner,
                    sectionDetail.getResourceType(), name);
            dialog.setOnConfirmListener(new MustPresentConfirmDialog.OnConfirmListener() {

                @Override
                public void OnConfirmed() {
                    handleMustActionConfirmed();
                    shopDetailControllable.updateDownloadButton(DownloadButtonType.FREE_DOWNLOAD);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Must come first: the text views and edit fields used below exist only after the stub
            // is inflated.
            initLazily();

            shopDetailControllable.updateDownloadButton(DownloadButtonType.DISABLE_DOWNLOAD);
            appDescTextView.setText(getDescription());

            // Depends on forepartText and backpartText, which initLazily assigns.
            setSerialLength(sectionDetail.serialLength);
            containerLayout.setVisibility(View.VISIBLE);
            updateLayout();
        }
    }

    /**
     * True once purchases reach the mission count; for example, missionCount 5 with purchasedCount
     * 5 leaves 0 and returns true.
     */
    private boolean isFullFillPresentableStatus() {
        AbstractSectionDetail sectionDetail = this.sectionDetail;
        final int leftMission = sectionDetail.missionCount - sectionDetail.purchasedCount;
        return leftMission <= 0;
    }

    /**
     * For MUSTBUY_CONTENTS this also fills the sub-description with a plural message for the
     * remaining count, and formats the main text with the total as a string. For example,
     * missionCount 5 and purchasedCount 2 give a sub-description built with 3 and a description
     * formatted with "5". Other sale types return the description unformatted.
     */
    private String getDescription() {
        if (SaleType.MUSTBUY_CONTENTS.equals(saleType)) {
            ResourceType resourceType = this.sectionDetail.getResourceType();
            AbstractSectionDetail sectionDetail = this.sectionDetail;
            final int missionCount = sectionDetail.missionCount;
            final int leftMission = missionCount - sectionDetail.purchasedCount;
            String subDescription = PluralUtil.INSTANCE.getQuantityString(
                    getResIdPresentMissionCount(resourceType), leftMission, leftMission);
            appSubDescTextView.setText(Html.fromHtml(subDescription), TextView.BufferType.SPANNABLE);

            return String.format(this.sectionDetail.appDescription, "" + missionCount);
        }

        return this.sectionDetail.appDescription;
    }

    /**
     * Yields 0 for any resource type other than STAMP or FRAME.
     */
    private int getResIdPresentMissionCount(ResourceType resourceType) {
        int musionCountResId = 0;
        if (ResourceType.STAMP.equals(resourceType)) {
            musionCountResId = R.plurals.mustpresent_stamp_mission_count_message;
        } else if (ResourceType.FRAME.equals(resourceType)) {
            musionCountResId = R.plurals.mustpresent_frame_mission_count_message;
        }
        return musionCountResId;
    }

    /**
     * Measuring with 0 (an unspecified spec) gives the panel's natural height. The margin change
     * is posted so it applies after the current layout pass, and the list overlaps the panel by
     * 4dp. For example, a panel 200px tall at density 2 gives a top margin of 192px.
     */
    private void updateLayout() {
        containerLayout.measure(0, 0);
        containerLayout.bringToFront();
        listView.post(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.topMargin = containerLayout.getMeasuredHeight() - GraphicUtils.dipsToPixels(4.0f);
                listView.setLayoutParams(params);
            }
        });
    }

    /**
     * Reverses show(): hides the panel and posts a reset of the list's top margin to 0.
     */
    public void hide() {
        if (!inited) {
            return;
        }

        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }

        listView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.topMargin = 0;
                listView.setLayoutParams(params);

            }
        });
    }

    /**
     * Only MUST_SEE and MUST_REVIEW relabel the button; other sale types keep the label from the
     * layout.
     */
    private void setTextActionButton(Button btn) {
        if (saleType.equals(SaleType.MUST_SEE)) {
            btn.setText(String.valueOf(owner.getResources().getString(R.string.mustsee_url_go_btn)));
        } else if (saleType.equals(SaleType.MUST_REVIEW)) {
            btn.setText(String.valueOf(owner.getResources().getString(R.string.mustreview_url_go_btn)));
        }
    }

    private void itemBtnClickNextAction() {
        boolean isNetworkAvailable = NetworkUtils.showErrorToastIfNetworkNotAvailable();
        if (!isNetworkAvailable) {
            return;
        }

        final String urlAddr = sectionDetail.mustUrl;
        String actionId = "";
        if (saleType.equals(SaleType.MUST_SEE)) {
            actionId = "mustseebutton";

            String loadUrl = urlAddr;
            if (!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://")) {
                loadUrl = "http://" + loadUrl;
            }

            CustomWebviewActivity.loadUrl(owner, loadUrl, REQ_CODE_MUST_SEE);
        } else if (saleType.equals(SaleType.MUST_REVIEW)) {
            actionId = "mustreviewbutton";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlAddr));
            owner.startActivityForResult(intent, REQ_CODE_MUST_REVIEW);
        }

        NStatHelper.sendEvent(editModeAware.getEditMode(), shopDetailControllable.getResourceType().nstat.sectionDetail,
                actionId, Long.toString(sectionDetail.id));
    }

    /**
     * A MUST_SEE return counts only when CustomWebviewHelper accepts its result code. A
     * MUST_REVIEW return counts whatever the result code is.
     */
    public boolean isMustActionValidOnActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQ_CODE_MUST_SEE
                && CustomWebviewHelper.isValidResultCode(resultCode)) {
            return true;
        }

        if (requestCode == REQ_CODE_MUST_REVIEW) {
            return true;
        }

        return false;
    }

    /**
     * Stores the validation through the business object and flags the section meta, so later
     * update() calls return before showing the panel.
     */
    public void handleMustActionConfirmed() {
        MustItemBoImpl bo = new MustItemBoImpl(virtualValidated);
        bo.setItemValid(shopDetailControllable.getResourceType(), sectionDetail.id, true);
        sectionDetail.getSectionMeta().mustItemValidated = true;
    }

    /**
     * Runs its body only once per controller. Visibility and click behaviour follow the saleType
     * known at that point, but the listeners read saleType again each time they are clicked.
     */
    private void initLazily() {
        if (inited) {
            return;
        }
        inited = true;

        ViewStub viewStub = (ViewStub) viewRoot.findViewById(R.id.camera_mustbuy_stub);
        viewStub.inflate();

        containerLayout = viewRoot.findViewById(R.id.mustbuy_container_layout);
        containerLayout.setBackgroundColor(SkinHelper.getColorFromAttrWithAlpha100(R.attr.color_fg02_10, 25));
        // Kept hidden until show() has set the text and serial lengths and made it visible.
        containerLayout.setVisibility(View.GONE);

        appDescTextView = (TextView) viewRoot.findViewById(R.id.mustbuy_description);
        appSubDescTextView = (TextView) viewRoot.findViewById(R.id.mustbuy_sub_description);

        infoLayout = viewRoot.findViewById(R.id.mustbuy_info_layout);
        infoLayout.setVisibility(View.VISIBLE);

        inputLayout = viewRoot.findViewById(R.id.mustbuy_input_layout);
        inputLayout.setVisibility(View.GONE);

        Button serialBuyBtn = (Button) viewRoot.findViewById(R.id.mustbuy_serial_input_btn);
        ResType.BG.apply(StyleGuide.P1_01, Option.DEEPCOPY, serialBuyBtn);
        // For MUSTBUY a click swaps the info area for the serial inputs and re-measures, because
        // the panel height changes; other sale types run the URL action instead.
        serialBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saleType.equals(SaleType.MUSTBUY)) {
                    NStatHelper.sendEvent(editModeAware.getEditMode(), shopDetailControllable
                            .getResourceType().nstat.sectionDetail, "serialbutton",
                            Long.toString(sectionDetail.id));
                    inputLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.GONE);
                    updateLayout();
                } else {
                    itemBtnClickNextAction();
                }

            }
        });
        setTextActionButton(serialBuyBtn);

        View dividerView = viewRoot.findViewById(R.id.mustpresent_divider);
        // MUSTBUY_CONTENTS has no action button; it shows the mission sub-description and divider
        // instead.
        if (saleType.equals(SaleType.MUSTBUY_CONTENTS)) {
            appSubDescTextView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            serialBuyBtn.setVisibility(View.GONE);
        } else {
            appSubDescTextView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            serialBuyBtn.setVisibility(View.VISIBLE);
        }

        confirmBtn = (Button) viewRoot.findViewById(R.id.mustbuy_confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent("srl", "ok", Long.toString(sectionDetail.id));
                requestServerValidataion();
            }
        });
        // Stays disabled until the counter has loaded and both halves are full; see
        // updateConfirmBtn.
        confirmBtn.setEnabled(false);
        ResType.BG.apply(StyleGuide.P1_01, Option.DEEPCOPY, confirmBtn);

        forepartText = (EditText) viewRoot.findViewById(R.id.forepart_edittext);
        // The forepart filter allows editTextMaxLength + 1 characters, so this watcher handles the
        // single overflowing character.
        forepartText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (forepartText.length() > editTextMaxLength) {
                    int textSelection = 0;
                    // The second half is already full, so the extra character is dropped and focus
                    // stays in the first field.
                    if (backpartText.getText().length() == editTextMaxLength) {
                        // Clip the overflowing text
                        forepartText.setText(forepartText.getText().subSequence(0, editTextMaxLength));
                        updateConfirmBtn();
                        forepartText.setSelection(editTextMaxLength);
                        return;
                    } else if (forepartText.length() == editTextMaxLength + 1) {
                        textSelection = 1;

                        // Move the overflowing character to the front of backpartText
                        String nextStr = forepartText.getText().charAt(editTextMaxLength) + ""
                                + backpartText.getText();
                        // Prepending can push the second field past its limit, so its trailing
                        // characters are cut off.
                        if (nextStr.length() > editTextMaxLength) {
                            nextStr = nextStr.substring(0, editTextMaxLength);
                        }
                        backpartText.setText(nextStr);

                        // Clip the overflowing text
                        forepartText.setText(forepartText.getText().subSequence(0, editTextMaxLength));
                    }

                    // move focus
                    backpartText.requestFocus();
                    // A position of 1 places the cursor just after the character that was carried
                    // over; otherwise the cursor goes to the start.
                    backpartText.setSelection(textSelection);
                }
                updateConfirmBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backpartText = (DelKeyAwareEditText) viewRoot.findViewById(R.id.backpart_edittext);
        // A delete with the cursor at position 1 removes the first character and returns focus to
        // the end of the first field, so deleting runs back across the split. Returning true
        // consumes the key; in every other position the normal delete happens.
        backpartText.setOnDelKeyEventListener(new DelKeyAwareEditText.OnDelKeyEventListener() {

            @Override
            public boolean onDelKeyEvent() {
                if (backpartText.getSelectionStart() == 1) {
                    // For example, "IJK" with the cursor at 1 becomes "JK", and the cursor moves
                    // to the end of the first field.
                    String nextStr = backpartText.getText().toString();
                    nextStr = nextStr.substring(1, nextStr.length());
                    backpartText.setText(nextStr);
                    forepartText.requestFocus();
                    forepartText.setSelection(forepartText.length());
                    return true;
                }
                return false;
            }
        });
        // Editing the second half can complete or break the serial, so the button state is
        // re-evaluated.
        backpartText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs after confirmBtn and both fields exist, because the load's onResult calls
        // updateConfirmBtn.
        loadFailureCounter();
    }

    /**
     * setSectionInfo must come first because getUrl() builds the storage key from it. fromJson
     * marks the counter loaded even when nothing is stored, and onResult then refreshes the
     * button.
     */
    private void loadFailureCounter() {
        mustbuyFailureCounter.setSectionInfo(sectionDetail.getResourceType(), sectionDetail.id);

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() throws Exception {
                mustbuyFailureCounter.fromJson(DBContainer.instance().keyValueDao
                        .get(mustbuyFailureCounter.getUrl()));
                return true;
            }

            @Override
            public void onResult(boolean result, Exception e) {
                updateConfirmBtn();
            }
        }).executeOnMultiThreaded();
    }

    /**
     * The throttle check comes first, so a locked-out user gets a dialog and no server call. The
     * serial sent is the first half followed by the second. An exception shows a network warning
     * and leaves the counter unchanged. A false result records a failure at the time of the
     * result, and a true result shows the success dialog and flags the section as validated.
     */
    private void requestServerValidataion() {
        Date now = new Date();
        if (mustbuyFailureCounter.checkTimeToShowWarn(now)) {
            showTooManyInputDialog();
            return;
        }

        new SimpleProgressAsyncTask(owner, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                MustItemBoImpl bo = new MustItemBoImpl(virtualValidated);
                return bo.isSerialValid(shopDetailControllable.getResourceType(), sectionDetail.id,
                        forepartText.getText().toString() + backpartText.getText().toString());
            }

            @Override
            public void onResult(boolean result, Exception e) {
                if (e != null) {
                    showWarnDialog(e);
                } else {
                    if (!result) {
                        mustbuyFailureCounter.addFailure(new Date());
                        showInvalidSerialDialog();
                    } else {
                        showValidSerialDialog();
                        sectionDetail.getSectionMeta().mustItemValidated = true;
                    }
                }
            }
        }).executeOnMultiThreaded();
    }

    /**
     * Both halves must be exactly full, for example 8 and 8 for a 16-character serial.
     */
    private void updateConfirmBtn() {
        if (!mustbuyFailureCounter.isLoaded()) {
            updateConfirmBtn(false);
            return;
        }

        boolean isEnabled = (backpartText.length() == editTextMaxLength)
                && (forepartText.length() == editTextMaxLength);
        updateConfirmBtn(isEnabled);
    }

    private void updateConfirmBtn(boolean isEnabled) {
        confirmBtn.setEnabled(isEnabled);
    }

    private void showTooManyInputDialog() {
        new CustomAlertDialog.Builder(owner)
                .contentText(R.string.mustbuy_too_many_input)
                .positiveText(R.string.button_confirm)
                .show();
    }

    private void showWarnDialog(Exception e) {
        new CustomAlertDialog.Builder(owner)
                .contentText(R.string.exception_network)
                .positiveText(R.string.button_confirm)
                .show();
    }

    /**
     * Not cancelable, so the user has to press the button to close it.
     */
    private void showInvalidSerialDialog() {
        new CustomAlertDialog.Builder(owner)
                .titleText(R.string.mustbuy_authentification_failure_title)
                .contentText(R.string.mustbuy_authentification_failure_msg)
                .positiveText(R.string.button_confirm)
                .positiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialogHelper.dismissDialogSafely(dialog);
                    }
                })
                .titleStyle(StyleGuide.FG04_01)
                .cancelable(false)
                .show();
    }

    /**
     * Not cancelable: its button is what enables free download and hides the panel, so it cannot
     * be skipped.
     */
    private void showValidSerialDialog() {
        new CustomAlertDialog.Builder(owner)
                .titleText(R.string.mustbuy_authentification_success_title)
                .contentText(R.string.mustbuy_authentification_success_msg)
                .positiveText(R.string.button_confirm)
                .positiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shopDetailControllable.updateDownloadButton(DownloadButtonType.FREE_DOWNLOAD);
                        hide();
                        AlertDialogHelper.dismissDialogSafely(dialog);
                    }
                })
                .titleStyle(StyleGuide.P1_01)
                .cancelable(false)
                .show();
    }
}
