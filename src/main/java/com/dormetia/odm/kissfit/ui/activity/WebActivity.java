/*
 * Shows a web page whose address arrives in the "webUrl" intent extra, inside a WebView under a
 * title bar whose back controls close the screen. onCreate reads the URL, sets up the title bar,
 * then calls initWebView, which applies the WebView settings, installs a client that raises a
 * dialog on SSL certificate errors, and loads the URL last. This screen has no presenter, and all
 * its setup happens in onCreate rather than setupViews.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;

public class WebActivity extends BasicActivity {

    private WebView webView ;

    /**
     * Set from the intent in onCreate and read only by the loadUrl call at the end of initWebView.
     */
    private String url ;

    private TopNavigation titleBar = null ;

    @Override
    public int getRootViewId() {
        return R.layout.activity_web;
    }

    public void initWebView(WebView webView) {
        WebSettings mWebSettings = webView.getSettings();

        // Configure WebView settings
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // With the wide viewport on and overview mode off, pages use their own viewport width but
        // are not zoomed out to fit the screen when they load.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadWithOverviewMode(false);
        mWebSettings.setSupportZoom(true);

        // Set WebViewClient for handling SSL errors
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The SslErrorHandler stays pending until one of the dialog's callbacks resolves
                // it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("SSL certificate error");
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acts only on the release of the back key, which cancels the pending
                        // request and closes the dialog; returning true consumes that event, and
                        // false leaves other keys to the default dialog handling.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

        });

        // Load URL
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before initWebView runs, because that method loads url as its final step.
        url = getIntent().getStringExtra("webUrl") ;
        titleBar = (TopNavigation) findViewById(R.id.id_common_title_bar);
        titleBar.onTitleShowMode(1);
        titleBar.setBackground(getResources().getColor(R.color.ym_main_color_bg));
        titleBar.onShowBac(true);
        // Both back controls share one branch; other ids fall through the switch and do nothing.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.id_back_iv:
                    case R.id.id_back_word_tv:
                        finish();
                        break;
                }
            }
        });

        // initWebView is called only after the view is found and url is set.
        webView = (WebView) findViewById(R.id.webview);
        initWebView(webView);
    }

    @Override
    protected void onResume (){
        super.onResume();
    }

    @Override
    protected void onPause (){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Left empty because the views are wired in onCreate.
     */
    @Override
    public void setupViews() {
    }

    @Override
    public BasePresenter setupPresenter() {
        // Returns null: this screen has no presenter.
        return null;
    }
}
