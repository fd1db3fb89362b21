/*
 * Removes resource and temporary files the app no longer needs, either on a background executor or
 * on the caller's thread. Each ResourceCleaner pass first expires or cancels downloaded fonts
 * using the database and closes the DB container. It then deletes cache folders, fixed resource
 * folders and old edit temp files. Edit temp files are kept while editedCount is above zero;
 * callers raise and lower that count with increaseEditedCount and decreaseEditedCount. Temp files
 * modified after the cleaner was constructed are also kept.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.DownloadedFontBo;
import com.welsatra.camera.open.resource.bo.DownloadedFontBoImpl;
import com.welsatra.camera.open.resource.dao.DownloadedFontDao;
import com.welsatra.camera.open.resource.dao.FontMetaDao;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.resource.helper.ZipFontHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;
import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.camera.open.resource.model.font.FontMeta;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * 더이상 필요없는 파일을 clean하는 ...
 *
 */
public class ResourceCleanerService {
    static final LogObject LOG = new LogObject("ResourceClean");
    /**
     * Executor that run() hands each cleaner pass to.
     */
    private final Executor executor = ThreadingPolicy.CACHE_EXECUTOR;

    // Execute edit한 개수를 count한다. 아무것도 안 돌고 있을때는 0
    private int editedCount = 0;
    /**
     * singleton 제작.
     */
    static ResourceCleanerService instance;

    /**
     * 싱글톤 instance를 반환한다.
     */
    public static ResourceCleanerService instance() {
        if (instance == null) {
            instance = new ResourceCleanerService();
        }
        return instance;
    }

    // prevent construct
    private ResourceCleanerService() {
    }

    /**
     * One cleanup pass; its construction time is the cutoff for deleting edit temp files.
     */
    class ResourceCleaner implements Runnable {
        private final long startTime;

        public ResourceCleaner() {
            // Taken when the cleaner is created, not when it runs, so with run() a file written
            // between submission and execution also survives.
            startTime = System.currentTimeMillis();
        }

        /**
         * Any Exception from the pass is logged here and not rethrown, so neither the executor nor
         * runSync's caller sees it.
         */
        public void run() {
            HandyProfiler profiler = new HandyProfiler(LOG);
            try {
                if (AppConfig.isDebug()) {
                    LOG.debug("=== ResourceCleaner.run begin ===");
                }
                runExceptionSafely();
            } catch (Exception e) {
                LOG.warn(e);
            } finally {
                if (AppConfig.isDebug()) {
                    profiler.tockWithDebug("=== ResourceCleaner.run end ===");
                }
            }
        }

        /**
         * Database work runs first and the container is closed in finally. If that work throws,
         * the exception leaves before clearFileResource, so no files are cleared in that pass.
         */
        private void runExceptionSafely() {
            DBContainer container = new DBContainer();

            HandyProfiler profiler = new HandyProfiler(LOG);
            try {
                expireAndclearUnusedSection(container);
                expireAndclearUnusedFont(container);
            } finally {
                if (AppConfig.isDebug()) {
                    profiler.tockWithDebug("=== ResourceCleaner.clearUnusedSection ===");
                }
                container.close();
            }
            clearFileResource();
        }
        private void expireAndclearUnusedSection(DBContainer container) {
        }

