/*
 * Starts MainActivity under Robolectric against a local HttpServer and checks the text the
 * activity puts in its TextView. JUnit builds a fresh instance for each test, so each test gets
 * its own server on a free port, and show stops that server after one run.
 */
package com.cpos.cpos_mini

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Answers /<status> with the method, the X-A header and the body it got.
        createContext("/") { ex ->
            val echo = "${ex.requestMethod} ${ex.requestHeaders["X-A"]} ${String(ex.requestBody.readBytes())}".toByteArray()
            // The status is the path without its leading slash, so /404 answers 404.
            ex.sendResponseHeaders(ex.requestURI.path.drop(1).toInt(), echo.size.toLong())
            ex.responseBody.use { it.write(echo) }
        }
        start()
    }

    private fun show(url: String, extras: Intent.() -> Unit = {}): String {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply(extras)
        val view = shadowOf(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()).contentView as TextView
        // Polls up to 500 times, sleeping 10 ms and running pending main-looper tasks, so a result
        // posted from the request thread can reach the view.
        repeat(500) { if (view.text.isEmpty()) { Thread.sleep(10); shadowOf(getMainLooper()).idle() } }
        server.stop(0)
        return view.text.toString()
    }

    /**
     * The path is the status that the handler will answer with.
     */
    private fun at(status: Int) = "http://127.0.0.1:${server.address.port}/$status"

    @Test
    fun postShowsStatusAndEcho() {
        assertEquals("201\nPOST [1] hi", show(at(201)) {
            putExtra("method", "POST")
            putExtra("headers", android.os.Bundle().apply { putString("X-A", "1") })
            putExtra("body", "hi")
        })
    }

    /**
     * Expects a GET to leave the body out, the missing X-A header to print as null, and a 404 to
     * come back through onSuccess.
     */
    @Test
    fun getSendsNoBodyAndShowsErrorBody() = assertEquals("404\nGET null ", show(at(404)) { putExtra("body", "hi") })

    /**
     * Expects a URL without a scheme to come back through onError as the exception's simple name
     * and message.
     */
    @Test
    fun noSchemeShowsException() = assertEquals("MalformedURLException: no protocol: x", show("x"))
}
