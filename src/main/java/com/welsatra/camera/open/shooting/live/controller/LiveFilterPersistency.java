/*
 * Stores each filter's opacity override in the key-value store as one JSON map from filter id to
 * opacity. load reads the map and writes matching entries onto the FilterModel values. It runs at
 * most once, because the loaded flag is never cleared. save writes only opacities that differ from
 * each filter's default, so a filter at default keeps its current value on load.
 */
package com.welsatra.camera.open.shooting.live.controller;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.common.android.image.HandyProfiler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import jp.naver.android.commons.lang.LogObject;

public enum LiveFilterPersistency {
    INSTANCE;

    private static final LogObject LOG = new LogObject("CameraCtrl");
    private boolean loaded;

    public void load() {
        if (loaded) {
            return;
        }
        HandyProfiler hp = new HandyProfiler(LOG);
        try {
            String dbValue = DBContainer.instance().keyValueDao.get(KEY);
            if (dbValue != null) {
                Type type = new TypeToken<Map<Integer, Integer>>() {
                }.getType();
                Map<Integer, Integer> map = new Gson().fromJson(dbValue, type);

                for (FilterModel f : FilterModel.values()) {
                    if (map.containsKey(f.id)) {
                        f.opacity = map.get(f.id);
                    }
                }

            }
        } catch (Exception ex) {
            LOG.warn(ex);
        } finally {
            // Set even when reading or parsing fails, so a bad stored value is not read again on
            // later calls.
            loaded = true;
            hp.tockWithInfo("LiveFilterPersistency.load");
        }
    }

    public void save() {
        HandyProfiler hp = new HandyProfiler(LOG);

        Map<Integer, Integer> map = new HashMap<>();

        try {
            for (FilterModel f : FilterModel.values()) {
                // Example: id 3 with default 100 and opacity 60 is stored as {"3":60}. If every
                // filter is at default, {} is stored, which load parses to an empty map that
                // changes nothing.
                if (f.getDefaultOpacity() != f.opacity) {
                    map.put(f.id, f.opacity);
                }
            }
            DBContainer.instance().keyValueDao.put(KEY, new Gson().toJson(map));
        } catch (Exception ex) {
            LOG.warn(ex);
        } finally {
            hp.tockWithInfo("LiveFilterPersistency.save " + map.size());
        }

    }

    private static String KEY = "liveFilterPersistency";
}
