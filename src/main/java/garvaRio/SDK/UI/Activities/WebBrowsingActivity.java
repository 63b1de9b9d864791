/*
 * Hosts a WebView that loads the URL given in the starting Intent, keeps navigation inside a
 * domain whitelist, hands chosen URI schemes to other apps, and logs what the user taps. onCreate
 * reads Intent extras, falling back to the static defaults, then attaches a PageClient for
 * navigation and load errors and registers a JavaScriptBridge under jsInterfaceName. After each
 * page finishes, PageClient injects script that loads jQuery when it is absent and installs a
 * document click listener that calls the bridge back. Raw touches, bridge callbacks and
 * URL-loading decisions are all posted as Messages to one Handler whose callback is handleMessage.
 * Delays and removeMessages there let a later report cancel an earlier one. Error-page state is
 * shared between PageClient and the bridge under the activity's monitor.
 */
package garvaRio.SDK.UI.Activities;

import logging.Logger;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import garvaRio.GlatTube.R;

/**
 * Activity whose own Handler callback and touch listener feed click, URL and move reports into a
 * single message queue.
 */
public class WebBrowsingActivity extends BaseActivity implements Handler.Callback, View.OnTouchListener
{
    //region Static Members
    public static final String LOG_TAG = WebBrowsingActivity.class.getSimpleName();

    /**
     * Fallbacks applied in onCreate when the Intent lacks the matching extra; a null user agent or
     * whitelist stays null.
     */
    public static String defaultUserAgent = null;
    /**
     * Comma-style list string passed to Logger.splitList; if it and the extra are both missing,
     * the whitelist is null and shouldUrlBeBlocked blocks every URL.
     */
    public static String defaultDomainWhiteList = null;
    public static boolean defaultBackButtonNavigatesBack = true;
    /**
     * Color string for Color.parseColor; null leaves the ring bar's drawable untinted.
     */
    public static String defaultRingBarFilterColor = null;
    public static PorterDuff.Mode defaultRingBarFilterMode = PorterDuff.Mode.SRC_IN;

    /**
     * Returned to page JavaScript by the bridge's handleMessage for any command it does not know;
     * known commands return null.
     */
    public static String unsupportedMessage = "Message Not Supported";
    /**
     * Compared case-insensitively only with the first whitelist entry; a wildcard anywhere else is
     * treated like any other entry.
     */
    public static String WILDCARD = "*";

    // message codes handled by handleMessage()
    private static final int MESSAGE_SCREEN_TOUCH_UP = 1;
    private static final int MESSAGE_ELEMENT_CLICK = 2;
    /**
     * Posted for every URL that reaches shouldOverrideUrlLoading, before it is decided whether the
     * URL is redirected, blocked or loaded.
     */
    private static final int MESSAGE_URL_CLICK = 3;
    private static final int MESSAGE_SCREEN_TOUCH_MOVE = 4;

    //endregion

    //region Data Members

    // flag: Back button overrides default functionality
    public boolean backButtonNavigatesBack;

    // controls
    public WebView webView = null;
    /**
     * Looked up only when showRingBar is true, and PageClient touches it only under the same flag,
     * so it can stay null.
     */
    public ProgressBar progressBar = null;

    // list of domains whose URL-s will be allowed to load within the WebBrowsing-Activity
    // element '0' may contain the value "*" - to accept all URL-s!
    public ArrayList<String> domainWhiteList;

    // user-agent string set on the web-view
    public String userAgent;

    //region JavascriptInterface variables

    public ArrayList<String> uriSchemesToSystem;
    /**
     * Name under which the bridge is visible to page JavaScript; onCreate replaces a missing extra
     * with a fixed default, and an empty name skips registration.
     */
    public String jsInterfaceName;
    /**
     * Set in onCreate to jsInterfaceName plus a dot before the first page loads; every injected
     * script builds its bridge calls from it.
     */
    public String jsCallPrefix = null;
    public boolean reportElementClicks;
    /**
     * Script URL handed to the page by get_jQuery_Library; null selects the built-in CDN address.
     */
    public String jQuerySourcePath;
    /**
     * Decides which body of the injected doesEventTargetHaveClickListener function is used, so it
     * is read at each onPageFinished.
     */
    public boolean defaultPreventedImpliesClickable;
    public boolean reportMoveEvents;
    public boolean reportHttpErrors;

    //endregion

    //region Multi-Events messages variables

    public boolean urlClickMasksElementClick;
    /**
     * Created first in onCreate on the UI thread, so every message, including ones posted from
     * bridge threads, is handled on that thread.
     */
    public Handler messageHandler = null;
    /**
     * Milliseconds an element click is held back when urlClickMasksElementClick is on, giving a
     * URL click that follows time to cancel it.
     */
    public int elementClickDelay;

    //endregion

    //region Repeated-Click blocking variables

    public int repeatedClickMaxInterval;

