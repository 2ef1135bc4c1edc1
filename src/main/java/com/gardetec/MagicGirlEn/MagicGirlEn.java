/*
 * Hosts the cocos2d-x game in an activity and gives game code, through the shared static context,
 * UI services: web views, dialogs, external links, an AdMob banner and interstitials, and a
 * Twitter post that rewards the player. Most public methods only post work to the UI thread with
 * runOnUiThread, so they return before that work is done. The Twitter flow spans several calls.
 * execOpenSpecialTweet stores the post data in SmathTweetUtil and opens the dialog; with no stored
 * token, startAuthorize opens the browser, onNewIntent takes the callback and exchanges the
 * verifier, successOAuth saves the token and reopens the dialog, and postTweet sends the post.
 * onCreate must run first, since it sets context and container and builds the banner that the
 * lifecycle methods pause, resume and destroy.
 */
package com.gardetec.MagicGirlEn;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class MagicGirlEn extends Cocos2dxActivity{
    /**
     * Set in onCreate and read by the static methods and by the posted runnables, so the static
     * methods need onCreate to have run.
     */
    static MagicGirlEn context;
    /**
     * Holds the bottom banner; it is added over the game view in onCreate and filled by
     * createBottomBanner.
     */
    private static LinearLayout container;
    
    /**
     * Web views keyed by the slot number the caller passes; entries are added in drawWebView and
     * never removed, so a slot keeps its object after removeWebView.
     */
    SparseArray<SmathWebViewObject> webViewObj = new SparseArray<SmathWebViewObject>();
    private SmathWebViewObject wbo = null;
    /**
     * Non-null while the back dialog is open; dispatchKeyEvent opens a new one only when this is
     * null, and onDialogClosed and onFinishApp clear it.
     */
    private SmathBackDialog backDialog = null;
    /**
     * Created on first use and reused for every later tweet dialog.
     */
    private SmathTweetDialog tweetDialog = null;
    /**
     * Interstitials keyed by the ad type numbers 1 to 4 set up in prepareInterBanner.
     */
    SparseArray<SmathAdmobInterstitial> interAds = new SparseArray<SmathAdmobInterstitial>();
    
    // ツイッターのリプライが帰ってきた場合の処理に必要
    private Twitter mTwitter;
    /**
     * Request token from startAuthorize, kept so onNewIntent can exchange it, together with the
     * verifier, for an access token.
     */
    private RequestToken mRequestToken;

    // Ad.
    private AdView bottomAdView;

    static {
        // Loads the native game library once, when the class is first initialized, before any
        // activity method runs.
        System.loadLibrary("cocos2dcpp");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // override unique settings.
        context = this;
       
        container = new LinearLayout(this);
        context.addContentView(container, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
        
        try {
            // Loading AsyncTask here runs its class initialization on the main thread, which on
            // older platform versions ties its result handler to the main looper.
            Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException ex) {
        }
        
        // バナー広告の作成・表示をします
        createBottomBanner();
        // インター広告の準備をします（広告IDが大量にあるし、インターはそんなに頻繁に出すものじゃないので、ここで一度に準備します）
        prepareInterBanner();
    }

    public Cocos2dxGLSurfaceView onCreateView() {

        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        
        // this line is need on some device if we specify an alpha bits
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    }
    
    public void execOpenSpecialTweet(final String text,final String imageName, final String url, final int contextId) {
        // These static fields are read later by the dialog, by startAuthorize and by onNewIntent,
        // so they must be set before the dialog opens or sign-in starts.
        SmathTweetUtil.TWEET_POST_TEXT = text;
        SmathTweetUtil.TWEET_POST_IMAGE_NAME = imageName;
        SmathTweetUtil.TWEET_CALLBACK_URL = getString(R.string.twitter_callback_url);
        SmathTweetUtil.TWEET_CONTEXT_ID = contextId;
        // mTwitter is also used by postTweet and by the OAuth callback, so this method must have
        // run before either of them.
        mTwitter = SmathTweetUtil.getTwitterInstance(this);
        SmathTweetUtil.TWEET_APP_URL = url;
        
        // The dialog opens in both branches; its draw is posted to the UI thread and reads the
        // fields set above.
        onOpenTweetDialog();
        
        if(SmathTweetUtil.hasAccessToken(this)){
            // Signed in already: the stored token is used to post.
        }else{
            // With no stored token, the user is told to sign in, any access token held by mTwitter
            // is cleared and the browser sign-in starts; successOAuth reopens the dialog once
            // sign-in succeeds.
            runOnUiThread( new Runnable( ) {
                public void run( ){
                    SmathUtil.showSimpleToast(MagicGirlEn.context, "First, sign in to twitter.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
            } );
            // トークンをリセットする
            mTwitter.setOAuthAccessToken(null);
            // ログインする
                startAuthorize();
        }
    }
    
    
    public static void execOpenURL (final String url) {
        // Hands the URL to whichever app handles ACTION_VIEW, using the shared context so the
        // method can stay static.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }
    
    public static void execOpenTweet (final String body, final String url) {
        // Appends the body, a space and the URL as the text parameter of the tweet intent address,
        // then lets the system open it.
        Uri uri = Uri.parse( "http://twitter.com/intent/tweet?text=" + body + " " + url );
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
    }
    
    public static Object getJavaActivity(){
        // Returns the activity instance typed as Object.
        return context;
        
    }
    
    public int drawWebView(final String url, final int indexNumber, final int x, final int y, final int width, final int height){
        
        // Returns 0 at once; the view is created or refreshed later on the UI thread.
        runOnUiThread( new Runnable( ) {
            public void run( ){
                
                // A slot that already holds a view is only refreshed, so the url, position and
                // size passed now are ignored.
                if(webViewObj.get(indexNumber) != null){
                    // 既に同じインデックスのwebviewが存在する場合
                    // 　リフレッシュする
                    SmathWebViewObject currentWbo = webViewObj.get(indexNumber);
                    currentWbo.refreshWebView();
                    
                }else{
                    // 同じインデックスのwebViewが無い場合
                    //  インデックスに対応したwebviewを保持する配列に新規で保存する
                    SmathWebViewObject wbo = new SmathWebViewObject(context);
                    wbo.loadWebViewAndAdd(url, x, y, width, height);
                    webViewObj.put(indexNumber, wbo);
                }
            }
        } );
        
        return 0;
    }
    
    public void removeWebView(final int slot){
        runOnUiThread( new Runnable( ) {
            public void run( ) {
                SmathWebViewObject wbo = webViewObj.get(slot);
                if(wbo != null){
                    // Stops the view but leaves it in webViewObj, so a later drawWebView for this
                    // slot refreshes it instead of creating a new one.
                    wbo.stopWebView();
                }
            }
        } );
    }
    
    public void hiddenWebView(final int slot, final int isShow){
        runOnUiThread( new Runnable( ) {
            public void run( ) {
                SmathWebViewObject wbo = webViewObj.get(slot);
                if(wbo != null){
                    // isShow is passed unchanged to the web view object; a slot with no view is
                    // ignored.
                    wbo.hiddenWebView(isShow);
                }
            }
        } );
    }

    public boolean dispatchKeyEvent(KeyEvent event){
        
        boolean ret = true;
        
        // Back key events, both down and up, are consumed here and never reach super. Only the up
        // event opens the dialog, and only when none is open, so repeated presses do not stack
        // dialogs.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
            if(event.getAction() == KeyEvent.ACTION_UP){
                // ダイアログを表示する
                if(backDialog == null){
                    backDialog = new SmathBackDialog(this);
                    backDialog.onAndroidBackButton();


                }
            }
        }else{
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
    
    public void onDialogClosed(){
        // Called by SmathBackDialog when NO is pressed, so the next back press can open a new
        // dialog.
        backDialog = null;
    }
    
    public void onFinishApp(){
        // Called by SmathBackDialog when OK is pressed; the activity finishes and the dialog
        // reference is dropped.
        finish();
        backDialog = null;
    }
    
    public void execOpenReviewAlert(){
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                SmathReviewAlert appAlertDialog = new SmathReviewAlert(MagicGirlEn.context);
                appAlertDialog.onDrawReviewAlert();
            }
        });
    }
    
    public void execOpenNewAppAlert(final String appName, final String appDesc){
        runOnUiThread(new Runnable(){
            public void run(){
                SmathNewAppAlert newAppDialog = new SmathNewAppAlert(MagicGirlEn.context);
                newAppDialog.onDrawNewAppAlert(appName, appDesc);
            }
        });
    }
    
    @Override
    public void onStart() {
      super.onStart();
      
    }
    
    @Override
    protected void onDestroy() {
        // The banner is made in onCreate and follows the activity lifecycle: it is destroyed
        // before super.onDestroy, paused before super.onPause and resumed after super.onResume.
        this.bottomAdView.destroy();
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        this.bottomAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.bottomAdView.resume();
    }
    
    public void showBottomBanner(final int x, final int y, final int w, final int h){
        runOnUiThread( new Runnable( ) {
            public void run( ){
            }
        } );
    }
    
    public void showInterBanner(final int adType){
        runOnUiThread( new Runnable( ) {
            public void run( ){
                // インター広告を表示させる
                SmathAdmobInterstitial ad = interAds.get(adType);
                // adType must be one of the keys from prepareInterBanner. When the ad is not
                // loaded, reLoad requests again only if the last load failed, so while a load is
                // still pending this call shows nothing.
                if(ad.isLoaded()){
                    ad.show();
                }else{
                    ad.reLoad();
                }
            }
        } );
    }
    
    @Override
    public void onStop() {
      super.onStop();
    }
    
    public void onOpenTweetDialog(){
        runOnUiThread( new Runnable( ) {
            public void run(){
                // Reused across calls, so a later tweet redraws the same dialog object.
                if(tweetDialog == null){
                    tweetDialog = new SmathTweetDialog(context);
                }
                // Draws with the text and image name last set in SmathTweetUtil by
                // execOpenSpecialTweet.
                tweetDialog.initDraw(SmathTweetUtil.TWEET_POST_TEXT, SmathTweetUtil.TWEET_POST_IMAGE_NAME);
            }
        } );
        
    }
    
    public void onCloseTweetDialog(){
    }
    
    public void onPostTweet(String postText){
        // Entry point for the dialog's post action; all of the work happens in postTweet.
        postTweet(postText);
    }
    
    // 各アプリのリンク紹介ダイアログを出すメソッド
    public void execOpenAppLinkAlet(final String appId, final String appTitle, final String appDesc, final int alertVer) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // A new alert object each call; it shows nothing unless alertVer is above the
                // saved version.
                SmathAppLinkAlert appAlertDialog = new SmathAppLinkAlert(MagicGirlEn.context);
                appAlertDialog.onDrawAppLinkAlert(alertVer, appId, appTitle, appDesc);
            }
        });
    }

    
    //-----------------------------------------------------------------------------------
    //  以下はtwitter連携用のメソッド
    //-----------------------------------------------------------------------------------
    
    // Twitter4Jを利用して、ログインを開始するメソッド
    private void startAuthorize() {
        // Prepares a Looper only when the calling thread has none, so a call from a thread without
        // one can still create the AsyncTask below.
        if (Looper.myLooper() == null) {
        Looper.prepare();
        }
        // Token requests run in doInBackground; onPostExecute runs on the UI thread and opens the
        // browser or shows the failure toast.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String authUrl = null;
                try {
                // On TwitterException, authUrl stays null and onPostExecute tells of the failure.
                mRequestToken = mTwitter.getOAuthRequestToken(SmathTweetUtil.TWEET_CALLBACK_URL);
                authUrl = mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                }
                return authUrl;
            }
            @Override
            protected void onPostExecute(String authUrl) {
                if (authUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                    // The browser returns to the app through the callback URL, which arrives in
                    // onNewIntent.
                    startActivity(intent);
                } else {
                    SmathUtil.showSimpleToast(MagicGirlEn.context, "Failed login.", Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        };
        task.execute();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        // Only intents whose data starts with the callback URL set in execOpenSpecialTweet are
        // handled; all others are ignored.
        if (intent != null && intent.getData() != null
                && intent.getData().toString().startsWith(SmathTweetUtil.TWEET_CALLBACK_URL)) {

            String verifier = intent.getData().getQueryParameter("oauth_verifier");
            if(verifier == null){
                // ログインに失敗した場合、終了ボタンが押された場合
                tweetDialog.onCloseDialog();
            }else{
                AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
                    @Override
                    protected AccessToken doInBackground(String... params) {
                        AccessToken accessToken = null;
                        try {
                            // Pairs the verifier with the request token saved by startAuthorize;
                            // on TwitterException the result stays null and onPostExecute shows
                            // the failure toast.
                            accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
                        } catch (TwitterException e) {
                            e.printStackTrace();
                        }
                        return accessToken;
                    }
                    @Override
                    protected void onPostExecute(AccessToken result) {
                        if (result != null) {
                            SmathUtil.showSimpleDialog(MagicGirlEn.context, "", "Success login.", "OK");
                            // Saving the token makes hasAccessToken true for later posts and
                            // reopens the dialog so the user can post.
                            successOAuth(result);
                        } else {
                            SmathUtil.showSimpleToast(MagicGirlEn.context, "Failed login.", Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                };
                task.execute(verifier);
            }
        }
    }
    
    //-----------------------------------------------------------------------------------
    //  post時のメソッド
    //-----------------------------------------------------------------------------------
    
    // ログインに成功した場合に呼ばれる
    private void successOAuth(AccessToken accessToken) {
        SmathTweetUtil.storeAccessToken(this, accessToken);
        // ログインしてtweetDialogを表示させなおす
        onOpenTweetDialog();
    }

/**
 * Posts the text together with the asset image named by TWEET_POST_IMAGE_NAME. The dialog closes
 * after every outcome, and only success sets SAVED_KEY_IS_BOOST_DONE to 1.
 */
private void postTweet(String postText) {
    // Posting needs a stored token; without one the user gets a failure dialog and the tweet
    // dialog closes without a network call.
    if (!SmathTweetUtil.hasAccessToken(this)) {
        SmathUtil.showSimpleDialog(MagicGirlEn.context, "", "Failed login.", "Close");
        tweetDialog.onCloseDialog();
    }else{
        AsyncTask <String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                boolean isSuccess = false;
                try {
                    // params[0] is the postText passed to execute.
                    StatusUpdate status = new StatusUpdate(params[0]);
                    
                    // 画像を載っける場合の処理
                    InputStream media = null;
                    // 画像を添付してつぶやく沿う処理、これがtwitter4jの機能
                    try {
                        //　assetsの画像ファイルにアクセスするための処理
                        AssetManager assetManager = MagicGirlEn.this.getResources().getAssets();
                        // Any failure to open the asset ends the task with false before anything
                        // is posted.
                        media = assetManager.open(SmathTweetUtil.TWEET_POST_IMAGE_NAME);
                    } catch (Exception e) {
                        return false;
                    }
                    // ここで画像をセットしている
                    status.media("test", media);
                    // ツイートする
                    try {
                        // media is closed in the finally block whether the post succeeds or
                        // throws.
                        mTwitter.updateStatus(status);
                    } finally {
                        try { media.close(); } catch (IOException e) { }
                    }
                    // 成功すれば返す
                    isSuccess = true;
                } catch (TwitterException e) {
                    // A TwitterException from the post leads to the failure dialog in
                    // onPostExecute.
                    isSuccess = false;
                }
                return isSuccess;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    SmathUtil.showSimpleDialog(MagicGirlEn.context, "Girls’ motivation is up.", "You got 1000MP. \nAnd you can get twice elements and exp!", "OK");
                    // 設定を保存する
                    SmathUtil.setIntToUserDefault("SAVED_KEY_IS_BOOST_DONE", 1);
                    tweetDialog.onCloseDialog();
                }else{
                    SmathUtil.showSimpleDialog(MagicGirlEn.context, "Failed tweet.", "Some trouble by connection or twitter.\nOr over characters.", "Close");
                    tweetDialog.onCloseDialog();
                }
            }
        };
        task.execute(postText);
    }
}

    //-----------------------------------------------------------------------------------
    //  Admob用のメソッド
    //-----------------------------------------------------------------------------------
    
    // Admobのバナーを作成するメソッド
    public void createBottomBanner() {
        // Create the adView
        this.bottomAdView = new AdView(MagicGirlEn.this);
        
        // バナーIDの設定をstringから取ってくる
        String bottomBannerUnitID = getString(R.string.AD_ADMOB_BANNER_ID);
        
        bottomAdView.setAdUnitId(bottomBannerUnitID);
        // Smart banner size lets the ad fill the screen width; the background drawable shows
        // behind it.
        bottomAdView.setAdSize(AdSize.SMART_BANNER);
        bottomAdView.setBackgroundResource(R.drawable.alche_adarea);
        
        // The view is added before its layout params are read, because getLayoutParams returns
        // null until the view has a parent; the container is a LinearLayout, so the cast below
        // holds.
        container.addView( bottomAdView);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)bottomAdView.getLayoutParams();

        Display display = getWindowManager().getDefaultDisplay();     
        int w = display.getWidth(); 
        int h = display.getHeight();
        // Scales the standard 320 by 50 banner to the screen width. Example: a 720 by 1280 display
        // gives b = 2.25, a height of (int)112.5 = 112, and a top margin of 1280 - 112 = 1168.
        int realBannerWidth = AdSize.BANNER.getWidth();
        int realBannerHeight = AdSize.BANNER.getHeight();

        // 標準バナーのサイズを元に画面幅に合わせた高さを計算
        float b = (float)w/realBannerWidth;
        realBannerHeight = (int)(realBannerHeight*b);
        linearParams.leftMargin = 0;
        // The top margin pushes the banner down so its bottom edge meets the bottom of the
        // display.
        linearParams.topMargin = h - realBannerHeight;
        bottomAdView.setLayoutParams(linearParams);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        bottomAdView.loadAd(adRequest);
    }
    
    // 準備をするメソッド
    public void prepareInterBanner(){
        // idを設定すれば、読み込み・受信について全部やる
        // setListenerは自分で作ったSmathAdmobInterstitialクラスが担うようにする
        //　読み込みに失敗した時は、その場ではもうしなくて、
        // 表示させる時に再読み込みするようにする

        // 必要なIDを揃える
        final int AD_INTER_TYPE_DICTIONARY = 1;
        final int AD_INTER_TYPE_GET_ALL_MATERIALS = 2;
        final int AD_INTER_TYPE_CREATION_DONE = 3;
        final int AD_INTER_TYPE_BOTTOM_TAB = 4;

        // Maps each ad type to its unit ID from string resources; showInterBanner looks ads up by
        // these same numbers.
        SparseArray<String> adIdKeys = new SparseArray<String>();
        adIdKeys.put(AD_INTER_TYPE_DICTIONARY, getString(R.string.AD_ADMOB_INTER_ID_DICTIONARY));
        adIdKeys.put(AD_INTER_TYPE_GET_ALL_MATERIALS, getString(R.string.AD_ADMOB_INTER_ID_GET_ALL_MATERIALS));
        adIdKeys.put(AD_INTER_TYPE_CREATION_DONE, getString(R.string.AD_ADMOB_INTER_ID_CREATION_DONE));
        adIdKeys.put(AD_INTER_TYPE_BOTTOM_TAB, getString(R.string.AD_ADMOB_INTER_ID_BOTTOM_TAB));

        // キーの分だけ配列インデックスに分、初期化していく
        for(int i=0; i<adIdKeys.size(); i++){
                // SparseArray keeps its keys sorted, so ads are created for types 1 to 4 in order.
                // Each starts loading at once, and a failed load is retried only when a show is
                // requested.
                int key = adIdKeys.keyAt(i);
                String val = adIdKeys.valueAt(i);
                SmathAdmobInterstitial inter = new SmathAdmobInterstitial(this);
                inter.initAd(val, key);
                inter.load();
                // 一応配列に保存しておく
                interAds.put(key, inter);
        }
    }
}
