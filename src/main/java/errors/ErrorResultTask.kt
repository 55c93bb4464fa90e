package errors

import callbacks.ResponseCallback

/** Posted to the main handler: hands the exception's type and message to [callback]. */
class ErrorResultTask(
    private val callback: ResponseCallback,
    private val errorType: String,
    private val errorMessage: String,
) : Runnable {

    override fun run() {
        callback.onError(errorType, errorMessage)
    }
}
