/*
 * Checks SettingWebActivity, opened with a "text" title and an "http" URL that its WebView loads.
 * With a network the page loads at once and the loading image shows until the page finishes.
 * Without one the about_network panel shows, and retry keeps it up until the ConnectivityManager
 * reports a connection, after which retry hides the panel, loads the URL again, and a finished
 * load hides the loading image.
 */
package com.cydelor.justshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingWebActivityTest {
    private static final String PAGE = "https://example.com/privacy";

    private SettingWebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingWebActivity.class)
                .putExtra("text", "Privacy policy").putExtra("http", PAGE);
        return Robolectric.buildActivity(SettingWebActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageUnderItsTitle() {
        SettingWebActivity activity = open();
        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.web_txt)).getText().toString());
        assertEquals(PAGE, shadowOf((WebView) activity.findViewById(R.id.setting_web)).getLastLoadedUrl());
        // The loading image stays up because the shadow WebView never finishes a load by itself.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_image).getVisibility());
        // The network panel is hidden when a connection is present.
        assertEquals(View.GONE, activity.findViewById(R.id.about_network).getVisibility());
    }

    @Test
    public void withNoNetworkRetryLoadsThePageOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network before the screen opens, so it starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingWebActivity activity = open();
        View panel = activity.findViewById(R.id.about_network);
        WebView web = activity.findViewById(R.id.setting_web);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Reports a failed load, with -2 being WebViewClient.ERROR_HOST_LOOKUP; the error hides
        // the loading image.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", PAGE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());

        activity.findViewById(R.id.about_network_error_retry).performClick();
        // Still offline, so retry keeps the panel up.
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Runs the client callbacks of a successful load before the retry.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        activity.findViewById(R.id.about_network_error_retry).performClick();
        // Online now: retry hides the panel, shows the loading image and loads the page again.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_image).getVisibility());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The loading image is hidden only after the queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());
    }
}
