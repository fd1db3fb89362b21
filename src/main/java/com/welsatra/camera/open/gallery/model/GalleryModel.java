/*
 * Holds the shared gallery state (a folder list plus one set of all media items) and reports each
 * change to java.util.Observable observers. loadAsync runs on the gallery executor: it compares
 * the MediaStore item count with a count the caller passes in, then either reloads everything and
 * swaps the results in during onResult, or re-reads one item queued by add. A content observer on
 * the image and video MediaStore URIs triggers loadAsync, batching bursts of changes into one
 * call. add puts a new item first in the set right away, queues it in itemsForUpdate and marks
 * folders dirty, so refreshFolderIfDirty and a later same-count load finish the update.
 */
package com.welsatra.camera.open.gallery.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.preference.GalleryPreference;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.gallery.enums.SortType;
import com.welsatra.camera.open.gallery.media.ImageFacade;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;
import com.welsatra.camera.open.gallery.media.SimpleMediaSet;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ProcessHelper;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.naver.android.commons.lang.LogObject;

public class GalleryModel extends Observable {

	/**
	 * Posted on BusHolder.gBus when a full reload starts, after a deletion, and after add when
	 * asked.
	 */
	public static enum GalleryStatus {
		STATUS
	}

	private static GalleryModel INSTANCE;

