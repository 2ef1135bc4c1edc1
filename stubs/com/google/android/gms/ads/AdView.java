/*
 * Stand-in for the AdMob SDK (play-services-ads), not served here: a banner view that fetches
 * nothing and shows only its background.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** A load is requested only with an ad unit id and a size, as the SDK demands both. */
    public void loadAd(AdRequest request) {
        loading = adUnitId != null && adSize != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loading = false;
    }
}
