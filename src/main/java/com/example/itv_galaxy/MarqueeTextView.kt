/*
 * Draws one line of text segments scrolling from right to left. A main-thread handler moves the
 * offset 4 px every 30 ms. Segments flagged RTL are reversed and drawn as a right-to-left run.
 * When the whole line has moved past the left edge, the offset resets to the view's width and
 * onScrollComplete fires. Size changes restart the loop and detaching stops it, while
 * pauseScrolling only freezes the offset and the loop keeps polling.
 */
package com.example.itv_galaxy

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    data class Segment(val text: String, val isRtl: Boolean = false)

    private val scrollHandler = Handler(Looper.getMainLooper())
    /**
     * This is the x position of the first segment's left edge. onSizeChanged and setSegments reset
     * it to the width, so text enters from the right.
     */
    private var currentX = 1f
    private val scrollSpeed = 4f
    private var isPaused = false

    var urduTypeface: Typeface? = null
        set(value) {
            field = value
            invalidate()
        }

    var tickerTextColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    private val drawPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var segments: List<Segment> = emptyList()

    var onScrollComplete: (() -> Unit)? = null

    init {
        isSingleLine = true
        ellipsize = null
        setHorizontallyScrolling(true)
    }

    fun setSegments(newSegments: List<Segment>) {
        segments = newSegments
        // Before layout the width is 0, so the text starts at the left edge until onSizeChanged
        // resets it.
        currentX = width.toFloat()
        invalidate()
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Any setText replaces custom segments with a single LTR segment, so setSegments must be
        // called after setText.
        segments = listOf(Segment(text.toString()))
    }

    fun pauseScrolling() { isPaused = true }
    fun resumeScrolling() { isPaused = false }

    private val scrollRunnable = object : Runnable {
        override fun run() {
            if (!isPaused && visibility == View.VISIBLE && width > 0) {
                val totalWidth = totalWidth()
                currentX -= scrollSpeed

                // For example, with a width of 1000 and text 600 px wide, x goes from 1000 to -600
                // in 400 ticks, about 12 s, and then wraps.
                if (currentX <= -totalWidth) {
                    currentX = width.toFloat()
                    onScrollComplete?.invoke()
                }
                invalidate()
            }
            // The runnable reposts itself even when paused, hidden or unlaid-out, so it keeps
            // running until onDetachedFromWindow removes it.
            scrollHandler.postDelayed(this, 30)  // ~33 FPS
        }
    }


    private fun totalWidth(): Float {
        drawPaint.textSize = textSize
        var total = 0f
        for (seg in segments) {
            val textToMeasure = if (seg.isRtl) seg.text.reversed() else seg.text
            total += drawPaint.measureText(textToMeasure)
        }
        return total
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        currentX = w.toFloat()
        // Removing the callback before posting keeps a single loop running across repeated size
        // changes.
        scrollHandler.removeCallbacks(scrollRunnable)
        scrollHandler.post(scrollRunnable)
    }

    override fun onDraw(canvas: Canvas) {
        if (visibility != View.VISIBLE) return

        drawPaint.textSize = textSize
        drawPaint.color = tickerTextColor
        drawPaint.typeface = urduTypeface ?: Typeface.DEFAULT
        drawPaint.isAntiAlias = true

        // Ascent is negative, so this puts the baseline so the glyphs sit centred on the view's
        // midline.
        val textY = height / 2f - (drawPaint.descent() + drawPaint.ascent()) / 2f
        var x = currentX

        for (seg in segments) {
            if (seg.text.isEmpty()) continue
            val textToDraw = if (seg.isRtl) seg.text.reversed() else seg.text
            if (seg.isRtl) {
                canvas.drawTextRun(textToDraw, 0, textToDraw.length, 0, textToDraw.length, x, textY, true, drawPaint)

            } else {
                // LTR text drawn normally
                canvas.drawText(textToDraw, x, textY, drawPaint)
            }
            // Each segment starts where the previous one ended, using the width of the same string
            // that was drawn.
            x += drawPaint.measureText(textToDraw)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrollHandler.removeCallbacks(scrollRunnable)
    }
}
