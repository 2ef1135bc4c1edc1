/*
 * End-to-end tests of the boost tweet. execOpenSpecialTweet shows the tweet dialog and, without a
 * stored token, starts a browser sign-in. The callback intent completes the sign-in, and Tweet
 * posts the text with the asset image; success sets SAVED_KEY_IS_BOOST_DONE to 1. twitter4j makes
 * real HTTP calls to the local server started once for the class. Outcomes are read from shown
 * dialogs, toasts, the stored token and what the server last recorded.
 */
package com.gardetec.MagicGirlEn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;
import twitterapi.TwitterApiStandIn;

/** The tweet for a boost, through the Twitter API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmathTweetTest {
    private static final String IMAGE = "twitter_boost.png";
    private static final String TEXT = "My girls brewed a potion!";
    private static TwitterApiStandIn twitterApi;
    private ActivityController<MagicGirlEn> controller;
    private MagicGirlEn activity;

    @BeforeClass
    public static void startTwitterApi() throws Exception {
        // One server serves every test in the class, so postedText and postedMedia hold whatever
        // post it accepted last.
        twitterApi = TwitterApiStandIn.start();
    }

    @AfterClass
    public static void stopTwitterApi() {
        twitterApi.stop();
    }

    @Before
    public void launch() {
        // The controller is kept so that signInThenTweetGivesTheBoost can deliver the sign-in
        // callback with newIntent.
        controller = Robolectric.buildActivity(MagicGirlEn.class).setup();
        activity = controller.get();
    }

    /** Lets the AsyncTasks' results reach the main thread until there is a value. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 500 rounds of about 10 ms each, roughly five seconds, before the test fails with a
        // timeout.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The open alert dialog with this title or message, once it shows. */
    private static AlertDialog awaitDialog(String text) throws InterruptedException {
        return await(() -> {
            // getShownDialogs also lists dialogs that were later dismissed, hence the isShowing
            // check. String.valueOf turns a null title or message into the text "null" instead of
            // throwing.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
                if (dialog.isShowing() && (text.equals(String.valueOf(shown.getTitle()))
                        || text.equals(String.valueOf(shown.getMessage())))) {
                    return (AlertDialog) dialog;
                }
            }
            return null;
        });
    }

    /** Opens the tweet dialog as the engine does; without a token, waits for the browser's sign-in. */
    private Intent openTweet(String imageName) throws InterruptedException {
        // Read before the call, because the call itself decides whether a browser sign-in starts.
        boolean signIn = !SmathTweetUtil.hasAccessToken(activity);
        activity.execOpenSpecialTweet(TEXT, imageName, "https://example.com/app", 3);
        // With a token no browser starts, so waiting would only time out; null is returned
        // instead.
        return signIn ? await(() -> shadowOf(activity).getNextStartedActivity()) : null;
    }

    private static AlertDialog tweetDialog() {
        // The tweet dialog is the first one shown in each test, before any result dialog.
        return (AlertDialog) ShadowDialog.getShownDialogs().get(0);
    }

    private static int boostDone() {
        return SmathUtil.getIntFromUserDefaultWithInitValue("SAVED_KEY_IS_BOOST_DONE", 0);
    }

    @Test
    public void signInThenTweetGivesTheBoost() throws Exception {
        Intent browser = openTweet(IMAGE);
        LinearLayout content = (LinearLayout) shadowOf(tweetDialog()).getView();
        assertEquals(TEXT, ((EditText) content.getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) content.getChildAt(1)).getDrawable());
        assertEquals("First, sign in to twitter.", ShadowToast.getTextOfLatestToast());

        // The sign-in page sends the browser back to the app's callback.
        HttpURLConnection signIn = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        String callback = signIn.getHeaderField("Location");
        assertTrue(callback.startsWith(activity.getString(R.string.twitter_callback_url)));
        tweetDialog().dismiss();
        // Delivers the callback as a new intent, which the activity turns into the access-token
        // request.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        awaitDialog("Success login.");
        assertTrue(SmathTweetUtil.hasAccessToken(activity));
        assertTrue(tweetDialog().isShowing());

        // The user edits the text and taps Tweet.
        ((EditText) content.getChildAt(0)).append(" #boost");
        tweetDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("Girls’ motivation is up.");
        assertEquals(TEXT + " #boost", twitterApi.postedText);
        try (InputStream image = activity.getAssets().open(IMAGE)) {
            // The image bytes reach the server unchanged.
            assertArrayEquals(image.readAllBytes(), twitterApi.postedMedia);
        }
        // The boost flag is set only after the server accepted the post.
        assertEquals(1, boostDone());
        assertFalse(tweetDialog().isShowing());
    }

    @Test
    public void callbackWithoutVerifierClosesTheDialog() throws Exception {
        openTweet(IMAGE);
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.twitter_callback_url) + "?denied=1")));
        assertFalse(tweetDialog().isShowing());
        assertFalse(SmathTweetUtil.hasAccessToken(activity));
    }

    @Test
    public void tweetWithoutTokenFailsLogin() throws Exception {
        openTweet(IMAGE);
        // Posting before any token exists gives the failed-login alert and closes the tweet
        // dialog.
        activity.onPostTweet(TEXT);
        awaitDialog("Failed login.");
        assertFalse(tweetDialog().isShowing());
    }

    @Test
    public void missingImageOrRefusedPostFailsTweet() throws Exception {
        // A token that the Twitter API never issued.
        SmathTweetUtil.storeAccessToken(activity, new AccessToken("forged", "secret"));
        // A token is stored, so openTweet starts no sign-in and returns null.
        openTweet("no_such_image.png");
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the tweet dialog, no login failure
        // With no such asset the post fails with the failed-tweet alert.
        activity.onPostTweet(TEXT);
        awaitDialog("Failed tweet.").dismiss();

        // With the real image the post reaches the server, which refuses a token it never issued,
        // so the tweet fails as well.
        openTweet(IMAGE);
        activity.onPostTweet("Refused post");
        awaitDialog("Failed tweet.");
        assertNotEquals("Refused post", twitterApi.postedText);
        // A failed tweet gives no boost.
        assertEquals(0, boostDone());
    }
}
