/*
 * Builds a loading dialog entirely in code. The content is a vertical, centred layout on a
 * translucent black background, holding a ProgressBar and a white text that is hidden when the
 * text is null or empty. The dialog has no title and can't be cancelled by back or an outside
 * touch. Its window background is made transparent, so only the layout's dark box shows.
 */
package com.veldevel.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the modal loading dialog of the base screens: a spinner with an optional text below it.
 */
public class LoadingDialogUtils {

    public static Dialog create(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels with the screen density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Neither back nor an outside touch closes the dialog, so the caller has to dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
