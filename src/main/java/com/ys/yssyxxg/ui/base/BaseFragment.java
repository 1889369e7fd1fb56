package com.ys.yssyxxg.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ys.yssyxxg.R;
import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.ChildUI;
import com.ys.yssyxxg.ui.web.InjectedChromeClient;
import com.ys.yssyxxg.ui.web.WsWebView;
import com.ys.yssyxxg.util.StringUtils;

/**
 * A tab page: a WsWebView that loads the tab's url. A link that the page opens goes to ChildUI,
 * unless Net.isNoJumpUrl says it stays in the tab.
 */
public abstract class BaseFragment extends Fragment {
    private WsWebView webView;
    private ProgressBar progressBar;

    /** The url that the tab shows first. */
    protected abstract String getFirstUrl();

    /** Gives a tab the url that it shows first, in place of its own. */
    protected static <T extends BaseFragment> T withUrl(T fragment, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /** The url given by withUrl, else defaultUrl. */
    protected String givenUrlOr(String defaultUrl) {
        String url = getArguments() == null ? null : getArguments().getString("url");
        return StringUtils.isNotBlank(url) ? url : defaultUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        progressBar = view.findViewById(R.id.fragment_progress);
        webView = view.findViewById(R.id.fragment_webview);
        ((InjectedChromeClient) webView.getWebChromeClient()).setFragmentUi(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Net.isNoJumpUrl(url)) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), ChildUI.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });
        fillContent(getFirstUrl());
        return view;
    }

    public WsWebView getWebView() {
        return webView;
    }

    public void fillContent(String url) {
        if (webView != null && StringUtils.isNotBlank(url)) {
            webView.loadUrl(url);
        }
    }

    public void updateProcess(int progress) {
        if (progress > 1 && progress < 90) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else if (progress > 99) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setProgress(progress);
        }
    }
}