    //endregion

    //region Click detection variables

    public int touchDownX = Integer.MIN_VALUE;
    /**
     * Both stay at Integer.MIN_VALUE until the first ACTION_DOWN on the WebView records real
     * coordinates.
     */
    public int touchDownY = Integer.MIN_VALUE;
    /**
     * Largest distance, in MotionEvent pixels, between down and up that still counts as a tap;
     * defaults to 5.
     */
    public float clickMaxSpread;
    /**
     * Milliseconds a tap report waits, so an element or URL click arriving first can remove it;
     * defaults to 300.
     */
    public int clickDelay;

    //endregion

    //region Error handling variables

    public String pendingUrl = null;
    /**
     * Set by onReceivedError and cleared by onPageStarted when a URL other than the error page
     * starts; while true, pendingUrl is frozen on the URL that failed.
     */
    public boolean loadFailed = false;
    /**
     * Read without the monitor; set only in onCreate.
     */
    public boolean showRingBar;
    /**
     * Set right after the error page is loaded, so the next onPageStarted records that page's URL
     * in lastPageUrl instead of treating it as a new navigation.
     */
    public boolean awaitingNewPage = false;
    /**
     * URL of the generated error page, used to tell reloads of that page apart from real
     * navigations.
     */
    public String lastPageUrl = null;

    //endregion

    //region Ring-Bar variables

    public String ringBarColor;
    /**
     * Applied together with ringBarColor; taken from the Intent's serializable extra when present.
     */
    public PorterDuff.Mode ringBarMode;

    //endregion

    //region Inner-classes

    public static final class ElementInfo
    {
        /**
         * Values reported by page JavaScript for the clicked target; any may be null or empty.
         */
        public String className;
        public String id;
        public String tagName;
        public boolean clickable;

        /**
         * Builds a pipe-separated summary, leaving out an empty class and id; it also trims
         * className in place. Example: " btn ", "go", "A", true gives "Class = btn  |  ID = go  |
         * Tag-Name = A  |  Clickable".
         */
        @Override
        public final String toString()
        {
            String s = "";

            if ((className != null) && ((className = className.trim()).length() != 0))
            {
                s = "Class = " + className;
            }

            if ((id != null) && (id.length() > 0))
            {
                if (s.length() != 0)
                    s += "  |  ";

                s += "ID = " + id;
            }

            if (s.length() > 0)
                s += "  |  ";

            s += "Tag-Name = " + tagName + "  |  " + (clickable ? "Clickable" : "Non-Clickable");

            return s;
        }

        /**
         * Compares all four fields with null-aware equality; the bridge uses it to spot a repeated
         * click on the same element.
         */
        @Override
        public final boolean equals(Object anotherObject)
        {
            if (!(anotherObject instanceof ElementInfo))
                return false;

            ElementInfo another = (ElementInfo) anotherObject;

            return Objects.equals(className, another.className)
                    && Objects.equals(id, another.id)
                    && Objects.equals(tagName, another.tagName)
                    && (clickable == another.clickable);
        }

        /**
         * All fields null and clickable false.
         */
        public ElementInfo()
        {
            this(null, null, null, false);
        }
        /**
         * The clickable flag is whatever the injected script computed with
         * doesEventTargetHaveClickListener.
         */
        public ElementInfo(String className, String id, String tagName, boolean clickable)
        {
            this.className = className;
            this.id = id;
            this.tagName = tagName;
            this.clickable = clickable;
        }
    }

    /**
     * Object exposed to page JavaScript; its annotated methods run on a WebView background thread,
     * so WebView calls go through runOnUiThread and click reports through messageHandler.
     */
    public final class JavaScriptBridge
    {
        //region Data Members

        public final String logPrefix = JavaScriptBridge.class.getSimpleName() + ".";

        /**
         * Coordinates, element and time of the last reported click; lastElement starts null, so
         * the first click never counts as repeated.
         */
        public int lastX = -1;
        public int lastY = -1;
        public ElementInfo lastElement;
        public long lastClickTime = -1;

        //endregion

