// Stand-in for the TextDrawable library, which no registry here serves: a filled circle of one
// colour with a short text centred on it, built the way the app's callers build it.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable

class TextDrawable private constructor(
    private val text: String,
    color: Int,
    private val width: Int,
    private val height: Int,
    bold: Boolean
) : Drawable() {

    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    override fun draw(canvas: Canvas) {
        val area = RectF(bounds)
        canvas.drawOval(area, shapePaint)
        textPaint.textSize = minOf(area.width(), area.height()) / 2
        canvas.drawText(text, area.centerX(), area.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }

    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    override fun setAlpha(alpha: Int) {
        shapePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shapePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    /**
     * Only size and boldness can be set here; the library's builder also offers text colour, font,
     * font size, border and upper-casing, which this stub lacks.
     */
    class Builder {
        private var width = -1
        private var height = -1
        private var bold = false

        fun beginConfig() = this
        fun endConfig() = this
        fun width(width: Int) = apply { this.width = width }
        fun height(height: Int) = apply { this.height = height }
        fun bold() = apply { bold = true }
        fun buildRound(text: String, color: Int) = TextDrawable(text, color, width, height, bold)
    }

    companion object {
        fun builder() = Builder()
    }
}
