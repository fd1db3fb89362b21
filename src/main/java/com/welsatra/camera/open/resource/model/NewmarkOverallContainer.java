/*
 * Process-wide holder of the latest new mark list and an event subject. populate stores the list
 * and records each unseen mark in the database. For each such mark it also switches on the
 * matching edit-screen flag in the new mark preferences. The subject gets a logging subscriber at
 * construction, and others join through subscribe.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkPreferences;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkType;
import com.welsatra.camera.open.resource.dao.EditNewmarkDao;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class NewmarkOverallContainer extends BaseModel {

    /**
     * The holder class loads on the first call to instance(), and only then creates the single
     * container.
     */
    private static class SINGLETON_HOLDER {
        private static NewmarkOverallContainer INSTANCE = new NewmarkOverallContainer();
    }

    public static NewmarkOverallContainer instance() {
        return SINGLETON_HOLDER.INSTANCE;
    }

    public String newApiEtag;

    public Newmark current;

    public List<Newmark> newmarkList;

    public PublishSubject<EventType> subject = PublishSubject.create();

    private NewmarkOverallContainer() {
        newmarkList = new ArrayList<Newmark>();
        current = new Newmark();
        // Logs every event pushed into the subject. Completion is reported with a stack trace
        // because it is not expected outside tests.
        subject.subscribe(new Subscriber<EventType>() {
            @Override
            public void onCompleted() {
                Exception exception = new Exception(getClass().getSimpleName() + " onCompleted() should be called only in case of test. are you sure in test?");
                exception.printStackTrace();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(EventType eventType) {
                ELog.d(this.getClass().getSimpleName() + " subject.onNext() called with: " + "eventType = [" + eventType + "]");
            }
        });
    }

    /**
     * As with any PublishSubject, subscribers only get events pushed after they subscribe.
     */
    public Subscription subscribe(Subscriber<EventType> subscriber) {
        return subject.subscribe(subscriber);
    }

    /**
     * Keeps a reference to the given list rather than a copy.
     */
    public void populate(List<Newmark> newmarks) {
        newmarkList = newmarks;
        updateNewmark();
    }

    private void updateNewmark() {
        // An empty list leaves the database and preferences untouched.
        if (newmarkList.isEmpty()) return;

        EnumMap<NewmarkType, Boolean> newmarkMap = NewmarkPreferences.instance().getNewmarkMap();
        EditNewmarkDao editNewmarkDao = DBContainer.instance().editNewmarkDao;
        boolean dirty = false;
        // Take two unseen STAMP marks with the STAMP_SHOP flag off. The first inserts its row and
        // sets the flag, the second only inserts, and the preferences are written once.
        for (Newmark newmark : newmarkList) {
            // Marks already stored are skipped before any flag check, so they never turn a flag
            // back on.
            if (editNewmarkDao.exists(newmark)) {
                continue;
            }
            editNewmarkDao.insert(newmark);
            if (newmarkMap.get(newmark.type.getEditNewmarkType())) {
                continue;
            }
            newmarkMap.put(newmark.type.getEditNewmarkType(), true);
            dirty = true;
        }

        // Writes the preferences only when at least one flag changed.
        if (dirty) {
            NewmarkPreferences.instance().updateNewmarks(newmarkMap);
        }
    }
}
