/*
 * Signs a new account up against the stub backend and checks the intro guide that follows: its
 * five pages, each page's text and picture, the Skip link, and the is_first_launch setting that
 * Skip clears. The backend is started and reset before each test and every app is closed after it,
 * so each test begins with a fresh launch. The launch helper waits for the communication service,
 * and page() finds a page's fragment by the tag the pager adapter gives it. One test also turns
 * the phone on the guide to check that the guide survives being recreated and that Skip still
 * works.
 */
package com.prineto.wizard;

import static com.prineto.start.Phone.click;
import static com.prineto.start.Phone.fillIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // pages tall enough for the pictures unscaled: Robolectric's legacy graphics draws no scaled copy
public class IntroGuideTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.startOnce();
        BackendServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppStart.closeAll();
    }

    @Test
    public void firstLaunchShowsTheFivePageGuideOnceAndSkipGoesOn() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppStart app = launch();
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 3000));
        click(app, R.id.btn_personal_login);
        fillIn(app, "ann@x.example", "password1");
        // The click is not followed by a fixed run here; runUntil below drives the looper until
        // the guide appears.
        app.current().findViewById(R.id.sign_up_text_view).performClick();
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 5000));

        ViewPager pager = app.current().findViewById(R.id.viewPager_intro_guide);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.pager_indicator_intro_guide).getVisibility());
        int[] texts = {R.string.guide_info_1, R.string.guide_info_2, R.string.guide_info_3, R.string.guide_info_4, R.string.guide_info_5};
        int[] images = {R.drawable.img_guide_1, R.drawable.img_guide_2, R.drawable.img_guide_3, R.drawable.img_guide_4, R.drawable.img_guide_5};
        for (int i = 0; i < 5; i++) {
            // page() runs the looper for 300 ms, which gives the pager time to attach the fragment
            // for the newly selected page before its views are read.
            pager.setCurrentItem(i);
            ImageView image = page(app, i).findViewById(R.id.image_view);
            // Waits until Glide has put its own bitmap drawable into the page's image view; before
            // that the view may hold no drawable at all.
            assertTrue(app.runUntil(() -> image.getDrawable() instanceof GlideBitmapDrawable, 5000));
            assertEquals(context.getString(texts[i]), ((TextView) page(app, i).findViewById(R.id.info_text_view)).getText().toString());
            // The shown picture's colour is nearest that of the page's own image (Glide may store fewer bits).
            Bitmap shown = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
            // The centre pixel of the shown bitmap is compared with each guide image; nearest
            // stays -1 only if no image is closer than Integer.MAX_VALUE, and then the assertion
            // fails.
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), nearest = -1;
            // best starts at Integer.MAX_VALUE, so the first image always becomes the first
            // candidate, and a later one replaces it only when strictly closer.
            for (int k = 0, best = Integer.MAX_VALUE; k < 5; k++) {
                int other = BitmapFactory.decodeResource(context.getResources(), images[k]).getPixel(90, 160), distance = 0;
                // Shifts 0, 8 and 16 pick blue, green and red, and alpha is left out. For example,
                // 0xFF102030 against 0xFF102535 gives 5 + 5 + 0 = 10.
                for (int shift = 0; shift < 24; shift += 8) {
                    distance += Math.abs((pixel >> shift & 255) - (other >> shift & 255));
                }
                if (distance < best) {
                    best = distance;
                    nearest = k;
                }
            }
            // The page at position i must look most like image i, which proves the pages are not
            // shown out of order.
            assertEquals(i, nearest);
        }

        app.current().findViewById(R.id.tv_intro_guide_skip).performClick();
        assertTrue(app.runUntil(() -> app.fragments().contains("FirstNameFragment"), 5000));
        // Skip stores false for is_first_launch; the true passed here is only the fallback used
        // when nothing has been stored.
        assertEquals(false, SettingsController.getInstance(context).getValue("is_first_launch", true));
        // The next start goes on to the wizard without the guide.
        AppStart again = launch();
        // The second launch, in the same test, goes straight to the first-name step, because the
        // flag saved above is still false.
        assertTrue(again.runUntil(() -> again.fragments().contains("FirstNameFragment"), 5000));
    }

    @Test
    public void guideTurnedBeforeSkipStaysOpenAndSkipStillGoesOn() throws Exception {
        AppStart app = launch();
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 3000));
        click(app, R.id.btn_personal_login);
        fillIn(app, "ann@x.example", "password1");
        click(app, R.id.sign_up_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 5000));
        // The phone turns: the activity is made again, and the guide with it.
        app.activities.get(0).recreate();
        app.run(300);
        // Recreation alone must not count as finishing the guide, so the flag keeps its
        // first-launch value.
        assertEquals(true, SettingsController.getInstance(RuntimeEnvironment.getApplication()).getValue("is_first_launch", true));
        assertTrue(app.fragments().contains("IntroGuideFragment"));
        click(app, R.id.tv_intro_guide_skip);
        assertTrue(app.runUntil(() -> app.fragments().contains("FirstNameFragment"), 5000));
    }

    /** The view of the guide's page at the position, as the pager's adapter tags it. */
    private static View page(AppStart app, int position) {
        // Lets the pager create and attach its page fragments before one of them is looked up.
        app.run(300);
        Fragment guide = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.launcher_activity);
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this tag finds the page at that position without asking the adapter.
        return guide.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_intro_guide + ":" + position).getView();
    }

    /** Starts the app on Ann's phone; it starts its communication service. */
    private static AppStart launch() throws Exception {
        AppStart app = Phone.launch("358240051111110");
        // The app is taken as started only once the communication service is running, which
        // happens within two seconds.
        assertTrue(app.runUntil(() -> app.services.containsKey(AgoraServiceWrapper.class.getName()), 2000));
        return app;
    }
}
