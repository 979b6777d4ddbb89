/*
 * Keeps navigation to a fixed set of hosts inside the WebView and hands every other link to an
 * outside app through a VIEW intent. It also tears down the popup WebView once a Facebook OAuth
 * dialog page finishes loading in it.
 */
package com.talvevan.cmandroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.regex.Pattern;

public class CMWebViewClient extends WebViewClient {
    private Activity _activity;

    public CMWebViewClient(Activity activity) {
        _activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;

        String host = Uri.parse(url).getHost();

        // For example, shop.talvevan.com stays in the view through the suffix check, while
        // eviltalvevan.com does not, because the suffix needs the dot. A mailto link has no host
        // and goes outside.
        if (host != null && (host.equals("talvevan.com") || host.endsWith(".talvevan.com") ||
                host.equals("m.facebook.com") || host.equals("checkout.stripe.com"))) {
            // Open in web view
            result = false;
        } else {
            // Open links in new browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Popups are built on the application context, and starting an activity from a
            // non-activity context needs this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles this link: stay on the page.
            }
            // True cancels the load even when no app took the link, so the view keeps its current
            // page.
            result = true;
        }

        return result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Pattern pattern = Pattern.compile("https://m.facebook.com/v[0-9].[0-9]/dialog/oauth");
        // findViewById also checks the view itself, so this is non-null when the page finished in
        // the popup.
        WebView webViewPop = view.findViewById(R.id.webViewPop);
        FrameLayout frameLayout = _activity.findViewById(R.id.webview_frame);

        if (frameLayout != null && pattern.matcher(url).find() && webViewPop != null) {
            webViewPop.setVisibility(View.GONE);
            frameLayout.removeView(webViewPop);
            webViewPop.destroy();
        } else {
            super.onPageFinished(view, url);
        }
    }
}
