package de.mivoro.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mivoro.R;
import de.mivoro.model.RestaurantDetail;

/**
 * Shows the restaurant's online table booking page in a WebView.
 */
public class TableBookingFragment extends BaseFragment {

    private static final String ARG_RESTAURANT_DETAIL = "restaurant_detail";

    private WebView mWebView;
    /**
     * Page start and finish events are not strictly paired, so the indicator is shown and hidden
     * once per load.
     */
    private boolean mLoading;

    public static TableBookingFragment newInstance(RestaurantDetail detail) {
        TableBookingFragment fragment = new TableBookingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESTAURANT_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_table_booking, container, false);

        mWebView = (WebView) v.findViewById(R.id.table_booking_webview);
        // Booking forms need JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the WebView instead of a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLoading(false);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loading indicator exists only after the base class's onViewCreated.
        super.onViewCreated(view, savedInstanceState);

        RestaurantDetail detail = (RestaurantDetail) getArguments().getSerializable(ARG_RESTAURANT_DETAIL);
        // Without a restaurant the activity finishes in onStart, after this view is created.
        if (detail != null) {
            mWebView.loadUrl(detail.getTableBookingUrl().toString());
        }
    }

    @Override
    public void onDestroyView() {
        mWebView.stopLoading();
        // The indicator counter is shared by all screens, so an unfinished load must not keep it up.
        setLoading(false);
        super.onDestroyView();
    }

    private void setLoading(boolean loading) {
        if (loading != mLoading) {
            mLoading = loading;
            if (loading) {
                showLoadingIndicator();
            } else {
                hideLoadingIndicator();
            }
        }
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }
}
