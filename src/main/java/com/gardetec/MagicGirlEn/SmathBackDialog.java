/*
 * Builds the quit prompt shown on the back key: an AlertDialog with OK and NO buttons and a web
 * view that loads a fixed page, sized from the screen. OK calls onFinishApp and NO calls
 * onDialogClosed, so the context must be a MagicGirlEn, and either button clears the activity's
 * backDialog reference. Links to any other page leave the web view and open in an outside app.
 */
package com.gardetec.MagicGirlEn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/*
 * アンドロイドのバックボタンが押された時に表示するダイアログクラス
 */
public class SmathBackDialog implements View.OnTouchListener, DialogInterface.OnClickListener {
    private float screenRateWidth = 0;
    private float screenRateHeight = 0;
    private Activity context;
    public static final String AD_URL_LARGE = "http://ads.example/ad.php?ad_id=25075";
    
    public SmathBackDialog(Context context) {
        this.context = (Activity) context;
        // iPhoneの標準解像度(320 x 480)を基準にした画面のサイズ調整
        Display display = this.context.getWindowManager().getDefaultDisplay();
        // Same 320 by 480 base as the app link alert; a 720 by 1280 display gives 2.25 and about
        // 2.67.
        screenRateWidth = display.getWidth() / 320.0f;
        screenRateHeight = display.getHeight() / 480.0f;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            //OKを押した時、アプリを終了する
        {
            MagicGirlEn parent = (MagicGirlEn) (this.context);
            parent.onFinishApp();
            // Returns straight after finishing; the activity has already cleared backDialog.
            return;
        }
        case DialogInterface.BUTTON_NEGATIVE:
            // ダイアログを閉じるだけ
        {
            MagicGirlEn parent = (MagicGirlEn) (this.context);
            // Falls through to default, which does nothing more.
            parent.onDialogClosed();
        }
            
        default:
            // no operation.
            break;
        }
    }
 
    /**
     * アンドロイドの後退ボタンをタップした際に呼び出されるメソッド
     */
    public void onAndroidBackButton() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // タイトルを設定
        alertDialogBuilder.setTitle("アプリをやめますか？");
        // OKボタンを設定
        alertDialogBuilder.setPositiveButton("OK", this);
        // noボタンを設定
        alertDialogBuilder.setNegativeButton("NO", this);
        RelativeLayout lv = new RelativeLayout(context);
        
        WebView webView = new WebView(context);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(AD_URL_LARGE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings webSettings = webView.getSettings();
        // JavaScriptを有効にする設定
        webSettings.setJavaScriptEnabled(true);
        // 広告ページ以外のリンクをクリックした時は外部アプリで開く設定
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {                                                          
                // Only the fixed page loads inside the web view. Any other URL is stopped and
                // handed to an ACTION_VIEW intent, and returning true keeps the web view from
                // loading it.
                if(url.equals(AD_URL_LARGE)){
                    return false;
                }else{
                    // WebView内では読み込みを止める
                    view.stopLoading();
                    // 第三者アプリで開く                                                                                 
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));                                                   
                    context.startActivity(i); 
                    return true;
                }                                                             
            }                                                                                                              
        });
        
        
        // Example: on a 720 by 1280 display the view is 300 × 2.25 = 675 by 250 × 2.67 ≈ 666
        // pixels.
        float viewSizeW = 300.0f * screenRateWidth;
        float viewSizeH = 250.0f * screenRateHeight;

        lv.addView(webView, new RelativeLayout.LayoutParams((int) viewSizeW, (int) viewSizeH));
        
        // The initial scale is a percentage; the same display gives 225.
        int scaleNumber = (int)(100.0f * screenRateWidth);
        webView.setInitialScale(scaleNumber);
        alertDialogBuilder.setView(lv);
        // ALERT表示
        alertDialogBuilder.show();
    }
 
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
            break;
        default:
            break;
        }
        // Consumes every touch event without acting on it.
        return true;
    }
 
}
