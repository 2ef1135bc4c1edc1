/*
 * Robolectric tests that launch MagicGirlEn through its lifecycle. The qualifier gives 360 x 640
 * dp at xxhdpi, 3 px per dp, which yields the 1080 x 1920 pixel figures in the asserts. One test
 * reads the content frame's children, the game view first and the banner's container second. The
 * others swap a counting interstitial into activity.interAds and check that showInterBanner opens
 * it only when it is loaded, and that it is loaded again afterwards.
 */
package com.gardetec.MagicGirlEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start, as the host launches MagicGirlEn, and the ads. A 1080 x 1920 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MagicGirlEnTest {

    /** Counts the ads it opens, so a test sees that showInterBanner showed one. */
    static class CountingInterstitial extends SmathAdmobInterstitial {
        /**
         * Goes up by one each time the stub InterstitialAd's show() runs on a loaded ad, because
         * that show() calls onAdOpened.
         */
        int opened;

        CountingInterstitial(MagicGirlEn activity) {
            super(activity);
        }

        /**
         * Replaces the inherited onAdOpened outright; super is not called.
         */
        @Override
        public void onAdOpened() {
            opened++;
        }
    }

    @Test
    public void startsWithGameViewAndBottomBanner() {
        ActivityController<MagicGirlEn> controller = Robolectric.buildActivity(MagicGirlEn.class).setup();
        // Runs work queued on the main looper so that layout and anything posted during setup
        // finish before sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View gameView = content.getChildAt(0);
        // The banner is read by position, the first child of the content frame's second child, so
        // a different add order in the activity breaks this cast.
        AdView banner = (AdView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        System.out.println("MagicGirlEn is up: game view " + gameView.getClass().getSimpleName() + " "
                + gameView.getWidth() + "x" + gameView.getHeight() + ", banner " + banner.getWidth() + "x"
                + banner.getHeight() + " at y " + banner.getTop() + (banner.isLoading() ? ", loading" : ""));

        assertTrue(gameView instanceof Cocos2dxGLSurfaceView);
        // 50 x 1080 / 320 = 168.75, truncated; the banner sits at the bottom.
        assertEquals(1920 - 168, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);
        assertEquals(168, banner.getHeight());
        assertEquals(1080, banner.getWidth());
        assertEquals(R.drawable.alche_adarea, shadowOf(banner.getBackground()).getCreatedFromResId());
        // The stub AdView reports loading only when both a unit id and a size were set before
        // loadAd, so this also shows that the activity set both.
        assertTrue(banner.isLoading());

        // In the stub only destroy clears loading, so the final assert shows that the activity
        // destroys its banner by the end of the lifecycle.
        controller.pause().resume().pause().stop().destroy();
        assertFalse(banner.isLoading());
    }

    @Test
    public void showInterBannerShowsEachTypeAndLoadsAgain() {
        MagicGirlEn activity = Robolectric.setupActivity(MagicGirlEn.class);
        // Indexed by ad type with slot 0 unused, so ids[type] pairs each type from 1 to 4 with its
        // unit id resource.
        int[] ids = {0, R.string.AD_ADMOB_INTER_ID_DICTIONARY, R.string.AD_ADMOB_INTER_ID_GET_ALL_MATERIALS,
                R.string.AD_ADMOB_INTER_ID_CREATION_DONE, R.string.AD_ADMOB_INTER_ID_BOTTOM_TAB};
        for (int type = 1; type <= 4; type++) {
            // This is the interstitial the activity loaded for the type during setup, before the
            // loop replaces it.
            assertTrue(activity.interAds.get(type).isLoaded());
            CountingInterstitial ad = new CountingInterstitial(activity);
            ad.initAd(activity.getString(ids[type]), type);
            ad.load();
            // Putting the counting ad in the map is what makes showInterBanner use it.
            activity.interAds.put(type, ad);

            activity.showInterBanner(type);
            assertEquals(1, ad.opened);
            // The stub's show() clears loaded, so still being loaded here means showInterBanner
            // loaded it again after showing.
            assertTrue(ad.isLoaded());
        }
    }

    @Test
    public void showInterBannerLoadsAgainAfterAFailedLoad() {
        MagicGirlEn activity = Robolectric.setupActivity(MagicGirlEn.class);
        CountingInterstitial ad = new CountingInterstitial(activity);
        // A null unit id makes the stub's loadAd report a failure and leave the ad not loaded.
        ad.initAd(null, 2);
        ad.load();
        // The unit id comes later; the failed load is remembered.
        ad.initAd(activity.getString(R.string.AD_ADMOB_INTER_ID_GET_ALL_MATERIALS), 2);
        activity.interAds.put(2, ad);

        // The first call finds the ad not loaded, so it only reloads and opened stays 0. The
        // second call finds it loaded and shows it.
        activity.showInterBanner(2);
        assertEquals(0, ad.opened);
        assertTrue(ad.isLoaded());
        activity.showInterBanner(2);
        assertEquals(1, ad.opened);
    }
}
