/*
 * Keeps per-resource-type lists of long IDs in a private preferences file through a lazily created
 * singleton. STAMP and FRAME each map to their own key, and a list is stored as comma-joined text.
 * The key being present marks a pending migration, so callers check hasMigration, read with
 * getList, and clear with clearMigration.
 */
package com.welsatra.camera.open.resource;

import android.content.Context;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.preference.HandyPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopMigrationPreference {
    private static final String PREFERENCE_FILE_NAME = "shop.migration.pref";
    private final HandyPreference pref;
    /**
     * setContext must be called before the first instance() call, because the singleton is built
     * with whatever context is set at that moment.
     */
    private static Context context;
    private static ShopMigrationPreference instance;
    private static final String STAMP = "stamp.list";
    private static final String FRAME = "frame.list";

    public static void setContext(Context context) {
        ShopMigrationPreference.context = context;
    }

    public static ShopMigrationPreference instance() {
        if (instance == null) {
            instance = new ShopMigrationPreference(context);
        }
        return instance;
    }

    private ShopMigrationPreference(Context context) {
        pref = new HandyPreference(context, PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only STAMP and FRAME are stored, and any other type is ignored.
     */
    public void putList(ResourceType type, List<Long> list) {
        switch (type) {
        case STAMP:
            putList(STAMP, list);
            break;
        case FRAME:
            putList(FRAME, list);
        }
    }

    /**
     * A migration counts as pending whenever the key exists, even when the stored list is empty.
     */
    public boolean hasMigration(ResourceType type) {
        boolean hasMigration = false;
        switch (type) {
        case STAMP:
            hasMigration = hasMigrationStamp();
            break;
        case FRAME:
            hasMigration = hasMigrationFrame();
            break;
        }
        return hasMigration;
    }

    /**
     * Writes null for the type's key through HandyPreference. Other types are left alone.
     */
    public void clearMigration(ResourceType type) {
        switch (type) {
        case STAMP:
            putList(STAMP, null);
            break;
        case FRAME:
            putList(FRAME, null);
            break;
        }
    }

    /**
     * Any type other than STAMP or FRAME returns null, not an empty list.
     */
    public List<Long> getList(ResourceType type) {
        List<Long> list = null;
        switch (type) {
        case STAMP:
            list = getStampList();
            break;
        case FRAME:
            list = getFrameList();
            break;
        }
        return list;
    }

    public List<Long> getStampList() {
        return getList(STAMP);
    }

    public List<Long> getFrameList() {
        return getList(FRAME);
    }

    /**
     * Each ID is followed by a comma, so [3, 7] is stored as "3,7," and an empty list is stored as
     * an empty string.
     */
    private void putList(String key, List<Long> list) {
        if (list == null) {
            pref.putString(key, null);
        } else {
            StringBuilder sb = new StringBuilder();
            for (Long stampId : list) {
                sb.append(stampId).append(",");
            }
            pref.putString(key, sb.toString());
        }
    }

    /**
     * A missing key returns an immutable empty list. A stored value is split on commas, and
     * trailing empty tokens are dropped, so "3,7," gives [3, 7]. A non-numeric token throws
     * NumberFormatException.
     */
    private List<Long> getList(String key) {
        String listAsString = pref.getString(key, null);
        if (listAsString == null) {
            return Collections.emptyList();
        }
        ArrayList<Long> list = new ArrayList<Long>();
        String[] splitted = listAsString.split(",");
        for (String s : splitted) {
            // an empty stored list splits into a single empty token
            if (s.isEmpty()) {
                continue;
            }
            list.add(Long.parseLong(s));
        }
        return list;
    }

    public boolean hasMigrationStamp() {
        return pref.contains(STAMP);
    }

    public boolean hasMigrationFrame() {
        return pref.contains(FRAME);
    }

}
