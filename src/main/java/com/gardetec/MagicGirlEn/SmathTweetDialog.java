/*
 * Keeps one reusable tweet dialog for an Activity that must be a MagicGirlEn. initDraw builds the
 * dialog on its first call, then fills it on each call, and the buttons hand control back to that
 * activity: Tweet passes the current, possibly edited, text to onPostTweet, and Close dismisses
 * the dialog and then calls onCloseTweetDialog. The dialog, EditText and ImageView fields live as
 * long as this object, so onCloseDialog and onClick need an earlier initDraw.
 */
package com.gardetec.MagicGirlEn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/*
 * ツイートの文章と画像を表示するダイアログクラス
 */
public class SmathTweetDialog implements DialogInterface.OnClickListener {
    private Activity context;
    private AlertDialog dialog;
    private EditText editText;
    private ImageView imageView;

    public SmathTweetDialog(Context context) {
        this.context = (Activity) context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The cast runs on every click and throws ClassCastException if this object was made with
        // any other Activity.
        MagicGirlEn parent = (MagicGirlEn) (this.context);
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // ツイートボタン：今の文章を投稿する
            parent.onPostTweet(editText.getText().toString());
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // 閉じるボタン
            onCloseDialog();
            parent.onCloseTweetDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Shows the dialog with the text, editable, and the asset image imageName. Later calls fill
     * the same dialog again. An image that can't be read leaves the image empty.
     */
    public void initDraw(String text, String imageName) {
        // All four fields are set together on this first pass, so editText and imageView are
        // non-null whenever dialog is.
        if (dialog == null) {
            LinearLayout lv = new LinearLayout(context);
            lv.setOrientation(LinearLayout.VERTICAL);
            editText = new EditText(context);
            imageView = new ImageView(context);
            lv.addView(editText);
            lv.addView(imageView);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(lv);
            alertDialogBuilder.setPositiveButton("Tweet", this);
            alertDialogBuilder.setNegativeButton("Close", this);
            dialog = alertDialogBuilder.create();
        }
        editText.setText(text);
        // Needed because the dialog is reused: without this, a failed read below would keep the
        // picture from the previous call.
        imageView.setImageDrawable(null);
        // open throws IOException for a missing asset; try-with-resources still closes any stream
        // that did open.
        try (InputStream image = context.getAssets().open(imageName)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(image));
        } catch (IOException e) {
        }
        dialog.show();
    }

    public void onCloseDialog() {
        // Throws NullPointerException if initDraw has never run, since dialog is still null.
        dialog.dismiss();
    }
}
