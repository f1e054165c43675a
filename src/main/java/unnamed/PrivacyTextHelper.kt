package unnamed

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Shows a text with some of its parts as coloured links.
 */
object PrivacyTextHelper {
    /** A part of the text, its colour and what a tap on it does. */
    class SpanItem(val text: String, val colorRes: Int, val span: ClickableSpan)

    fun applyText(context: Context, text: String, items: Array<SpanItem>, target: TextView) {
        val spannable = SpannableString(text)
        for (item in items) {
            val start = text.indexOf(item.text)
            if (start < 0) continue
            val end = start + item.text.length
            spannable.setSpan(item.span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, item.colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        target.text = spannable
        target.movementMethod = LinkMovementMethod.getInstance()
        target.highlightColor = Color.TRANSPARENT
    }
}
