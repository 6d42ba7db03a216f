/*
 * Exercises MyWebViewClien under Robolectric with a real Activity and a shadowed WebView, so no
 * device is needed. Each test gets fresh fields, so mTitle and the queue of started activities
 * start empty. The tests cover four cases: handing a weixin link to another app and falling back
 * when that fails, routing the request overload to the URL overload, reporting a finished page to
 * the callback, and logging intercepted requests.
 */
package com.cyvadex.sourceappsome.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyWebViewClienTest {
    /**
     * Set only by the callback below, so it stays null until a finished page is reported.
     */
    private var mTitle: String? = null
    private val mActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val mWebView = WebView(mActivity)
    /**
     * Registering the client on the WebView lets the shadow's page-load callbacks reach it.
     */
    private val mClient = MyWebViewClien(mActivity, object : MyWebViewClien.WebViewCallback {
        override fun pageFinish(title: String) { mTitle = title }
    }).also { mWebView.webViewClient = it }

    /**
     * The proxy answers every interface method with the parsed Uri, so only getUrl gives a usable
     * value.
     */
    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader,
        arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) } as WebResourceRequest

    @Test fun weixinLinkOpensExternalApp() {
        val url = "weixin://dl/scan"
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, url))
        assertTrue(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
            .filterEquals(shadowOf(mActivity).nextStartedActivity))
        assertNull(shadowOf(mWebView).lastLoadedUrl)
        // With checking on, starting an activity that nothing can handle fails, so the second call
        // has to fall back to loading the URL in the WebView.
        shadowOf(mActivity.application).checkActivities(true)
        mClient.shouldOverrideUrlLoading(mWebView, url)
        assertEquals(url, shadowOf(mWebView).lastLoadedUrl)
    }

    @Test fun requestRoutesToUrlOverload() {
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, request("http://b/")))
        assertEquals("http://b/", shadowOf(mWebView).lastLoadedUrl)
    }

    @Test fun finishedPageHandsTitleToCallback() {
        // Without this, the shadow's loadUrl fires no client callbacks; idling the main looper
        // then runs the queued onPageFinished.
        shadowOf(mWebView).performSuccessfulPageLoadClientCallbacks()
        mWebView.loadUrl("http://c/")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://c/", mTitle)
        // A client built without a callback must not throw when a page finishes.
        MyWebViewClien(mActivity).onPageFinished(mWebView, "http://c/")
    }

    @Test fun interceptLogsAndLetsWebViewLoad() {
        // A null result leaves the WebView to fetch the resource itself.
        assertNull(mClient.shouldInterceptRequest(mWebView, request("http://d/x.js")))
        assertTrue(ShadowLog.getLogs().any { it.type == Log.DEBUG && it.msg.contains("http://d/x.js") })
    }
}
