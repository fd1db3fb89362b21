package com.welsatra.camera.open.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeActivityTest {

    @Before
    public void start() throws Exception {
        Permissions.grantManifestPermissions();
        RuntimeEnvironment.getApplication();
        AppPreferenceAsyncImpl.instance().setWelcomeShown(true);
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.home_menu_pager);
        RecyclerView grid = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            System.out.println("item " + i + " " + item.isShown() + " " + ((android.widget.TextView) item.findViewById(R.id.home_item_title)).getText());
            item.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(home).getNextStartedActivity();
            opened.append(next == null ? "-" : next.getComponent().getShortClassName()).append(' ');
        }
        home.findViewById(R.id.home_button_setting).performClick();
        opened.append(shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        System.out.println(opened);
    }
}
