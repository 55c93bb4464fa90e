package callbacks

/** Receives the result of an [http.HttpRequestTask] on the main thread. */
interface ResponseCallback {
    fun onSuccess(statusCode: Int, body: String)
    fun onError(errorType: String, errorMessage: String)
}
