/*
 * Shows the site in one WebView: onCreate turns on scripts and pop-up windows, attaches a
 * CMWebViewClient and a CMWebChromeClient, then loads the home page. The chrome client is kept in
 * a field because a location prompt is answered later, when onRequestPermissionsResult reads the
 * callback and origin that client stored.
 */
package com.talvevan.cmandroid;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MainActivity extends Activity {
    private CMWebChromeClient _chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Without these WebView never calls onCreateWindow for pop-ups.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new CMWebViewClient(this));
        _chromeClient = new CMWebChromeClient(this, this);
        webView.setWebChromeClient(_chromeClient);
        webView.loadUrl("https://talvevan.com/");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers the geolocation prompt that CMWebChromeClient kept while it asked for the permission.
        if (requestCode == PermissionRequest.PERMISSION_REQUEST_ACCESS_LOCATION && _chromeClient.GeolocationCallback != null) {
            // An empty grantResults array counts as a denial, not an error.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // The last argument is always false, so WebView does not remember the answer for this
            // origin.
            _chromeClient.GeolocationCallback.invoke(_chromeClient.Origin, granted, false);
        }
    }
}
