/*
 * Runs the pending data migration behind a splash screen and then closes itself. onCreate shows
 * the layout and hands off to doMigration, which runs the work on the gallery executor. The
 * background step reads flags that MigrationHelper.checkMigration stored in MigrationPreference.
 * It switches the skin, then migrates stamp and frame shop data, clearing each flag only after its
 * step returns, and then runs the resource cleaner. The result callback finishes the activity and
 * starts an asynchronous gallery load.
 */
package com.welsatra.camera.open.common.migration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.controller.ShopLoaderHelper;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.resource.ShopMigrationPreference;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.service.ResourceCleanerService;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 마이그레이션을 위한 기본적인 splash activity.
 * 
 */
public class MigrationActivity extends BaseActivity {
	
	/**
	 * Shared flag store, read on the background thread by the migration command.
	 */
	private MigrationPreference pref;
	
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MigrationActivity.class);
		context.startActivity(intent);
	}

	/**
	 * pref must be assigned before doMigration, because the background command reads it as soon as
	 * it starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migration_activity);
		
		pref = MigrationPreference.instance();
		doMigration();
		
	}
	
	/**
	 * For one resource type, stores its section ids ordered by download date in
	 * ShopMigrationPreference, removes that type's edit history and deletes its internal folder.
	 * Any type other than STAMP is treated as FRAME for both the history type and the folder name.
	 */
	private void migration(ResourceType type) {
		//add sort index..
		final Map<Long, SectionMeta> map = type.getSectionMetaDao().getMap();
		if (map.isEmpty() == false) {
			List<Long> idList = new ArrayList<Long>();
			idList.addAll(map.keySet());
			// Sorts oldest download first: ids 7 (downloaded later) and 3 (downloaded earlier)
			// become [3, 7]. Every SectionMeta in the map must have a downloadedDate for the
			// comparison to work.
			Collections.sort(idList, new Comparator<Long>() {
				@Override
				public int compare(Long lhs, Long rhs) {
					SectionMeta left = map.get(lhs);
					SectionMeta right = map.get(rhs);
					return Long.compare(left.downloadedDate.getTime(), right.downloadedDate.getTime());
				}
			});
			// An empty map stores no list at all for this type.
			ShopMigrationPreference.instance().putList(type, idList);
		}
		
		//remove history
		HistoryType historyType = ResourceType.STAMP == type ? HistoryType.STAMP : HistoryType.FRAME;
		DBContainer.instance().historyDao.removeAllHistory(historyType);
		
		//delete files
		String dir = ResourceType.STAMP == type ? "stamp" : "frame_v4";
		// Builds the folder path under the app files directory, for example files-dir/stamp for
		// STAMP and files-dir/frame_v4 for any other type.
		final File internalFolder = new File(String.format("%s/%s", PlatformUtils.getFilesDirIntelligently().getAbsolutePath(), dir));
		deleteAll(internalFolder);
	}

	/**
	 * Deletes only the folder's direct entries and then the folder itself, with no recursion. A
	 * subfolder that still has content stays, and so does the parent folder. Delete results are
	 * ignored.
	 */
	private static void deleteAll(final File internalFolder) {
		// A missing path or a plain file leaves everything unchanged.
		if (internalFolder.isDirectory() == false) {
			return;
		}
		File[] listFiles = internalFolder.listFiles();
		for (File file : listFiles) {
			file.delete();
		}
		internalFolder.delete();
	}

	private void doMigration() {
		HandyAsyncCommandEx command = new HandyAsyncCommandEx(){

			@Override
			public boolean executeExceptionSafely() throws Exception {
				if (pref.isNeedToSkinChange()) {
					SkinController.INSTANCE.setSkin(SkinType.LINECAMERA);
					// Cleared only after setSkin returns, so if setSkin throws, the flag stays set
					// and isNeedToMigrate keeps reporting true.
					pref.putNeedToSkinChanged(false);
				}
				
				if (pref.isNeedToShopMigration()) {
					migration(ResourceType.STAMP);
					migration(ResourceType.FRAME);
					// Both types are migrated before this flag is cleared, and the shop loader is
					// refreshed only after the flag is reset.
					pref.putNeedToShopMigration(false);
					
					ShopLoaderHelper.refresh();
				}
				// Runs on every pass, even when neither flag was set.
				ResourceCleanerService.instance().runSync();
				return true;
			}

			@Override
			public void onResult(boolean result, Exception error) {
				// The activity closes whatever the result or error, and only then is the gallery
				// load started.
				finish();
				GalleryModel.getInstance().loadAsync(-1);
			}
			
		};
		new HandyAsyncTaskEx<Boolean>(command).executeOnExecutor(ThreadingPolicy.GALLERY_EXECUTOR, new Void[0]);		
		
	}

}
