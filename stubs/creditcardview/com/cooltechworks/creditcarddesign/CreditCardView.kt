// Replacement for CreditCardView: draws a card face with the holder name and the (masked) number, written from the app's calls.
package com.cooltechworks.creditcarddesign

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

class CreditCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var holderName = ""
    private var cardNumber = ""
    private val density = resources.displayMetrics.density
    private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        typeface = Typeface.MONOSPACE
    }
    private val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val rect = RectF()

    fun setCardHolderName(name: String?) {
        holderName = name ?: ""
        invalidate()
    }

    /** Shown in groups of four, e.g. "123456******7890" as "1234 56** **** 7890". */
    fun setCardNumber(number: String?) {
        cardNumber = (number ?: "").replace(" ", "").chunked(4).joinToString(" ")
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize((300 * density).toInt(), widthMeasureSpec)
        // A bank card is 85.6 x 54 mm.
        setMeasuredDimension(width, resolveSize((width * 54 / 85.6f).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val pad = 8 * density
        rect.set(paddingLeft + pad / 2, paddingTop + pad / 2, width - paddingRight - pad / 2, height - paddingBottom - pad / 2)
        // Every card gets this one blue gradient, whereas the library's CreditCardView picks the
        // card face from the card type it detects in the number and can also show the expiry, the
        // CVV and a flipped back side.
        cardPaint.shader = LinearGradient(rect.left, rect.top, rect.right, rect.bottom,
            0xFF1E3C72.toInt(), 0xFF2A5298.toInt(), Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rect, 12 * density, 12 * density, cardPaint)
        numberPaint.textSize = rect.height() * 0.14f
        namePaint.textSize = rect.height() * 0.09f
        val left = rect.left + pad * 2
        val room = rect.right - pad * 2 - left
        val name = holderName.uppercase()
        // The number and the name shrink to fit the card.
        for ((paint, text) in listOf(numberPaint to cardNumber, namePaint to name)) {
            val textWidth = paint.measureText(text)
            if (textWidth > room) paint.textSize *= room / textWidth
        }
        canvas.drawText(cardNumber, left, rect.top + rect.height() * 0.58f, numberPaint)
        canvas.drawText(name, left, rect.bottom - pad * 2, namePaint)
    }
}