        //region Notifications to Host originating by Host's request
        @JavascriptInterface
        public void onElementClick(String reporterClass, String className, String id, String tagName, int xAsPixels, int yAsPixels, boolean defaultPreventedImpliesClickable)
        {
            // Filters out repeated clicks and forwards the rest to handleMessage, either at once
            // or after elementClickDelay.
            Logger.info(LOG_TAG, logPrefix + "onElementClick: Click reported by '" + reporterClass + "'");

            // Removes a pending raw tap report so the same touch is not also logged as an
            // unmatched screen tap.
            messageHandler.removeMessages(MESSAGE_SCREEN_TOUCH_UP);

            ElementInfo currentElement = new ElementInfo(className, id, tagName, defaultPreventedImpliesClickable);
            long now = new Date().getTime();
            // Repeated means same coordinates, equal element and less than
            // repeatedClickMaxInterval ms since the last click. Example with interval 100: two
            // clicks at (120, 40) on one element 80 ms apart block the second; 150 ms apart report
            // both.
            boolean isRepeated = ((xAsPixels == lastX) && (yAsPixels == lastY) && currentElement.equals(lastElement))
                    && ((now - lastClickTime) < repeatedClickMaxInterval);
            // State is updated for blocked clicks too, so a burst of clicks each within the
            // interval of the previous one stays blocked.
            lastX = xAsPixels;
            lastY = yAsPixels;
            lastElement = currentElement;
            lastClickTime = now;

            if (isRepeated)
            {
                // The coordinates come from event.clientX/clientY, so they are scaled by display
                // density for the log.
                Point realPoint = toDisplayPoint(xAsPixels, yAsPixels);
                Logger.warning(LOG_TAG, logPrefix + "onElementClick: Repeated click on [" + realPoint.x + ", " + realPoint.y + "] has been blocked: " + currentElement.toString());
            }
            else
            {
                // When URL clicks mask element clicks, the element click is reported after a delay,
                //      so that a URL click arriving meanwhile can cancel it
                Message msg = messageHandler.obtainMessage(MESSAGE_ELEMENT_CLICK, xAsPixels, yAsPixels, currentElement);

                // urlClickMasksElementClick is only true when reportElementClicks is also true.
                if (urlClickMasksElementClick)
                {
                    messageHandler.sendMessageDelayed(msg, elementClickDelay);
                }
                else
                    messageHandler.sendMessage(msg);
            }
        }

        //endregion

        //region Notifications to Host originating by JS library's request
        @JavascriptInterface
        public void onError(String error, String[] params)
        {
            // Called from the injected script's catch blocks with the error stack or message and a
            // null array.
            Logger.error(LOG_TAG, "JS_onError: " + error + ", Params = " + Arrays.toString(params));
        }
        /**
         * Chooses the log level from a jQuery-Load result code: ["0"] gives a warning, ["-1", src]
         * or ["-2", src] an error, ["1", src] info. A non-integer first parameter is logged as an
         * error, after which the result itself is logged at info. Other result names are logged at
         * info. The return value is always null.
         */
        @JavascriptInterface
        public String onResult(String resultName, String[] params)
        {
            // jQuery-Load result: 0 = already loaded, negative = load failure
            boolean alreadyLoaded = false;
            boolean failed = false;

            if (resultName.equalsIgnoreCase("jQuery-Load"))
            {
                if (params.length < 1)
                {
                    Logger.error(LOG_TAG, "JS_onResult: ''jQuery-Load'' badly-formatted result: at least 1 parameter (casted integer) is required");
                }
                else
                {
                    try
                    {
                        int loadResult = Integer.parseInt(params[0]);

                        if (loadResult == 0)
                            alreadyLoaded = true;
                        else if (loadResult < 0)
                            failed = true;
                    }
                    catch (Exception ex)
                    {
                        Logger.error(LOG_TAG, "JS_onResult: ''jQuery-Load'' badly-formatted result: 1st parameter ('" + params[0] + "') is not an integer");
                    }
                }
            }

            if (alreadyLoaded)
                Logger.warning(LOG_TAG, "JS_onResult: " + resultName + ", Params = " + Arrays.toString(params));
            else if (failed)
                Logger.error(LOG_TAG, "JS_onResult: " + resultName + ", Params = " + Arrays.toString(params));
            else
                Logger.info(LOG_TAG, "JS_onResult: " + resultName + ", Params = " + Arrays.toString(params));

            return null;
        }

        /**
         * Only logs the request; the page always receives null.
         */
        @JavascriptInterface
        public String getInfo(String infoName, String[] params)
        {
            Logger.info(LOG_TAG, "JS_getInfo: " + infoName + ", Params = " + Arrays.toString(params));

            return null;
        }

