package com.gardetec.MagicGirlEn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Small dialogs, toasts and the game's user defaults. The user defaults are the SharedPreferences
 * that Cocos2d-x's UserDefault reads on Android, so the engine sees what is set here.
 */
public class SmathUtil {
    private static final String USER_DEFAULT_FILE = "Cocos2dxPrefsFile";

    // ボタン一つのダイアログを表示する
    public static void showSimpleDialog(Context context, String title, String message, String buttonLabel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // ボタンを押すと閉じる
        alertDialogBuilder.setPositiveButton(buttonLabel, null);
        alertDialogBuilder.show();
    }

    // duration is Toast.LENGTH_SHORT or LENGTH_LONG; gravity is a Gravity value.
    public static void showSimpleToast(Context context, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void setIntToUserDefault(String key, int value) {
        userDefault().edit().putInt(key, value).commit();
    }

    public static int getIntFromUserDefaultWithInitValue(String key, int initValue) {
        return userDefault().getInt(key, initValue);
    }

    // MagicGirlEn.context is set in onCreate, so these must not run before it.
    private static SharedPreferences userDefault() {
        return MagicGirlEn.context.getSharedPreferences(USER_DEFAULT_FILE, Context.MODE_PRIVATE);
    }
}
