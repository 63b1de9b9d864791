/*
 * Opens the About page the way a user does, through the settings menu and the about preference. It
 * catches the intent MainActivity starts and builds a WebBrowsingActivity from it. The tests then
 * inspect the WebView through ShadowWebView: the loaded URL, the user agent, cache clearing, the
 * JavaScript interface, how the WebViewClient routes links, and how the back key walks history
 * before finishing.
 */
package garvaRio.SDK.UI.Activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import garvaRio.GlatTube.R;
import tube.glat.Activities.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static search.UiTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class WebBrowsingActivityTest {

    /** Settings, then About: the page opens with the intent that the app builds. */
    private static WebBrowsingActivity openAbout() {
        MainActivity main = start(true).get();
        pick(main, R.id.app_settings);
        idle();
        ((PreferenceFragmentCompat) main.currentFragment()).findPreference("about").performClick();
        Intent intent;
        // Other activities may have been started first, so intents are drained until the one for
        // WebBrowsingActivity. If none was started, getNextStartedActivity returns null and the
        // loop fails on it.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(WebBrowsingActivity.class.getName()));
        return Robolectric.buildActivity(WebBrowsingActivity.class, intent).setup().get();
    }

    private static void pressBack(WebBrowsingActivity activity) {
        // Both down and up are dispatched, so the key arrives as a complete press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aboutLoadsThePageWithTheAppsAgentAfterClearingTheCache() {
        WebBrowsingActivity web = openAbout();
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals("https://about.example/Html/About.html", shadow.getLastLoadedUrl());
        // The user agent ends with the version code, v202.
        assertEquals("GlatTube|App|Android|v202", web.webView.getSettings().getUserAgentString());
        // The cache is cleared together with its disk files before the page is loaded.
        assertTrue(shadow.wasClearCacheCalled());
        assertTrue(shadow.didClearCacheIncludeDiskFiles());
        assertNotNull(shadow.getJavascriptInterface("GarvaRio"));
    }

    @Test
    public void linksInTheWhitelistLoadAndOthersAreBlockedOrHandedToTheSystem() {
        WebBrowsingActivity web = openAbout();
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // Returning false lets the WebView load a whitelisted host itself. The progress bar shows
        // while loading and is hidden by onPageFinished.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://m.paypal.com/pay"));
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        client.onPageFinished(web.webView, "https://m.paypal.com/pay");
        assertEquals(View.GONE, web.progressBar.getVisibility());
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://play.google.com/store/apps"));

        // A host outside the whitelist returns true and starts no activity, so it is blocked.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://other.example/page"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // A mailto link is handed to the system as an ACTION_VIEW intent carrying the same data.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "mailto:info@app.example"));
        Intent handedOn = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("mailto:info@app.example", handedOn.getDataString());

        // A scheme that no app on the device handles is dropped, and the page stays:
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "sms:123"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void backWalksTheWebHistoryBeforeLeaving() {
        WebBrowsingActivity web = openAbout();
        // While the WebView can go back, back calls goBack and the activity stays open. Once it
        // cannot, back finishes the activity and goBack is not called again.
        shadowOf(web.webView).setCanGoBack(true);
        pressBack(web);
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(web.isFinishing());

        shadowOf(web.webView).setCanGoBack(false);
        pressBack(web);
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertTrue(web.isFinishing());
    }
}
