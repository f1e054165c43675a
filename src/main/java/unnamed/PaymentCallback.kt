package unnamed

/**
 * The outcome of an Alipay payment.
 */
interface PaymentCallback {
    fun onSuccess()

    fun onCancel()

    fun onFailure(errorMessage: String)
}
