package com.prineto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prineto.R;
import com.prineto.utils.Constants;

/**
 * Shows the page named by the "uri_web_view" argument. It has no binding class, so the views are
 * looked up here.
 */
public class WebViewFragment extends BaseFragment {

    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(Constants.App.WEB_VIEW_JAVASCRIPT_ENABLED);
        // Keeps links inside this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        if (args != null && args.getString(Constants.IntentDataKey.WEB_VIEW_URI) != null) {
            webView.loadUrl(args.getString(Constants.IntentDataKey.WEB_VIEW_URI));
        }
    }

    public void onClose() {
        getActivity().finish();
    }
}