        /**
         * Only downloaded fonts that are also in the unlocked map are touched. Each is cancelled
         * when really expired or invalid, or expired when due, and the ids now marked
         * NOT_DOWNLOADED are collected for file removal.
         */
        private void expireAndclearUnusedFont(DBContainer container) {
            FontMetaDao fontMetaDao = container.fontMetaDao;
            DownloadedFontDao downloadedFontDao = container.downloadedFontDao;
            DownloadedFontBo downloadedFontBo = new DownloadedFontBoImpl();

            Map<Long, FontMeta> unlockedMap = fontMetaDao.getUnlockedMap();
            // 현재 다운로드된 목록을 가져온다.
            List<DownloadedFont> downloadedFontList = downloadedFontDao.getList();
            HashSet<Long> notDownloadedSet = new HashSet<>();

            for (DownloadedFont downloadedFont : downloadedFontList) {
                // unlocked 되지 않은것은 건드리지 않는다.
                if (!unlockedMap.containsKey(downloadedFont.id)) {
                    continue;
                }
                if (downloadedFont.isReallyExpired() || !downloadedFont.isValidIfDownloaded()) {
                    // 진짜로 expire되거나 invalid하면 cancelDownload로 처리한다.
                    downloadedFontBo.cancelDownload(downloadedFont.id);
                    // Set locally so the check below puts this id in the deletion set in the same
                    // pass, without reading the row back.
                    downloadedFont.downloadStatus = DownloadStatus.NOT_DOWNLOADED;
                } else if (downloadedFont.needToExpire()) {
                    // 아직 expire 안되었는데 needToExpire되었다면 expireDownload로 처리한다.
                    downloadedFontBo.expireDownload(downloadedFont.id);
                }

                // A font that was already NOT_DOWNLOADED before this pass is also added, so its
                // leftover file goes. A font that was only expired keeps its local status, so its
                // file stays.
                if (DownloadStatus.NOT_DOWNLOADED.equals(downloadedFont.downloadStatus)) {
                    notDownloadedSet.add(downloadedFont.id);
                }
            }
            clearUnusedFontFiles(notDownloadedSet);
        }

        private void clearUnusedFontFiles(HashSet<Long> notDownloadedSet) {
            File fontDir = new File(ZipFontHelper.getBaseFontDir());
            // listFiles returns null when the path is not a directory or cannot be read, which
            // ends this step with nothing deleted.
            File[] fontFileArray = fontDir.listFiles();
            if (fontFileArray == null) {
                return;
            }
            for (File fontFile : fontFileArray) {
                // Only plain files directly in the font directory are considered; subdirectories
                // are skipped.
                if (fontFile.isDirectory()) {
                    continue;
                }
                try {
                    // ttf, otf등 확장자를 빼고 long id와 비교.
                    String ttf = FontFormat.TTF.extension;
                    String otf = FontFormat.OTF.extension;
                    // Each match of the TTF or OTF extension is stripped through a regex
                    // alternation, and the rest is parsed as the id. A name that does not reduce
                    // to a number throws, is logged by the catch, and the file stays.
                    long sectionId =
                            Long.parseLong(fontFile.getName().replaceAll(ttf + "|" + otf, ""));
                    // Files whose id is not in the set, including fonts still downloaded, are
                    // kept.
                    if (notDownloadedSet.contains(sectionId)) {
                        if (AppConfig.isDebug()) {
                            LOG.info("ResourceCleaner.clearUnusedFontFiles "
                                    + fontFile);
                        }
                        fontFile.delete();
                    }
                } catch (Exception e) {
                    LOG.warn(e);
                }
            }
        }

        /**
         * Runs after the database step: old edit temp files first, then whole named subfolders of
         * the cache and files directories, then one fixed path.
         */
        private void clearFileResource() {
            // 편집 중간 결과물 삭제한다. 단 동작하고 있지 않을 때만
            clearEditTempFiles();

            String[] targetPathNameArray =
                    {
                            "camera",
                            "resource",
                            "gallerybig",
                            "no_resource",
                            "galleryend",
                            "gallerydefault",
                            "network",
                            "preview",
                            "no_resource_v2",
                    };

            for (String name : targetPathNameArray) {
                // Each name is cleared under both the internal and the external cache directory.
                FileHelper.deleteFiles(getDir(PlatformUtils.getInternalCacheDir(), name));
                FileHelper.deleteFiles(getDir(PlatformUtils.getExternalCacheDir(), name));
            }

            targetPathNameArray = new String[]{
                    "frame",
                    "collage"
            };

            for (String name : targetPathNameArray) {
                // frame and collage are cleared only under the external files directory.
                FileHelper.deleteFiles(getDir(PlatformUtils.getExternalFilesDir(), name));
            }

            targetPathNameArray = new String[]{
                    "/mnt/sdcard/aillis/.section_saved"
            };
            for (String path : targetPathNameArray) {
                // A single File.delete call for each path; no recursive deletion happens here.
                new File(path).delete();
            }
        }

