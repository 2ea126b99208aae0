/*
 * Shows one web page in a WebView, with a progress bar and a header title. start packs the title
 * and url into intent extras. initData reads them back and loads the url, after setting up
 * JavaScript and both clients on the views that initVariables bound. The lifecycle overrides
 * pause, resume and destroy the WebView along with the activity, and they turn JavaScript off in
 * onStop and back on in onResume.
 */
package com.selrilia.dabao.app.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * 启动WebView页面
     *
     * @param context 上下文环境
     * @param title   标题
     * @param url     网页链接，为空直接返回
     */
    public static void start(Context context, String title, String url) {
        // An empty or null url starts nothing, so the page never opens without an address; the
        // title may still be null.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // These keys must match the ones initData reads back from the extras.
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // A max of 100 matches the 0 to 100 range that onProgressChanged reports, so newProgress
        // goes straight into setProgress.
        progressBar.setMax(100);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // 0 shows the bar and 100 hides it. Values in between show and move the bar, so it
                // never draws a full bar.
                if (newProgress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        // Without extras nothing loads and the header title stays unset; the url is not checked
        // again here because start already skips empty ones.
        if (extras != null) {
            String title = extras.getString("title");
            String url = extras.getString("url");
            setHeaderTitle(title);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_web);
        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        webView = (WebView) findViewById(R.id.web_wv);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        // The view is hidden, then destroyed, before super.onDestroy runs.
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onResume() {
        super.onResume();
        // JavaScript is turned back on here because onStop turns it off; without this, a page
        // coming back from the background would run no scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // JavaScript stays off while the activity is not visible, until the next onResume.
        webView.getSettings().setJavaScriptEnabled(false);
    }

}
