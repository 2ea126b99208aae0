/*
 * Contract the forum presenter uses to reach its screen: the web view, error widgets and header
 * title, the loading dialog, the launch url, login flag and account kept between init and loadUrl,
 * and the pending file-chooser callbacks held until a picker result arrives.
 */
package com.selrilia.dabao.app.main.me.smartforum;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.view.ResultCallback;

public interface ForumView extends ResultCallback {
    WebView getWebView();

    /**
     * Single-file callback answered under the presenter's REQ request code.
     */
    void setUploadMessage(ValueCallback<Uri> uploadMessage);

    void setUrl(String url);

    ImageView getErrorImage();

    /**
     * Multi-file callback stored by openFileChooser and cleared after the REQ_ARRAY result.
     */
    void setUploadMessageArray(ValueCallback<Uri[]> uploadMessageArray);

    void setAccount(String account);

    TextView getErrorMessage();

    String getUrl();

    boolean isLogin();

    String getAccount();

    void setLogin(boolean login);

    ValueCallback<Uri> getUploadMessage();

    void showLoadingDialog();

    void hideLoadingDialog();

    ValueCallback<Uri[]> getUploadMessageArray();

    TextView getHeaderTitleView();
}
