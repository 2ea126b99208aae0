/*
 * Hosts the forum web page and implements ForumView by holding the widgets and launch values the
 * presenter reads and writes. The presenter is created in initData and immediately loads the page.
 * Picker results, the back key and taps on the error widgets are routed to the presenter, giving
 * it reload, history navigation and file upload.
 */
package com.selrilia.dabao.app.main.me.smartforum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;

public class MySmartActivity extends BaseActivity implements ForumView, View.OnClickListener {
    private ImageView errorImage;
    private TextView errorMessage;
    private WebView webView;
    private ForumPresenter presenter;
    /**
     * Pending chooser callbacks, held here only until the presenter answers them in
     * onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    private String url;
    private boolean isLogin;
    private String account;

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The activity serves as both view and context; the presenter casts the context to
        // Activity to launch the picker.
        presenter = new ForumPresenter(this, this);
        // presenter.init uses the web view and the header, so initVariables must already have run
        // by this point.
        presenter.init(getIntent());
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public ImageView getErrorImage() {
        return errorImage;
    }

    @Override
    public void setUploadMessageArray(ValueCallback<Uri[]> uploadMessageArray) {
        this.uploadMessageArray = uploadMessageArray;
    }

    @Override
    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public TextView getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public void setLogin(boolean login) {
        isLogin = login;
    }

    @Override
    protected void initVariables() {
        // Inflates the layout and configures the web view with JavaScript on, zoom gestures
        // without on-screen buttons, and caching off.
        setContentView(R.layout.activity_mysmart);
        errorImage = (ImageView) findViewById(R.id.weberror);
        errorMessage = (TextView) findViewById(R.id.error_message);
        webView = (WebView) findViewById(R.id.forum_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes every load go to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void initViews() {
        errorMessage.setOnClickListener(this);
        errorImage.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public ValueCallback<Uri[]> getUploadMessageArray() {
        return uploadMessageArray;
    }

    @Override
    public TextView getHeaderTitleView() {
        return super.getHeaderTitleView();
    }

    @Override
    public void deliver(String result) {
        super.showMessage(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarding lets the presenter answer the pending file chooser callback.
        presenter.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The back key walks the web history while there is any; otherwise the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView.canGoBack()) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                if (presenter.goBack()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tapping either error widget reloads the current page, which clears the error state in
     * onPageStarted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weberror:
                presenter.reload();
                break;
            case R.id.error_message:
                presenter.reload();
                break;
        }
    }
}
