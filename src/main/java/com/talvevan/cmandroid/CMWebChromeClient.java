/*
 * Handles location permission prompts and new-window requests for the app's WebView. A prompt is
 * granted at once when the device is below Android 6.0 or fine location is already held. Otherwise
 * a runtime request is started and the callback and origin are kept in public fields. A new window
 * becomes a full-size popup WebView stacked in the activity's webview_frame, which CMWebViewClient
 * removes after a Facebook OAuth dialog page loads.
 */
package com.talvevan.cmandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class CMWebChromeClient extends WebChromeClient {
    /**
     * Holds the callback of a prompt left unanswered while the runtime permission is requested;
     * this class never invokes it after storing it.
     */
    public GeolocationPermissions.Callback GeolocationCallback;
    public String Origin;

    private Activity _activity;
    private Context _context;

    public CMWebChromeClient(Activity activity, Context context) {
        this._activity = activity;
        this._context = context;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationFinePermission = ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationFinePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(_activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        PermissionRequest.PERMISSION_REQUEST_ACCESS_LOCATION);
                // The prompt is not answered on this path, so the stored callback and origin are
                // the only handle to it.
                GeolocationCallback = callback;
                Origin = origin;
                return;
            }
        }
        // APIs prior to Marshmallow will always have permission for location.
        callback.invoke(origin, true, false);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        FrameLayout frameLayout = _activity.findViewById(R.id.webview_frame);

        if (frameLayout != null) {
            // The webViewPop id matters: CMWebViewClient.onPageFinished finds the popup by that id
            // to hide, remove and destroy it.
            WebView webViewPop = new WebView(_activity.getApplicationContext());
            webViewPop.setId(R.id.webViewPop);
            webViewPop.setVerticalScrollBarEnabled(false);
            webViewPop.setHorizontalScrollBarEnabled(false);
            webViewPop.setWebViewClient(new CMWebViewClient(_activity));
            webViewPop.getSettings().setJavaScriptEnabled(true);
            webViewPop.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.addView(webViewPop);
            // WebView takes the new window from the transport in the message, and sending the
            // message loads the requested page into the popup.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webViewPop);
            resultMsg.sendToTarget();
        }

        // Returning true tells WebView that this client is creating the window.
        return true;
    }
}
