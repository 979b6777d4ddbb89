/*
 * Robolectric tests that build MainActivity and check its WebView wiring: the start URL and client
 * types, which links stay in the WebView and which leave through an ACTION_VIEW intent, how a
 * location prompt waits for the matching permission result, and how a pop-up window is added to
 * the frame and later removed. Each test gets a fresh activity from setUp.
 */
package com.talvevan.cmandroid;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void startLoadsTheSiteWithBothClients() {
        // The shadow records the URL passed to the last loadUrl call.
        assertEquals("https://talvevan.com/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getWebViewClient() instanceof CMWebViewClient);
        assertTrue(webView.getWebChromeClient() instanceof CMWebChromeClient);
    }

    @Test
    public void ownHostsStayInsideOthersOpenOutside() {
        WebViewClient client = webView.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://talvevan.com/page"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.talvevan.com/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/x"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/x", intent.getDataString());
        // A mailto link is also taken out of the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@b.c"));
        // From here Robolectric throws when no activity resolves an intent, and the next call
        // shows the client still returns true in that case.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/y"));
    }

    @Test
    public void locationPromptIsAnsweredByThePermissionResult() {
        List<String> answers = new ArrayList<>();
        // Each answer is logged as origin, allow and retain joined, so "a:" granted without retain
        // gives "a:truefalse".
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + allow + retain);
        // No prompt is pending yet, so this result reaches no callback, as the empty list checked
        // below shows.
        answer(0, PERMISSION_GRANTED);
        webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("a:", callback);
        // Location is not granted yet, so the prompt leads to a permission request with code 0,
        // the code the answers below must use.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A result with another request code is ignored.
        answer(1, PERMISSION_GRANTED);
        assertTrue(answers.isEmpty());
        // The stored callback is not cleared after use, so both results reach it and the list gets
        // two "a:" entries.
        answer(0, PERMISSION_GRANTED);
        answer(0, PERMISSION_DENIED);

        // Once the permission is held, the prompt is answered at once with true and no request is
        // made.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("b:", callback);
        assertEquals(Arrays.asList("a:truefalse", "a:falsefalse", "b:truefalse"), answers);
    }

    /**
     * Delivers one fine-location result to the activity.
     */
    private void answer(int requestCode, int result) {
        activity.onRequestPermissionsResult(requestCode, new String[] {ACCESS_FINE_LOCATION}, new int[] {result});
    }

    @Test
    public void popUpOpensOnTopAndClosesAfterTheFacebookDialog() {
        assertTrue(webView.getSettings().supportMultipleWindows());
        assertTrue(webView.getSettings().getJavaScriptCanOpenWindowsAutomatically());
        FrameLayout frame = activity.findViewById(R.id.webview_frame);
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // onCreateWindow must put its new WebView into this transport and send the message.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // Returning true means a window was made; it is added to the frame under the webViewPop
        // id.
        assertTrue(webView.getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView pop = frame.findViewById(R.id.webViewPop);
        assertSame(pop, transport.getWebView());
        // An ordinary page finishing in the pop-up leaves it in the frame.
        pop.getWebViewClient().onPageFinished(pop, "https://m.facebook.com/v2.8/login");
        assertSame(frame, pop.getParent());
        // Finishing on the OAuth dialog URL removes the pop-up from the frame.
        pop.getWebViewClient().onPageFinished(pop, "https://m.facebook.com/v2.8/dialog/oauth?client_id=1");
        assertNull(frame.findViewById(R.id.webViewPop));
    }
}
