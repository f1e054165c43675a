package unnamed

/**
 * The server's answer to an account removal.
 */
class UnregisterResult(val code: Int?, val message: String?)
