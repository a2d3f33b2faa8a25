package com.pritelix.im.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritelix.im.R;

public class CodeMessageActivity extends BaseActivity {

    private String msg;
    private TextView tv_msg;
    private WebView webview;
    private ProgressBar pro_bar;
    private ImageButton ib_up;

    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_code_msg);
    }

    @Override
    protected void initsizeChildView() {
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        pro_bar = (ProgressBar) findViewById(R.id.pro_bar);
        webview = (WebView) findViewById(R.id.wv_view);
        ib_up = (ImageButton) findViewById(R.id.ib_up);
        ib_up.setOnClickListener(this);
    }


    @Override
    protected void initsizeData() {

        // CODE_MSG must be present, since the value is used without a null check; surrounding
        // spaces are trimmed.
        msg = getIntent().getStringExtra("CODE_MSG").toString().trim();
        // The scheme may appear anywhere in the text, but the whole trimmed string is what gets
        // passed to loadUrl.
        if (msg.contains("http://") || msg.contains("https://")) {
            tv_msg.setVisibility(View.GONE);
            pro_bar.setVisibility(View.VISIBLE);
            WebSettings webSettings = webview.getSettings();
            //设置支持javascript
            webSettings.setJavaScriptEnabled(true);
            //设置是否保存表单数据
            webSettings.setSaveFormData(false);
            //不支持缩放
            webSettings.setSupportZoom(false);
            //使网页进入WebView时自适应屏幕大小
            webSettings.setLoadWithOverviewMode(true);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            //获取焦点
            webview.requestFocus();

            webview.loadUrl(msg);
            webview.setWebChromeClient(new MyWebChromeClient());
            webview.setWebViewClient(new MyWebViewClient());
        } else {
            // In the text branch the progress bar is not touched, so it keeps whatever visibility
            // the layout gives it.
            webview.setVisibility(View.GONE);
            tv_msg.setText(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_up:
                finish();
                break;
        }
    }

    //显示加载进度，加载完成后隐藏进度条
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pro_bar.setProgress(newProgress);
            // The bar stays visible while progress is below 100 and is hidden on the first report
            // of 100.
            if (newProgress == 100) {
                pro_bar.setVisibility(View.GONE);
            }
        }
    }

    //打开网页时不调用系统浏览器， 而是在本WebView中显示
    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here means every link opens in this WebView
            // instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
