package unnamed

/**
 * The outcome of a WeChat payment; WeChat may also be missing from the phone.
 */
interface WeChatPayCallback {
    fun onSuccess()

    fun onNotInstalled()

    fun onCancel()

    fun onFailure(errorMessage: String)
}
