/*
 * A modal dialog fragment that shows a text message above a cancel button and a confirm button,
 * and reports which one was tapped. newInstance stores the message in the arguments and the
 * listener in a field, and onAttach reads the message back. onCreateView sets up the window,
 * inflates the layout and places a centred message view. onStart sizes the window to three
 * quarters of the screen width. A tap on either button calls the listener first, then dismisses
 * the dialog.
 */
package com.selrilia.dabao.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.ScreenUtils;

/**
 * Title: CustomDialogFragment</p>
 * <p>
 * Description:自定义对话框</p>
 */

public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set per instance by newInstance and released with the fragment.
     */
    private ButtonClickListener clickListener;
    /**
     * Read in onCreateView to show or hide each button; GONE also frees the button's space in the
     * layout.
     */
    private boolean cancelVisible = true;
    private boolean confirmVisible = true;
    /**
     * Built once from content, then kept, so a recreated view reuses the same TextView.
     */
    private View contentView;
    private String content;

    private TextView createContentView(String content) {
        // Null becomes empty text, so setText never receives null.
        if (content == null) {
            content = "";
        }

        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
        textView.setText(content);
        // Sets 16dp of padding on every side, converted to pixels for the current screen.
        int padding = ScreenUtils.dpToPx(16.0F);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * 供外部创建使用
     */
    public static CustomDialogFragment newInstance(String content, ButtonClickListener click) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        // The listener is held only in this field and not in the Bundle, so a fragment the system
        // recreates has a null listener; onClick checks for that.
        fragment.clickListener = click;
        return fragment;
    }

    /**
     * 设置窗体
     */
    private void setupWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature must run before the dialog's content is set, which is why
            // onCreateView calls setupWindow first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the inflated layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
        }
    }

    public void show(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Committing with state loss lets show run even after the host has saved its state, but
        // the dialog is then not restored along with that state.
        fragmentTransaction.add(this, "dialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both a missing key and a stored null give empty text; content stays null only when
            // there are no arguments at all.
            content = bundle.getString("content", "");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click ends in dismiss, even one on a view that is neither button.
        if (id == R.id.dialog_confirm_btn) {
            if (clickListener != null) {
                clickListener.onConfirm(v);
            }
        } else if (id == R.id.dialog_cancel_btn) {
            if (clickListener != null) {
                clickListener.onCancel(v);
            }
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupWindow();
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        FrameLayout contentLayout = (FrameLayout) view.findViewById(R.id.dialog_content_layout);
        Button buttonCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button buttonConfirm = (Button) view.findViewById(R.id.dialog_confirm_btn);
        buttonCancel.setOnClickListener(this);
        buttonConfirm.setOnClickListener(this);

        buttonCancel.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        buttonConfirm.setVisibility(confirmVisible ? View.VISIBLE : View.GONE);

        // Created only on the first call; later calls reuse the same view.
        if (contentView == null) {
            contentView = createContentView(content);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // A reused contentView may still sit in the previous layout, so it is detached first;
        // addView throws for a view that already has a parent.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentLayout.addView(contentView, params);

        // The dialog is not cancelable, so neither back nor an outside touch closes it; only the
        // buttons do.
        setCancelable(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The width is truncated by the int cast: for a screen 1080 px wide, 1080 * 0.75 gives
            // 810 px; the height wraps the content.
            window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * onConfirm is for the confirm button and onCancel for the cancel button. Both are called
     * before dismiss() in onClick.
     */
    public interface ButtonClickListener {
        void onConfirm(View view);

        void onCancel(View view);
    }
}
