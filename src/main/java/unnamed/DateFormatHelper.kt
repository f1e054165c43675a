/*
 * Formats a date by a pattern in the Chinese locale; each call creates a new formatter, so none is
 * shared between threads.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatHelper {
    fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)
}