        /**
         * A positive editedCount, raised by increaseEditedCount, skips the whole step, so files of
         * an edit in progress are kept.
         */
        private void clearEditTempFiles() {
            if (editedCount > 0) {
                LOG.warn("clearEditTempFiles is skipped");
                return;
            }
            File tempEditDir;
            tempEditDir = getDir(PlatformUtils.getInternalFilesDir(), "edit");
            // The same edit folder name is cleaned under both the internal and the external files
            // directory.
            deleteFileBeforeStartTime(tempEditDir);
            tempEditDir = getDir(PlatformUtils.getExternalFilesDir(), "edit");
            deleteFileBeforeStartTime(tempEditDir);
        }

        /**
         * Deletes the direct children of the directory whose lastModified is strictly before
         * startTime. A missing path or a path that is not a directory does nothing.
         */
        private void deleteFileBeforeStartTime(File file) {
            if (!file.isDirectory()) {
                return;
            }
            LOG.debug("start time: " + startTime);
            HandyProfiler profiler = new HandyProfiler(LOG);
            File[] fileArray = file.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    // Example: with startTime 1000, a file modified at 999 is deleted, while one
                    // modified at 1000 or later is kept.
                    if (pathname.lastModified() < startTime) {
                        return true;
                    } else {
                        LOG.debug("do not delete : " + pathname);
                        return false;
                    }
                }
            });
            if (fileArray != null) {
                for (File f : fileArray) {
                    f.delete();
                    LOG.debug("deleted : " + f);
                }
            }

            if (AppConfig.isDebug()) {
                profiler.tockWithInfo("=== ResourceCleaner.clearEditTempFiles " + file);
            }
        }

        /**
         * Deletes each subdirectory of the type's base section directory whose numeric name is in
         * sectionIdSet. Names that are not numbers fail parsing and are only logged.
         */
        private void clearUnusedSectionFiles(HashSet<Long> sectionIdSet, ResourceType resourceType) {
            if (AppConfig.isDebug()) {
                LOG.debug("clearUnusedSectionFiles " + resourceType);
            }
            File baseDir = new File(ZipSectionHelper.getBaseSectionDir(resourceType));
            File[] sectionDirArray = baseDir.listFiles();
            if (sectionDirArray == null) {
                return;
            }
            for (File sectionDir : sectionDirArray) {
                if (sectionDir.isDirectory()) {
                    try {
                        long sectionId = Long.parseLong(sectionDir.getName());
                        if (sectionIdSet.contains(sectionId)) {
                            LOG.debug("ResourceCleaner.clearUnusedSection.deleteRecursively "
                                    + sectionId);
                            FileHelper.deleteFiles(sectionDir);
                        }
                    } catch (Exception e) {
                        LOG.warn(e);
                    }
                }
            }
        }
    }

    public void run() {
        // Returns at once; the pass runs on the executor.
        executor.execute(new ResourceCleaner());
    }

    public void runSync() {
        // Runs the pass on the calling thread and returns after it ends.
        new ResourceCleaner().run();
    }

    public static File getDir(File base, String name) {
        // Joins the two parts with a slash; for example, base /a/cache and name edit give
        // /a/cache/edit. The directory is not created.
        return new File(String.format("%s/%s", base.getAbsolutePath(), name));
    }

    public void increaseEditedCount() {
        // Pair each call with decreaseEditedCount when the edit ends, or edit temp cleanup stays
        // skipped.
        ++editedCount;
    }

    public void decreaseEditedCount() {
        --editedCount;
        // Clamped at zero, so an extra decrease from 0 leaves 0 rather than -1, and the next
        // increase still makes the count positive.
        if (editedCount <= 0) {
            editedCount = 0;
        }
    }
}
