/*
 * Keeps a process-wide singleton that tracks which items should show a "new" badge. The first load
 * runs a command on the DB executor. It reads the stored marks and compares the last recorded app
 * version with the installed versionCode. On an upgrade it inserts marks for every item introduced
 * after the previous version, flags the brush preference, runs version-gated migrations, records
 * the new version, clears newMarkPref and reloads the marks. onResult then publishes the loaded
 * set, rebuilds the per-type set, sets loaded and notifies listeners. Removing a mark updates
 * memory at once and deletes the DB row in the background.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welsatra.camera.open.common.attribute.VersionAwareType;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.model.SettingTypeForNewmark;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.HandyPreference;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.edit.brush.BrushGridItem;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkPreferences;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkType;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.watermark.WatermarkType;
import com.welsatra.camera.open.resource.dao.NewMarkDao;
import com.welsatra.camera.open.resource.net.JsonWithEtagCacher;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.annimon.stream.Stream;
import com.elbenix.kale.android.camera.shooting.sticker.StickerOverviewBo;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

public class NewMarkHelper {
    private final static LogObject LOG = new LogObject("njapp");

    /**
     * Name of the private SharedPreferences file that stores, per mark type, the app version at
     * which that type's badge was last acknowledged.
     */
    public static String NEW_MARK_PREF = "newMarkConfig";
    public static String LAST_SHOWN_VERSION = "lastShownVersion";

    private static NewMarkHelper instance;
    /**
     * Starts as an immutable empty set and is replaced by the command's loaded set in onResult;
     * until then every lookup finds nothing.
     */
    private Set<NewMarkDao.NewMarkInfo> visibleNewMarkSet = Collections.emptySet();
    /**
     * Derived from visibleNewMarkSet and rebuilt by updateNewMarkTypeSet after each load or
     * removal.
     */
    private Set<NewMarkType> visibleNewMarkTypeSet = new HashSet<>();
    private Set<OnNewMarkUpdated> listenerSet = new HashSet<OnNewMarkUpdated>();
    /**
     * 0 means not yet read; it is filled lazily inside the command, and 0 also makes the command
     * skip the upgrade step.
     */
    private int appVersionCode;
    private boolean loaded;

    /**
     * This initializer dereferences contextRef while the singleton is built, so setContext must
     * run before the first call to instance().
     */
    HandyPreference newMarkPref = new HandyPreference(contextRef.get(), NEW_MARK_PREF, android.content.Context.MODE_PRIVATE);

    private static Reference<Context> contextRef;

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Lazily created with an unsynchronized check, so the first call is expected from a single
     * thread.
     */
    public static NewMarkHelper instance() {
        if (instance == null) {
            instance = new NewMarkHelper();
        }
        return instance;
    }

    private NewMarkHelper() {
    }

    /**
     * Only clears the flag; both sets keep their content until the next
     * runVersionUpdateIfNotLoaded replaces them.
     */
    public void reset() {
        this.loaded = false;
    }

    private void updateNewMarkTypeSet() {
        visibleNewMarkTypeSet.clear();
        for (NewMarkDao.NewMarkInfo newMarkInfo : visibleNewMarkSet) {
            visibleNewMarkTypeSet.add(newMarkInfo.type);
        }
    }

    /**
     * Does nothing when the default locale is in use; otherwise writes the stored locale back
     * through setLocale.
     */
    public void migrationLanguageId() {
        BasicPreference pref = BasicPreferenceAsyncImpl.instance();
        if (pref.isUseDefaultLocale()) {
            return;
        }
        pref.setLocale(pref.getLocale());
    }

    /**
     * When already loaded, listeners are notified right away; otherwise they are notified from
     * onResult once the background command finishes.
     */
    public void runVersionUpdateIfNotLoaded() {
        if (isLoaded()) {
            notifyObserverList();
            return;
        }
        buildTask().executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    public void notifyObserverList() {
        for (OnNewMarkUpdated listener : listenerSet) {
            listener.onNewMarkUpdated();
        }
    }

    public HandyAsyncTaskEx buildTask() {
        return new HandyAsyncTaskEx(new VersionUpdateCommand());
    }

    /**
     * If the package lookup fails, appVersionCode stays 0 and the command returns early without
     * applying any upgrade.
     */
    private void initCurrentVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn(e);
        }
    }

    /**
     * Runs the load and the upgrade in the background, filling its own newMarkSet so the shared
     * sets change only in onResult.
     */
    private final class VersionUpdateCommand implements HandyAsyncCommandEx {

        DBContainer db = new DBContainer();

        private Set<NewMarkDao.NewMarkInfo> newMarkSet = new HashSet<NewMarkDao.NewMarkInfo>();

        @Override
        public boolean executeExceptionSafely() throws Exception {
            try {
                NewMarkDao newMarkDao = db.newMarkDao;
                // Existing rows are read before the version check, so earlier marks stay visible
                // even when no upgrade happens.
                newMarkSet.addAll(newMarkDao.getList());

                if (appVersionCode == 0) {
                    initCurrentVersion(contextRef.get());
                    if (appVersionCode == 0) {
                        // Returning true still publishes the rows read so far and marks the helper
                        // as loaded.
                        return true;
                    }
                }

                migrationLanguageId();
                BasicPreference pref = BasicPreferenceAsyncImpl.instance();

                int latestVersionCode = pref.getLatestVersionCode();
                if (latestVersionCode != appVersionCode) {
                    // A stored 0 means no version was recorded yet, so the current version is only
                    // recorded and no marks are inserted.
                    if (latestVersionCode == 0) {
                        pref.setLatestVersionCode(appVersionCode);
                    } else {
                        // For example, stored 60 and installed 65 mark every item whose version
                        // code is 61 or higher.
                        int preVersionCode = latestVersionCode;
                        updateNewMarkDB(newMarkDao, preVersionCode);
                        updateNewMarkSP(preVersionCode);
                        doMigration(preVersionCode);
                        pref.setLatestVersionCode(appVersionCode);

                        // Clearing the per-type acknowledged versions makes
                        // isNewMarkFirstShownAtThisVersion true again for every visible type.
                        newMarkPref.preparePreference().edit().clear().commit();

                        newMarkSet.clear();
                        // Reloaded so that the published set includes the rows just inserted.
                        newMarkSet.addAll(newMarkDao.getList());
                    }
                }
            } finally {
                // The container is closed even when the DB work throws.
                db.close();
            }

            return true;
        }

        static final int MY_STAMP_CACHE_TO_FILES_MIGRATION_VERSION_CODE = 52;

        /**
         * Each step is checked on its own, so an upgrade from 40 runs all three. The limits
         * differ: below 52, below 63, and 109 or lower.
         */
        private void doMigration(int preVersionCode) {
            if (preVersionCode < MY_STAMP_CACHE_TO_FILES_MIGRATION_VERSION_CODE) {
                renameDir(PlatformUtils.getInternalCacheDir(), PlatformUtils.getInternalFilesDir(), "mystamp");
                renameDir(PlatformUtils.getExternalCacheDir(), PlatformUtils.getExternalFilesDir(), "mystamp");
            }
            if (preVersionCode < 63) {
                migrationLanguageId();
            }
            if (preVersionCode <= 109) {
                BeanContainerImpl beanContainer = BeanContainerImpl.instance();
                JsonWithEtagCacher jsonWithEtagCacher = beanContainer.getBean(JsonWithEtagCacher.class);
                jsonWithEtagCacher.removeCache(StickerOverviewBo.INSTANCE.getUrlBeforeCategory());
            }
        }

        /**
         * Moves dirName from one parent to the other with File.renameTo, and skips the move when
         * the destination already exists or the source is absent.
         */
        private void renameDir(File internalParent, File internalFiles, String dirName) {
            File srcDir = new File(String.format("%s/%s", internalParent.getAbsolutePath(), dirName));
            File destDir = new File(String.format("%s/%s", internalFiles.getAbsolutePath(), dirName));
            if (destDir.exists()) {
                LOG.warn("destDir already exists");
                return;
            }
            if (!srcDir.exists()) {
                LOG.info("no need to migrate " + srcDir);
                return;
            }
            srcDir.renameTo(destDir);
        }

        @Override
        public void onResult(boolean result, Exception ex) {
            // On failure the previous sets are kept, loaded becomes false, and listeners are
            // notified in either case.
            if (result) {
                visibleNewMarkSet = newMarkSet;
                updateNewMarkTypeSet();
            }
            loaded = result;
            notifyObserverList();
        }


    }

    /**
     * Covers settings, skins, filters, watermarks and brush separators, each under its own
     * NewMarkType.
     */
    private void updateNewMarkDB(NewMarkDao newMarkDao, int preVersionCode) {
        insertNewMarkAtVersionAware(newMarkDao, preVersionCode, SettingTypeForNewmark.values(), NewMarkType.SETTING);
        insertNewMarkAtVersionAware(newMarkDao, preVersionCode, SkinType.values(), NewMarkType.SKIN);
        insertNewMarkAtVersionAware(newMarkDao, preVersionCode, FilterModel.values(), NewMarkType.FILTER);
        insertNewMarkAtVersionAware(newMarkDao, preVersionCode, WatermarkType.values(), NewMarkType.WATERMARK);
        insertBrushNewMark(newMarkDao, preVersionCode);
    }

    /**
     * Flags the brush preference once for any tab that has a separator newer than the previous
     * version; the same flag may be set repeatedly.
     */
    private void updateNewMarkSP(int preVersionCode) {
        Stream.of(BrushTabType.values()).forEach(b -> {
            Stream.of(b.getSeparatorList())
                    .filter(v -> preVersionCode < v.versionCode)
                    .findFirst()
                    .ifPresent(v -> NewmarkPreferences.instance().makeNewmark(NewmarkType.BRUSH));
        });
    }

    /**
     * The comparison is strict: with a previous version of 60, an item at 60 gets no mark and an
     * item at 61 does. insert is called even when the list is empty.
     */
    private void insertNewMarkAtVersionAware(NewMarkDao newMarkDao, int preVersionCode, VersionAwareType[] list, NewMarkType newMarkType) {
        List<NewMarkDao.NewMarkInfo> newMarkList = new ArrayList<>();
        for (VersionAwareType t : list) {
            if (preVersionCode < t.getVersionCode()) {
                newMarkList.add(new NewMarkDao.NewMarkInfo(t.getTypeId(), newMarkType));
            }
        }
        newMarkDao.insert(newMarkList);
    }

    private void insertBrushNewMark(NewMarkDao newMarkDao, int preVersionCode) {
        List<NewMarkDao.NewMarkInfo> newMarkList = new ArrayList<>();
        for (BrushTabType t : BrushTabType.values()) {
            for (BrushGridItem item : t.getSeparatorList()) {
                if (preVersionCode < item.versionCode) {
                    newMarkList.add(new NewMarkDao.NewMarkInfo(item.sectionId, NewMarkType.BRUSH));
                }
            }
        }
        newMarkDao.insert(newMarkList);
    }

    /**
     * Matching relies on NewMarkInfo equality for a freshly built key of id and type.
     */
    public boolean isNewMarkVisible(long iconType, NewMarkType newMarkType) {
        if (loaded == false) {
            return false;
        }
        NewMarkDao.NewMarkInfo newMarkInfo = new NewMarkDao.NewMarkInfo(iconType, newMarkType);
        return visibleNewMarkSet.contains(newMarkInfo);
    }

    /**
     * There is no loaded check, but the set stays empty until the first successful load.
     */
    public boolean isNewMarkVisible(NewMarkType newMarkType) {
        return visibleNewMarkTypeSet.contains(newMarkType);
    }

    /**
     * Listeners are notified only when a visible mark was actually removed.
     */
    public void removeNewMark(long iconType, NewMarkType type) {
        boolean removed = disableNewMark(new NewMarkDao.NewMarkInfo(iconType, type));
        if (removed) {
            notifyObserverList();
        }
    }

    /**
     * Memory is updated before the DB delete, so readers see the change at once. If the delete
     * fails, a toast is shown but the in-memory removal stands. Nothing is deleted when no entry
     * matched.
     */
    public boolean disableNewMark(final List<NewMarkDao.NewMarkInfo> list) {
        boolean removed = visibleNewMarkSet.removeAll(list);
        if (!removed) {
            return false;
        }
        updateNewMarkTypeSet();

        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            // Created with the command and closed in onResult, after the delete has run.
            DBContainer db = new DBContainer();

            @Override
            public boolean executeExceptionSafely() throws Exception {
                db.newMarkDao.delete(list);
                return true;
            }

            @Override
            public void onResult(boolean result, Exception ex) {
                db.close();
                if (result == false) {
                    CustomToastHelper.showExceptionTemporalError(contextRef.get());
                }
            }

        }).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);

        // The brush preference flag is cleared only when no brush mark remains visible.
        if (!visibleNewMarkTypeSet.contains(NewMarkType.BRUSH)) {
            NewmarkPreferences.instance().clearNewmark(NewmarkType.BRUSH);
        }
        return true;
    }

    /**
     * The int id widens to long; unlike removeNewMark, listeners are not notified.
     */
    public void disableNewMark(int id, NewMarkType type) {
        disableNewMark(new NewMarkDao.NewMarkInfo(id, type));
    }

    private String getLastShownVersionKey(NewMarkType newMarkType) {
        // Builds keys such as lastShownVersion_ followed by the type's value.
        return LAST_SHOWN_VERSION + "_" + newMarkType.value;
    }

    public boolean isNewMarkFirstShownAtThisVersion(NewMarkType newMarkType) {
        // With a stored 0 and app 65 this is true; after clearNewMarkFirstShownAtThisVersion
        // stores 65 it stays false until an upgrade clears the preferences.
        return isNewMarkVisible(newMarkType) && newMarkPref.getInt(getLastShownVersionKey(newMarkType), 0) < appVersionCode;
    }

    public void clearNewMarkFirstShownAtThisVersion(NewMarkType newMarkType) {
        newMarkPref.putInt(getLastShownVersionKey(newMarkType), appVersionCode);
    }

    private boolean disableNewMark(NewMarkDao.NewMarkInfo f) {
        List<NewMarkDao.NewMarkInfo> list = new ArrayList<NewMarkDao.NewMarkInfo>();
        list.add(f);
        return disableNewMark(list);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void registerListener(OnNewMarkUpdated listener) {
        // Null listeners are ignored, and the Set keeps only one copy of a listener registered
        // twice.
        if (listener == null) {
            return;
        }
        listenerSet.add(listener);
    }

    public void unregisterListener(OnNewMarkUpdated listener) {
        if (listener == null) {
            return;
        }
        listenerSet.remove(listener);
    }


    public static interface OnNewMarkUpdated {
        void onNewMarkUpdated();
    }
}
