package unnamed

/**
 * Shared by the screens to ignore a second tap that comes within the interval of the last one.
 */
object ClickThrottle {
    var lastClickTime = 0L
    val interval = 1000L
}