        /**
         * Runs page-requested commands on the UI thread; known ones return null to the page,
         * others return unsupportedMessage.
         */
        @JavascriptInterface
        public String handleMessage(String commandName, String[] params)
        {
            Logger.info(LOG_TAG, "JS_handleMessage: " + commandName + ", Params = " + Arrays.toString(params));

            switch (commandName)
            {
                case "ReloadPage":
                    boolean wasInErrorState;

                    // loadFailed is read under the activity monitor because PageClient writes it
                    // on another thread.
                    synchronized (WebBrowsingActivity.this)
                    {
                        wasInErrorState = loadFailed;
                    }

                    // After a load error the web-view shows the error page, so the failed URL is loaded again
                    if (wasInErrorState)
                    {
                        String urlToReload;

                        synchronized (WebBrowsingActivity.this)
                        {
                            urlToReload = pendingUrl;
                        }

                        // A null or empty pending URL makes the command do nothing.
                        if ((urlToReload != null) && !urlToReload.isEmpty())
                            runOnUiThread(() -> webView.loadUrl(urlToReload));
                    }
                    else
                        runOnUiThread(() -> webView.reload());

                    break;
                case "ClearCache":
                    //noinspection WrapperTypeMayBePrimitive
                    Boolean includeDiskFiles = (params.length >= 1) && params[0].equalsIgnoreCase("ClearDiskFiles");

                    runOnUiThread(() -> webView.clearCache(includeDiskFiles));
                    break;
                case "ClearHistory":
                    runOnUiThread(() -> webView.clearHistory());
                    break;

                // Unknown commands are not logged beyond the generic line above.
                default:
                    return WebBrowsingActivity.unsupportedMessage;
            }

            return null;
        }
        /**
         * Page JavaScript uses this as the src of the script tag it adds when window.jQuery is
         * missing.
         */
        @JavascriptInterface
        public String get_jQuery_Library()
        {
            return (jQuerySourcePath != null) ? jQuerySourcePath : "https://ajax.googleapis.com/ajax/libs/jquery/3.5.1/jquery.min.js";
        }

        //endregion
    }

    /**
     * Navigation callbacks: tracks the error page, injects the click-reporting script, applies the
     * redirect and whitelist rules, and replaces failed loads with a local error page.
     */
    public final class PageClient extends WebViewClient
    {
        /**
         * Keeps pendingUrl and the error state in step with loads. Trace: a page fails,
         * onReceivedError sets loadFailed and awaitingNewPage, its error page starts and is stored
         * in lastPageUrl, and pendingUrl keeps the failed URL. A later start of a different URL
         * clears the error and becomes pendingUrl.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            boolean wasWaitingForNewPage;

            synchronized (WebBrowsingActivity.this)
            {
                wasWaitingForNewPage = awaitingNewPage;
            }

            if (wasWaitingForNewPage)
            {
                synchronized (WebBrowsingActivity.this)
                {
                    lastPageUrl = url;
                }

                synchronized (WebBrowsingActivity.this)
                {
                    awaitingNewPage = false;
                }
            }
            else
            {
                boolean wasInErrorState;

                synchronized (WebBrowsingActivity.this)
                {
                    wasInErrorState = loadFailed;
                }

                if (wasInErrorState)
                {
                    String errorPageUrl;

                    synchronized (WebBrowsingActivity.this)
                    {
                        errorPageUrl = lastPageUrl;
                    }

                    // A URL other than the error page ends the error state
                    if (!url.equals(errorPageUrl))
                    {
                        synchronized (WebBrowsingActivity.this)
                        {
                            loadFailed = false;
                        }

                        synchronized (WebBrowsingActivity.this)
                        {
                            lastPageUrl = null;
                        }
                    }
                }
            }

            boolean inErrorState;

            synchronized (WebBrowsingActivity.this)
            {
                inErrorState = loadFailed;
            }

            // Only starts outside the error state update pendingUrl, which keeps the failed URL
            // available for ReloadPage.
            if (!inErrorState)
            {
                synchronized (WebBrowsingActivity.this)
                {
                    pendingUrl = url;
                }
            }
        }
        /**
         * Hides the ring bar and, when element clicks are reported, injects the script that
         * installs the document click listener.
         */
        @Override
        public final void onPageFinished(WebView view, String url)
        {
            if (showRingBar)
                progressBar.setVisibility(View.GONE);

            Logger.info(LOG_TAG, "onPageFinished: " + url);

            if (reportElementClicks)
            {
                // hasClickListener checks the element's onclick property and jQuery's internal
                // $._data events record, so it can only run once jQuery is on the page.
                String getIsClickableEventHandled = "";
                getIsClickableEventHandled +=

                        "function hasClickListener (element)" +
                        "{" +
                        "    if (element === null)" +
                        "        return false;" +
                        "    return (element.onclick != null) || (($._data(element, 'events') != undefined) && ($._data(element, 'events')['click'] != undefined));";
                getIsClickableEventHandled += "}";

                // Tries the value as an element id first; if no element has that id, it is true
                // when any element with that class name has a click listener.
                getIsClickableEventHandled += "function isClickListenerAssignedTo (idOrClass)" +
                        "{";
                getIsClickableEventHandled += "    let oElement = document.getElementById(idOrClass);";
                getIsClickableEventHandled += "    if (oElement != null)" +
                        "        return hasClickListener(oElement);";
                getIsClickableEventHandled += "    let oElements = document.getElementsByClassName(idOrClass);";
                getIsClickableEventHandled += "    if ((oElements === null) || (oElements.length == 0))" +
                        "        return false;" +
                        "    for (let i = 0; i < oElements.length; i++)" +
                        "    {";
                getIsClickableEventHandled += "        if (hasClickListener(oElements[i]))" +
                        "            return true;" +
                        "    }";
                getIsClickableEventHandled += "    return false;" +
                        "}";

                getIsClickableEventHandled += "function doesEventTargetHaveClickListener (event)" +
                        "{";
                // With the flag on, a click whose default action was prevented also counts as
                // clickable even without a detected listener.
                getIsClickableEventHandled += defaultPreventedImpliesClickable ? "return event.defaultPrevented || isClickListenerAssignedTo(event.target.id || event.target.className);"
                        : "return                           isClickListenerAssignedTo(event.target.id || event.target.className);";
                getIsClickableEventHandled += "}";
                getIsClickableEventHandled += "\n";

                // reportClick: params are (ClassName, id, tagName, clientX, clientY, isClickable)
                String reportClick = "";

                // Passes 'AppJS' as the reporter plus className, id, tagName, clientX, clientY and
                // the clickable flag, matching onElementClick's parameter order.
                reportClick += "function onClick (event){    " + jsCallPrefix + "onElementClick " +
                        "(" +
                        "'AppJS'" +
                        ", event.target.className, event.target.id, event.target.tagName, event.clientX, event.clientY" +
                        ", doesEventTargetHaveClickListener(event)" +
                        ");}";

                String registerClick = "";
                registerClick += "document.addEventListener ('click', onClick);";

                // If jQuery is missing, adds an async script tag and defines and registers the
                // handlers only in its onload; the load reports '1', or '-2' when window.jQuery is
                // still missing, and a failed fetch reports '-1'. If jQuery is already there, it
                // reports '0' and registers at once.
                view.evaluateJavascript("javascript: try{" +
                        "    if (!window.jQuery)" +
                        "    {" +
                        "        var s = document.createElement('script');" +
                        "        s.type = 'text/javascript';" +
                        "        s.src = " + jsCallPrefix + "get_jQuery_Library();" +
                        "        s.async = true;" +
                        "        s.onload = function()" +
                        "        {" +
                        "            try" +
                        "            {" +
                        "                if (!window.jQuery) { " + jsCallPrefix + "onResult ('jQuery-Load', ['-2', s.src]); return; }" +
                        "                " + jsCallPrefix + "onResult ('jQuery-Load', ['1', s.src]);" +
                        getIsClickableEventHandled +
                        reportClick +
                        registerClick +
                        "            }" +
                        "            catch (err) { " + jsCallPrefix + "onError (err.stack ? err.stack : err.message, null); }" +
                        "        };" +
                        "        s.onerror = " +
                        "function() { " + jsCallPrefix + "onResult ('jQuery-Load', ['-1', s.src]); };" +
                        "        document.head.appendChild (s);" +
                        "    }" +
                        "    else" +
                        "    {" +
                        "        " + jsCallPrefix + "onResult ('jQuery-Load', ['0']);" +
                        getIsClickableEventHandled +
                        reportClick +
                        registerClick +
                        "    }" +
                        "}" +
                        "catch (err)" +
                        "{" +
                        "    " + jsCallPrefix + "onError (err.stack ? err.stack : err.message, null);" +
                        "}", null);
            }
        }

