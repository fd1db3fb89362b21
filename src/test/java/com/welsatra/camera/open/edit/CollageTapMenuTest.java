package com.welsatra.camera.open.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welsatra.camera.open.Device.MediaStoreProvider;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog;
import com.welsatra.camera.open.edit.model.PhotoInputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A collage photo cell tapped in the editor: its menu over the touch point, and Delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollageTapMenuTest {
    @Test
    public void photoCellMenuShowsItsItemsOverTheTouchAndDeletes() throws Exception {
        new EditJobsTest().setUp();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/in.jpg");
        EditParam param = new EditParam(new CameraParam());
        param.editMode = EditMode.COLLAGE;
        param.photoInputType = PhotoInputType.COLLAGE;
        param.arrayList = new ArrayList<>();
        param.arrayList.add(MediaStoreProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(photo.getParentFile(), "a.jpg"), Files.readAllBytes(photo.toPath()), "image/jpeg", 1000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("edit", param);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EditJobsTest.settle();
        // a frame is drawn before the user's touch, as on the phone
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        CollageFrameView cell = (CollageFrameView) ((ViewGroup) activity.findViewById(R.id.collage_layout)).getChildAt(1);
        assertTrue(cell.hasPhoto());
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        int x = at[0] + cell.getWidth() / 2;
        EditJobsTest.touch(decor, x, at[1] + cell.getHeight() / 2);
        EditJobsTest.settle();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof CollageTapMenuDialog && menu.isShowing());
        for (int id : new int[]{R.id.tap_menu_take_photo, R.id.tap_menu_take_album, R.id.tap_menu_flip, R.id.tap_menu_reset_photo, R.id.tap_menu_delete}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.tap_menu_cutting).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tap_menu_new_collage).getVisibility());
        // the menu's picker points at the touch
        View picker = menu.findViewById(R.id.center_bg_image);
        assertEquals(x, menu.getWindow().getAttributes().x + picker.getLeft() + picker.getWidth() / 2, 1);

        menu.findViewById(R.id.tap_menu_delete).performClick();
        EditJobsTest.settle();
        ReflectionHelpers.<Button>getField(ShadowDialog.getLatestDialog(), "positiveButton").performClick();
        EditJobsTest.settle();
        assertFalse(menu.isShowing());
        assertFalse(cell.hasPhoto());
    }
}
