/*
 * Clears new marks for frame sections, stamp sections or fonts. It first stamps the current time
 * on each in-memory object, then writes the same time through the matching DAO in a background
 * task. The background write works on a copy of the set taken at call time. The NewMarkType picks
 * both how each element is cast and which DAO is used; any type other than FRAME, STAMP or TEXT
 * throws InvalidParameterException.
 */
package com.welsatra.camera.open.edit.adapter.newmark;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.model.font.FontMeta;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class DaoNewMarkDisabler<T> implements NewMarkDisable<T> {

    private static final LogObject LOG = new LogObject("database");

    @Override
    public void disable(final Set<T> set, final NewMarkType type) {
        // An empty set returns before any work, so no task is started and no type check runs.
        if (set.isEmpty())
            return;

        // The copy keeps later changes to the caller's set from altering which elements the loop
        // and the background write see.
        final Set<T> copiedSet = new HashSet<T>(set);
        // One timestamp is shared by the in-memory update and the database write, so both hold the
        // same value.
        final Date currentDate = new Date(System.currentTimeMillis());

        for (T o : copiedSet) {
            // Memory is updated synchronously, before the task is queued. An unsupported type
            // throws here, so no task is created for it.
            setLastReadDateOfNewMark(o, type, currentDate);
        }

        HandyAsyncTaskEx asyncTask = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {

                HandyProfiler profiler = new HandyProfiler(LOG);

                updateDB(copiedSet, type, currentDate);

                // Timing is logged only in debug builds, although the profiler is created on every
                // run.
                if (AppConfig.isDebug()) {
                    profiler.tockWithInfo("DaoNewMarkDisabler.updateDB");
                }

                return true;
            }

            // Does nothing, so disable's caller gets no signal of whether the write succeeded or
            // failed.
            @Override
            public void onResult(boolean ok, Exception exception) {

            }

        });

        asyncTask.executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    /**
     * FRAME and STAMP elements must be SectionMeta and TEXT elements must be Font; any other
     * element class gives ClassCastException.
     */
    private void setLastReadDateOfNewMark(T o, NewMarkType type, Date readDate) {
        if (type == NewMarkType.FRAME) {
            ((SectionMeta) o).lastReadDateOfNewMark = readDate;
        } else if (type == NewMarkType.STAMP) {
            ((SectionMeta) o).lastReadDateOfNewMark = readDate;
        } else if (type == NewMarkType.TEXT) {
            ((Font) o).setLastReadDateOfNewMark(readDate);
        } else {
            throw new InvalidParameterException();
        }
    }

    /**
     * Opens its own DBContainer for each call and closes it in finally, even when a DAO update or
     * the type check throws.
     */
    private void updateDB(Set<T> set, NewMarkType type, Date readDate) {

        DBContainer dbContainer = new DBContainer();

        try {
            if (type == NewMarkType.FRAME) {
                // Each section is written by its own update call, keyed by its section id.
                for (SectionMeta each : (Set<SectionMeta>) set) {
                    dbContainer.frameSectionMetaDao.update(each.getSectionId(), readDate);
                }
            } else if (type == NewMarkType.STAMP) {
                for (SectionMeta each : (Set<SectionMeta>) set) {
                    dbContainer.stampSectionMetaDao.update(each.getSectionId(), readDate);
                }
            } else if (type == NewMarkType.TEXT) {

                // Font metas are gathered into one list so the font DAO is updated in a single
                // call.
                List<FontMeta> obj = new ArrayList<FontMeta>();

                for (Font each :  (Set<Font>)set) {
                    obj.add(each.getFontMeta());
                }

                dbContainer.fontMetaDao.update(obj);

            } else {
                throw new InvalidParameterException();
            }
        } finally {
            dbContainer.close();
        }
    }

}
