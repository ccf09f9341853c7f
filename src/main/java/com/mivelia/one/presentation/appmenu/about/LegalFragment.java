/*
 * Shows the legal text in a WebView that is built in code, added to the inflated layout's root,
 * and destroyed together with the view.
 */
package com.mivelia.one.presentation.appmenu.about;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivelia.one.R;
import com.mivelia.one.base.BaseFragment;

public class LegalFragment extends BaseFragment {

    private WebView mWebView;

    @Override
    protected String getLogTag() {
        return LegalFragment.class.getSimpleName();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_legal, container, false);
        // Uses the application context, so the WebView holds no reference to the activity.
        mWebView = new WebView(getContext().getApplicationContext());
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // The page is the header, body and footer strings joined in that order, then loaded as
        // UTF-8 HTML.
        StringBuilder html = new StringBuilder();
        html.append(getString(R.string.legal_header));
        html.append(getString(R.string.legal_body));
        html.append(getString(R.string.legal_footer));
        mWebView.loadData(html.toString(), "text/html; charset=utf-8", "UTF-8");
        // Appended after any children the inflated layout already has.
        root.addView(mWebView);
        return root;
    }

    @Override
    public void onDestroyView() {
        // destroy releases the WebView's resources. The field is nulled because the next inflate
        // builds a new WebView.
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }
}
