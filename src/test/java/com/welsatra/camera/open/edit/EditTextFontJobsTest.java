/*
 * Robolectric tests of text stamps and the font screens, run against a local content server.
 * Before each test the DB singleton is cleared, EditJobsTest's setup is reused and the server is
 * started. Screens are chained by hand: a test takes the intent one shadow activity started,
 * builds the next activity from it and passes results back with receiveResult. This is needed
 * because Robolectric does not run the real activity stack. row polls a font ListView for the
 * first row whose tag passes a RowTest, and downloaded builds the two RowTests used most. The last
 * test builds a StampObject directly to check its zoom and rotation limits.
 */
package com.welsatra.camera.open.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatra.camera.open.Host;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.TextFontDeleteListActivity;
import com.welsatra.camera.open.activity.TextFontDownloadActivity;
import com.welsatra.camera.open.activity.TextFontDownloadDetailActivity;
import com.welsatra.camera.open.activity.TextFontDownloadListActivity;
import com.welsatra.camera.open.activity.TextFontHistoryActivity;
import com.welsatra.camera.open.activity.TextInputActivity;
import com.welsatra.camera.open.activity.TextTabActivity;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.edit.adapter.TextDownloadFontAdapter;
import com.welsatra.camera.open.edit.adapter.TextFontAdapter;
import com.welsatra.camera.open.edit.bottom.TextTabAdapter;
import com.welsatra.camera.open.edit.bottom.TextUICtrl;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.resource.bo.FontOverviewBo;
import com.welsatra.camera.open.resource.bo.NullOnLoadListener;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipFontHelper;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.service.FontDownloadService;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.standin.content.ContentServerStandIn;

