/*
 * Shows one URL in a full-screen WebView under an action bar carrying the given title. The back
 * button closes the fragment, and the WebView is destroyed along with it.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * A web page under a title; links open in the same view.
 */
public class WebviewActivity extends BaseFragment {
    private final String title;
    private final String url;
    private WebView webView;

    public WebviewActivity(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(title);
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the fragment; every other menu item id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        webView = new WebView(context);
        // A plain WebViewClient makes followed links load inside this WebView rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        fragmentView = webView;
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // createView may never have run, which leaves webView null, so destroy is called only on a
        // view that was made.
        if (webView != null) {
            webView.destroy();
        }
    }
}
