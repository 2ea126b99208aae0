/*
 * Builds and shows a modal alert from the alertview layout with an optional icon, title and
 * message, then a confirm button and one button per option string. Buttons are made in code, and
 * their backgrounds and the layout orientation follow the option count so the group looks joined.
 * Each button reports to the optional listener and then dismisses the dialog, which is returned
 * already shown.
 */
package com.selrilia.dabao.app.main.life.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;

public class AlertDialogs {
    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
     * truncating: at density 2.625, 44 dp gives 115.5 + 0.5 = 116 px.
     */
    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    public static Dialog showAlertDialog(final Context context, int icon, String title, String message, String confirmButton, final String[] options, final AlertDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.lifeDialogView);
        View view = LayoutInflater.from(context).inflate(R.layout.alertview, null);
        TextView titleView = view.findViewById(R.id.titleTextView);
        TextView messageView = view.findViewById(R.id.messageTextView);
        ImageView iconImageView = view.findViewById(R.id.titileicon);
        // An icon of 0 removes the image view from layout.
        if (icon != 0) {
            iconImageView.setBackgroundResource(icon);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        // A null or empty title or message hides its view.
        if (title != null && !title.equalsIgnoreCase("")) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (message != null && !message.equalsIgnoreCase("")) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 44), 1);
        Button confirm = new Button(context);
        confirm.setLayoutParams(lp);
        confirm.setTextColor(context.getResources().getColor(R.color.dialogTxtColor));
        LinearLayout buttonLayout = view.findViewById(R.id.buttonLayout);
        // With no options, confirm stands alone with the bottom shape. With one option, it sits
        // left of the option in a row. With two or more, the buttons stack and confirm takes a
        // middle shape.
        if (options != null && options.length != 0) {
            if (options != null && options.length == 1) {
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                confirm.setBackgroundResource(R.drawable.alert_left_button);
            } else {
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                confirm.setBackgroundResource(R.drawable.alert_middle_button);
            }
        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            confirm.setBackgroundResource(R.drawable.alert_bottom_button);
        }

        confirm.setText(confirmButton);
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }

                dialog.dismiss();
            }
        });
        buttonLayout.addView(confirm);
        if (options != null && options.length > 0) {
            for (int i = 0; i < options.length; ++i) {
                Button btn = new Button(context);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 44), 1);
                btn.setLayoutParams(lp);
                btn.setText(options[i]);
                btn.setTextColor(context.getResources().getColor(R.color.dialogTxtColor));
                // A single option takes the right shape; otherwise the last option is bottom and
                // the rest are middle, so options {"A","B"} give confirm, A, B as middle, middle,
                // bottom.
                if (1 == options.length) {
                    btn.setBackgroundResource(R.drawable.alert_right_button);
                } else if (i < options.length - 1) {
                    btn.setBackgroundResource(R.drawable.alert_middle_button);
                } else {
                    btn.setBackgroundResource(R.drawable.alert_bottom_button);
                }

                final int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            // The option's label, not its index, is passed back, so two options
                            // with equal text cannot be told apart by the listener.
                            listener.onOptionSelected(options[index]);
                        }

                        dialog.dismiss();
                    }
                });
                buttonLayout.addView(btn);
            }
        }

        view.setMinimumWidth(dpToPx(context, 250));
        // Outside touches don't close it, but the cancelable flag keeps the Dialog default, so the
        // back key can still close it with no listener call.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public interface AlertDialogListener {
        void onConfirm();

        void onOptionSelected(String option);
    }
}