        /**
         * Newer WebView callback; unwraps the request URL and delegates to the string variant so
         * both paths behave alike.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Returns true when the WebView must not load the URL, either because another app was
         * asked to open it or because the whitelist rejects it.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Posted before any decision, so the URL click is logged and a pending element click
            // is cancelled even for URLs that end up redirected or blocked.
            Message msg = messageHandler.obtainMessage(MESSAGE_URL_CLICK, url);
            messageHandler.sendMessage(msg);

            // The scheme redirect is checked before the whitelist, so a URL like "tel:123" reaches
            // another app instead of being blocked.
            if (shouldUrlBeRedirectedToSystemAndAccordinglyDoRedirect(url))
            {
                return true;
            }
            else if (shouldUrlBeBlocked(url))
            {
                // Meaning: We ARE blocking URL loading
                return true;
            }

            // The ring bar appears only for loads the WebView will actually make, and
            // onPageFinished hides it again.
            if (showRingBar)
                progressBar.setVisibility(View.VISIBLE);

            // Returning false lets the web-view load the URL
            return false;
        }

        /**
         * Marks the error state, stops the load and shows a local right-to-left error page with
         * the error code and HTML-encoded description.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            synchronized (WebBrowsingActivity.this)
            {
                // Set before loadData, so the error page's own start does not overwrite
                // pendingUrl.
                loadFailed = true;
            }

            try
            {
                webView.stopLoading();
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "onReceivedError: stopLoading failure: " + ex.toString());
            }

            StringBuilder sb = new StringBuilder();

            sb.append("<HTML><BODY><P dir=\"RTL\" align=center>");
            sb.append("<font color=blue><B>חיבור לאינטרנט אינו זמין כעת במכשיר.<br>אנא נסה שוב מאוחר יותר.</B></font><br><br><br>");
            sb.append("קוד שגיאה: ").append(errorCode).append("<br>תיאור: ").append(TextUtils.htmlEncode(String.valueOf(description)));
            sb.append("</P></BODY></HTML>");

            // loadData reads a '#' in the data as the start of a URL fragment, which would cut the
            // page short, so each one is percent-encoded.
            String erroneousHtmlFragment = sb.toString().replace("#", "%23");

            webView.loadData(erroneousHtmlFragment, "text/html; charset=utf-8", "utf-8");

            // The next page start belongs to the error page loaded above; onPageStarted records its URL
            synchronized (WebBrowsingActivity.this)
            {
                awaitingNewPage = true;
            }

            Logger.error(LOG_TAG, "onReceivedError: Error #" + errorCode + ": " + description + " [" + failingUrl + "]");
        }

        /**
         * HTTP error responses are only logged, when enabled; unlike onReceivedError they do not
         * put the activity into the error state.
         */
        @Override
        public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            if (reportHttpErrors)
            {
                Logger.info(LOG_TAG, "onReceivedHttpError: HTTP error #" + errorResponse.getStatusCode() + ": " + errorResponse.getReasonPhrase());
            }
        }
    }

    //endregion

    //region Message-Handler methods

    @Override
    public final boolean handleMessage(Message msg)
    {
        // Runs on the UI thread for every posted report; returns true for the four known codes and
        // false otherwise.
        switch (msg.what)
        {
            case MESSAGE_ELEMENT_CLICK:
            {
                // An element click that arrives supersedes the plain tap from the same touch if
                // that tap is still waiting.
                messageHandler.removeMessages(MESSAGE_SCREEN_TOUCH_UP);

                int xAsPixels = msg.arg1;
                int yAsPixels = msg.arg2;
                ElementInfo elementInfo = (ElementInfo)msg.obj;

                // Example: with density 2.0, CSS point (60, 25) is logged as [120, 50].
                Point realPoint = toDisplayPoint(xAsPixels, yAsPixels);

                Logger.info(LOG_TAG, "onElementClicked: [" + realPoint.x + ", " + realPoint.y + "] "+ elementInfo.toString());
                return true;
            }
            case MESSAGE_URL_CLICK:
            {
                messageHandler.removeMessages(MESSAGE_SCREEN_TOUCH_UP);

                // Canceling any pending element-click record
                if (urlClickMasksElementClick)
                {
                    // Drops an element click still waiting out elementClickDelay, so a link tap is
                    // logged once as a URL click.
                    messageHandler.removeMessages(MESSAGE_ELEMENT_CLICK);
                }

                String realUrl = (String) msg.obj;

                Logger.info(LOG_TAG, "onUrlClicked: " + realUrl);
                return true;
            }
            case MESSAGE_SCREEN_TOUCH_MOVE:
            {
                int xAsPixels = msg.arg1;
                int yAsPixels = msg.arg2;

                // Move messages are only posted while reportMoveEvents is on, so this check
                // repeats the gate in onTouch.
                if (reportMoveEvents)
                {
                    Logger.verbose(LOG_TAG, "onSlideOnWebView: Move @ [" + xAsPixels + ", " + yAsPixels + "]");
                }
                return true;
            }
            case MESSAGE_SCREEN_TOUCH_UP:
            {
                int xAsPixels = msg.arg1;
                int yAsPixels = msg.arg2;

                // Reached only when no element or URL click removed this message within
                // clickDelay; the coordinates are raw view pixels.
                Logger.info(LOG_TAG, "onWebViewClicked: Up @ [" + xAsPixels + ", " + yAsPixels + "]");
                return true;
            }
        }

        return false;
    }

    //endregion

    //region Activity-cycle methods

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Reads all settings from the Intent, sets up the WebView and starts the first load;
        // fields used by callbacks are set before loadUrl.
        super.onCreate(savedInstanceState);

        // Must exist before the touch listener and the bridge are attached, since both post to it
        // right away.
        messageHandler = new Handler(this);

        Intent initiatingIntent = getIntent();
        userAgent = initiatingIntent.getStringExtra("UserAgent");
        String domainWhiteList = initiatingIntent.getStringExtra("DomainWhiteList");
        String uriSchemesRedirectedToSystem = initiatingIntent.getStringExtra("UriSchemesRedirectedToSystem");
        backButtonNavigatesBack = initiatingIntent.getBooleanExtra("BackButtonNavigatesBack", defaultBackButtonNavigatesBack);
        clickMaxSpread = initiatingIntent.getFloatExtra("WebViewClickMaxSpread", 5f);
        clickDelay = initiatingIntent.getIntExtra("WebViewClickDelay", 300);
        jsInterfaceName = initiatingIntent.getStringExtra("JavaScriptInterfaceName");
        reportElementClicks = initiatingIntent.getBooleanExtra("ReportElementClicks", false);
        jQuerySourcePath = initiatingIntent.getStringExtra("jQuerySourcePath");
        defaultPreventedImpliesClickable = initiatingIntent.getBooleanExtra("DefaultPreventedImpliesClickableElement", true);
        repeatedClickMaxInterval = initiatingIntent.getIntExtra("RepeatedClickMaxInterval", 100);
        // Masking needs element-click reports, so it is forced off when reportElementClicks is
        // false.
        urlClickMasksElementClick = initiatingIntent.getBooleanExtra("UrlClickReportMasksElementClickReport", true) && reportElementClicks;
        elementClickDelay = initiatingIntent.getIntExtra("ElementClickDelay", 200);
        reportMoveEvents = initiatingIntent.getBooleanExtra("ReportMoveEvents", false);
        reportHttpErrors = initiatingIntent.getBooleanExtra("ReportHttpErrors", false);
        showRingBar = initiatingIntent.getBooleanExtra("ShowRingBar", true);
        ringBarColor = initiatingIntent.getStringExtra("RingBarFilterColor");
        boolean hasRingBarMode = initiatingIntent.hasExtra("RingBarFilterMode");
        // The extra is cast to PorterDuff.Mode, so a caller must put a Mode value as a
        // serializable extra.
        ringBarMode = hasRingBarMode ? (PorterDuff.Mode) initiatingIntent.getSerializableExtra("RingBarFilterMode") : defaultRingBarFilterMode;

        if (userAgent == null)
            userAgent = defaultUserAgent;
        if (domainWhiteList == null)
            domainWhiteList = defaultDomainWhiteList;
        if (uriSchemesRedirectedToSystem == null)
            uriSchemesRedirectedToSystem = "mailto:, tel:, sms:, smsto:, mms:, mmsto:";
        if (jsInterfaceName == null)
            jsInterfaceName = "GarvaRio";
        if (ringBarColor == null)
            ringBarColor = defaultRingBarFilterColor;

        // Both configuration strings are turned into lists by Logger.splitList before any
        // navigation is checked.
        this.domainWhiteList = Logger.splitList(domainWhiteList);
        this.uriSchemesToSystem = Logger.splitList(uriSchemesRedirectedToSystem);

        if (showRingBar)
        {
            progressBar = findViewById(R.id.progressBar);

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            if (ringBarColor != null)
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(ringBarColor), ringBarMode);
        }

        webView = findViewById(R.id.webView);

        webView.setOnTouchListener(this);

        boolean clearCache = initiatingIntent.getBooleanExtra("ClearCache", false);
        boolean clearDiskFiles = initiatingIntent.getBooleanExtra("ClearDiskFiles", true);
        boolean clearHistory = initiatingIntent.getBooleanExtra("ClearHistory", false);

        // Cache and history are cleared before the first load, so the initial page does not use
        // them.
        if (clearCache)
            webView.clearCache(clearDiskFiles);
        if (clearHistory)
            webView.clearHistory();

        String webPageUrl = initiatingIntent.getStringExtra("WebPageURL");

        WebSettings webSettings = webView.getSettings();
        PageClient pageClient = new PageClient();
        JavaScriptBridge jsBridge = new JavaScriptBridge();

        // Must be set before loadUrl because onPageFinished builds the injected script from it.
        jsCallPrefix = jsInterfaceName + ".";

        webSettings.setUserAgentString(userAgent);

        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(pageClient);

        // JavaScript-Executions will use this interface to report back to the activity!
        if ((jsInterfaceName != null) && (jsInterfaceName.length() > 0))
            webView.addJavascriptInterface(jsBridge, jsInterfaceName);

        // The URL comes only from the "WebPageURL" extra and has no default.
        webView.loadUrl(webPageUrl);
    }

    /**
     * Layout that must contain the progressBar and webView ids looked up in onCreate.
     */
    @Override
    public final int getContentLayoutId()
    {
        return R.layout.display_web_page_activity;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With back-navigation enabled, the key is always consumed: it steps back in WebView
        // history when possible, and otherwise, or while the error page is shown, it falls through
        // to the default handling.
        if (backButtonNavigatesBack && keyCode == KeyEvent.KEYCODE_BACK)
        {
            boolean wasInErrorState;

            synchronized (this)
            {
                wasInErrorState = loadFailed;
            }

            // In the error state the history may still hold the failed page, so history is
            // skipped.
            if (!wasInErrorState)
            {
                boolean retVal = false;

                if (webView.canGoBack())
                {
                    Logger.info(LOG_TAG, "Navigate Back [Physical Back Button]");
                    retVal = true;
                    webView.goBack();
                }
                else
                {
                    Logger.info(LOG_TAG, "Cannot go back [Physical Back Button]");
                }

                if (retVal)
                {
                    return true;
                }
            }

            super.onKeyDown(keyCode, event);
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    //endregion

    //region OnTouchListener method

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Detects taps on the WebView and posts them with a delay; it always returns false so the
        // WebView still receives every event. Example: down (100, 200), up (103, 204) gives
        // distance 5, which is a tap with spread 5; up at (104, 204) gives about 5.66, which is
        // not.
        if (view.getId() == R.id.webView)
        {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN)
            {
                touchDownX = Math.round(event.getX());
                touchDownY = Math.round(event.getY());
            }
            else if (action == MotionEvent.ACTION_UP)
            {
                Message msg;

                int touchUpX = Math.round(event.getX());
                int touchUpY = Math.round(event.getY());
                int deltaX = touchUpX - touchDownX;
                int deltaY = touchUpY - touchDownY;

                double dragLength = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));

                // A touch that moved no further than the allowed spread counts as a click
                if (dragLength <= clickMaxSpread)
                {
                    msg = messageHandler.obtainMessage(MESSAGE_SCREEN_TOUCH_UP, touchUpX, touchUpY);
                    // The delay lets an element or URL click from the same touch remove this
                    // message before it is handled.
                    messageHandler.sendMessageDelayed(msg, clickDelay);
                }

                return false;
            }
            else if (reportMoveEvents && (action == MotionEvent.ACTION_MOVE))
            {
                // Every move event is posted immediately with rounded view coordinates.
                Message msg = messageHandler.obtainMessage(MESSAGE_SCREEN_TOUCH_MOVE, Math.round(event.getX()), Math.round(event.getY()));
                messageHandler.sendMessage(msg);

                return false;
            }
        }

        return false;
    }

    //endregion

    //region Util methods

    public final Point toDisplayPoint(float xAsPixels, float yAsPixels)
    {
        // Multiplies by display density and rounds. Example: density 2.75 maps (100, 40) to (275,
        // 110).
        DisplayMetrics display = getResources().getDisplayMetrics();

        return new Point(Math.round(xAsPixels * display.density), Math.round(yAsPixels * display.density));
    }

    //endregion

    //region Helper-functions

    private boolean shouldUrlBeRedirectedToSystem(String url)
    {
        // A null or empty scheme list disables redirecting. The URL is lower-cased but list
        // entries are not, so an entry with capitals never matches. Example: "MAILTO:x" matches
        // "mailto:".
        if ((uriSchemesToSystem == null) || (uriSchemesToSystem.size() == 0))
            return false;

        String lowerCaseUrl = url.toLowerCase();

        boolean result = false;

        for (String scheme: uriSchemesToSystem)
        {
            if (lowerCaseUrl.startsWith(scheme))
            {
                result = true;
                break;
            }
        }

        if (result)
        {
            Logger.info(LOG_TAG, "shouldUriBeRedirectedToSystem: Redirect " + lowerCaseUrl);
        }

        return result;
    }

    /**
     * Returns true even when no app can open the URL, so the WebView never loads a URL with a
     * redirected scheme.
     */
    private boolean shouldUrlBeRedirectedToSystemAndAccordinglyDoRedirect(String url)
    {
        if (shouldUrlBeRedirectedToSystem(url))
        {
            Intent i = new Intent(Intent.ACTION_VIEW);

            i.setData(Uri.parse(url));
            try
            {
                startActivity(i);
            }
            catch (ActivityNotFoundException e)
            {
                Logger.warning(LOG_TAG, "shouldUrlBeRedirectedToSystem: No app handles " + url);
            }
            return true;
        }
        else
            return false;
    }

    private boolean shouldUrlBeBlocked(String url)
    {
        if ((domainWhiteList == null) || (domainWhiteList.size() == 0))
        {
            return true;
        }

        if (!domainWhiteList.get(0).equalsIgnoreCase(WILDCARD))
        {
            // =Lowercase domain
            String hostName;

            try
            {
                // A URL that java.net.URL cannot parse is blocked.
                hostName = new URL(url).getHost().toLowerCase();
            }
            catch (MalformedURLException malformedUrlException)
            {
                Logger.error(LOG_TAG, "shouldUrlBeBlocked: Input URL is malformed: " + malformedUrlException.toString());
                return true;
            }

            if (!domainWhiteList.contains(hostName))
            {
                boolean ok = false;

                // Each entry, including the exact-match ones, is also tried as a regular
                // expression, so a '.' in an entry matches any character.
                for (String regularExpression : domainWhiteList)
                {
                    if (hostName.matches(regularExpression))
                    {
                        Logger.info(LOG_TAG, "shouldUrlBeBlocked: Allow " + url + ", as it matches: " + regularExpression);
                        ok = true;
                        break;
                    }
                }

                if (!ok)
                {
                    Logger.warning(LOG_TAG, "shouldUrlBeBlocked: Block " + url);
                    return true;
                }
            }
        }

        // The URL is allowed: don't block!
        return false;
    }

    //endregion
}
