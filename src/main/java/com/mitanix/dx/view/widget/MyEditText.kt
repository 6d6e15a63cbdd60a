/*
 * Wraps an AppCompatEditText so that one listener receives the whole text as a String after each
 * edit, through a single TextWatcher added at construction.
 */
package com.mitanix.dx.view.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that reports its whole text after every change.
 */
class MyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnTextChangedListener {
        fun onTextChanged(text: String)
    }

    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    private var onTextChangedListener: OnTextChangedListener? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after the edit is applied, including changes made by setText; a null
                // Editable is passed on as an empty string.
                onTextChangedListener?.onTextChanged(s?.toString() ?: "")
            }
        })
    }

    fun setOnTextChangedListener(listener: OnTextChangedListener) {
        onTextChangedListener = listener
    }
}