import jp.naver.android.common.container.BeanContainerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/** Text stamps with a chosen font, and the font screens (download list, detail, history, delete). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
// the app's bus outlives a test: a test that starts the app without an activity must not run before the first activity's start-up loads
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditTextFontJobsTest {
    static { Host.useFreeServerPort(); }

    /**
     * An EditJobsTest used only for its setUp and openEditor, together with its static touch, tap
     * and settle helpers.
     */
    private final EditJobsTest editor = new EditJobsTest();
    /**
     * Serves font and other content from the default data folder; it is started in setUp and
     * stopped in stop.
     */
    private final ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());

    @Before
    public void setUp() throws Exception {
        // the app's DB singleton outlives a test; each test's app has its own data folder
        ReflectionHelpers.setStaticField(DBContainer.class, "instance", null);
        // Runs after the DB reset, so the database is opened again for this test's app.
        editor.setUp();
        RuntimeEnvironment.getApplication();
        ServerTypeHelper.setServerType(ServerType.LOCAL);
        // The server type is set to LOCAL first because the listening port comes from the API
        // server URL.
        server.start(new URL(ServerTypeHelper.getApiServer()).getPort());
    }

    @After
    public void stop() {
        // Pairs the start in setUp so no server is left running into the next test.
        server.stop();
    }

    /** Text typed in TextInputActivity goes to the font screens; a font downloaded there from its detail screen sets the text stamp in the editor. */
    @Test
    public void textStampTakesAFontDownloadedFromTheList() throws Exception {
        EditActivity activity = editor.openEditor();
        // the photo loads on a pool that settle() doesn't watch; an earlier test's font loads may still hold it
        for (int i = 0; i < 100 && activity.findViewById(R.id.text_btn) == null; i++) { Thread.sleep(50); EditJobsTest.settle(); }
        EditJobsTest.tap(activity, R.id.text_btn);
        RecyclerView tabs = activity.findViewById(R.id.text_tab_list);
        // Scans the tab adapter's items from position 0 for the TEXT tab.
        int tab = 0;
        while (((TextTabAdapter) tabs.getAdapter()).getItem(tab) != TextUICtrl.Tab.TEXT) tab++;
        // Drains the intents already queued while the editor opened, so the next read returns only
        // what the tab tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        // The tab list must be laid out before a view holder can be found at the tab's position.
        layout(tabs, 480, 480);
        View item = tabs.findViewHolderForAdapterPosition(tab).itemView;
        EditJobsTest.touch(tabs, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        EditJobsTest.settle();
        Intent input = shadowOf(activity).getNextStartedActivity();
        TextInputActivity text = Robolectric.buildActivity(TextInputActivity.class, input).setup().get();
        ((EditText) text.findViewById(R.id.text_input_edit_text)).setText("Hi");
        // OK with text entered starts TextTabActivity, carrying the typed lines in the "textInfo"
        // extra.
        text.findViewById(R.id.text_ok_btn).performClick();
        EditJobsTest.settle();
        Intent fonts = shadowOf(text).getNextStartedActivity();
        assertEquals(TextTabActivity.class.getName(), fonts.getComponent().getClassName());
        assertEquals(Collections.singletonList("Hi"), ((TextInfo) fonts.getSerializableExtra("textInfo")).textList);

        TextTabActivity host = Robolectric.buildActivity(TextTabActivity.class, fonts).setup().get();
        // Passes a null view, so the handler must not use its argument; the tab's selected state
        // is then checked.
        host.onClickDownloadTab(null);
        assertTrue(host.findViewById(R.id.download_tab).isSelected());
        // the host's tabs run through LocalActivityManager, which Robolectric can't launch: the download tab gets the host's extras directly
        TextFontDownloadListActivity list = Robolectric.buildActivity(TextFontDownloadListActivity.class, new Intent(fonts).setClass(host, TextFontDownloadListActivity.class)).setup().get();
        // Finds a font row that still offers its download; the click goes to the download button's
        // parent, which opens the font's detail screen.
        View row = row(list, downloaded(false));
        ((View) row.findViewById(R.id.font_download_btn).getParent()).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        TextFontDownloadDetailActivity detail = Robolectric.buildActivity(TextFontDownloadDetailActivity.class, detailIntent).setup().get();
        // The author and description shown come from the font data the local server returns.
        assertEquals("By Stand-in", ((TextView) detail.findViewById(R.id.text_font_download_detail_author)).getText().toString());
        assertEquals("Blocks for letters", ((TextView) detail.findViewById(R.id.text_font_download_detail_description)).getText().toString());
        // The download button starts TextFontDownloadActivity, whose result the detail screen
        // waits for.
        detail.findViewById(R.id.text_font_download_btn).performClick();
        Intent downloadIntent = shadowOf(detail).getNextStartedActivity();
        TextFontDownloadActivity download = Robolectric.buildActivity(TextFontDownloadActivity.class, downloadIntent).setup().get();
        // the screen's resume check may also open its fail dialog when the download ends first: take the complete dialog by its title
        Dialog done = null;
        // Polls up to 400 times at 50 ms, about 20 seconds, scanning every shown dialog for the
        // one titled with the download complete string.
        for (int i = 0; i < 400 && done == null; i++) {
            Thread.sleep(50);
            EditJobsTest.settle();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof CustomAlertDialog && shown.isShowing() && download.getString(R.string.download_complete)
                        .equals(ReflectionHelpers.<TextView>getField(shown, "titleView").getText().toString())) done = shown;
            }
        }
        // The dialog's positive button is read by reflection from its positiveButton field and
        // clicked to end the download screen.
        ReflectionHelpers.<View>getField(done, "positiveButton").performClick();
        EditJobsTest.settle();
        // Hands the download screen's result code back to the detail screen, which finishes after
        // it.
        shadowOf(detail).receiveResult(downloadIntent, shadowOf(download).getResultCode(), null);
        assertTrue(detail.isFinishing());

        // the list shows the font as downloaded; picking it renders the text, which the input screen hands to the editor
        row(list, downloaded(true)).findViewById(R.id.font_item_parent_layout).performClick();
        // Picking a font renders the text before the list closes, so this polls until the list is
        // finishing.
        for (int i = 0; i < 100 && !list.isFinishing(); i++) { Thread.sleep(50); EditJobsTest.settle(); }
        // Results go back in the reverse of the opening order: list to the input screen, then the
        // input screen to the editor.
        shadowOf(text).receiveResult(fonts, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(activity).receiveResult(input, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        EditJobsTest.settle();
        StampCtrl stamps = activity.getEditFragment().getStampCtrl();
        assertEquals(1, stamps.getTextCount());
        // The focused text stamp's font path must be the TTF file ZipFontHelper gives for font
        // 301.
        assertEquals(ZipFontHelper.getFontFile(301, FontFormat.TTF).getPath(), stamps.getFocusedStamp().textInfo.textFontPath);

        // the colour bar shown for the new text sits above its seekbars and keeps a touch on its free part
        View colorTop = activity.findViewById(R.id.text_bottom_color_top_inflated_id);
        // The colour bar's bottom edge must meet the top of the seekbar block below it exactly.
        assertEquals(colorTop.getBottom(), activity.findViewById(R.id.text_bottom_color_seekbar_inflated_id).getTop());
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN at the bar's bottom right pixel, (width − 1, height − 1), is still inside its
        // bounds; true means the bar consumed it.
        assertTrue(colorTop.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, colorTop.getWidth() - 1, colorTop.getHeight() - 1, 0)));
    }

    /** A downloaded font picked again from the history, then deleted through the list's edit screen: its history goes and the list offers it for download again. */
    @Test
    public void fontHistoryPicksAndDeleteDropsADownloadedFont() throws Exception {
        // Refreshes the font overview, then polls up to 100 times at 50 ms for its English list to
        // fill.
        FontOverviewBo overview = BeanContainerImpl.instance().getBean(FontOverviewBo.class);
        overview.refresh(new NullOnLoadListener());
        for (int i = 0; i < 100 && overview.getContainer().listWithEngLang.isEmpty(); i++) Thread.sleep(50);
        // Takes the first English font; the checks below refer to it by id 301.
        LocaledFont font = overview.getContainer().listWithEngLang.get(0);
        FontDownloadService service = BeanContainerImpl.instance().getBean(FontDownloadService.class);
        service.download(font);
        // Waits until the service no longer reports 301 as downloading and its TTF file exists,
        // for at most about 5 seconds.
        for (int i = 0; i < 100 && (service.isDownloading(301) || !ZipFontHelper.getFontFile(301, FontFormat.TTF).isFile()); i++) Thread.sleep(50);
        // as a pick in the download list records it
        DBContainer.instance().fontHistoryDao.addAndDeleteIfMaxExceeded(new GenericFont(FontType.DOWNLOADED, FontFormat.TTF, 301, font.getName()));
        // The history screen gets text "Hi" with no font path, 40, black and the fill palette,
        // plus an image size of 320 × 240 = 76,800 pixels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextFontHistoryActivity.class)
                .putExtra("textInfo", new TextInfo(new ArrayList<>(Collections.singletonList("Hi")), null, 40, Color.BLACK, TextColorCtrl.ColorPickerType.FILL_PALETTE))
                .putExtra("originalImgPixelSize", 320 * 240);

        TextFontHistoryActivity history = Robolectric.buildActivity(TextFontHistoryActivity.class, intent).setup().get();
        // Only rows whose holder carries fontInfo are font entries, so the first such row is the
        // downloaded font recorded above.
        View picked = row(history, tag -> tag instanceof TextFontAdapter.FontViewHolder && ((TextFontAdapter.FontViewHolder) tag).fontListItem.fontInfo != null);
        picked.findViewById(R.id.font_item_parent_layout).performClick();
        for (int i = 0; i < 100 && !history.isFinishing(); i++) { Thread.sleep(50); EditJobsTest.settle(); }
        // Picking a history row must finish the screen with RESULT_OK and a TextInfo whose font
        // path is 301's TTF file.
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        TextInfo result = (TextInfo) shadowOf(history).getResultIntent().getSerializableExtra("textInfo");
        assertEquals(ZipFontHelper.getFontFile(301, FontFormat.TTF).getPath(), result.textFontPath);

        // The download list is built from the history screen's intent, so it receives the same
        // extras.
        TextFontDownloadListActivity list = Robolectric.buildActivity(TextFontDownloadListActivity.class, new Intent(intent).setClass(history, TextFontDownloadListActivity.class)).setup().get();
        // Waits until the downloaded font's row shows before looking for its section's separator.
        row(list, downloaded(true));
        // The separator row of the downloaded fonts section carries the popup button that opens
        // the section's edit screen.
        View separator = row(list, tag -> tag instanceof TextDownloadFontAdapter.FontViewHolder && ((TextDownloadFontAdapter.FontViewHolder) tag).item.type == TextDownloadFontAdapter.ListRowType.SEPARATOR
                && GenericSectionType.isDownloadedFontSection(((TextDownloadFontAdapter.FontViewHolder) tag).item.genericSectionId));
        separator.findViewById(R.id.separator_popup_btn).performClick();
        // the popup's first entry is "edit"
        ViewGroup popup = list.findViewById(R.id.popup_layout).getVisibility() == View.VISIBLE ? list.findViewById(R.id.popup_layout) : list.findViewById(R.id.upper_popup_layout);
        // Clicking the popup's edit entry starts TextFontDeleteListActivity.
        popup.findViewById(R.id.section_popup_relative_view).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        TextFontDeleteListActivity delete = Robolectric.buildActivity(TextFontDeleteListActivity.class, edit).setup().get();
        // Deleting the downloaded row asks for confirmation; the latest dialog's positive button,
        // read by reflection, confirms it.
        row(delete, downloaded(true)).findViewById(R.id.font_delete_btn).performClick();
        ReflectionHelpers.<View>getField(ShadowDialog.getLatestDialog(), "positiveButton").performClick();
        EditJobsTest.settle();
        // Back finishes the delete screen with its result, which is then handed to the list so it
        // reloads its rows.
        delete.onBackPressed();
        shadowOf(list).receiveResult(edit, shadowOf(delete).getResultCode(), null);
        // row polls until font 301 is offered for download again, or fails with "no such row".
        row(list, downloaded(false));
        assertTrue(DBContainer.instance().fontHistoryDao.getList().isEmpty());
        // Deleting must clear the font history and set 301's download record back to
        // NOT_DOWNLOADED.
        assertEquals(DownloadStatus.NOT_DOWNLOADED, DBContainer.instance().downloadedFontDao.get(301).downloadStatus);
    }

    /** A pinch keeps a stamp between 0.1 and 10 times its first size and keeps its flip; a one-axis stretch has no lower limit; angles stay in 0..360. */
    @Test
    public void textStampZoomStaysWithinItsLimits() {
        StampSaveInstance saved = new StampSaveInstance(Stamp.valueOf("/none.png", 0.5f, 100, 40));
        saved.type = EditType.TEXT;
        // Both zoom levels start at 0; the x zoom read after build is taken as the first size that
        // the limits are measured from.
        saved.zoomLevelX = saved.zoomLevelY = 0;
        StampObject stamp = new StampObject.Builder(saved, new FrameLayout(RuntimeEnvironment.getApplication()), new Point(200, 200))
                .screenScaleMatrix(new Matrix()).build(false);
        float first = stamp.getZoomLevel().x;
        // A factor of 100 is capped at 10 times the first size, and a factor of 1e-4 is raised to
        // 0.1 times it.
        stamp.zoom(100);
        assertEquals(10 * first, stamp.getZoomLevel().y, 1e-4);
        stamp.zoom(1e-4f);
        assertEquals(0.1f * first, stamp.getZoomLevel().x, 1e-5);
        // A factor of −1 on x flips the stamp; the next zoom of 100 keeps the sign, so x lands at
        // −10 times the first size.
        stamp.zoom(-1, 1);
        stamp.zoom(100);
        assertTrue(stamp.isHorizontalFlip());
        assertEquals(-10 * first, stamp.getZoomLevel().x, 1e-4);
        // A y-only factor of 1e-3 on the capped 10× gives 0.01× with no lower limit, below the
        // 0.1× that a pinch keeps.
        stamp.zoom(1, 1e-3f);
        assertEquals(0.01f * first, stamp.getZoomLevel().y, 1e-5);
        // An absolute angle of −30 is stored as −30 + 360 = 330.
        stamp.rotateAbs(-30);
        assertEquals(330, stamp.absRotateAngle, 1e-4);
    }

    /** A downloaded font's row (true) or a font's row that offers the download (false). */
    static RowTest downloaded(boolean yes) {
        // The row's tag must be a download list holder whose downloadedFont (yes) or
        // downloadableFont (no) is set.
        return tag -> tag instanceof TextDownloadFontAdapter.FontViewHolder
                && (yes ? ((TextDownloadFontAdapter.FontViewHolder) tag).item.downloadedFont : ((TextDownloadFontAdapter.FontViewHolder) tag).item.downloadableFont) != null;
    }

    /**
     * A single method interface, so row tests can be written as lambdas over a row's tag.
     */
    interface RowTest { boolean test(Object tag); }

    /** The first row of the font list whose tag passes, once the list shows it. */
    static View row(Activity activity, RowTest test) throws Exception {
        // Polls up to 100 rounds at 50 ms; each round settles, lays the list out 2000 px tall so
        // more rows exist, then checks each child's tag.
        ListView list = activity.findViewById(R.id.font_list);
        for (int i = 0; i < 100; i++) {
            EditJobsTest.settle();
            layout(list, 480, 2000);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (test.test(list.getChildAt(c).getTag())) return list.getChildAt(c);
            }
            Thread.sleep(50);
        }
        // Thrown after about 5 seconds with no passing row.
        throw new AssertionError("no such row");
    }

    private static void layout(View view, int w, int h) {
        // EXACTLY specs force the given size, so the list creates and positions its rows without a
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }
}
