/*
 * Tracks one sticker's download readiness, read flag and dates, and saves changes to the database.
 * Status changes go through setReadyStatus, which moves transitions to READY onto the main thread
 * and hands the rest to setReadyStatusInner. That method posts the object on the global bus when
 * readiness is gained or lost, then calls sync to write the row on the DB IO executor. Nothing is
 * written while the status is DOWNLOADING.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.SafeRunnable;

import java.util.Locale;

public class StickerStatus extends BaseModel {

    /**
     * Shared placeholder built from Sticker.NULL, so its starting status follows that sticker's
     * download type through the constructor.
     */
    public static StickerStatus NULL = new StickerStatus(Sticker.NULL);

    public long stickerId;

    /**
     * Starts at INITIAL. setReadyStatusOnly changes it with no side effects, while setReadyStatus
     * also notifies listeners and saves the row.
     */
    private ReadyStatus readyStatus = ReadyStatus.INITIAL;

    public long downloadedDate;

    public long modifedDate;

    public boolean readFlag;

    public StickerStatus() {
    }

    /**
     * Local download types start as READY and all others as INITIAL. setReadyStatusOnly is used so
     * that building the object neither posts on the bus nor writes to the database.
     */
    public StickerStatus(Sticker sticker) {
        stickerId = sticker.stickerId;
        setReadyStatusOnly(sticker.downloadType.isLocal() ? ReadyStatus.READY : ReadyStatus.INITIAL);
        modifedDate = sticker.modifiedDate;
    }

    /**
     * The write runs later on the DB IO executor, so the row gets the field values as they are
     * when the task runs, not when sync was called.
     */
    public void sync() {
        if (getReadyStatus() == ReadyStatus.DOWNLOADING) {
            return;
        }
        ThreadingPolicy.DB_IO_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DBContainer.instance().stickerDao.update(StickerStatus.this);
            }
        });
    }

    public void setReadyStatusOnly(ReadyStatus readyStatus) {
        this.readyStatus = readyStatus;
    }

    /**
     * A call with the current status returns at once. A move to READY is deferred to the main
     * handler, which stamps downloadedDate, applies the status and rebuilds the ready list. Any
     * other status is applied on the calling thread.
     */
    public void setReadyStatus(final ReadyStatus readyStatus) {
        if (this.readyStatus == readyStatus) {
            return;
        }

        if (readyStatus == ReadyStatus.READY) {
            MainHandler.post(new SafeRunnable() {
                @Override
                protected void runSafely() {
                    downloadedDate = System.currentTimeMillis();
                    setReadyStatusInner(readyStatus);
                    StickerOverviewBo.INSTANCE.container.populateReadyList();
                }
            });
        } else {
            setReadyStatusInner(readyStatus);
        }
    }

    private void setReadyStatusInner(ReadyStatus readyStatus) {
        StickerOverviewBo.LOG.debug(String.format(Locale.US, "setReadyStatus (%d, %s -> %s)", stickerId, this.readyStatus, readyStatus));
        ReadyStatus old = this.readyStatus;
        this.readyStatus = readyStatus;
        // True unless both statuses are ready ones: READY_OLD to READY posts nothing, while
        // INITIAL to READY or READY to FAILED_OR_UPDATED posts this object.
        boolean statusChanged = !old.ready() || !readyStatus.ready();
        if (statusChanged) {
            BusHolder.gBus.post(this);
        }

        sync();
    }

    /**
     * Returns true only when the flag actually changed, and only then saves the row.
     */
    public boolean setReadFlag(boolean flag) {
        if (this.readFlag == flag) {
            return false;
        }
        this.readFlag = flag;
        sync();
        return true;
    }

    public ReadyStatus getReadyStatus() {
        return readyStatus;
    }

    public enum ReadyStatus {
        INITIAL(0),
        DOWNLOADING(1),
        /**
         * value is the stored database code. READY is 5 and READY_OLD is 4, so the codes do not
         * follow declaration order.
         */
        READY(5),
        READY_OLD(4),
        FAILED_OR_UPDATED(3);

        public final int value;

        ReadyStatus(int val) {
            this.value = val;
        }

        public boolean isInitial() {
            return INITIAL.equals(this);
        }

        /**
         * Maps a stored code back to a status. For example, 4 gives READY_OLD, 1 (the DOWNLOADING
         * code) gives INITIAL, and an unknown code such as 9 also gives INITIAL.
         */
        public static ReadyStatus fromDbValue(int value) {
            for (final ReadyStatus readyStatus : values()) {
                if (DOWNLOADING.value == value) {
                    return INITIAL;
                }
                if (readyStatus.value == value) {
                    return readyStatus;
                }
            }

            return INITIAL;
        }

        public boolean downloading() {
            return DOWNLOADING.equals(this);
        }

        public boolean ready() {
            return READY_OLD.equals(this) || READY.equals(this);
        }

        /**
         * INITIAL shows a status only for MANUAL downloads and FAILED_OR_UPDATED always does.
         * DOWNLOADING, READY and READY_OLD never do.
         */
        public boolean ableToShowStatus(Sticker.DownloadType downloadType) {
            switch (this) {
                case INITIAL:
                    return downloadType == Sticker.DownloadType.MANUAL;
                case FAILED_OR_UPDATED:
                    return true;

                default:
                    return false;
            }
        }

        /**
         * True when the status is neither ready nor shown as a status: always for DOWNLOADING, and
         * for INITIAL with any non-MANUAL download type.
         */
        public boolean ableToShowProgress(Sticker.DownloadType downloadType) {
            if (ready()) {
                return false;
            }
            return !ableToShowStatus(downloadType);
        }
    }
}
