package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evvarel.photo.repair.R

/**
 * Before/after view: the picture before the job left of a divider, the result right of it; a drag
 * moves the divider. Each picture is fitted into the view, so the two may differ in shape.
 */
class ImageCompareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    var after: Bitmap? = null
        private set
    var before: Bitmap? = null
        private set
    /** The divider, as a fraction of the width. */
    var divider = 0.5f
        private set
    private var showLabels = false
    private var ratioDifferent = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val linePaint = Paint().apply { color = Color.WHITE; strokeWidth = 4f }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 14 * resources.displayMetrics.scaledDensity
        setShadowLayer(4f, 0f, 0f, Color.BLACK)
    }

    /** The result, the picture before, and whether the "before"/"after" labels are drawn. */
    fun setImages(after: Bitmap?, before: Bitmap?, showLabels: Boolean) {
        this.after = after
        this.before = before
        this.showLabels = showLabels
        divider = 0.5f
        invalidate()
    }

    /** Whether the two pictures differ in shape; each is then fitted on its own. */
    fun setRatioDifferent(different: Boolean) {
        ratioDifferent = different
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val split = width * divider
        canvas.save()
        canvas.clipRect(0f, 0f, split, height.toFloat())
        // Of the same shape, the picture before is drawn in the result's place, so the halves meet.
        before?.let { canvas.drawBitmap(it, null, fit(if (ratioDifferent) it else after ?: it), paint) }
        canvas.restore()
        canvas.save()
        canvas.clipRect(split, 0f, width.toFloat(), height.toFloat())
        after?.let { canvas.drawBitmap(it, null, fit(it), paint) }
        canvas.restore()
        canvas.drawLine(split, 0f, split, height.toFloat(), linePaint)
        if (showLabels) {
            val y = labelPaint.textSize * 1.5f
            canvas.drawText(context.getString(R.string.before), 16f, y, labelPaint)
            val text = context.getString(R.string.after)
            canvas.drawText(text, width - 16f - labelPaint.measureText(text), y, labelPaint)
        }
    }

    /** Where a picture sits, centred and fitted into the view. */
    private fun fit(bitmap: Bitmap): RectF {
        val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        return RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0) return false
        divider = (event.x / width).coerceIn(0f, 1f)
        invalidate()
        return true
    }
}
