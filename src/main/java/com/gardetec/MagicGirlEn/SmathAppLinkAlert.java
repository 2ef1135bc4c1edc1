/*
 * Shows a dialog that points the user to another app's store page, at most once for each alert
 * version. onDrawAppLinkAlert compares the caller's version with the one saved under
 * SMATH_APP_LINK_ALERT_KEY, builds the store URL from appId, and shows the dialog. When the
 * positive button is pressed, onClick opens that URL; the other button does nothing.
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

public class SmathAppLinkAlert implements View.OnTouchListener, DialogInterface.OnClickListener {
    private float screenRateWidth = 0;
    private float screenRateHeight = 0;
    private Activity context;
    public static final String SMATH_APP_LINK_ALERT_KEY = "SMATH_APP_LINK_ALERT_KEY";
    
    private String _appUrl;
    
    public SmathAppLinkAlert(Context context) {
        this.context = (Activity) context;
        // iPhoneの標準解像度(320 x 480)を基準にした画面のサイズ調整
        Display display = this.context.getWindowManager().getDefaultDisplay();
        // Scale factors against a 320 by 480 base. Example: a 720 by 1280 display gives 2.25 and
        // about 2.67.
        screenRateWidth = display.getWidth() / 320.0f;
        screenRateHeight = display.getHeight() / 480.0f;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
        {
            // OKを押した時、ストアのアプリページを開く
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_appUrl));
            this.context.startActivity(i);
            break;
        }
        default:
            // no operation.
            break;
        }
    }
 
    /**
     * アプリ紹介ALERT
     * @param alertVer
     * @param appId
     * @param appTitle
     * @param appDesc
     */
    public void onDrawAppLinkAlert(int alertVer, final String appId, final String appTitle, final String appDesc) {
        // バージョンを見てバージョンが大きい場合にアラートを出す
        int currentVer = SmathUtil.getIntFromUserDefaultWithInitValue(SMATH_APP_LINK_ALERT_KEY, 0);
        // Example: with saved version 0 (the default) and alertVer 1, the dialog shows and 1 is
        // saved. A later call with 1 shows nothing until the caller passes 2.
        if(alertVer > currentVer){
            // alertverが大きい場合のみ出す
            _appUrl = "https://play.google.com/store/apps/details?id=com.alchemister."+appId;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
            // タイトルを設定
            alertDialogBuilder.setTitle(appTitle);
            alertDialogBuilder.setMessage(appDesc);
            // OKボタンを設定
            alertDialogBuilder.setPositiveButton("GETする!!", this);
            // noボタンを設定
            alertDialogBuilder.setNegativeButton("いらない", this);
            // ALERT表示
            alertDialogBuilder.show();
            
            // エラー関係なくバージョンは保存してあげる:本当はボタンで遷移しないかぎり保存しない方がいいのだが、、、、
            SmathUtil.setIntToUserDefault(SMATH_APP_LINK_ALERT_KEY, alertVer);
        }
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
