/*
 * Robolectric tests that call MagicGirlEn's engine-facing methods directly and read their effects
 * from shadows. Opened links come from the next started activity's data, loads and reloads from
 * WebView shadows, and alerts from the latest AlertDialog. Each test gets a freshly set-up
 * activity. click idles the main looper so that button handlers and dismissals finish before the
 * asserts; pressBack does not idle.
 */
package com.gardetec.MagicGirlEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Links, web view slots, the back key and the alerts, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class SmathDialogsTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private MagicGirlEn activity;

    @Before
    public void launch() {
        // setupActivity runs create, start and resume, so the content views exist before each
        // test.
        activity = Robolectric.setupActivity(MagicGirlEn.class);
    }

    private String nextOpenedUrl() {
        // getNextStartedActivity takes the intent off the queue, so successive calls read the
        // opened URLs in order. When nothing was started it gives null, and getDataString then
        // throws.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static AlertDialog latestDialog() {
        // Robolectric keeps the last AlertDialog shown; this is null until one shows in the
        // current test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // Both halves are sent because the activity acts on key-up, as backKeyOpensOneQuitDialog
        // checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void openUrlAndTweetIntents() {
        MagicGirlEn.execOpenURL("https://example.com/page");
        assertEquals("https://example.com/page", nextOpenedUrl());
        MagicGirlEn.execOpenTweet("I made a potion!", "https://example.com/app");
        // The text and the link are joined by one space and appear unencoded in the intent's data
        // string.
        assertEquals("http://twitter.com/intent/tweet?text=I made a potion! https://example.com/app", nextOpenedUrl());
    }

    @Test
    public void webViewSlots() {
        // Arguments are URL, slot, x, y, width and height in pixels, as the layout asserts for
        // slot 1 show: 30, 400, 200, 50.
        activity.drawWebView("https://example.com/1", 0, 10, 20, 300, 100);
        activity.drawWebView("https://example.com/2", 1, 30, 400, 200, 50);
        WebView first = activity.webViewObj.get(0).webView;
        WebView second = activity.webViewObj.get(1).webView;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Both views sit directly in the content frame, one level below it.
        assertSame(content, first.getParent());
        assertSame(content, second.getParent());
        assertEquals("https://example.com/1", shadowOf(first).getLastLoadedUrl());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) second.getLayoutParams();
        assertEquals(30, place.leftMargin);
        assertEquals(400, place.topMargin);
        assertEquals(200, place.width);
        assertEquals(50, place.height);

        // A taken slot is refreshed; a removed one comes back on the next draw.
        activity.drawWebView("https://example.com/other", 0, 0, 0, 1, 1);
        // Drawing into a taken slot keeps the first WebView and reloads it once, whatever URL and
        // rectangle are passed.
        assertEquals(1, shadowOf(first).getReloadInvocations());
        activity.removeWebView(0);
        // removeWebView takes the view off the screen, but the slot still holds it.
        assertNull(first.getParent());
        activity.drawWebView("https://example.com/other", 0, 0, 0, 1, 1);
        assertSame(content, first.getParent());
        // The next draw puts the same view back and reloads it again, so the count reaches 2.
        assertEquals(2, shadowOf(first).getReloadInvocations());

        // A second argument of 0 makes the view INVISIBLE, so it keeps its space; 1 makes it
        // visible.
        activity.hiddenWebView(1, 0);
        assertEquals(View.INVISIBLE, second.getVisibility());
        activity.hiddenWebView(1, 1);
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    @Test
    public void backKeyOpensOneQuitDialog() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Key-down alone shows nothing; the dialog comes on key-up.
        assertNull(latestDialog());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is a group whose first child is the ad WebView.
        WebView adBox = (WebView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(SmathBackDialog.AD_URL_LARGE, shadowOf(adBox).getLastLoadedUrl());
        WebViewClient client = shadowOf(adBox).getWebViewClient();
        // The ad page's own URL loads inside the box (false). Any other link is taken by the
        // client (true) and opened as an outside activity.
        assertFalse(client.shouldOverrideUrlLoading(adBox, SmathBackDialog.AD_URL_LARGE));
        assertTrue(client.shouldOverrideUrlLoading(adBox, "https://example.com/sponsor"));
        assertEquals("https://example.com/sponsor", nextOpenedUrl());

        pressBack();
        // Back pressed while the dialog shows opens no second dialog.
        assertSame(dialog, latestDialog());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());

        pressBack();
        AlertDialog again = latestDialog();
        // The next press builds a new dialog instead of reshowing the old one, and its positive
        // button finishes the activity.
        assertNotSame(dialog, again);
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLinkAlertShowsOncePerVersion() {
        // Arguments are a key, title, message and version. The key is appended to a fixed package
        // prefix to form the store link that the positive button opens.
        activity.execOpenAppLinkAlet("potion", "Potion Shop", "A new game.", 1);
        AlertDialog dialog = latestDialog();
        assertEquals("Potion Shop", shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE + "com.alchemister.potion", nextOpenedUrl());

        activity.execOpenAppLinkAlet("potion", "Potion Shop", "A new game.", 1);
        // The same key and version show nothing new, so the latest dialog is still the first one.
        assertSame(dialog, latestDialog());
        // A different version number, 2 after 1, shows the alert again.
        activity.execOpenAppLinkAlet("potion", "Potion Shop 2", "Another.", 2);
        assertEquals("Potion Shop 2", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void reviewAndNewAppAlerts() {
        activity.execOpenNewAppAlert("Magic School", "Learn spells.");
        assertEquals("Magic School", shadowOf(latestDialog()).getTitle());
        assertEquals("Learn spells.", shadowOf(latestDialog()).getMessage());

        activity.execOpenReviewAlert();
        AlertDialog review = latestDialog();
        assertTrue(review.isShowing());
        click(review, DialogInterface.BUTTON_POSITIVE);
        // OK on the rating alert opens the store page for the app's own package.
        assertEquals(STORE + "com.gardetec.MagicGirlEn", nextOpenedUrl());
    }
}
