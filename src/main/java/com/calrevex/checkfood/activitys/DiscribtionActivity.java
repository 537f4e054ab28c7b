/*
 * Shows one fixed web page in a WebView, with a back control that closes the screen.
 */
package com.calrevex.checkfood.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calrevex.checkfood.R;
import com.calrevex.checkfood.basepac.BasePermissionActivity;

public class DiscribtionActivity extends BasePermissionActivity {
    private View mBack;
    private WebView mWebview;
    private static final String url="https://www.service-host.example/ysxy_jhapp.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_discribtion);
        initView();

    }

    public void initView(){
        mBack=findViewById(R.id.btn_back);
        mWebview=findViewById(R.id.webview);
        // The page is loaded once when the screen is created; back finishes the activity and does
        // not step back through the WebView's history.
        mWebview.loadUrl(url);
        mBack.setOnClickListener(c->finish());
    }
}
