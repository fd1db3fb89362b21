package com.elbenix.kale.android.camera.shooting.sticker;

import android.content.DialogInterface;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.shooting.controller.BaseCtrl;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.controller.ViewModel;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

/**
 * Controller for the downloaded-sticker settings panel; the open flag lives in the shared
 * ViewModel so it survives recreation.
 */
public class StickerSettings$Ctrl extends BaseCtrl implements BackPressable {
    private final StickerSettings$ViewEx view;
    private final StickerSettings$Model model;

    public StickerSettings$Ctrl(TakeCtrl tc, StickerSettings$ViewEx view) {
        super(tc);
        this.view = view;
        this.model = view.model;
    }

    /**
     * Pauses recording and cancels the shooting timer before the panel slides in, so neither keeps
     * running behind it.
     */
    public void open() {
        tc.videoCtrl.pauseRecord();
        tc.cameraCtrl.cancelTimer();
        tc.vm.stickerSettingOpened = true;
        view.update(true);
    }

    @Override
    public boolean onBackPressed() {
        return closeIfOpened();
    }

    /**
     * Returns true only when the panel was open, so back presses are consumed just in that case;
     * closing also drops any selection.
     */
    public boolean closeIfOpened() {
        ViewModel vm = tc.vm;
        if (vm.stickerSettingOpened) {
            vm.stickerSettingOpened = false;
            model.selected.clear();
            view.notifyDataSetChanged();
            view.update(true);
            return true;
        }
        return false;
    }

    /**
     * Deletion runs only after the user confirms in the dialog; cancel does nothing.
     */
    public void delete() {
        new CustomAlertDialog.Builder(tc.owner)
                .contentText(R.string.sticker_alert_message)
                .positiveText(R.string.delete_section)
                .positiveListener(
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                executeDelete();
                            }
                        })
                .negativeText(R.string.alert_common_cancel)
                .show();
    }

    /**
     * Deletes every selected sticker's files on the file IO executor, resets its ready status to
     * INITIAL and removes it from the downloaded map.
     */
    private void executeDelete() {
        new SimpleProgressAsyncTask(tc.owner, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                for (long stickerId : model.selected) {
                    FileHelper.deleteFiles(StickerHelper.getStickerDir(stickerId));
                    StickerOverviewBo.INSTANCE.container.getNonNullStatus(stickerId)
                            .setReadyStatus(StickerStatus.ReadyStatus.INITIAL);
                    StickerOverviewBo.INSTANCE.container.downloadedMap.remove(stickerId);
                }
                return true;
            }

            // Runs whether or not deletion succeeded; the selection is cleared and the ready list
            // rebuilt either way.
            public void onResult(boolean result, Exception exception) {
                model.selected.clear();
                StickerOverviewBo.INSTANCE.container.populateReadyList();
            }
        }).executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR, new Void[0]);
    }

    /**
     * Toggles: if every downloaded sticker is already selected this clears the selection,
     * otherwise it selects all of them.
     */
    public void selectAll() {
        if (model.isAllSelected()) {
            model.selected.clear();
        } else {
            for (Sticker sticker : model.getList()) {
                model.selected.add(sticker.stickerId);
            }
        }
        view.notifyDataSetChanged();
    }
}