	public static GalleryModel getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GalleryModel();
		}
		return INSTANCE;
	}

	/**
	 * Passing this to loadAsync always forces a full reload: a real count never equals -1, and a
	 * count of -1 takes the reload branch by itself.
	 */
	public static final int INVALID_COUNT = -1;
	/**
	 * Milliseconds to wait after a content change before refreshing: 500 in the foreground, 2000
	 * otherwise.
	 */
	private static final int REFRESH_DELAY = 2000;
	private static final int REFRESH_DELAY_AILLIS = 500;
	private LogObject LOG = new LogObject("GalleryModel");

	private List<SimpleMediaSet> folderList = new CopyOnWriteArrayList<SimpleMediaSet>();
	private MediaSet allMediaSet = new MediaSet();
	/**
	 * Set when loadAsync starts and cleared in onResult whether or not the load succeeded, so
	 * loadIfNeeded can retry after a failure.
	 */
	boolean loading = false;
	private boolean isLoaded;
	/**
	 * In the foreground it passes the current size, so an unchanged count only re-reads one queued
	 * item; in the background it passes INVALID_COUNT, which forces a full reload.
	 */
	private final Runnable galleryRefreshTask = new Runnable() {
		@Override
		public void run() {
			int count = INVALID_COUNT;
			if (ProcessHelper.isForeground()) {
				if (allMediaSet != null) {
					count = allMediaSet.size();
				}
			}

			GalleryModel.getInstance().loadAsync(count);
		}
	};
	/**
	 * Each change removes the pending refresh before posting a new one, so a burst of changes
	 * produces one load after the last change plus the delay.
	 */
	private final ContentObserver contentObserver = new ContentObserver(MainHandler.handler) {
		@Override
		public void onChange(boolean selfChange) {
			LOG.debug("contentObserver:onChange - " + selfChange);

			MainHandler.handler.removeCallbacks(galleryRefreshTask);
			MainHandler.handler.postDelayed(galleryRefreshTask, ProcessHelper.isForeground() ? REFRESH_DELAY_AILLIS : REFRESH_DELAY);
		}
	};

	/**
	 * Volatile because add sets it on the calling thread while loads on the executor read and
	 * clear it.
	 */
	private volatile boolean folderDirty = false;
	/**
	 * Pairs of content uri and the item already placed in allMediaSet; a same-count load re-reads
	 * the uri and copies the result into that item.
	 */
	private ConcurrentLinkedQueue<Pair<Uri, MediaItem>> itemsForUpdate = new ConcurrentLinkedQueue<Pair<Uri, MediaItem>>();
	private final Context context = CameraApplication.getContext();

	private GalleryModel() {
	}

	public void loadAsync(final int validOldCount) {
		loading = true;
		LOG.debug("GalleryModel loadAsync");

		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			private List<SimpleMediaSet> tempFolderList;
			private MediaSet tempAllMediaSet;

			@Override
			public boolean executeExceptionSafely() throws Exception {
				HandyProfiler profiler = new HandyProfiler(LOG);
				LOG.debug("GalleryModel load start");

				int newCount = ImageFacade.getCountAllItemByQuery(context);
				// 갯수가 같으면 전체 refresh 하지 않고, 대기 중인 항목 하나만 다시 읽어 갱신.
				if (newCount == INVALID_COUNT || newCount != validOldCount) {
					// 파일 로딩 필요
					BusHolder.gBus.post(GalleryStatus.STATUS);
					// A full reload re-reads every item, so pending single-item updates are
					// dropped.
					itemsForUpdate.clear();
					// loadFolderList also clears folderDirty, since the fresh list includes any
					// added items.
					tempFolderList = loadFolderList(context);
					tempAllMediaSet = ImageFacade.loadFolderImagesWithCursor(context, 0, GalleryPreference.getSortType());
					profiler.tockWithDebug("loadAsync");
				} else {
					// Only one pair is handled per call; remaining pairs wait for the next
					// same-count load.
					Pair<Uri, MediaItem> pair = itemsForUpdate.poll();
					if (pair == null) {
						LOG.debug("GalleryModel already loaded, now skipped");
						// Returning false keeps onResult from replacing the live lists with
						// temporaries that were never filled.
						return false;
					}

					MediaItem updated = ImageFacade.getItem(context, pair.first);
					// Updates the existing item object in place, so every set that already holds
					// it sees the new data without a swap.
					pair.second.set(updated);

					LOG.debug("update " + pair.first);
					profiler.tockWithInfo("GalleryModel refreshed for Location");

					MainHandler.handler.post(new Runnable() {
						@Override
						public void run() {
							notifyObserversEx();
						}
					});
					return false;
				}

				return true;
			}

			@Override
			public void onResult(boolean okay, Exception e) {
				LOG.debug("GalleryModel load finished notify: " + okay);
				// isLoaded turns true only after a successful full load; the single-item path
				// returns false and leaves it unchanged.
				loading = false;
				if (!okay) {
					return;
				}
				isLoaded = true;

				folderList = tempFolderList;
				allMediaSet = tempAllMediaSet;

				notifyObserversEx();
			}

		}).executeOnExecutor(ThreadingPolicy.GALLERY_EXECUTOR);
	}

	private List<SimpleMediaSet> loadFolderList(Context context) {
		clearFolderDirty();
		return ImageFacade.loadAllPhotosByFolder(context, GalleryPreference.getSortType());
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public MediaItem findItemById(long id) {
		for (MediaItem item : allMediaSet.getItems()) {
			if (item.mId == id) {
				return item;
			}
		}
		
		return null;
	}

	/**
	 * Sorts in place, then gives the first folder entry the first item of the whole set as its
	 * cover. For a nonzero folder id, each folder whose cover item has that bucket id gets the
	 * first item of that bucket. An empty set returns before sorting.
	 */
	public void changeSortType(SortType sortType, long selectedFolderId) {
		if (allMediaSet.isEmpty()) {
			return;
		}
		
		allMediaSet.sort(sortType);

		MediaItem firstItem = allMediaSet.getItem(0);
		folderList.get(0).mItem = firstItem;

		if (selectedFolderId != 0) {
			MediaSet folder = allMediaSet.getMediaSetByBucketId(selectedFolderId, false);
			MediaItem folderCover = folder.getItem(0);
			for (SimpleMediaSet fd : folderList) {
				if (fd.getItem().mBucketId == selectedFolderId) {
					fd.mItem = folderCover;
				}
			}
		}
	}

	/**
	 * With filtering, returns a new list without folders whose mImageCount is 0; otherwise returns
	 * the live list itself.
	 */
	public List<SimpleMediaSet> getFolderList(boolean removeEmptyFolder) {
		if (removeEmptyFolder) {
			List<SimpleMediaSet> filtered = new CopyOnWriteArrayList<SimpleMediaSet>();
			for (SimpleMediaSet simpleFolder : folderList) {
				if (simpleFolder.mImageCount > 0) {
					filtered.add(simpleFolder);
				}
			}
			return filtered;
		} else {
			return folderList;
		}
	}

	public MediaItem getLastItem() {
		// Index 0 is also where addInternal places newly added items.
		return allMediaSet.getItem(0);
	}

	public MediaSet getMediaSet(long bucketId, boolean cacheItems) {
		MediaSet ms = allMediaSet.getMediaSetByBucketId(bucketId, cacheItems);
		// Headers are built for the sort type in the current preference each time the set is
		// fetched.
		ms.makeHeaderInfo(GalleryPreference.getSortType());
		return ms;
	}

	/**
	 * The item is read synchronously from its uri; if none is found, nothing is queued and no
	 * status is posted.
	 */
	public void add(final Uri uri, boolean notifyGalleryReady) {
		HandyProfiler profiler = new HandyProfiler(LOG);
		profiler.tockWithDebug("add " + uri);

		MediaItem item = ImageFacade.getItem(context, uri);
		if (item == null) {
			return;
		}

		addInternal(uri, item);

		if (notifyGalleryReady)
			BusHolder.gBus.post(GalleryStatus.STATUS);
	}
	
	/**
	 * The flag is checked here to avoid starting a task, then checked again on the executor,
	 * because a load running in between may already have cleared it.
	 */
	public void refreshFolderIfDirty() {
		if (!folderDirty)
			return;
		
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			private List<SimpleMediaSet> folderList;

			@Override
			public boolean executeExceptionSafely() throws Exception {
				if (!folderDirty)
					return false;
				
				LOG.debug("refreshFolderIfDirty");
				folderList = loadFolderList(context);
				return true;
			}
			
			@Override
			public void onResult(boolean okay, Exception e) {
				if (!okay) {
					return;
				}
				
				// Assigns the outer field; the task's own folderList field shadows it inside the
				// command.
				GalleryModel.this.folderList = folderList;
				notifyObserversEx();
			}
		}).executeOnExecutor(ThreadingPolicy.GALLERY_EXECUTOR);
	}

	private void notifyObserversEx() {
		// Observable.notifyObservers does nothing unless the changed flag is set first.
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * Builds a copy on the main thread and swaps it in there, so readers on the main thread never
	 * see a half-updated set.
	 */
	private void addInternal(Uri uri, final MediaItem addItem) {
		itemsForUpdate.add(new Pair<Uri, MediaItem>(uri, addItem));
		folderDirty = true;

		MainHandler.handler.post(new Runnable() {
			@Override
			public void run() {
				final MediaSet set = new MediaSet();
				set.set(allMediaSet);
				set.addItemToFirst(addItem);
				allMediaSet = set;
				notifyObserversEx();
			}
		});
	}

	/**
	 * Starts a full load only if none has succeeded yet and none is running.
	 */
	public void loadIfNeeded() {
		if (!isLoaded && !loading) {
			loadAsync(INVALID_COUNT);
		}
	}

	public void registerContentObserver() {
		LOG.debug("contentObserver:registerContentObserver");
		ContentResolver resolver = CameraApplication.getContext().getContentResolver();
		// Passing true for notifyForDescendants also reports changes to uris below the image and
		// video roots.
		resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
		resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
	}

	public void removeList(Context context, List<MediaItem> deleteList, boolean refreshFolders) {
		// Items leave allMediaSet immediately on the calling thread, before their files and rows
		// are deleted in the background.
		for (MediaItem each : deleteList) {
			allMediaSet.removeItem(each);
		}

		// The task gets the current folder list, which it either replaces or passes to
		// loadFoldersImageCount.
		SimpleProgressAsyncTask deleteTask = new SimpleProgressAsyncTask(context, new RemoveListTask(deleteList, folderList, refreshFolders));
		deleteTask.setCancelable(false);
		deleteTask.executeOnExecutor(ThreadingPolicy.GALLERY_EXECUTOR);
	}

	private void clearFolderDirty() {
		folderDirty = false;
	}
	
	private class RemoveListTask implements HandyAsyncCommandEx {
		private List<MediaItem> deleteList;
		private boolean isRefreshFolderList;

		private List<SimpleMediaSet> tempFolderList;

		public RemoveListTask(List<MediaItem> deleteList, List<SimpleMediaSet> tempFolderList, boolean isRefreshFolderList) {
			this.deleteList = deleteList;
			this.tempFolderList = tempFolderList;
			this.isRefreshFolderList = isRefreshFolderList;
		}

		@Override
		public boolean executeExceptionSafely() {
			ContentResolver resolver = context.getContentResolver();
			for (MediaItem item : deleteList) {
				// Each item's file is deleted first, then its MediaStore row through its content
				// uri.
				File delete = new File(item.mFilePath);
				delete.delete();
				Uri uri = Uri.parse(item.mContentUri);
				resolver.delete(uri, null, null);
			}

			// A full folder reload also clears folderDirty; otherwise the existing list is passed
			// to ImageFacade.loadFoldersImageCount.
			if (isRefreshFolderList) {
				tempFolderList = loadFolderList(context);
			} else {
				ImageFacade.loadFoldersImageCount(context, tempFolderList);
			}
			BusHolder.gBus.post(GalleryStatus.STATUS);

			return true;
		}

		@Override
		public void onResult(boolean okay, Exception e) {
			if (!okay) {
				return;
			}
			// No field of this task is named folderList, so this assigns GalleryModel's field.
			folderList = tempFolderList;
			notifyObserversEx();
		}
	}
}
