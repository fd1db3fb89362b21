/*
 * Sends click statistics to NstatFactory and mirrors them into NeloLog custom messages. Each
 * event's area code is rewritten by the edit mode before sending, while a rolling buffer keeps the
 * last ten raw area.behavior pairs and posts them to NeloLog with native and Java heap sizes.
 * sendAppStart reports the app start on the io scheduler.
 */
package com.welsatra.common.android.utils.nstat;

import android.content.Context;
import android.os.Debug;

import com.welsatra.camera.open.common.model.EditMode;
import com.navercorp.nelo2.android.NeloLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import jp.naver.android.commons.nstat.NstatFactory;
import jp.naver.android.commons.util.VoidType;

import rx.Observable;
import rx.schedulers.Schedulers;

public abstract class NStatHelper {

    static private final String APP_ID = "YOUR_NSTAT_APP_ID";
    private static final String NSTAT_KEY = "nstat";
    private static final int NSTAT_MAX_COUNT = 10;
    private static final int VERSION = 1;
    private static final ArrayList<String> nstatBuffer = new ArrayList<String>();


    static public void initialize(Context context) {
        NstatFactory.init(context, APP_ID, VERSION);
    }

    static public void sendEvent(String areaCode, String behavior) {
        sendEvent(EditMode.EDIT, areaCode, behavior, null);
    }

    static public void sendEvent(String areaCode, String behavior, String param) {
        sendEvent(EditMode.EDIT, areaCode, behavior, param);
    }

    static public void sendEvent(EditMode editMode, String areaCode, String behavior) {
        sendEvent(editMode, areaCode, behavior, null);
    }

    static public void sendEvent(EditMode editMode, String areaCode, String behavior, String param) {
        // A null mode falls back to EDIT, the same default the shorter overloads pass.
        if (editMode == null) {
            editMode = EditMode.EDIT;
        }
        String newAreaCode = editMode.getNewAreaCode(areaCode);
        NstatFactory.click(newAreaCode, behavior, param);
        // The buffer records the caller's areaCode, not the rewritten one.
        putInternalNstat(areaCode, behavior);
    }

    private static void putInternalNstat(String areaCode, String behavior) {

        String nstatLog = String.format("%s.%s", areaCode, behavior);
        nstatBuffer.add(nstatLog);

        // Oldest entries drop first: adding the eleventh entry removes the first, keeping ten.
        while (nstatBuffer.size() > NSTAT_MAX_COUNT) {
            nstatBuffer.remove(0);
        }

        StringBuilder builder = new StringBuilder();
        // Every entry is followed by a comma and a space, including the last, e.g. two entries
        // give "a.b, c.d, ".
        for (String log : nstatBuffer) {
            builder.append(log);
            builder.append(", ");

        }

        NeloLog.putCustomMessage(NSTAT_KEY, builder.toString());

        // English symbols keep comma grouping whatever the device locale, e.g. 1234567 formats as
        // 1,234,567.
        DecimalFormat formatter = new DecimalFormat("#,###",
                new DecimalFormatSymbols(Locale.ENGLISH));

        NeloLog.putCustomMessage("NativeAllocated", formatter.format(Debug.getNativeHeapAllocatedSize()));
        NeloLog.putCustomMessage("HeapTotal", formatter.format(Runtime.getRuntime().totalMemory()));
    }

    private static boolean isProcessed = false;
    static public void sendAppStart() {
        Observable.just(VoidType.I)
                .observeOn(Schedulers.io())
                .subscribe(voidType -> {
                    // The flag is set after the call, so later subscriptions that see it skip
                    // reporting.
                    if (!isProcessed) {
                        NstatFactory.appStart();
                        isProcessed = true;
                    }
                });
    }

}
