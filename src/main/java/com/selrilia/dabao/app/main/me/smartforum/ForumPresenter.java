/*
 * Drives a web page screen through the ForumView interface. init reads the title, url, login flag
 * and account from the launching Intent, installs page, chrome and download listeners, then loads
 * the page either as a POST carrying login fields or as a plain GET. Page callbacks flip isError,
 * and updateViewState swaps the web view for the error image and message. File chooser requests
 * park the WebView's callback on the view, and the hosting activity must forward onActivityResult
 * here so that callback is answered and cleared.
 */
package com.selrilia.dabao.app.main.me.smartforum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.data.FaceUrlImp;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;

import java.util.UUID;

import org.apache.http.util.EncodingUtils;

public class ForumPresenter extends BasePresenter {
    // Request codes for the single and multiple file chooser results
    private static final int REQ = 301;
    private static final int REQ_ARRAY = 302;

    private ForumView view;
    /**
     * Empty when the Intent gave no title, which lets page titles from onReceivedTitle fill the
     * header instead.
     */
    private String title;
    /**
     * Cleared when each page starts, set by onReceivedError, and read by updateViewState; it stays
     * true through onPageFinished of a failed load, so the error widgets remain shown.
     */
    private boolean isError = false;

    /**
     * 构造方法
     *
     * @param callback 回调函数
     * @param context  上下文
     */
    public ForumPresenter(ForumView callback, Context context) {
        super(context);
        this.view = callback;
    }

    /**
     * Builds the form body for the login POST; user and password go through
     * FaceUrlImp.encodeParam, while the token is inserted as is because it is a UUID string of hex
     * digits and hyphens.
     */
    private String buildPostParams(String user, String pwd, String csrfToken) {
        String basePostParams = "username=%s&password=%s&stb_csrf_token=%s&thirdparty_login=true";
        String postParams = String.format(basePostParams, FaceUrlImp.encodeParam(user), FaceUrlImp.encodeParam(pwd),
                csrfToken);
        return postParams;
    }

    /**
     * Shows the page's alert text in a native non-cancelable dialog whose OK button just dismisses
     * it.
     */
    private void showJsAlert(JsResult result, String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setTitle(this.context.getString(R.string.title_text))
                .setMessage(message)
                .setPositiveButton(this.context.getString(R.string.ok_text), null);
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        AlertDialog ad = dialog.create();
        ad.show();
        // The JsResult is confirmed as soon as the dialog is shown, not when OK is pressed, so the
        // page's script resumes without waiting for the user.
        result.confirm();
    }


