package com.gardetec.MagicGirlEn;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * What the tweet flow shares: the post's text, image and URLs set by MagicGirlEn, and the access
 * token kept in SharedPreferences.
 */
public class SmathTweetUtil {
    public static String TWEET_POST_TEXT;
    // assetsの画像ファイル名
    public static String TWEET_POST_IMAGE_NAME;
    public static String TWEET_CALLBACK_URL;
    public static int TWEET_CONTEXT_ID;
    public static String TWEET_APP_URL;

    private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";

    /**
     * A new Twitter with the app's consumer key and secret, and the stored access token if there
     * is one.
     */
    public static Twitter getTwitterInstance(Context context) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(context.getString(R.string.twitter_consumer_key),
                context.getString(R.string.twitter_consumer_secret));
        SharedPreferences preferences = preferences(context);
        String token = preferences.getString(TOKEN, null);
        if (token != null) {
            twitter.setOAuthAccessToken(new AccessToken(token, preferences.getString(TOKEN_SECRET, null)));
        }
        return twitter;
    }

    public static boolean hasAccessToken(Context context) {
        return preferences(context).getString(TOKEN, null) != null;
    }

    public static void storeAccessToken(Context context, AccessToken accessToken) {
        preferences(context).edit()
                .putString(TOKEN, accessToken.getToken())
                .putString(TOKEN_SECRET, accessToken.getTokenSecret())
                .commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
