/*
 * Shows one fixed web page in an embedded WebView, picked by the ABOUT_NAME extra sent from
 * AboutActivity, with a matching header title. initsizeChildView finds the views and sets the base
 * WebView options. initsizeData needs webview to be set already; it chooses the page, adds the
 * remaining settings and starts the load. A progress bar follows the load and hides at completion,
 * and link clicks are loaded back into the same WebView.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritelix.im.R;

/**
 * 关于页面活动类
 */

public class AboutFactor extends BaseActivity{
    private ImageButton ib_up;
    private WebView webview;
    private ProgressBar pro_bar;
    private TextView tv_title;
    private String url;
    private String name;
    private String title;
    private Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_up:
                this.finish();
                break;
        }

    }

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_factor);
    }

    @Override
    protected void initsizeChildView() {
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pro_bar = (ProgressBar) findViewById(R.id.pro_bar);
        webview = (WebView) findViewById(R.id.wv_view);
        WebSettings webSettings = webview.getSettings();
        webSettings.setSaveFormData(false);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //支持js
        webSettings.setJavaScriptEnabled(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initsizeData() {
        intent = getIntent();
        name = intent.getStringExtra("ABOUT_NAME");
        // TextUtils.equals accepts null, so a missing extra or any unrecognised value falls
        // through to the help page. For example, "first" gives the welcome page and null gives
        // help.
        if(TextUtils.equals("function",name)){
            title = "功 能 介 绍";
            url  = "https://www.company.example/s/p/function.html";
        }else if(TextUtils.equals("service",name)){
            title = "服 务 协 议";
            url  = "https://www.company.example/s/p/service.html";
        }else if(TextUtils.equals("policy",name)){
            title = "隐 私 政 策";
            url  = "https://www.company.example/s/p/policy.html";
        }else if(TextUtils.equals("copyright",name)){
            title = "使 用 规 范";
            url  = "https://www.company.example/s/p/copyright.txt";
        }else if(TextUtils.equals("first",name)){
            title = "Factor 欢迎你！";
            url  = "https://www.company.example/s/p/function_brief.html";
        }else{
            title = "使 用 帮 助";
            url  = "https://www.company.example/s/p/help.html";
        }
        //获取WebSettings
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage and the app cache let the hosted pages use local storage and cached files,
        // while file access stays off, so file URLs are not loaded.
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        // setMixedContentMode exists from Lollipop on, as the method annotation states, so this
        // check tests Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks plain-HTTP resources inside the HTTPS pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //加载URL
        tv_title.setText(title);
        webview.loadUrl( url );
        webview.setWebChromeClient( new MyWebChromeClient() );
        webview.setWebViewClient( new MyWebViewClient() );
    }
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. At 100 the bar is hidden and nothing here shows it
            // again, so pages opened later from links load without a visible bar.
            pro_bar.setProgress( newProgress );
            if (newProgress == 100){
                pro_bar.setVisibility( View.GONE);
            }
        }
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link into this view and returning true keeps every navigation inside
            // this WebView instead of handing it to another app.
            view.loadUrl( url );
            return true;
        }
    }
}
