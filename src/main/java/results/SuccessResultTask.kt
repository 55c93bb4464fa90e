package results

import callbacks.ResponseCallback

/** Posted to the main handler: hands the status code and body to [callback]. */
class SuccessResultTask(
    private val callback: ResponseCallback,
    private val statusCode: Int,
    private val responseBody: String,
) : Runnable {

    override fun run() {
        callback.onSuccess(statusCode, responseBody)
    }
}
