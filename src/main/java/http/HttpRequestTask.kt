package http

import callbacks.ResponseCallback
import com.cpos.cpos_mini.MainActivity
import errors.ErrorResultTask
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import results.SuccessResultTask

/**
 * Synchronously executes [url] with the given [method], an 8 second connect timeout,
 * the caller's [readTimeoutMs] read timeout, [headers] and optional [body]. It then
 * posts either the status code and response body, or the exception type and message,
 * to [callback] through the activity's main handler.
 *
 * The body is sent only when present and the method is neither GET nor HEAD.
 */
class HttpRequestTask(
    private val url: String,
    private val activity: MainActivity,
    private val method: String,
    private val readTimeoutMs: Int,
    private val headers: Map<String, String>,
    private val body: String?,
    private val callback: ResponseCallback,
) : Runnable {

    override fun run() {
        var conn: HttpURLConnection? = null
        try {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 8000
                readTimeout = readTimeoutMs
                useCaches = false
                doInput = true
                // Redirects are not followed, so a 3xx status and its body reach the callback as a
                // success result.
                instanceFollowRedirects = false
            }
            conn = connection
            for ((name, value) in headers) {
                connection.setRequestProperty(name, value)
            }
            val methodTakesBody = body != null && method != "GET" && method != "HEAD"
            if (methodTakesBody) {
                connection.doOutput = true
                // The non-null assertion holds because methodTakesBody already requires a body.
                connection.outputStream.use { os -> os.write(body!!.toByteArray(StandardCharsets.UTF_8)) }
            }
            val statusCode = connection.responseCode
            // Only 2xx and 3xx bodies come from inputStream; other statuses read errorStream,
            // which may be null and then yields an empty body.
            val stream = if (statusCode in 200..399) connection.inputStream else connection.errorStream
            val responseBody = stream?.use { input ->
                val buffer = ByteArrayOutputStream()
                val chunk = ByteArray(8192)
                while (true) {
                    val n = input.read(chunk)
                    // Only -1 ends the loop; a zero-length read just continues.
                    if (n < 0) break
                    if (n > 0) buffer.write(chunk, 0, n)
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                buffer.toString(StandardCharsets.UTF_8.name())
            } ?: ""
            activity.mainHandler.post(SuccessResultTask(callback, statusCode, responseBody))
        } catch (e: Exception) {
            val errorType = e.javaClass.simpleName
            // An exception without a message reports its simple class name twice rather than null.
            val errorMessage = e.message ?: errorType
            activity.mainHandler.post(ErrorResultTask(callback, errorType, errorMessage))
        } finally {
            try {
                conn?.disconnect()
            } catch (ignored: Exception) {
                // Best-effort close; nothing to recover at this point.
            }
        }
    }
}
