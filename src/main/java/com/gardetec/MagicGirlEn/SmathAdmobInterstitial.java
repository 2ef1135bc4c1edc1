/*
 * Wraps one AdMob interstitial and acts as its own listener, with a flag that records whether the
 * last load failed. The activity calls initAd and then load once at startup, and later calls
 * isLoaded, show or reLoad. reLoad requests again only after a failure, and closing a shown ad
 * starts the next load.
 */
package com.gardetec.MagicGirlEn;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SmathAdmobInterstitial extends AdListener{
    private Activity context;
    private InterstitialAd ad;
    private int uniqueId;

    /**
     * Set by onAdFailedToLoad and cleared by onAdLoaded; while a request is pending it keeps its
     * previous value.
     */
    private boolean isConnectionFailed = false;
    
    public SmathAdmobInterstitial(Context context){
        this.context = (Activity)context;
    }
    
    public void initAd(final String unitId, final int uniqueId){
        // initAd must run before load, isLoaded or show, which all use ad.
        this.ad = new InterstitialAd(this.context);
        // 広告IDを設定
        ad.setAdUnitId(unitId);
        
        // リスナを登録
        ad.setAdListener(this);
        
        // 識別IDを保存
        this.uniqueId = uniqueId;
    }

    // 読み込み
    public void load(){
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }
    
    // 再読み込み：読み込みに失敗していた場合のみ
    public void reLoad(){
        if (isConnectionFailed) {
            load();
        }
    }
    
    // 受信イベント
    @Override
    public void onAdLoaded() {
        // 失敗フラッグをfalseにもどす
        isConnectionFailed = false;
    }

    // 読み込み失敗したらフラッグを立てる
    @Override
    public void onAdFailedToLoad(int errorCode){
        isConnectionFailed = true;
    }

    @Override
    public void onAdOpened(){};
    
    // 表示が終わったらもう一度新しく読み込み
    @Override
    public void onAdClosed(){
        load();
    };
    
    @Override
    public void onAdLeftApplication() {};
    
    // 外部からの読み込み確認
    public boolean isLoaded(){
        return ad.isLoaded();
    }
    
    // 外部からの表示
    public void show(){
        ad.show();
    }
}