    /**
     * Stores the callback on the view before launching the picker so onActivityResult can answer
     * it under REQ_ARRAY; the cast requires the presenter's context to be an Activity, which
     * MySmartActivity satisfies by passing itself.
     */
    private void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        view.setUploadMessageArray(filePathCallback);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        ((Activity) context).startActivityForResult(chooser, REQ_ARRAY);
    }

    /**
     * Returns true only for tel and mailto links, which are handed to the dialer or mail app;
     * http, https and file URLs are loaded into the WebView here and false is returned, and any
     * other scheme returns false untouched.
     */
    private boolean handleUrlOverride(WebView view, String url) {
        if (url.startsWith("tel")) {
            Intent dialerIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(url));
            // NEW_TASK lets startActivity succeed even when the context is not an Activity.
            dialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(dialerIntent);
            return true;
        } else if (url.startsWith("mailto")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(url));
            this.context.startActivity(emailIntent);
            return true;
        } else if (url.startsWith("http:") || url.startsWith("https:")
                || url.startsWith("file:")) {
            view.loadUrl(url);
            return false;
        } else {
            return false;
        }

    }

    /**
     * Missing extras leave url and account null and login false, so loadUrl then issues a plain
     * GET of a null url.
     */
    private void loadIntentParams(Intent intent) {
        view.setUrl(intent.getStringExtra("url"));
        view.setLogin(intent.getBooleanExtra("login", false));
        view.setAccount(intent.getStringExtra("account"));
    }

    /**
     * A null or empty title extra becomes "", and the header is shown either way.
     */
    private void initTitle(Intent intent) {
        title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        view.getHeaderTitleView().setText(title);
        view.getHeaderTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * In login mode a fresh random UUID is sent as the CSRF token together with the account and
     * the saved password; if reading the preference throws, the password stays "" and the POST is
     * still sent.
     */
    private void loadUrl() {
        if (this.view.isLogin()) {
            String csrfToken = UUID.randomUUID().toString();
            String user = this.view.getAccount();
            // Preferences are initialized with this context before the password is read.
            PreferenceHelper.getInstance().initPrefs(context);
            String pwd = "";
            try {
                pwd = PreferenceHelper.getInstance().getString("password", "");
            } catch (Exception ex) {
                Logger.warn(null, ex);
                ex.printStackTrace();
            }
            view.getWebView().postUrl(this.view.getUrl(),
                    EncodingUtils.getBytes(buildPostParams(user, pwd, csrfToken), "base64"));
        } else {
            view.getWebView().loadUrl(this.view.getUrl());
        }
    }

    /**
     * A normal load runs onPageStarted, which shows the loading dialog, then onPageFinished, which
     * hides it and shows the web view; a failing load also passes through onReceivedError, which
     * shows the error widgets.
     */
    private void setupWebViewClient() {
        view.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateViewState();
                Logger.error(null, "onPageFinished iserror=" + isError);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isError = false;
                ForumPresenter.this.view.showLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                updateViewState();
                Logger.error(null, "errorMessage=" + description + ",error.geterrorCode=" + errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Links handed to other apps stop here; everything else falls back to the default
                // WebViewClient decision.
                boolean isOverrided = handleUrlOverride(view, url);
                if (isOverrided) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });
    }

    /**
     * Shows either the error widgets or the web view, never both, and hides the loading dialog in
     * both cases.
     */
    private void updateViewState() {
        view.getErrorMessage().setVisibility(isError ? View.VISIBLE : View.GONE);
        view.getErrorImage().setVisibility(isError ? View.VISIBLE : View.GONE);
        view.getWebView().setVisibility(isError ? View.GONE : View.VISIBLE);
        view.hideLoadingDialog();
    }

    private void setupChromeClient() {
        // 设置setWebChromeClient，这样才可以上传文件成功
        view.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                showJsAlert(result, message);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String titleReceived) {
                super.onReceivedTitle(view, titleReceived);
                Log.d("ANDROID_LAB", "TITLE=" + titleReceived);
                // The page's own title is used only when the Intent supplied none.
                if (TextUtils.isEmpty(title)) {
                    ForumPresenter.this.view.getHeaderTitleView().setText(titleReceived);
                }
            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app will answer filePathCallback, which
                // onActivityResult does exactly once.
                ForumPresenter.this.openFileChooser(filePathCallback);
                return true;
            }
        });
    }

    private void setupDownloadListener() {
        view.getWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved here; the URL is handed to whichever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }

        });
    }

    /**
     * Each branch answers its pending callback and then clears it, so a repeated result for the
     * same request is ignored. A cancelled pick (resultCode not RESULT_OK) or a missing Intent
     * yields null for the single callback and an empty array for the array one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQ) {
            if (null == view.getUploadMessage())
                return;
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
                    : intent.getData();
            view.getUploadMessage().onReceiveValue(result);
            view.setUploadMessage(null);
        } else if (requestCode == REQ_ARRAY) {
            if (null == view.getUploadMessageArray())
                return;
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
                    : intent.getData();
            if (result != null) {
                view.getUploadMessageArray().onReceiveValue(
                        new Uri[]{result});
            } else {
                view.getUploadMessageArray().onReceiveValue(new Uri[]{});
            }
            view.setUploadMessageArray(null);
        }

    }

    /**
     * Title and parameters are read before loadUrl, which depends on the url, login and account
     * stored on the view; listeners are installed first so the first page's callbacks are handled.
     */
    public void init(Intent intent) {
        initTitle(intent);
        loadIntentParams(intent);
        setupWebViewClient();
        setupChromeClient();
        setupDownloadListener();
        loadUrl();
    }

    public void reload() {
        view.getWebView().reload();
    }

    /**
     * Returns true only when there was history to go back to, letting the caller fall back to its
     * own back handling otherwise.
     */
    public boolean goBack() {
        if (view.getWebView().canGoBack()) {
            view.getWebView().goBack();
            return true;
        } else {
            return false;
        }
    }
}
