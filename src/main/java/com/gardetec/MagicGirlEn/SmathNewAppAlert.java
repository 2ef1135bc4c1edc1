package com.gardetec.MagicGirlEn;

import android.app.Activity;
import android.content.Context;

/**
 * Tells of a new app: its name as the title, its description as the message, one button that
 * closes.
 */
public class SmathNewAppAlert {
    private Activity context;

    public SmathNewAppAlert(Context context) {
        this.context = (Activity) context;
    }

    public void onDrawNewAppAlert(String appName, String appDesc) {
        SmathUtil.showSimpleDialog(this.context, appName, appDesc, "OK");
    }
}
