/*
 * Builds one HTTP request from the launching intent's data URI and extras and runs an
 * HttpRequestTask on a new thread. The anonymous ResponseCallback writes either the status and
 * body or the error type and message into the activity's only view.
 */
package com.cpos.cpos_mini

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import callbacks.ResponseCallback
import http.HttpRequestTask

/** The app's start: sends the request for the launching intent's data URI and shows its result. */
class MainActivity : Activity() {
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        setContentView(view)
        // Without a data URI nothing is sent and the view stays empty.
        val url = intent.dataString ?: return
        val headers = intent.getBundleExtra("headers")
        val callback = object : ResponseCallback {
            override fun onSuccess(statusCode: Int, body: String) { view.text = "$statusCode\n$body" }
            override fun onError(errorType: String, errorMessage: String) { view.text = "$errorType: $errorMessage" }
        }
        // A header whose bundle value is not a string is sent with an empty value.
        Thread(HttpRequestTask(
            url,
            this,
            intent.getStringExtra("method") ?: "GET",
            intent.getIntExtra("readTimeoutMs", 8000),
            headers?.keySet()?.associateWith { headers.getString(it).orEmpty() }.orEmpty(),
            intent.getStringExtra("body"),
            callback,
        )).start()
    }
}
