/*
 * Robolectric tests for the wallpaper store. The first test lists online wallpapers from a local
 * server, downloads one through its preview, adds two local files, and pages through the local
 * wallpapers. In that preview it cycles the zoom with double taps, pinches and pans the picture
 * with synthetic touches, and opens the cropper or sets the wallpaper. The second test checks that
 * setting a file that cannot be decoded closes the viewer and leaves the system wallpaper unset.
 * The third confirms an icon pack's apply request and checks the two preferences that store it.
 * The await, tap, touch and slide helpers drive the main looper and build the touch events these
 * steps need.
 */
package com.zenlelix.launcher.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.config.ImageConfig;
import com.zenlelix.launcher.theme.store.model.StoreRecord;
import com.zenlelix.launcher.theme.store.util.WallpaperUtil;
import com.zenlelix.photoview.PhotoView;
import com.zenlelix.photoview.ZoomController;
import com.zenlelix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.util.function.BooleanSupplier;

/** J36-J37: online and local wallpapers, the zoomable preview, set and crop; an icon pack's apply request. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits for up to 300 rounds of 20 ms, about six seconds, idling the main looper each
        // round; the final assertion fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tap(PhotoView view, long time) {
        // Down and up at (50, 50), 20 ms apart, form one quick tap; two calls 100 ms apart make a
        // double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private static MotionEvent touch(long time, int action, float... xs) {
        // Pointer ids run 0 to n-1 in the order of xs, so index and id agree for each finger.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xs[i];
            // Every finger is kept on the same row, so any movement is purely horizontal.
            points[i].y = 200;
        }
        return MotionEvent.obtain(time, time, action, xs.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Fingers put down at starts on the pager: the first slides dx sideways, a second the other way, then all lift. */
    private static void slide(ViewPager pager, long t, float dx, float... starts) {
        float[] xs = starts.clone();
        pager.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, xs[0]));
        // Pointer index 1 shifted into the action's index bits marks the second finger as the one
        // going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (xs.length > 1) {
            pager.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | second, xs));
        }
        for (int step = 1; step <= 10; step++) {
            for (int i = 0; i < xs.length; i++) {
                // The first finger moves by +dx and the others by -dx, a tenth per step; for
                // starts 260 and 60 with dx 100, step 10 puts them at 360 and -40, so their gap
                // grows from 200 to 400.
                xs[i] = starts[i] + (i == 0 ? dx : -dx) * step / 10;
            }
            // The moves land 20 ms apart, from t+20 to t+200, before the lifts at t+220 and t+240.
            pager.dispatchTouchEvent(touch(t + step * 20, MotionEvent.ACTION_MOVE, xs));
        }
        if (xs.length > 1) {
            pager.dispatchTouchEvent(touch(t + 220, MotionEvent.ACTION_POINTER_UP | second, xs));
        }
        pager.dispatchTouchEvent(touch(t + 240, MotionEvent.ACTION_UP, xs[0]));
    }

    @Test
    public void onlineAndLocalWallpapersPreviewZoomSetAndCrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The image configuration is set up before any activity loads images.
        ImageConfig.init(app);
        StandInServer server = StandInServer.start(0, new File("stubs/data"));
        try {
            // The "server_" preference points the store at the local server's base URL.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_203.0.113.10", server.baseUrl()).commit();
            WallpaperTabActivity tab = Robolectric.buildActivity(WallpaperTabActivity.class).setup().get();
            ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpage);
            GridView online = (GridView) pager.getChildAt(0).findViewById(R.id.grid_view);
            // Waits until all three online wallpapers have loaded into the first page's grid.
            await(() -> online.getAdapter().getCount() == 3);

            // An online wallpaper: its preview downloads the image, which then is a local wallpaper.
            online.performItemClick(null, 0, 0);
            Intent preview = shadowOf(tab).getNextStartedActivityForResult().intent;
            // The preview receives the whole record as a Serializable extra, which is how its
            // description reaches the viewer.
            StoreRecord dunes = (StoreRecord) preview.getSerializableExtra("wallpaper_data");
            assertEquals("Sand dunes at dusk", dunes.description);
            Robolectric.buildActivity(WallpaperViewPagerActivity.class, preview).setup();
            // Building the viewer with that intent starts the download, which counts as the first
            // local image once it is saved.
            await(() -> WallpaperUtil.getImagePaths().size() == 1);
            for (String name : new String[] {"lake", "aurora"}) {
                // These copies add two more local wallpapers, lake and aurora, beside the
                // downloaded one, making three.
                WallpaperUtil.copyToFile(android.net.Uri.fromFile(new File("stubs/data/files/wallpaper/full/" + name + ".png")),
                        WallpaperUtil.getLocalPath(android.net.Uri.parse("x/" + name + ".png")));
            }
            GridView local = (GridView) pager.getChildAt(1).findViewById(R.id.grid_view);
            ((TabView) pager.getChildAt(1)).refresh();
            assertEquals(3, local.getAdapter().getCount());
            // Position 2 in the local grid is lake, as the fileName extra confirms.
            local.performItemClick(null, 2, 2);
            Intent localPreview = shadowOf(tab).getNextStartedActivityForResult().intent;
            assertEquals("lake", localPreview.getStringExtra("fileName"));

            // The local preview pages through all three from the one tapped; a double tap cycles the zoom.
            WallpaperViewPagerActivity viewer = Robolectric.buildActivity(WallpaperViewPagerActivity.class, localPreview).setup().get();
            ViewPager pages = (ViewPager) viewer.findViewById(R.id.viewpage);
            assertEquals(3, pages.getAdapter().getCount());
            // The viewer opens on page 2, the position that was tapped.
            assertEquals(2, pages.getCurrentItem());
            PhotoView photo = (PhotoView) pages.getChildAt(0); // the page shown, which the pager adds first
            ZoomController zoom = photo.getController();
            long t = SystemClock.uptimeMillis();
            // From the starting scale, successive double taps are expected to go to the medium,
            // then the maximum, then the minimum scale.
            float[] cycle = {zoom.getMediumScale(), zoom.getMaximumScale(), zoom.getMinimumScale()};
            for (float scale : cycle) {
                tap(photo, t);
                tap(photo, t + 100);
                assertEquals(scale, zoom.getScale(), 0.01f);
                // Double taps are spaced a second apart so two of them never merge into one
                // gesture.
                t += 1000;
            }

            // Crop opens the cropper on this image; set makes it the wallpaper.
            viewer.findViewById(R.id.cropper).performClick();
            Intent crop = shadowOf(viewer).getNextStartedActivityForResult().intent;
            assertEquals(WallpaperCropperActivity.class.getName(), crop.getComponent().getClassName());
            // The cropper gets the shown image's file, the third image path, as its data.
            assertEquals(WallpaperUtil.getImagePaths().get(2), crop.getData().getPath());

            // A side-by-side pinch zooms; a sideways drag pans the zoomed picture, and turns the page at its edge.
            slide(pages, t, 100, 260, 60);
            assertTrue(zoom.getScale() > 1.5f);
            float left = zoom.getDisplayRect().left;
            slide(pages, t + 1000, 40, 100);
            // A one-finger drag of 40 px moves the zoomed picture's left edge by 40, within a
            // pixel, without turning the page.
            assertEquals(left + 40, zoom.getDisplayRect().left, 1);
            assertEquals(2, pages.getCurrentItem());
            slide(pages, t + 2000, 150, 100);
            // A 150 px drag runs past the picture's edge, so the pager moves back one page.
            assertEquals(1, pages.getCurrentItem());
            // Earlier starts are cleared so that the null check below sees only what the set
            // button started.
            shadowOf(viewer).clearNextStartedActivities();
            viewer.findViewById(R.id.wallpaperset).performClick();
            await(viewer::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
            ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
            // Setting the wallpaper leaves a system bitmap in the shadow wallpaper manager.
            assertNotNull(wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));
            assertNull("set opens no cropper", shadowOf(viewer).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void setOfAFileThatDoesNotDecodeClosesAndLeavesTheWallpaper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageConfig.init(app);
        // With invalid image data disallowed, Robolectric's BitmapFactory returns null for bytes
        // it cannot decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = new File(WallpaperUtil.getLocalPath(android.net.Uri.parse("x/broken.png")));
        broken.getParentFile().mkdirs();
        // Three arbitrary bytes under a .png name make a file that does not decode.
        java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
        // The extra gives the name without its extension, as the local grid passes it.
        Intent preview = new Intent(app, WallpaperViewPagerActivity.class).putExtra("fileName", "broken");
        WallpaperViewPagerActivity viewer = Robolectric.buildActivity(WallpaperViewPagerActivity.class, preview).setup().get();
        viewer.findViewById(R.id.wallpaperset).performClick();
        await(viewer::isFinishing);
        // The viewer still finishes, but no system bitmap is set.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void iconPackApplyRequestStoresThePack() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent(app, com.zenlelix.launcher.theme.IconThemeApplyActivity.class)
                .putExtra("com.zenlelix.launcher.theme.EXTRA_PKG", "org.sample.iconpack")
                .putExtra("com.zenlelix.launcher.theme.EXTRA_NAME", "Round Icons");
        // Setup shows a confirmation dialog; nothing is stored before its positive button is
        // pressed.
        Robolectric.buildActivity(com.zenlelix.launcher.theme.IconThemeApplyActivity.class, request).setup();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button finish before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.sample.iconpack", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_theme_package_name", null));
        assertEquals("Round Icons", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_theme_app_name", null));
    }
}
